/*
 * Checks FragmentActivity, a host that shows a fragment named by class, with the given extras as
 * its arguments, a title and an optional toolbar. open starts it through FragmentActivity.start
 * from a bare caller, captures the intent and builds FragmentActivity_ from it. Both tests host
 * SearchTieZiFragment_ and inspect fragment_content and the toolbar.
 */
package com.calnelor.app.ojiasns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.news.head.search.SearchTieZiFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HomeFragmentActivityTest {

    private FragmentActivity_ open(String title, Bundle extras, boolean showToolbar) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The fragment travels as a class name in the intent, together with the title, the extras
        // and the toolbar flag.
        FragmentActivity.start(from, title, SearchTieZiFragment_.class.getName(), extras, showToolbar);
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentActivity_.class, started).setup().get();
    }

    @Test
    public void showsTheFragmentNamedWithTheExtrasAsItsArguments() {
        Bundle extras = new Bundle();
        extras.putString("url", "/bar/list/attention");
        FragmentActivity_ activity = open("关注的吧", extras, true);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(shown instanceof SearchTieZiFragment_);
        // The hosted fragment's arguments carry the same "url" value that was put in the extras.
        assertEquals("/bar/list/attention", shown.getArguments().getString("url"));
        assertEquals("关注的吧", ((TextView) activity.findViewById(R.id.toolbar_title_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void hidesTheToolbarWhenAskedTo() {
        // With a null title and null extras the fragment is still shown; only the toolbar is gone.
        FragmentActivity_ activity = open(null, null, false);

        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof SearchTieZiFragment_);
    }
}
