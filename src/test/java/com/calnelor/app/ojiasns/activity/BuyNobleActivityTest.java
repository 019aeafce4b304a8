/*
 * Drives the noble-purchase screen under Robolectric against the in-process server of
 * AccountServerRule, checking what it shows and the order rows it writes. The open helper seeds a
 * user tied to author 7 and starts the screen as a caller would through startByAuthor. It then
 * builds the generated BuyNobleActivity_ from the captured intent; the bar-based test repeats this
 * with startByBar. Tests use waitUntil for the asynchronous loads before reading the grids. They
 * then click a tier image and a popup choice and check the row the server stored in "orders".
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BuyNobleActivityTest {

    /**
     * The rule gives each test its own server; rule.server.store is both seeded before opening the
     * screen and read back afterwards.
     */
    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private BuyNobleActivity open() {
        // Fresco is set up for the process before any screen is built, since the screen's views
        // are created during setup().
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // This row links user 100009 to authorId 7, the author the screen is started for just
        // below.
        rule.server.store.insert("users", row("id", 100009L, "nick", "作者", "head", "", "authorId", 7L));
        // A bare activity serves only as the caller; the intent startByAuthor sends is captured
        // from its shadow instead of being launched.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BuyNobleActivity.startByAuthor(from, 7L);
        // getNextStartedActivity hands back that intent, and replaying it into BuyNobleActivity_
        // delivers the extras exactly as startByAuthor packed them.
        return Robolectric.buildActivity(BuyNobleActivity_.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * NATIVE graphics mode makes views really draw, which drawsColour needs in order to inspect
     * pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsEachTiersImageAndTheFirstTiersPrivileges() throws Exception {
        BuyNobleActivity activity = open();
        GridView privileges = activity.specGrid;
        // The first tier's privileges arrive asynchronously, so the test waits until the grid
        // holds three children.
        waitUntil(() -> privileges.getChildCount() == 3);
        assertEquals("经验1倍", ((TextView) privileges.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // drawsColour checks that the first tier's image view actually paints the given ARGB
        // colour, not merely that the view exists.
        assertTrue("the tier's image shows", AccountServerRule.drawsColour(
                activity.jueGrid.getChildAt(0).findViewById(R.id.image), 0xFFBCAAA4));
    }

    @Test
    public void showsTheTiersAndOrdersTheChosenOneForTheAuthor() throws Exception {
        BuyNobleActivity activity = open();
        GridView tiers = activity.jueGrid;
        // Six tiers are expected; counting adapter items rather than children works without laying
        // the grid out.
        waitUntil(() -> tiers.getAdapter().getCount() == 6);
        // getView with a null convertView inflates a fresh row for position 0, which can be read
        // and clicked without a layout pass.
        View first = tiers.getAdapter().getView(0, null, tiers);
        assertEquals("男爵", ((TextView) first.findViewById(R.id.name)).getText().toString());

        first.findViewById(R.id.image).performClick();
        // Clicking the tier image opens a PopupWindow, and the application shadow keeps the latest
        // one so its content can be reached.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing threeWrapper yields monthCount 6 in the stored order, as the assertions below
        // show.
        popup.getContentView().findViewById(R.id.threeWrapper).performClick();
        // The order is written asynchronously; waiting on the table keeps the assertions from
        // racing the request.
        waitUntil(() -> !rule.server.store.table("orders").isEmpty());
        Map<String, Object> order = rule.server.store.table("orders").get(0);
        assertEquals(7L, ((Number) order.get("authorId")).longValue());
        // The tier at position 0 is stored as nobilityId 10.
        assertEquals(10L, ((Number) order.get("nobilityId")).longValue());
        assertEquals(6, ((Number) order.get("monthCount")).intValue());
        // A fresh order has state 0; the payment test sees the same value for an order left
        // unpaid.
        assertEquals(0, ((Number) order.get("state")).intValue());
    }

    @Test
    public void openedFromABooksBarItOrdersForThatBooksAuthor() throws Exception {
        // No user row is seeded here, yet the order must still carry authorId 2, the value passed
        // to startByBar.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BuyNobleActivity.startByBar(from, 2L);
        BuyNobleActivity activity = Robolectric.buildActivity(BuyNobleActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        GridView tiers = activity.jueGrid;
        waitUntil(() -> tiers.getAdapter().getCount() == 6);

        tiers.getAdapter().getView(0, null, tiers).findViewById(R.id.image).performClick();
        // oneWrapper is only a way to place an order; this test checks nothing but the author.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.oneWrapper).performClick();
        waitUntil(() -> !rule.server.store.table("orders").isEmpty());
        assertEquals(2L, ((Number) rule.server.store.table("orders").get(0).get("authorId")).longValue());
    }
}
