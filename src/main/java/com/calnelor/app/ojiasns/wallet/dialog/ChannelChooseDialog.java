/*
 * Shows a title-less choice dialog in which each of two rows reports a channel code and then
 * closes the dialog. A tap on the alipay_layout row posts a TextHolder holding "1" on the default
 * EventBus, and a tap on the wx_layout row posts "2". Any TextHolder subscriber receives the
 * choice; the dialog keeps no result of its own.
 */
package com.calnelor.app.ojiasns.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.wallet.model.TextHolder;

import de.greenrobot.event.EventBus;

public class ChannelChooseDialog extends Dialog {

    public ChannelChooseDialog(final Context context, int theme) {
        super(context, theme);

        // The title feature has to be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_wallet_channel_choose, null, false));

        setupListeners();
    }

    public ChannelChooseDialog(final Context context) {
        this(context, R.style.BaseDialog);
    }

    /**
     * Called after setContentView in the constructor, because findViewById finds nothing until the
     * layout is set.
     */
    void setupListeners() {
        findViewById(R.id.alipay_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel("1");
            }
        });

        findViewById(R.id.wx_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel("2");
            }
        });
    }

    void selectChannel(String value) {
        TextHolder holder = new TextHolder();
        holder.value = value;
        EventBus.getDefault().post(holder);
        dismiss();
    }
}
