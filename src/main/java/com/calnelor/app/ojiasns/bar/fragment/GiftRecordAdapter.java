/*
 * Feeds the gift history list from the owning fragment's records field, read on every call rather
 * than copied, so the fragment must notify this adapter after changing it. Each row shows the
 * contributor's nick with a fixed suffix, one fixed icon and gift label, the count and the
 * formatted time.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.GiftRecord;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;

/**
 * Rows of GiftRecordFragment's records: who gave the author flowers, how many and when.
 */
class GiftRecordAdapter extends RecyclerView.Adapter<GiftRecordAdapter.RecordHolder> {

    /**
     * Source of records; the adapter keeps no list of its own.
     */
    private final GiftRecordFragment fragment;

    GiftRecordAdapter(GiftRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gift_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        // position must be below getItemCount, which reads the same field.
        GiftRecord record = fragment.records.get(position);
        // A record without contributor shows only the fixed suffix, with an empty name in front.
        holder.nameText.setText((record.contributor == null ? "" : record.contributor.nick) + "赠送");
        // Every row gets the same icon and gift label, whatever the record holds.
        holder.iconView.setImageResource(R.drawable.img_gift_flower);
        holder.giftNameText.setText("鲜花");
        // For example a count of 3 shows as "X 3".
        holder.countText.setText("X " + record.count);
        // createTime is passed to TimeFormatter.format2 unchanged.
        holder.timeText.setText(TimeFormatter.format2(record.createTime));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return fragment.records == null ? 0 : fragment.records.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;
        TextView giftNameText;
        TextView countText;
        TextView timeText;

        /**
         * Looks the five views up once per inflated row.
         */
        RecordHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.to_someone_name_tv);
            iconView = (ImageView) itemView.findViewById(R.id.gift_icon_iv);
            giftNameText = (TextView) itemView.findViewById(R.id.gift_name_tv);
            countText = (TextView) itemView.findViewById(R.id.count_tv);
            timeText = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }
}
