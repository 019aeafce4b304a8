/*
 * Draws a seven-column grid whose first row holds weekday labels and whose following rows hold the
 * days of the month, with square cells sized from the measured width. setYearMonth picks the month
 * and clears both day lists, and markSignIns then fills signedDates and the selectable window, so
 * it must come after setYearMonth or its marks are wiped. onDraw and onTouchEvent both map a cell
 * to a midnight time through dayAt and test it with canSelect, so stored days only match when
 * every value comes from dayStart or dayAt.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calnelor.app.ojiasns.model2.SingleSignInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Calendar of one month for signing in: signed days are filled in red. While selectable, a tap on
 * a day that is not signed, lies before today and not before the first day that may be signed
 * later selects or unselects it; selectedDates holds the picked days (midnight times) in tap
 * order.
 */
public class MonthView extends View {
    /**
     * Column 0 is Sunday, because dayAt shifts days by Calendar.DAY_OF_WEEK minus one, where
     * Sunday is 1.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * The listener is handed this same list instance, and setYearMonth and markSignIns empty it.
     */
    public final ArrayList<Long> selectedDates = new ArrayList<Long>();
    /**
     * Lookups use Long equality, so entries must be exact midnight times as produced by dayStart.
     */
    private final ArrayList<Long> signedDates = new ArrayList<Long>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int year;
    private int month;
    /**
     * Both bounds stay 0 until markSignIns runs; until then canSelect needs a day below 0, so no
     * day can be picked.
     */
    private long curDay;
    private long canSignBeginDay;
    private boolean selectable;
    private MultiDaySelectedListener listener;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14sp text, scaled by the user's font size setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
    }

    /** Shows the month (0 = January); signs and selections of the previous month are dropped. */
    public void setYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
        signedDates.clear();
        selectedDates.clear();
        // The row count can change between four and six, so the height must be measured again.
        requestLayout();
        invalidate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void markSignIns(ArrayList<SingleSignInfo> signs, long curDay, long canSignBeginDay) {
        this.curDay = dayStart(curDay);
        this.canSignBeginDay = dayStart(canSignBeginDay);
        signedDates.clear();
        selectedDates.clear();
        if (signs != null) {
            for (SingleSignInfo sign : signs) {
                // Entries with type 0 are not shown as signed.
                if (sign.type != 0) {
                    signedDates.add(dayStart(sign.day));
                }
            }
        }
        invalidate();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setMultiDaySelectedListener(MultiDaySelectedListener listener) {
        this.listener = listener;
    }

    private static long dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private Calendar firstOfMonth() {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight and matches dayStart values.
        cal.clear();
        cal.set(year, month, 1);
        return cal;
    }

    /** Midnight of the day in the cell at row (below the week row) and column, or -1. */
    long dayAt(int row, int column) {
        Calendar cal = firstOfMonth();
        // Example: a month starting on Wednesday has DAY_OF_WEEK 4, an offset of 3; row 0 column 3
        // gives 0 + 3 - 3 + 1 = 1, while row 0 column 0 gives -2 and returns -1.
        int day = row * 7 + column - (cal.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        if (day < 1 || day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return -1;
        }
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTimeInMillis();
    }

    boolean canSelect(long day) {
        // Inclusive at canSignBeginDay and exclusive at curDay, so today itself can never be
        // selected; signed days are excluded too.
        return day >= canSignBeginDay && day < curDay && !signedDates.contains(day);
    }

    private int rows() {
        Calendar cal = firstOfMonth();
        // Ceiling of leading blanks plus days over 7: a 31-day month starting on Saturday gives (6
        // + 31 + 6) / 7 = 6 rows, a 28-day month starting on Sunday gives 34 / 7 = 4.
        return (cal.get(Calendar.DAY_OF_WEEK) - 1 + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is one cell (width / 7, integer division) per week row plus one for the weekday
        // row; the height spec is ignored.
        setMeasuredDimension(width, width / 7 * (rows() + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        // Ascent is negative, so this offset moves the baseline down to centre the text on cy.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        paint.setColor(0xFF999999);
        for (int c = 0; c < 7; c++) {
            canvas.drawText(WEEK[c], cell * c + cell / 2, cell / 2 + textOffset, paint);
        }
        Calendar cal = Calendar.getInstance();
        for (int r = 0; r < rows(); r++) {
            for (int c = 0; c < 7; c++) {
                long day = dayAt(r, c);
                if (day < 0) continue;
                float cx = cell * c + cell / 2;
                float cy = cell * (r + 1) + cell / 2;
                int textColor = 0xFFCCCCCC;
                // Signed wins over selected; days that are neither and cannot be selected keep
                // light grey text, selectable ones get dark text.
                if (signedDates.contains(day)) {
                    paint.setColor(0xFFE84C3D);
                    canvas.drawCircle(cx, cy, cell * 0.4f, paint);
                    textColor = 0xFFFFFFFF;
                } else if (selectedDates.contains(day)) {
                    paint.setColor(0xFFF5A623);
                    canvas.drawCircle(cx, cy, cell * 0.4f, paint);
                    textColor = 0xFFFFFFFF;
                } else if (canSelect(day)) {
                    textColor = 0xFF333333;
                }
                paint.setColor(textColor);
                cal.setTimeInMillis(day);
                canvas.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), cx, cy + textOffset, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selectable) {
            return super.onTouchEvent(event);
        }
        // Only the finger-up acts, while returning true for every event keeps the gesture
        // addressed to this view so the up event arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / 7f;
            // Minus one skips the weekday row: with 100px cells a tap at y 250 gives row 1, the
            // second week.
            int row = (int) (event.getY() / cell) - 1;
            int column = (int) (event.getX() / cell);
            long day = row < 0 || column > 6 ? -1 : dayAt(row, column);
            if (day >= 0 && canSelect(day)) {
                // The long argument is boxed to Long, so remove(Object) runs rather than
                // remove(int); a false result means the day was absent and it is added, making
                // each tap a toggle.
                if (!selectedDates.remove(day)) {
                    selectedDates.add(day);
                }
                invalidate();
                if (listener != null) {
                    listener.onDatesChanged(selectedDates);
                }
            }
        }
        return true;
    }

    public interface MultiDaySelectedListener {
        void onDatesChanged(ArrayList<Long> days);
    }
}
