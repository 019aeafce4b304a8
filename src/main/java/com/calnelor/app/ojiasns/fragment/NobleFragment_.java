/*
 * Adds view handling to NobleFragment: onCreate registers this fragment with its own
 * OnViewChangedNotifier, onCreateView inflates fragment_noble when the superclass gives no view,
 * and onViewCreated triggers onViewChanged. That callback binds the submit button and the
 * RecyclerView, wires the button to onSubmit and then calls initRecyclerView, which needs
 * recyclerView already bound.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NobleFragment_ extends com.calnelor.app.ojiasns.fragment.NobleFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public View findViewById(int id) {
		// Returns null while no view exists, so lookups outside the onCreateView to onDestroyView
		// span find nothing.
		return (rootView == null)? null: rootView.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped only around injectAnnotations and super.onCreate so the
		// registration targets this fragment's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		injectAnnotations(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_noble, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}
    
	private void injectAnnotations(Bundle bundle) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
    public void onViewChanged(HasViews hasViews) {
		submitBtn = (Button) hasViews.findViewById(R.id.submit_btn);
		recyclerView = (RecyclerView) hasViews.findViewById(R.id.right_lv);
		
		if (this.submitBtn != null) {
            this.submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View arg0) {
                	NobleFragment_.this.onSubmit();
                }
            });
        }

        // Runs after both fields are assigned, since it configures recyclerView directly.
        initRecyclerView();
    }

}
