package com.calnelor.app.ojiasns.viewer.fragment;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Reading in scroll mode: the chapter's pages follow each other in a vertical list.
 */
public class ScrollFragment extends ReadBaseFragment {

    @Override
    int getOrientation() {
        return LinearLayoutManager.VERTICAL;
    }
}
