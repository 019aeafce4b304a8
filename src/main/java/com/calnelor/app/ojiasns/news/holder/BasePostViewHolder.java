/*
 * Base RecyclerView row for a post that shows an optional audio label and an image grid, and plays
 * the audio on a tap. The constructor looks up both views, and either may be absent from a given
 * layout. bind fills them from a TieZiV3, and a click fetches the row's item through the
 * subclass's getItem. The audio view's tag holds the audio path while that audio plays, so a tap
 * either starts playback or releases the player.
 */
package com.calnelor.app.ojiasns.news.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.news.bean.PostArr;
import com.calnelor.app.ojiasns.news.bean.PostV3;
import com.calnelor.app.ojiasns.news.bean.TieZiV3;
import com.calnelor.app.ojiasns.news.head.image.NineGridImageView;

public abstract class BasePostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView audioView;

    public NineGridImageView imageGrid;

    public BasePostViewHolder(View view) {
        super(view);

        audioView = (TextView) view.findViewById(R.id.post_audio);
        imageGrid = (NineGridImageView) view.findViewById(R.id.gridImageView);

        // The click listener is registered only when the layout has the audio view.
        if (audioView != null)
            audioView.setOnClickListener(this);
    }

    protected void bind(TieZiV3 tieZi) {
        final PostV3 post = tieZi.postArr.post;

        if (audioView != null) {
            if (TextUtils.isEmpty(post.audio)) {
                audioView.setVisibility(View.GONE);
            } else {
                audioView.setVisibility(View.VISIBLE);
                // The tag and the animation are reset first because rows are recycled; the tag is
                // set again only when this path is the one now playing.
                audioView.setTag(null);
                AudioPlayer.stopAnimation(audioView);
                if (AudioPlayer.isPlayingPath(post.audio)) {
                    audioView.setTag(post.audio);
                    AudioPlayer.startAnimation(audioView);
                }
                // Milliseconds are rounded to whole seconds. Example: 75400 ms becomes 75 and
                // shows as 1′15″, and 42600 ms becomes 43 and shows as 43″.
                int i = Math.round(post.audioTime / 1000.0f);
                if (i >= 60) {
                    audioView.setText(String.format("%d′%d″", i / 60, i % 60));
                } else {
                    audioView.setText(String.format("%d″", i));
                }
            }
        }

        bindImages(tieZi.postArr);
    }

    private void bindImages(PostArr postArr) {
        if (imageGrid != null) {
            // Only a null or empty bigarr hides the grid; otherwise the list is passed to the
            // grid.
            if (postArr.bigarr == null || postArr.bigarr.isEmpty()) {
                imageGrid.setVisibility(View.GONE);
            } else {
                imageGrid.setImagesData(postArr.bigarr);
            }
        }
    }

    public void playAudio(final View view, final PostV3 post) {
        if (view == audioView) {
            // No tag means this view is not playing, so it is tagged with the path and playback
            // starts on a new thread, off the UI thread. A tag means it is playing, so the tap
            // releases the player.
            if (audioView.getTag() == null) {
                view.setTag(post.audio);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AudioPlayer.play((TextView) view, post.audio);
                    }
                }).start();
            } else {
                AudioPlayer.release();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Looks up the post for the tapped row at click time, using the current adapter position
        // rather than the one seen at bind time.
        PostV3 post = getItem(getAdapterPosition()).postArr.post;
        if (post != null)
           playAudio(v, post);
    }

    /**
     * Subclasses map an adapter position to their TieZiV3 item.
     */
    public abstract TieZiV3 getItem(int pos);
}
