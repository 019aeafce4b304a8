/*
 * Shows the comments for one post by placing a PostCommentFragment_ in the fragment_content
 * container. It can be started with a whole Post and a scale-up transition, or with bare ids.
 * setupContent passes both the post and postId to the fragment and, when a main post id is known,
 * adds a menu button that opens that post's detail screen.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.base.PostBaseActivity;
import com.calnelor.app.ojiasns.bar.fragment.PostCommentFragment;
import com.calnelor.app.ojiasns.bar.fragment.PostCommentFragment_;
import com.calnelor.app.ojiasns.bar.model.Post;

public class CommentActivity extends PostBaseActivity {
    /**
     * Filled from the intent extras of the same names; a missing long stays 0 and a missing post
     * stays null.
     */
    long postId;
    long mainPostId;
    Post post;

    public static void startWithTransition(Activity activity, View v, Post post) {

        // The new screen scales up from the bounds of v, starting at offset 0,0 and sized to its
        // width and height.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());

        Intent intent = new Intent(activity, CommentActivity_.class);
        intent.putExtra("post", post);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void start(Activity activity, long postId, long mainPostId) {
        Intent intent = new Intent(activity, CommentActivity_.class);
        intent.putExtra("postId", postId);
        intent.putExtra("mainPostId", mainPostId);
        activity.startActivity(intent);
    }

    void setupContent() {
        // Started by post id alone, no post is passed in
        if (post != null) {
            // The title shows floor minus one, so a post on floor 3 is titled 2 followed by the
            // floor suffix.
            setToolbarTitle((post.floor - 1) + "楼");
        }
        final PostCommentFragment commentFragment = new PostCommentFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("post", post);
        bundle.putLong("postId", postId);
        commentFragment.setArguments(bundle);
        // replace removes any fragment already in the container and adds this one under the tag
        // detail.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, commentFragment, "detail").commit();

        // Zero means no main post id was passed; after opening the detail screen the activity
        // finishes, so it is left off the back stack.
        if (mainPostId != 0) {
            addMenuButton(R.string.look_post_detail, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailActivity.start(CommentActivity.this, null, mainPostId);
                    finish();
                }
            });
        }
    }
}
