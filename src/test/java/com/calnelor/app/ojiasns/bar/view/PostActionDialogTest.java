/*
 * Checks that each sort choice in PostActionDialog posts a CountHolder on the default EventBus and
 * closes the dialog. The test instance itself subscribes between setUp and tearDown and collects
 * each posted id in order.
 */
package com.calnelor.app.ojiasns.bar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.news.event.CountHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PostActionDialogTest {

    private final List<Integer> orders = new ArrayList<>();

    /**
     * greenrobot's EventBus finds this public onEvent method by its name and parameter type.
     */
    public void onEvent(CountHolder order) {
        orders.add(order.id);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving events posted in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void eachSortChoiceIsPostedAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PostActionDialog byReply = new PostActionDialog(activity);
        byReply.show();
        byReply.findViewById(R.id.reply).performClick();
        PostActionDialog bySend = new PostActionDialog(activity);
        bySend.show();
        bySend.findViewById(R.id.send).performClick();

        // The reply click posted 2 first and the send click posted 1 second.
        assertEquals("[2, 1]", orders.toString());
        assertFalse(byReply.isShowing());
        assertFalse(bySend.isShowing());
    }
}
