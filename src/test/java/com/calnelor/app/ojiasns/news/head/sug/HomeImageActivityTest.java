/*
 * Robolectric tests of the photo viewer ImageActivity_ opened through ImageActivity.start. Each
 * test starts it from a plain activity and builds the viewer from the intent that call starts. The
 * tests check the start page and the "n / total" indicator, the save dialog on long press, and a
 * picture served by AccountServerRule.
 */
package com.calnelor.app.ojiasns.news.head.sug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HomeImageActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Before
    public void initFresco() {
        // Fresco is initialised before each test builds the viewer.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    private ImageActivity_ open(int index) {
        return open(index, "http://127.0.0.1/1.jpg", "http://127.0.0.1/2.jpg", "http://127.0.0.1/3.jpg");
    }

    private ImageActivity_ open(int index, String... photos) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent started by ImageActivity.start is captured from the plain activity and used
        // to build the viewer.
        ImageActivity.start(from, new ArrayList<>(Arrays.asList(photos)), index);
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ImageActivity_.class, started).setup().get();
    }

    @Test
    public void opensAtThePhotoTappedAndCountsThePages() {
        ImageActivity_ activity = open(1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        TextView indicator = (TextView) activity.findViewById(R.id.navigation);

        assertEquals(1, pager.getCurrentItem());
        // The indicator shows the index plus one over the photo count: index 1 of three photos
        // gives "2 / 3".
        assertEquals("2 / 3", indicator.getText().toString());
        pager.setCurrentItem(2, false);
        // Changing the page updates the indicator at once, with no looper idling.
        assertEquals("3 / 3", indicator.getText().toString());
    }

    @Test
    public void longPressOnAPhotoOffersToSaveIt() {
        ImageActivity_ activity = open(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);

        pager.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog's first list item is the save option.
        assertEquals("保存到手机", dialog.getListView().getAdapter().getItem(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsAPicturePostedWithAThread() throws Exception {
        // The value given to upload is also the value looked for in the drawn page.
        ImageActivity_ activity = open(0, AccountServerRule.upload(0xFF26A69A));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);

        assertTrue(AccountServerRule.drawsColour(pager.getChildAt(0), 0xFF26A69A));
    }
}
