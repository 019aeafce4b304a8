/*
 * Binds AttachmentFaceFragment to fragment_bar_attachment_face and carries its state across
 * recreation. During onCreate, injectViews registers for view callbacks and restores
 * keyboardHeight, first from the arguments and then from any saved state, which wins.
 * onSaveInstanceState writes the face groups and the keyboard height under the keys that
 * restoreState reads. Once the view exists, onViewChanged finds the pager, the tabs and the
 * preview, then calls setupPager.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class AttachmentFaceFragment_
    extends AttachmentFaceFragment
    implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in injectViews targets whichever notifier is installed, so this
        // instance's notifier is swapped in for onCreate and the old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bar_attachment_face, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectViews(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first and saved state second, so a value saved on rotation replaces
        // the one from the arguments.
        restoreKeyboardHeight();
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        tabLayout = ((SmartTabLayout) hasViews.findViewById(R.id.viewpagertab));
        preview = ((TextView) hasViews.findViewById(R.id.preview));
        // Called last because setupPager uses all three views bound above.
        setupPager();
    }

    private void restoreKeyboardHeight() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The key is checked first, so a missing argument leaves keyboardHeight unchanged
            // instead of setting it to getInt's default of 0.
            if (args_.containsKey("keyBoardHeight")) {
                keyboardHeight = args_.getInt("keyBoardHeight");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // faceGroups can be saved with putSerializable because it is an ArrayList of ArrayLists of
        // strings.
        bundle.putSerializable("faces", faceGroups);
        bundle.putInt("keyBoardHeight", keyboardHeight);
    }

    private void restoreState(Bundle saveInstanceState_) {
        if (saveInstanceState_!= null) {
            // Replaces the field with the saved list, and setupPager later clears and refills
            // whatever list this is.
            faceGroups = ((ArrayList) saveInstanceState_.getSerializable("faces"));
            keyboardHeight = saveInstanceState_.getInt("keyBoardHeight");
        }
    }

}
