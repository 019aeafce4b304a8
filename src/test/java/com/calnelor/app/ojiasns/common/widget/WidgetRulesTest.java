/*
 * Robolectric tests that pin down four custom widgets: the badge's count text and how it wraps its
 * target, where the level label sits over its progress bar, the x positions a marquee draws its
 * text at, and a flower animation that adds a child and later removes it. Each test builds its
 * view on a plain activity and, where geometry matters, lays it out at a fixed size. It then
 * checks the view's children, its text or the draw calls it records.
 */
package com.calnelor.app.ojiasns.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.brilavia.android.base.BaseApplication;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Exact measure specs make the view take exactly width by height whatever its own size rules
     * are. Laying it out at the origin makes the getLeft values of its children relative to zero.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void badgesHideZeroCapAt99AndPinToTheirTarget() {
        BadgeView badge = new BadgeView(activity);
        // A new badge starts GONE before any count is set.
        assertEquals(View.GONE, badge.getVisibility());
        badge.setBadgeCount(7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        badge.setBadgeCount(120);
        // Counts above 99 are shown as "99+", while getBadgeCount still returns the real 120.
        assertEquals("99+", badge.getText().toString());
        assertEquals(120, badge.getBadgeCount());

        LinearLayout row = new LinearLayout(activity);
        row.addView(new TextView(activity));
        TextView favour = new TextView(activity);
        row.addView(favour);
        BadgeView2 favourBadge = new BadgeView2(activity);
        // Setting the target reparents it. The row slot that held favour, index 1, now holds a
        // FrameLayout with favour at index 0 and the badge above it at index 1.
        favourBadge.setTargetView(favour);
        FrameLayout wrapper = (FrameLayout) row.getChildAt(1);
        assertSame(favour, wrapper.getChildAt(0));
        assertSame(favourBadge, wrapper.getChildAt(1));
    }

    @Test
    public void theLevelLabelIsCentredOverTheProgressEnd() {
        LevelProgressbar bar = new LevelProgressbar(activity, null);
        bar.setText("LV3");
        bar.setMax(100);
        bar.setProgress(30);
        layout(bar, 400, 100);
        // The label is checked only after a full measure, layout and draw pass.
        bar.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));

        TextView label = (TextView) bar.findViewById(R.id.textView);
        View progress = bar.findViewById(R.id.progressBar);
        // The expected end is the left edge plus 30% of the progress width, multiplied before the
        // integer division. A bar 400 wide starting at 0 gives an end of 400 * 30 / 100 = 120.
        int end = progress.getLeft() + progress.getWidth() * 30 / 100;
        // The label's centre must lie within 1 px of the end, which absorbs rounding in the
        // widget's own arithmetic.
        assertEquals(end, label.getLeft() + label.getWidth() / 2, 1);
    }

    @Test
    public void aLongMarqueeScrollsLeftAndComesBackFromTheRightEdge() {
        MarqueeTextView marquee = new MarqueeTextView(activity);
        marquee.setText("一行放不下的很长很长的公告文字");
        layout(marquee, 100, 40);
        float textWidth = marquee.getPaint().measureText(marquee.getText().toString());
        // A speed equal to the full text width moves the text by one whole text width on each
        // draw.
        marquee.setSpeed(textWidth);
        List<Float> xs = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded. It keeps just the x
        // and draws nothing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                xs.add(x);
            }
        };
        for (int i = 0; i < 3; i++) {
            // Each direct onDraw call is one step. Starting at 0, the first step moves the text to
            // -textWidth, so it is fully off the left edge. The next step restarts it at the
            // view's right edge, 100.
            marquee.onDraw(canvas);
        }
        assertEquals(List.of(0f, -textWidth, 100f), xs);
    }

    @Test
    public void aFlowerFliesToTheTargetAndIsRemovedWhenItLands() {
        FlowerLayout flowers = new FlowerLayout(activity);
        TextView count = new TextView(activity);
        View from = new View(activity);
        flowers.addView(from);
        flowers.addView(count);
        // Attaching the layout to the activity's window gives the animation a window and the main
        // looper to run on.
        activity.setContentView(flowers, new ViewGroup.LayoutParams(400, 400));
        List<String> landed = new ArrayList<>();
        flowers.setAnimationListener(() -> landed.add("landed"));

        // Playing the animation adds one flying child, so the count goes from 2 to 3.
        flowers.playFlowerAnimation(from, count, count);
        assertEquals(3, flowers.getChildCount());
        // The main looper is advanced by 1100 ms of virtual time. When the flight ends, the flying
        // child is gone and the listener has fired exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(2, flowers.getChildCount());
        assertEquals(List.of("landed"), landed);
    }
}
