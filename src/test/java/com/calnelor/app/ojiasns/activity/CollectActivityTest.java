/*
 * Checks that the favourites screen lists a favourited post and removes it through a long-press
 * dialog, using the rule's store. The test seeds a post by the signed-in user and a "favorites"
 * row pointing at it, then opens CollectActivity_ and waits for the list. After a long press on
 * the first row and a click in the dialog, the list and the table must both be empty and the empty
 * view shown.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CollectActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void listsTheFavouritePostsAndCancelsOneByLongPress() throws Exception {
        // The process-wide Universal Image Loader is initialised before the list binds any row.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // insert returns the stored row with its generated id, which the favourite row below
        // refers to.
        Map<String, Object> post = rule.server.store.insert("posts", row("barId", 1L, "uid", rule.me, "mainPostId", 0L,
                "title", "收藏的帖子", "content", "正文", "createTime", System.currentTimeMillis()));
        rule.server.store.insert("favorites", row("uid", rule.me, "postId", post.get("id")));

        CollectActivity activity = Robolectric.buildActivity(CollectActivity_.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // With one favourite the adapter reports 2 items; the post itself is the row at position
        // 0.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out at a fixed size makes the RecyclerView create its children, so
        // getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(0);
        assertEquals("收藏的帖子", ((TextView) row.findViewById(R.id.post_title)).getText().toString());

        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the dialog's root view confirms the removal.
        dialog.findViewById(R.id.root).performClick();
        // After the removal the count falls to 0, not 1, so the extra item seen above is gone once
        // no posts remain.
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(rule.server.store.table("favorites").isEmpty());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }
}
