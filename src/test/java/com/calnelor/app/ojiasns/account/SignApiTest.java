/*
 * Signs rule.me in to bar 3 through PostSender and fills a missed day through SignApi, reading the
 * month's sign info back after each. signInfo requests the month containing a given time in
 * milliseconds and waits for the model. Filling yesterday first fails for lack of sign cards. The
 * test then inserts a confirmed nobility order straight into the server store, which grants cards,
 * and the retry succeeds.
 */
package com.calnelor.app.ojiasns.account;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.model2.SignInfoModel;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SignApiTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the first model delivered; get(0) throws if none arrives within the 10 s wait.
     */
    private SignInfoModel signInfo(long month) throws Exception {
        List<SignInfoModel> got = new ArrayList<>();
        SignApi.getSignInfo(activity, 3, month, new BaseJsonListener<SignInfoModel>() {
            @Override
            public void onResult(int status, SignInfoModel info) {
                got.add(info);
            }
        });
        waitUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void todaysSignShowsInTheMonth() throws Exception {
        List<Serializable> signed = new ArrayList<>();
        PostSender.signInBar(activity, 3, new BaseJsonListener<Serializable>() {
            @Override
            public void onResult(int status, Serializable result) {
                // Only the status is kept, as proof that the callback ran.
                signed.add(status);
            }
        });
        waitUntil(() -> !signed.isEmpty());

        SignInfoModel info = signInfo(System.currentTimeMillis());
        assertEquals(1, info.signCount);
        assertEquals(1, info.barSignLogList.size());
        // Type 1 marks an ordinary sign, logged on the server's current day. Without any order, no
        // sign cards are held.
        assertEquals(1, info.barSignLogList.get(0).type);
        assertEquals(info.curDay, info.barSignLogList.get(0).day);
        assertEquals(0, info.cardNum);
    }

    @Test
    public void fillingNeedsSignCardsOfAConfirmedNobility() throws Exception {
        Calendar day = Calendar.getInstance();
        // signInfo is later asked for yesterday's own time, so the right month is read even on the
        // first day of a month.
        day.add(Calendar.DAY_OF_MONTH, -1);
        List<String> got = new ArrayList<>();
        BaseJsonListener<StateModel> listener = new BaseJsonListener<StateModel>() {
            @Override
            public void onResult(int status, StateModel state) {
                got.add("filled " + state.state);
            }

            @Override
            public void onFailure(int errorCode, VolleyError error) {
                got.add(error.getMessage());
            }
        };

        // The day is sent as a millisecond string. With no cards yet, this first attempt fails
        // with the server's message.
        SignApi.fillSigns(activity, 3, String.valueOf(day.getTimeInMillis()), listener);
        waitUntil(() -> got.size() == 1);
        // the test's own payment: a confirmed 子爵 order gives two sign cards
        rule.server.store.insert("orders", Store.row("uid", rule.me, "authorId", 1L, "nobilityId", 20L, "state", 4));
        SignApi.fillSigns(activity, 3, String.valueOf(day.getTimeInMillis()), listener);
        waitUntil(() -> got.size() == 2);

        assertEquals(List.of("补签卡数量不足", "filled 1"), got);
        SignInfoModel info = signInfo(day.getTimeInMillis());
        // Type 2 marks a filled day. Of the two granted cards, a yesterday in the current week
        // costs 1, leaving 1; a yesterday in an earlier week costs 2, leaving 0.
        assertEquals(2, info.barSignLogList.get(0).type);
        // a day costs one card, and one more for each week before this one (on a Monday yesterday is)
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 0 : 1, info.cardNum);
    }
}
