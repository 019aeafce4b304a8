package com.calnelor.app.ojiasns.viewer.view;

/**
 * The direction ReadBoard last turned its pages.
 */
enum ScrollDirection {
    up, down
}
