package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.model2.User;

/**
 * Opens a user's screens: the profile (UserActivity_) and the pages of their posts and replies
 * (UserPersonalActivity_). Both read the user from the "user" extra.
 */
public class UserPostActivity {

    public static void startPersonal(Activity activity, View from, User user) {
        Intent intent = new Intent(activity, UserActivity_.class);
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }

    public static void startPersonal(Activity activity, View from, UserBase user) {
        User target = new User();
        target.id = user.id;
        target.nick = user.nick;
        target.head = user.head;
        startPersonal(activity, from, target);
    }

    public static void startPersonalFromBase(Activity activity, View from, UserBase user) {
        startPersonal(activity, from, user);
    }

    /**
     * tab is the id of the entry that was tapped: the replies entry opens the replies page, any
     * other value the posts page.
     */
    public static void startWithTab(Activity activity, View from, User user, int tab) {
        Intent intent = new Intent(activity, UserPersonalActivity_.class);
        intent.putExtra("user", user);
        intent.putExtra("page", tab == R.id.user_post_reply ? 1 : 0);
        activity.startActivity(intent);
    }
}
