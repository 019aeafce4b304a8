/*
 * Subclass of ProtectTestFragment that inflates the fragment_protect_test layout when the parent
 * supplies no view, then binds views and click handlers once that view exists. onCreate registers
 * this object as a listener on its own notifier. onViewCreated fires that notifier, which calls
 * onViewChanged. onViewChanged fills the parent's view fields, wires the back and over views to
 * onBackClick and onSubmitClick, and finally runs initData. findViewById reads from the stored
 * root view, so lookups succeed only between onCreateView and onDestroyView.
 */
package com.calnelor.app.ojiasns.news.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProtectTestFragment_
    extends ProtectTestFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration inside injectFragment lands
        // on it; the previous notifier is restored after super.onCreate so nested injections stay
        // balanced.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectFragment(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; onViewChanged's null checks on
        // the click targets tolerate that.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence, and the layout is inflated only as a
        // fallback; it is not attached (false) because the framework adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_protect_test, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root makes later findViewById calls return null instead of views from the
        // destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectFragment(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the parent's own onViewCreated work happens before view binding and
        // initData.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.toolbar_title_name));
        questionView = ((TextView) hasViews.findViewById(R.id.question));
        answerEdit = ((EditText) hasViews.findViewById(R.id.answer));
        backView = ((ImageView) hasViews.findViewById(R.id.back));
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ProtectTestFragment_.this.onBackClick(view);
                }

            }
            );
        }
        {
            // over has no field; it is looked up only to attach the submit listener.
            View view = hasViews.findViewById(R.id.over);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProtectTestFragment_.this.onSubmitClick(view);
                    }

                }
                );
            }
        }
        // Called last so initData sees every bound field and both listeners.
        initData();
    }

}
