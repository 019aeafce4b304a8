/*
 * Lists one square swatch for each row of ReadActivity.themeColors, filled with column 4 of that
 * row, and marks the row matching the saved colour index as selected. A tap stores the tapped row
 * in ViewerSettings and switches both the reader's fragment and ReadActivity to colour mode 0. It
 * then rebinds every swatch so the selection mark moves.
 */
package com.calnelor.app.ojiasns.viewer;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnelor.app.ojiasns.viewer.helper.ViewerSettings;

/**
 * The reader's colour swatches, one per row of ReadActivity.themeColors; a tap saves that row as
 * the colour index and repaints the reader in day colours.
 */
public class ThemeColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final ReadActivity activity;

    public ThemeColorAdapter(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Converts 33 dp to pixels, so at density 2.0 each swatch is 66 by 66.
        int size = (int) (33 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setOnClickListener(this);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag carries the row to onClick, which casts it back to Integer.
        holder.itemView.setTag(position);
        holder.itemView.setSelected(position == ViewerSettings.getColorIndex());
        ((ImageView) holder.itemView).setImageDrawable(new ColorDrawable(ReadActivity.themeColors[position][4]));
    }

    @Override
    public int getItemCount() {
        return ReadActivity.themeColors.length;
    }

    @Override
    public void onClick(View v) {
        ViewerSettings.setColorIndex((Integer) v.getTag());
        activity.readFragment.setColorMode(0);
        activity.applyColorMode(0);
        notifyDataSetChanged();
    }
}
