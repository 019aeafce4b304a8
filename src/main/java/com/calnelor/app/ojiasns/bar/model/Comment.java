/*
 * A user's comment, which toContent renders as one line of styled text. The line holds a clickable
 * nickname that opens the user's page, the content, and a small grey relative time built from the
 * inherited createTime.
 */
package com.calnelor.app.ojiasns.bar.model;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.bar.fragment.UserFragment;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.model2.BaseModel;

public class Comment extends BaseModel {

    public UserBase user;
    public String content;
    public int commentId;

    public SpannableStringBuilder toContent(final Activity activity, TextView moreView, final View.OnClickListener listener) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // 用户名
        final UserBase commentUser = user;
        // Without a user, the line starts directly with the content and nothing opens a profile.
        if (commentUser != null) {
            // The ": " suffix lies inside the clickable range, so tapping the colon also opens the
            // profile.
            String nick = String.format("%s: ", commentUser.nick);
            builder.append(nick);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint p) {
                    // Draws the nick in opaque blue with no underline, overriding the default link
                    // look.
                    p.setColor(0xff4470B3);
                    p.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    UserFragment.open(activity, commentUser.uid);
                }
            }, 0, nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //	内容
        int contentPos = builder.length();
        if (!TextUtils.isEmpty(content)) {
            builder.append(content);
        }
        int timePos = builder.length();

        // 时间距离
        builder.append(String.format("  %s", TimeFormatter.format2(createTime)));
        builder.setSpan(new ForegroundColorSpan(0xff999999), timePos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Passing true makes the size 10 in density-independent units rather than pixels.
        builder.setSpan(new AbsoluteSizeSpan(10, true), timePos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // One span runs from contentPos to the end, covering both content and time, so a tap
        // anywhere after the nickname reaches listener. Its empty updateDrawState keeps the
        // default link colour and underline off that text.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }
        }, contentPos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }
}
