/*
 * Generic host activity that builds a single fragment named by the "frag_class" intent extra,
 * copies all intent extras into its arguments and places it in the "fragment_detail" container of
 * the layout given by "content_resid". For a PageBaseFragment it wires the toolbar title and back
 * button through the onShow callback and reports the fragment class as an analytics page on resume
 * and pause. Back presses go to a fragment implementing BackHandler first.
 */
package com.brilavia.android.base.modules;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.R;
import com.brilavia.android.base.utils.ResourceUtils;
import com.brilavia.android.base.utils.ui.BaseFragmentActivity;

@SuppressLint("Registered")
public class PageMatrixActivity extends BaseFragmentActivity {

    public String fragmentClassName = null;
    Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A substitute layout must contain a fragment_detail view; the toolbar views are optional
        // because every lookup checks for null.
        int layoutResId = getIntent().getIntExtra("content_resid", R.layout.common_frag_matrix);

        // setup UI
        setContentView(layoutResId);

        // add frag
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A missing or unloadable class leaves this null, and copyExtrasToFragment then throws
        // NullPointerException.
        currentFragment = createFragment(getIntent().getStringExtra("frag_class"));
        copyExtrasToFragment(currentFragment);

        if (currentFragment instanceof PageBaseFragment) {
            final PageBaseFragment fragment = (PageBaseFragment) currentFragment;
            fragment.setOnShow(new Runnable() {
                @Override
                public void run() {
                    // fragmentClassName is set only here, so analytics pages are reported only for
                    // PageBaseFragment subclasses.
                    fragmentClassName = fragment.getClass().getName();

                    setToolbarTitle(fragment.getTitle());
                    bindBackButton();
                }
            });
        }

        transaction.replace(ResourceUtils.getViewId("fragment_detail"), currentFragment);
        transaction.commit();

        if (currentFragment instanceof PageBaseFragment) {
            // commit only schedules the transaction, so this reads the fragment's flag before it
            // has been added; PageBaseFragment returns false, which strips the title's drawables.
            setTitleVisible(((PageBaseFragment) currentFragment).isTitleVisible());
        }
    }

    /**
     * Extras overwrite any argument with the same key that the fragment already had.
     */
    private void copyExtrasToFragment(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        if (getIntent().getExtras() != null)
            args.putAll(getIntent().getExtras());
    }

    private Fragment createFragment(String className) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) Class.forName(className).newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fragment;
    }
    public void setToolbarTitle(String title) {
        TextView titleTV = (TextView) findViewById(ResourceUtils.getViewId("toolbar_title_name"));
        if (titleTV != null)
            titleTV.setText(title);
    }
    /**
     * Only the false case acts, removing the title's compound drawables and their padding; true
     * leaves the view unchanged.
     */
    public void setTitleVisible(boolean isTitleVisible) {
        if (!isTitleVisible) {
            TextView titleTV = (TextView) findViewById(ResourceUtils.getViewId("toolbar_title_name"));
            if (titleTV != null) {
            	titleTV.setCompoundDrawablePadding(0);
            	titleTV.setCompoundDrawables(null, null, null, null);
            }
        }
    }
    public void bindBackButton() {
        View v = findViewById(ResourceUtils.getViewId("toolbar_back"));
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
    	
    }

    @Override
    public void onBack(View view) {
    	onBackPressed();
    }

    /**
     * Gives fragments a route to the default back behaviour without re-entering onBackPressed; an
     * IllegalStateException from the fragment manager is logged instead of crashing.
     */
    public void superBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof BackHandler) {
            ((BackHandler) currentFragment).onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
    	superOnResume();

    	// onPause ends the page under the same name, so each resume-to-pause stretch counts as one
    	// page view.
    	if (fragmentClassName != null) {
    		AnalyticsHelper.onPageStart(fragmentClassName);
    	}	
    }
    @Override
    protected void onPause() {
    	superOnPause();
    	if (fragmentClassName != null) {
    		AnalyticsHelper.onPageEnd(fragmentClassName);
    	}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the change straight to the hosted fragment; PageBaseFragment ignores it unless a
		// subclass overrides it.
		if (currentFragment != null) {
			currentFragment.onConfigurationChanged(newConfig);
		}
	}

}
