/*
 * Lets a fragment take over back presses; PageMatrixActivity calls onBack on such a fragment
 * instead of its default back handling.
 */
package com.brilavia.android.base.modules;

public interface BackHandler {
    void onBack();
}
