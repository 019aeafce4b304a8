/*
 * Full-screen overlay announcing that one or more users became guardians of an author. The
 * constructor fills a level image and a golden name list from the records. show() attaches the
 * view to the host Activity's decor view and posts the entrance animation, which also schedules
 * dismiss() after 3300 ms. dismiss() runs the exit animation; when it ends, the view is removed
 * from its parent and the DismissListener is told. The spark views, the image and the name text
 * are looked up once in the constructor and reused by both animations.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.AnimationEndListener;
import com.calnelor.app.ojiasns.dao.model.NobilityRecord;

import java.util.List;

public class NobleNoticeView extends FrameLayout {

    private ImageView nobleImage;
    private TextView nameText;
    /**
     * One slot per spark view in the layout; the length fixes how many ids, counting up from
     * blink0, are looked up and animated.
     */
    private ImageView[] sparkViews = new ImageView[18];
    private DismissListener dismissListener;

    /**
     * records must be non-empty, because the level image and the author name come only from its
     * first record; later records add only their nicknames.
     */
    public NobleNoticeView(Context context, List<NobilityRecord> records, DismissListener listener) {
        super(context);
        dismissListener = listener;
        LayoutInflater.from(context).inflate(R.layout.dialog_noble_noti, this, true);
        nobleImage = (ImageView) findViewById(R.id.nobleIv);
        nameText = (TextView) findViewById(R.id.nameTv);

        String text;
        int backgroundId;
        // A single nick uses the single background. Two or more are joined with ", ", except that
        // the third name starts a new line, so A, B, C, D becomes "A, B" then "C, D" on a second
        // line, with the double background.
        if (records.size() == 1) {
            text = records.get(0).userNick;
            backgroundId = R.drawable.icon_nobility_noti_text_bg_single;
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < records.size(); i++) {
                NobilityRecord r = records.get(i);
                if (i == 2) {
                    builder.append("\n");
                } else if (i != 0) {
                    builder.append(", ");
                }
                builder.append(r.userNick);
            }
            text = builder.toString();
            backgroundId = R.drawable.icon_nobility_noti_text_bg_double;
        }

        int imageId = 0;
        // nobilityId is cast to int before matching. Any value other than 10 through 60 in steps
        // of 10 leaves imageId at 0, which setImageResource treats as no image.
        switch ((int) records.get(0).nobilityId) {
            case 10:
                imageId = R.drawable.icon_nobility_noti_10;
                break;
            case 20:
                imageId = R.drawable.icon_nobility_noti_20;
                break;
            case 30:
                imageId = R.drawable.icon_nobility_noti_30;
                break;
            case 40:
                imageId = R.drawable.icon_nobility_noti_40;
                break;
            case 50:
                imageId = R.drawable.icon_nobility_noti_50;
                break;
            case 60:
                imageId = R.drawable.icon_nobility_noti_60;
                break;
        }
        nobleImage.setImageResource(imageId);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The span covers only the names. Because it is exclusive at both ends, it does not spread
        // onto the line appended below, which keeps the TextView's own color.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.golden)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(builder);
        nameText.setBackgroundResource(backgroundId);
        // Adds a second line built from the first record's authorName after the golden names.
        nameText.append("\n成为" + records.get(0).authorName + "的守护");

        for (int i = 0; i < sparkViews.length; i++) {
            // Each id is found by adding i to blink0, so blink0 through blink17 must be
            // consecutive ids in the generated R class for every slot to get its spark.
            sparkViews[i] = (ImageView) findViewById(R.id.blink0 + i);
        }

    }

    /**
     * 添加到窗口
     */
    public void show() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            // The context must be an Activity; adding to its decor view places the overlay at full
            // size above all content. Any failure here, including a non-Activity context, is
            // caught and leaves the view unattached with no animation.
            ViewGroup parent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            parent.addView(this, layoutParams);
            // Posting defers the entrance until the view has been laid out, so animateSparkle
            // reads real positions and width instead of zeros.
            post(new Runnable() {
                @Override
                public void run() {
                    playEntranceAnimation();
                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * 隐藏显示, 显示退出动画
     */
    public void dismiss() {
        playExitAnimation();
    }

    /**
     * 动画播放
     */
    private void playEntranceAnimation() {

        // The image goes from twice its size to normal about its center over 600 ms. The
        // anticipate-overshoot interpolator first pushes it a little past twice, then below
        // normal, before it settles.
        ScaleAnimation scaleAnimation = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600); //动画时间duration
        scaleAnimation.setInterpolator(new AnticipateOvershootInterpolator(1.5f));

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
        alphaAnimation.setDuration(600);

        // false keeps each child's own interpolator, so only the scale overshoots while the fade
        // from half to full opacity stays plain.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        nobleImage.startAnimation(animationSet);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0); //x位移0 y位移0.5 到y位移0
        AlphaAnimation nameAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // true shares one interpolator. The set's 500 ms duration and 400 ms start offset apply to
        // both the slide up from half the text's height and the fade in.
        AnimationSet animationNameSet = new AnimationSet(true);
        animationNameSet.addAnimation(translateAnimation);
        animationNameSet.addAnimation(nameAlphaAnimation);
        animationNameSet.setDuration(500);
        animationNameSet.setStartOffset(400);
        nameText.startAnimation(animationNameSet);

        for (int i = 0; i < sparkViews.length; i++) {
            int delay = 0;
            // Sparks start in three staggered waves by index modulo 3: spark 0 waits 200 ms, spark
            // 1 waits 100 ms, spark 2 waits 150 ms, and spark 4 again waits 100 ms.
            int residual = i % 3;
            switch (residual) {
                case 0:
                    delay = 200;
                    break;
                case 1:
                    delay = 100;
                    break;
                case 2:
                    delay = 150;
                    break;
            }
            animateSparkle(sparkViews[i], delay);
            // Schedules the automatic dismiss 3300 ms after the entrance begins. That is later
            // than the sparks' four 600 ms runs, which start at most 200 ms in and so end by 2600
            // ms.
            postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }
                    , 3300);
        }
    }

    /**
     * Plays one spark four times: it rises from half its height below to one height above, drifts
     * sideways, scales randomly and blinks. Which way it drifts depends on whether the view's x
     * lies left or right of half this overlay's width.
     */
    public void animateSparkle(ImageView imageView, int delay) {

        float xFromDelta = 0f, xToDelta = 0f;
        // A spark left of center starts half its width to the right and ends one width to the
        // left, so it drifts outward; a right-side spark mirrors this. For example, with width
        // 1080 a spark at x 300 drifts left.
        if (imageView.getX() < getWidth() / 2) {
            xFromDelta = 0.5f;
            xToDelta = -1;
        } else {
            xFromDelta = -0.5f;
            xToDelta = 1;
        }
        // Each call picks two random factors in [0, 2) once, so whether a spark grows or shrinks
        // differs from spark to spark.
        float scale1 = (float) (Math.random() * 2);
        float scale2 = (float) (Math.random() * 2);
        ScaleAnimation scaleAnimation = new ScaleAnimation(scale1, scale2, scale1, scale2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        // A repeat count of 3 means four runs in total, for each of the three children.
        scaleAnimation.setRepeatCount(3);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, xFromDelta, Animation.RELATIVE_TO_SELF, xToDelta,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, -1);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(3);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // A half cycle maps progress t to sin(pi t), so alpha goes from 0 up to 1 and back to 0
        // within each run, giving a blink.
        alphaAnimation.setInterpolator(new CycleInterpolator(0.5f));
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(3);

        AnimationSet animationSet = new AnimationSet(false);
        // The set pushes its 600 ms duration onto all three children. fillAfter keeps the final
        // state, where alpha is back at 0, so the spark stays hidden instead of snapping back into
        // view.
        animationSet.setDuration(600/*fadeDuration*/);
        animationSet.setStartOffset(delay);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        imageView.startAnimation(animationSet);
        animationSet.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    private void playExitAnimation() {

        // Sparks are hidden at once rather than animated out, so only the image and the names take
        // part in the 250 ms exit.
        for (int i = 0; i < sparkViews.length; i++) {
            sparkViews[i].setVisibility(View.GONE);
        }

        // The image rises by 30% of its height while fading out; the names below sink by half
        // their height while fading, also over 250 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f); //x位移0 y位移0 到y位移-0.3
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(250);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        nobleImage.startAnimation(animationSet);

        TranslateAnimation nameTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation nameAlphaAnimation = new AlphaAnimation(1f, 0f);
        AnimationSet nameAnimationSet = new AnimationSet(true);
        nameAnimationSet.setDuration(250);
        nameAnimationSet.addAnimation(nameTranslateAnimation);
        nameAnimationSet.addAnimation(nameAlphaAnimation);
        nameText.startAnimation(nameAnimationSet);
        nameAnimationSet.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is put off to a later message so the view is not detached while its
                // animation callback is still being dispatched. The try also absorbs a null
                // parent, as when show() never attached the view.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((ViewGroup) getParent()).removeView(NobleNoticeView.this);
                        } catch (Throwable e) {
                        }
                    }
                });
                // The listener, if one was given, is told 300 ms after the name animation ends.
                if (dismissListener != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissListener.onDismissed();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Receives one callback after the exit animation of the names has finished.
     */
    public interface DismissListener {
        void onDismissed();
    }
}
