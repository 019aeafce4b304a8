/*
 * Shows the home feed of suggested posts as a paged, pull-to-refresh list. loadData requests one
 * page at a time from the homepage endpoint, passing the timeline cursor. The response's cursor
 * and more-flag go to applyCursor, and its posts are added to the shared list that the adapter
 * reads. An approval event from a row marks that post approved and raises its count in place.
 * Audio events stop the matching row's animation, and audio playback is released whenever the
 * fragment pauses or stops.
 */
package com.calnelor.app.ojiasns.news.head.sug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model.TextValue;
import com.calnelor.app.ojiasns.news.bean.PostsV3;
import com.calnelor.app.ojiasns.news.bean.TieZiV3;
import com.calnelor.app.ojiasns.news.event.IntHolder;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SuggestFragment extends BaseTimelineFragment {

    /**
     * Set once the list view has been set up.
     */
    private boolean initialLoadDone = false;

    /**
     * Shared with the adapter by reference, so it must be changed in place and followed by an
     * adapter notification.
     */
    ArrayList<TieZiV3> posts = new ArrayList<TieZiV3>();

    public static Fragment setupToolbarScrollToTop() {
        return new SuggestFragment_();
    }

    @Override
    public void setHasOptionsMenu(boolean show) {

    }

    private int pageIndex = 0;

    /**
     * The first page is requested here only if the fragment is visible to the user at this point.
     * The refresh layout is also set to ignore horizontal moves.
     */
    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dpToPx(1.0F)));
        this.initialLoadDone = true;
        if (getUserVisibleHint()) {
            loadData(null, true);
        }
        refreshLayout.disableWhenHorizontalMove(true);
    }

    @Override
    protected void loadData(String timeline, final boolean refresh) {
        // Nothing is requested while getActivity() returns null, and the callback checks it again because it
        // can change before the response arrives.
        if (getActivity() == null) {
            return;
        }
        CallbackRequest callbackRequest = new CallbackRequest(this, this,
                ApiHost.getBaseUrl() + "/post/homepage");

        // A refresh uses the primary listener and a load-more request uses the alternative one.
        // The request's timeline cursor is null for the first page.
        callbackRequest.setUseAltListener(!refresh);
        callbackRequest.addParam("timeline", timeline);


        callbackRequest.execute(new BaseJsonListener<PostsV3>() {
            @Override
            public void onResult(int code, final PostsV3 result) {
                if (getActivity() == null || posts == null) {
                    return;
                }
                // A refresh replaces the list; a load-more appends to it.
                if (refresh) {
                    posts.clear();
                }

                // Turns the boolean into the 1 or 0 that applyCursor takes; e.g. hasmore false
                // gives 0.
                int hasMore;
                if (result.hasmore == true) {
                    hasMore = 1;
                } else {
                    hasMore = 0;
                }
                applyCursor(result.timeline, hasMore);
                posts.addAll(result.list);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new SuggestAdapter(posts, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy(), so events arrive only between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        AudioPlayer.release();
        super.onStop();
    }

    @Override
    public void onPause() {
        AudioPlayer.release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the row view tagged with the event's text and stops its audio animation; nothing
     * happens if no such view is on screen.
     */
    public void onEventMainThread(TextValue audioEvent) {
        if (recyclerView != null) {
            TextView view = (TextView) recyclerView.findViewWithTag(audioEvent.text);
            if (view != null) {
                AudioPlayer.stopAnimation(view);
            }
        }
    }

    /**
     * The value is a list position: for value 3 with supportCount 10, post 3 becomes approved with
     * a count of 11, and only that row is rebound to show it.
     */
    public void onEventMainThread(IntHolder intHolder) {
        posts.get(intHolder.value).ispoint = true;
        posts.get(intHolder.value).postArr.post.supportCount = posts.get(intHolder.value).postArr.post.supportCount + 1;
        recyclerView.getAdapter().notifyItemChanged(intHolder.value);
    }


}
