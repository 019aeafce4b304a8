/*
 * Shows one month of a bar's sign-in calendar and lets the user pick missed days to fill with sign
 * cards. Changing the month, a finished fill request or a non-zero WalletRecord event each call
 * loadSignInfo. That call resets the card counter, redraws the calendar marks and today's streak
 * and rank texts, and turns day selection back on. Picking days calls onDatesChanged, which costs
 * the selection through calcRetroCardNeeded and stores the result in mNeedCard. registrationBtn
 * checks mNeedCard against the owned cards before sending any request. mSignInfo, mCurDay and
 * mExtraCards are shared by these steps, and only a successful load replaces them.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.SignApi;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.common.widget.MonthView;
import com.calnelor.app.ojiasns.model.CountValue;
import com.calnelor.app.ojiasns.model2.SignInfoModel;
import com.calnelor.app.ojiasns.model2.SingleSignInfo;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.wallet.model.WalletRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 补签
 */
public class RetroactiveActivity extends BaseToolBarActivity implements MonthView.MultiDaySelectedListener {

    TextView needCardCountTv;

    TextView hadCardCountTv;

    Button registrationBtn;

    TextView registrationRankTv;

    TextView subRegistrationDaysTv;

    TextView registrationExplainTv;

    ImageView leftArrow;

    ImageView rightArrow;

    TextView monthsTv;

    MonthView monthView;

    ImageView buyNobleIv;

    /**
     * barId and authorId are read from the launching intent in initData and are -1 when an extra
     * is absent.
     */
    long barId;

