/*
 * Base fragment that turns on the options menu when created, and gives subclasses an atomic
 * request counter and an empty onDataReady hook to override.
 */
package com.calnelor.app.ojiasns.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseFragment extends Fragment {

    public AtomicInteger requestCounter = new AtomicInteger();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void onDataReady() {

    }
}
