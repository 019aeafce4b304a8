/*
 * Reads fragment.messages directly on every count and bind, so the fragment has to notify this
 * adapter after it changes that list; every row uses the single text view of item_user_message.
 */
package com.calnelor.app.ojiasns.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.model2.Message;

/**
 * Rows of MessageFragment's list, read from its messages: a time row (type 1) shows the time, any
 * other row the sender's nick and the text.
 */
class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {

    private final MessageFragment fragment;

    MessageAdapter(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes the fragment's list as it is at bind time.
        Message message = fragment.messages.get(position);
        if (message.type == 1) {
            // Time rows show only the formatted createTime.
            holder.text.setText(TimeFormatter.format2(message.createTime));
        } else {
            // Other rows put the nick and a full-width colon before the text when a sender is set,
            // and otherwise show the text alone.
            holder.text.setText((message.user != null ? message.user.nick + "：" : "") + message.text);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return fragment.messages == null ? 0 : fragment.messages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
