/*
 * Base page fragment hosted by PageMatrixActivity: it holds a title that falls back to the app
 * name and runs an onShow callback once its activity is created, so the host can set up its
 * toolbar. On back it hands off to the activity's default back handling.
 */
package com.brilavia.android.base.modules;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilavia.android.base.R;
import com.brilavia.android.base.utils.ui.AbsFragment;

public class PageBaseFragment extends AbsFragment implements BackHandler {

    private String title = null;
    private boolean titleVisible = false;
	private String subtitle = null;

    public PageBaseFragment() {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    /**
     * frag inited completely
     */
    private Runnable onShow;
    public void setOnShow(Runnable onShow) {
        this.onShow = onShow;
    }

    public String getTitle() {
        return title == null ? getResources().getString(R.string.app_name) : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
	
    /**
     * Requires the fragment to be attached to a PageMatrixActivity; under any other host the cast
     * throws.
     */
    public void updateTitle(String title) {
    	this.setTitle(title);
    	((PageMatrixActivity)getActivity()).setToolbarTitle(title);
    }
    /**
     * false - the toolbar title's compound drawables are cleared
     * @return
     */
    public boolean isTitleVisible() {
    	return false;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The host's callback sets the toolbar title and back button at this point, after the
    	// fragment is attached and its activity created.
    	if (onShow != null)
    		onShow.run();
    }
    @Override
    public void onLazyLoad() {
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

    @Override
    public void onBack() {
        // Goes to superBackPressed rather than onBackPressed, because
        // PageMatrixActivity.onBackPressed would call this method again.
        try {
            ((PageMatrixActivity)getActivity()).superBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
