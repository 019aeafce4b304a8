/*
 * Builds a vertical list with one tappable text row for each of the four entries of KINDS. A tap
 * posts that row's text, prefixed with the chapter id from setChapterId, to the feedback endpoint
 * with the device params added. The dialog closes at once and shows a thank-you toast when a
 * result comes back.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavia.android.base.ApiHost;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.StateModel;

/**
 * Lets the reader report what is wrong with a chapter; the pick is sent as feedback naming the
 * chapter.
 */
public class ReportErrorDialog extends Dialog implements View.OnClickListener {

    private static final String[] KINDS = {"错别字", "内容缺失", "章节错乱", "其他错误"};
    /**
     * Set through setChapterId before the dialog is used; if it is never set, the report names
     * chapter 0.
     */
    private long chapterId;

    public ReportErrorDialog(Context context) {
        super(context);
        setTitle("章节报错");
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (String kind : KINDS) {
            TextView item = new TextView(context);
            item.setText(kind);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(this);
            list.addView(item);
        }
        setContentView(list);
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public void onClick(View v) {
        final Context context = getContext();
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/feedback/add");
        // The content reads like "chapter=42" followed by a space and the tapped kind.
        request.addParam("content", "chapter=" + chapterId + " " + ((TextView) v).getText());
        AccountHelper.addDeviceParams(request);
        request.execute(new BaseJsonListener<StateModel>() {
            @Override
            public void onResult(int status, StateModel model) {
                Toast.makeText(context, "感谢反馈", Toast.LENGTH_SHORT).show();
            }
        });
        // Dismisses without waiting for the reply; the toast uses the context captured above.
        dismiss();
    }
}