    long authorId;
    /**
     * Last successful sign info; it stays null until the first load succeeds, and registrationBtn
     * and getRetroSignCount dereference it.
     */
    private SignInfoModel mSignInfo;
    /**
     * Cards needed for the current selection; it is written only through setNeedCardCount.
     */
    private int mNeedCard;
    /**
     * Added to every selected day's cost by getRetroSignCount. Each fill response raises it, and
     * each successful load resets it to zero.
     */
    private int mExtraCards;
    /**
     * The server's "today" from the last load, used as the reference point for calcWeekOffset.
     */
    private long mCurDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a noble bought from here (more sign cards) arrives as a WalletRecord
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs once the views are bound. Sets the header and calendar to the device's current month
     * and loads it; Calendar months start at 0, hence the +1 for display.
     */
    void initData() {
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        monthsTv.setText(String.format("%d年%d月", curYear, curMonth + 1));
        monthView.setYearMonth(curYear, curMonth);

        barId = getIntent().getLongExtra("barId", -1);
        authorId = getIntent().getLongExtra("authorId", -1);

        // Passes the current instant rather than the first of the month; the arrow methods pass
        // the first day instead.
        loadSignInfo(cal.getTimeInMillis());
        registrationExplainTv.setText("每天签到+1经验 连续7天签到+2经验 连续15天签到+3经验");
        addMenuIcon(R.drawable.icon_sign_rank, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRankClick(v);
            }
        });
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.img_buy_noble, buyNobleIv);
    }

    /**
     * month is a millisecond timestamp that falls inside the wanted month. Only state 0 changes
     * anything; any other state leaves the previous data and texts on screen.
     */
    public void loadSignInfo(long month) {
        SignApi.getSignInfo(RetroactiveActivity.this, barId, month, new BaseJsonListener<SignInfoModel>() {
            @Override
            public void onResult(int state, SignInfoModel data) {
                if (state == 0) {
                    // A fresh load drops extras counted from earlier fills and clears the
                    // needed-card text, so the next selection is costed from zero.
                    mExtraCards = 0;
                    mSignInfo = data;
                    setNeedCardCount(0);
                    hadCardCountTv.setText(String.format("现有补签卡%d张", data.cardNum));
                    registrationRankTv.setVisibility(View.VISIBLE);
                    mCurDay = data.curDay;
                    monthView.markSignIns(data.barSignLogList, data.curDay, data.canSignBeginDay);
                    markSignedDays(data.barSignLogList, data.curDay, data.signCount);
                    // Stays disabled until onDatesChanged sees at least one selected day.
                    registrationBtn.setEnabled(false);
                    registrationBtn.setText("立即补签");
                    monthView.setSelectable(true);
                    monthView.setMultiDaySelectedListener(RetroactiveActivity.this);
                }
            }
        });
    }

    /**
     * Reloads whichever month the calendar shows, so the owned-card count updates after a
     * purchase; a zero amount is ignored.
     */
    public void onEventMainThread(WalletRecord record) {
        if (record.amount != 0) {
            Calendar cal = Calendar.getInstance();
            // Day is set to 1, while hour and minute stay those of now.
            cal.set(monthView.getYear(), monthView.getMonth(), 1);
            loadSignInfo(cal.getTimeInMillis());
        }
    }

    /**
     * Steps the calendar back one month, wrapping January (0) to December of the previous year. It
     * then reloads using the first day of the month read back from monthView.
     */
    void leftArrow() {
        Calendar cal = Calendar.getInstance();
        if (monthView.getMonth() == 0) {
            monthView.setYearMonth(monthView.getYear() - 1, Calendar.DECEMBER);
            cal.set(monthView.getYear(), Calendar.DECEMBER, 1);
        } else {
            monthView.setYearMonth(monthView.getYear(), monthView.getMonth() - 1);
            cal.set(monthView.getYear(), monthView.getMonth(), 1);
        }
        monthsTv.setText(monthView.getYear() + "年" + (monthView.getMonth() + 1) + "月");
        loadSignInfo(cal.getTimeInMillis());
    }

    /**
     * Mirrors leftArrow: December (11) wraps to January of the next year.
     */
    void rightArrow() {
        Calendar cal = Calendar.getInstance();
        if (monthView.getMonth() == 11) {
            monthView.setYearMonth(monthView.getYear() + 1, Calendar.JANUARY);
            cal.set(monthView.getYear(), Calendar.JANUARY, 1);
        } else {
            monthView.setYearMonth(monthView.getYear(), monthView.getMonth() + 1);
            cal.set(monthView.getYear(), monthView.getMonth(), 1);
        }
        monthsTv.setText(monthView.getYear() + "年" + (monthView.getMonth() + 1) + "月");
        loadSignInfo(cal.getTimeInMillis());
    }

    /**
     * If the selection costs more cards than the user owns, shows a dialog whose first button
     * opens the noble purchase page. Otherwise sends the selected dates and reloads the shown
     * month once the server answers.
     */
    void registrationBtn() {
        LogEntry.log("resigninnow");
        if (mNeedCard > mSignInfo.cardNum) {
            CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
            dialog.setMessage("补签卡数量不足，开通爵位可获得补签卡");
            dialog.setSecondButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setFirstButton("立即开通", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BuyNobleActivity.startByAuthor(getActivity(), authorId);
                }
            });
            dialog.show();
        } else {
            // Joins the selected timestamps in selection order with commas, so [a, b, c] becomes
            // "a,b,c"; an empty selection gives an empty string.
            String param = "";
            for (int i = 0; i < monthView.selectedDates.size(); i++) {
                long item = monthView.selectedDates.get(i);
                param += i == 0 ? item : "," + item;
            }
            SignApi.fillSigns(this, barId, param, new BaseJsonListener<StateModel>() {
                @Override
                public void onResult(int state, StateModel data) {
                    // The returned state is added to the extras before the reload, and a
                    // successful reload then sets mExtraCards back to zero.
                    mExtraCards += data.state;
                    Calendar cal = Calendar.getInstance();
                    cal.set(monthView.getYear(), monthView.getMonth(), 1);
                    loadSignInfo(cal.getTimeInMillis());
                }
            });
        }
    }

    void buyNobleIv() {
        BuyNobleActivity.startByAuthor(this, authorId);
        LogEntry.log("rank", "userid=" + authorId);
    }

    void onRankClick(View view) {
        SignRankActivity.start(getActivity(), authorId, barId);
    }

    /**
     * Only the log entry that falls on the server's today updates the streak text and rank and
     * posts a CountValue with the streak. If no entry matches, those texts keep whatever they
     * showed before.
     */
    public void markSignedDays(ArrayList<SingleSignInfo> list, long curDay, int signCount) {
        for (int i = 0; i < list.size(); i++) {
            SingleSignInfo signInfo = list.get(i);
            if (isSameDay(signInfo.day, curDay)) {
                setSignCountText(signInfo.signSeriesCount, signCount);
                setTodaySignRank(signInfo.signNum);
                EventBus.getDefault().post(new CountValue(signInfo.signSeriesCount));
            }
        }
    }

    /**
     * Index 4 is the length of the four-character prefix, so the red span covers exactly the
     * digits: subCount 12 gives "连续签到12天" coloured over 4..6. Both phrases go into one TextView,
     * separated by two spaces.
     */
    public void setSignCountText(int subCount, int count) {
        String countStr = String.valueOf(count);
        String subCountStr = String.valueOf(subCount);
        SpannableString countSpan = new SpannableString(String.format("连续签到%s天", subCountStr));
        int subleng = subCountStr.length();
        countSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.readboard_red)), 4, 4 + subleng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subRegistrationDaysTv.setText(countSpan);

        SpannableString subCountSpan = new SpannableString(String.format("累计签到%s天", countStr));
        int leng = countStr.length();
        subCountSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.readboard_red)), 4, 4 + leng, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subRegistrationDaysTv.append("  ");
        subRegistrationDaysTv.append(subCountSpan);
    }

    public void setNeedCardCount(int needCount) {
        mNeedCard = needCount;
        String countStr = String.valueOf(needCount);
        String str = String.format("需要补签卡：%s 张", countStr);
        SpannableString spanneableStr = new SpannableString(str);
        // The six-character prefix "需要补签卡：" puts the number at index 6, drawn at 17dp and in red;
        // a count of 3 spans 6..7.
        spanneableStr.setSpan(new AbsoluteSizeSpan(17, true), 6, 6 + countStr.length(), 0);
        spanneableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.readboard_red)), 6, 6 + countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        needCardCountTv.setText(spanneableStr);
    }

    public void setTodaySignRank(int rank) {
        String signRank = String.valueOf(rank);
        String str = String.format("今日签到第：%s 名", signRank);
        SpannableString signRankStr = new SpannableString(str);
        // Uses the same offset as the card text: six prefix characters come before the rank
        // digits.
        signRankStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.readboard_red)), 6, 6 + signRank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        registrationRankTv.setText(signRankStr);
    }

    /**
     * Compares year, month and day in the device's default time zone, so two instants minutes
     * apart on either side of local midnight count as different days.
     */
    public static boolean  isSameDay(long t1, long t2) {
        Calendar calendarA = Calendar.getInstance();
        Calendar calendarB = Calendar.getInstance();

        calendarA.setTimeInMillis(t1);
        calendarB.setTimeInMillis(t2);

        return calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR) &&
                calendarA.get(Calendar.MONTH) == calendarB.get(Calendar.MONTH) &&
                calendarA.get(Calendar.DAY_OF_MONTH) == calendarB.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onDatesChanged(ArrayList<Long> days) {
        // Enables the button only while the calendar holds a selection, but the cost is computed
        // from the days list passed in.
        if (monthView.selectedDates.size() > 0) {
            registrationBtn.setEnabled(true);
            setNeedCardCount(calcRetroCardNeeded(days));
        } else {
            registrationBtn.setEnabled(false);
            setNeedCardCount(0);
        }
    }

    /**
     * Each selected day at position i costs its week distance from today, plus i + 1, plus
     * getRetroSignCount(). Example: two days in the current week, with no type 1 entries and no
     * extras, cost 0+0+1+0 = 1 and 0+1+1+0 = 2, for a total of 3 cards.
     */
    public int calcRetroCardNeeded(ArrayList<Long> days) {
        int sum = 0;
        for (int i = 0; i < days.size(); i++) {
            long item = days.get(i);
            sum += calcWeekOffset(item, mCurDay) + i + 1;
            sum += getRetroSignCount();
        }
        return sum;
    }

    /**
     * Counts whole weeks between time and the Monday of curTime's week, using 86400000 ms for a
     * day, 604800000 for a week and 518400000 for six days. Example: if curTime is a Wednesday
     * (DAY_OF_WEEK 4), Monday is two days earlier. A time on the Tuesday before that Monday is one
     * day earlier still, giving 0 + 1 = 1, while a time from that Monday up to curTime gives 0.
     * The Monday keeps curTime's time of day.
     */
    public int calcWeekOffset(long time, long curTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(curTime);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        long weekStart;

        // Monday of the week containing curTime (Sunday counts as the last day of the week)
        if (weekday == 1) weekStart = curTime - 518400000L;
        else weekStart = curTime - (weekday - 2) * 86400000L;

        // number of whole weeks between time and that Monday
        long length = time - weekStart >= 0 ? (time - weekStart) / 604800000L :
                (weekStart - time) / 604800000L + 1;
        return (int) length;
    }

    /**
     * Counts the loaded month's log entries with type 1 and adds mExtraCards. calcRetroCardNeeded
     * calls it once per selected day, so every selected day is charged this amount.
     */
    public int getRetroSignCount() {
        int count = 0;
        for (SingleSignInfo item : mSignInfo.barSignLogList) {
            count = item.type == 1 ? ++count : count;
        }
        return mExtraCards + count;
    }

}
