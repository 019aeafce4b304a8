package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.dao.SessionDao;
import com.calnelor.app.ojiasns.session.BarPreferences;

/**
 * The bar screen's right drawer: switches the post list between all and essence posts, adds the
 * bar to the home screen and shows the count of unread messages.
 */
public class BarRightDrawerLayoutFragment extends BaseFragment {

    TextView postsLabel;
    TextView unreadCount;
    SessionDao sessionDao;

    /** 0 while the list shows essence posts only, 3 while it shows all posts (BarActivity's values). */
    private int essenceType = 3;

    /**
     * Keeps the ids of the bars the user follows in BarPreferences.followBarList, a JSON map keyed
     * by bar id: type 0 adds barId (follow), any other type removes it (unfollow).
     */
    public static void recordFollowLocally(Activity activity, int type, long barId) {
        if (activity == null) {
            return;
        }
        BarPreferences preferences = new BarPreferences(activity);
        JSONObject map = null;
        try {
            map = JSON.parseObject(preferences.followBarList().get());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map == null) {
            map = new JSONObject();
        }
        if (type == 0) {
            map.put(String.valueOf(barId), barId);
        } else {
            map.remove(String.valueOf(barId));
        }
        preferences.followBarList().put(map.toJSONString());
    }

    void setupViews() {
        updatePostsLabel(essenceType);
        refreshUnreadCount();
    }

    public void updatePostsLabel(int essenceType) {
        this.essenceType = essenceType;
        if (postsLabel != null) {
            postsLabel.setText(essenceType == 0 ? "精华" : "全部");
        }
    }

    /**
     * Shows the unread message count and marks the bar screen's menu icon while there are unread
     * messages.
     */
    public void refreshUnreadCount() {
        if (sessionDao == null || getActivity() == null) {
            return;
        }
        long count = sessionDao.unreadCount(getActivity());
        if (unreadCount != null) {
            unreadCount.setText(String.valueOf(count));
            unreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        if (getActivity() instanceof BarActivity) {
            ((BarActivity) getActivity()).updateMenuIcon(count > 0);
        }
    }

    void onPostsClick(View v) {
        if (getActivity() instanceof BarActivity) {
            ((BarActivity) getActivity()).setEssenceFilter(essenceType != 0);
        }
    }

    void onShortcutClick(View v) {
        if (getActivity() instanceof BarActivity) {
            ((BarActivity) getActivity()).addShortcut();
        }
    }
}
