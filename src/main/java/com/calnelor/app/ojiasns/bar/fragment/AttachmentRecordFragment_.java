/*
 * Extends the audio recording fragment with view binding. onCreate registers this object on its
 * own change notifier, and onCreateView keeps the root view. onViewCreated then fires the
 * notifier, so onViewChanged looks up the record, play and delete controls and wires their clicks.
 * findViewById answers only from the root view held between onCreateView and onDestroyView, so
 * lookups find nothing before the view exists or after it is torn down.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentRecordFragment_
        extends AttachmentRecordFragment
        implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener below register into this fragment's own
        // notifier; the previous notifier is put back after super.onCreate so other objects keep
        // theirs.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationState);
        bindAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; only when it returns null is the record layout
        // inflated, with attachToRoot false so the fragment manager adds it to the container
        // itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bar_attachment_record, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void bindAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the parent handles the view first; this call reaches onViewChanged
        // with this fragment as the view source.
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        deleteButton = (Button) hasViews.findViewById(R.id.audio_del);
        recordTimeText = (TextView) hasViews.findViewById(R.id.audio_time);
        stateText = (TextView) hasViews.findViewById(R.id.audio_tips);
        playButton = (Button) hasViews.findViewById(R.id.audio_play);
        waveImage = (ImageView) hasViews.findViewById(R.id.audio_bg);
        recordButton = (Button) hasViews.findViewById(R.id.audio_btn);
        playTimeText = (TextView) hasViews.findViewById(R.id.audio_play_time);

        // A lookup returns null when the layout lacks the id, so each click listener is attached
        // only to a button that was found.
        if (playButton!= null) {
            playButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    AttachmentRecordFragment_.this.onPlayClick(view);
                }
            });
        }
        if (deleteButton!= null) {
            deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    AttachmentRecordFragment_.this.onReRecordClick(view);
                }
            });
        }
        // Called last, once all seven fields are assigned, so the touch setup can use them.
        initTouchListener();
    }

}
