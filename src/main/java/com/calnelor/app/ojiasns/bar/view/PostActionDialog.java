/*
 * Dialog built from R.layout.dialog_tiezi with three buttons that share one click listener. Reply
 * and send post a CountHolder on the default EventBus, carrying 2 and 1 respectively, and then
 * close the dialog, while cancel only closes it. Subscribers to CountHolder decide what each value
 * means.
 */
package com.calnelor.app.ojiasns.bar.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.BaseDialog;
import com.calnelor.app.ojiasns.news.event.CountHolder;

import de.greenrobot.event.EventBus;

public class PostActionDialog extends BaseDialog {
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only these three views get this listener, so no other id reaches the switch.
            switch (v.getId()) {
                case R.id.reply:
                    EventBus.getDefault().post(new CountHolder(2));
                    dismiss();
                    break;
                case R.id.send:
                    EventBus.getDefault().post(new CountHolder(1));
                    dismiss();
                    break;
                case R.id.cancel:
                    dismiss();
                    break;
            }
        }
    };
    private Activity activity;

    private TextView replyView;
    private TextView sendView;
    private TextView cancelView;

    public PostActionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View rootView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_tiezi, null);
        replyView = (TextView)rootView.findViewById(R.id.reply);
        sendView = (TextView)rootView.findViewById(R.id.send);
        cancelView = (TextView)rootView.findViewById(R.id.cancel);

        replyView.setOnClickListener(actionClickListener);
        sendView.setOnClickListener(actionClickListener);
        cancelView.setOnClickListener(actionClickListener);

        setContentView(rootView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Releases the held activity once dismissed; the field is not read again after the
        // constructor.
        activity = null;
    }
}
