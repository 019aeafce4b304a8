/*
 * Checks that the launcher intent shows a three-page guide only on the first launch. On the first
 * run the enter button stays hidden until the last page, and clicking it starts SplashActivity. A
 * second launch in the same test goes straight to SplashActivity and finishes at once, so whatever
 * the first run records must carry over to the second.
 */
package com.calnelor.app.ojiasns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GuideActivityTest {

    @Test
    public void theLauncherShowsTheGuideOnceThenGoesStraightToTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, so the guide starts as it would from the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        View enter = guide.findViewById(R.id.enter);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        // Passing false switches page without smooth scrolling, so the visibility change shows at
        // once.
        pages.setCurrentItem(2, false);
        assertEquals("the last page offers to enter", View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The same intent in the same process: only state left by the first run can make this
        // launch skip the guide.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
