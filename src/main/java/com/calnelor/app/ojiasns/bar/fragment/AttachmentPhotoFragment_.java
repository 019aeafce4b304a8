/*
 * Connects the photo fragment to its layout, arguments, saved state and activity results. In
 * onCreate it registers itself as the view-change listener, reads "maxSelect" into maxCount and
 * restores the photo list and "src" flag. onCreateView inflates the layout unless the parent class
 * returned a view. onViewCreated then triggers onViewChanged, which binds the four view fields,
 * attaches the add and remove click handlers and finally calls setupViews. Activity results are
 * routed by request code to the picker or camera handler.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentPhotoFragment_
    extends AttachmentPhotoFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ land on it; the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before the view exists and after onDestroyView. onViewChanged looks its views
     * up through this method.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bar_attachment_photo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews rootView) {
        // A missing id leaves its field null. Only the two click handlers are guarded against
        // that.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        countText = (TextView) rootView.findViewById(R.id.attachment_photo_count);
        removeButton = rootView.findViewById(R.id.attachment_photo_remove);
        addImage = (ImageView) rootView.findViewById(R.id.attachment_photo_add);
        if (addImage != null) {
            addImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AttachmentPhotoFragment_.this.onAddClick(view);
                }

            }
            );
        }
        if (removeButton != null) {
            removeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AttachmentPhotoFragment_.this.onRemoveClick(view);
                }

            }
            );
        }
        // Runs last because setupViews uses every bound view.
        setupViews();
    }

    private void readArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("maxSelect")) {
                maxCount = args.getInt("maxSelect");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match restoreSavedInstanceState_, which reads the list and flag back
        // during onCreate.
        outState.putParcelableArrayList("photoList", photos);
        outState.putBoolean("src", fromSource);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // The restored list replaces the field entirely, which is why the base class checks
            // photos for null.
            photos = savedInstanceState.getParcelableArrayList("photoList");
            fromSource = savedInstanceState.getBoolean("src");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 50001 goes to the picker handler and 50002 to the camera handler; any other code is
        // ignored.
        switch (requestCode) {
            case 50001 : {
                onPhotoSelectResult(resultCode, data);
                break;
            }
            case 50002 : {
                onCameraResult(resultCode, data);
                break;
            }
        }
    }

}
