/*
 * Wires ProtectFragment to its layout: onCreateView inflates fragment_protect unless the parent
 * returns a view, and onViewCreated fires this instance's notifier, whose onViewChanged looks up
 * the back image, title and change control, attaches their click handlers and then calls
 * initTitle. The notifier is current only during super.onCreate, so this object's registration
 * goes to it.
 */
package com.calnelor.app.ojiasns.news.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProtectFragment_
    extends ProtectFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No view exists between onDestroyView and the next onCreateView, so lookups return null
        // then.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached here; the fragment manager adds the returned view to container.
            contentView_ = inflater.inflate(R.layout.fragment_protect, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the fragment stops resolving ids against the old hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backView = (ImageView) hasViews.findViewById(R.id.back);
        titleView = (TextView) hasViews.findViewById(R.id.toolbar_title_name);
        View view_change = hasViews.findViewById(R.id.change);
        if (view_change!= null) {
            view_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtectFragment_ .this.onChangeClick(view);
                }
            });
        }
        // backView is stored before this check, so the field stays null when the layout has no
        // back id.
        if (backView!= null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtectFragment_ .this.onBackClick(view);
                }
            });
        }
        // After titleView is assigned, since initTitle writes to it.
        initTitle();
    }

}
