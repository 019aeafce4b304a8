/*
 * Feeds the ranking list from the owning fragment's rankList field, read afresh on every call
 * instead of copied, so the fragment must notify this adapter after replacing or changing that
 * list. Each row shows the ranking, nick, score and portrait, the portrait loaded through the
 * shared ImageLoader.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.GiftRank;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of GiftRankChildFragment's rankList: place, portrait, nick and score.
 */
class GiftRankAdapter extends RecyclerView.Adapter<GiftRankAdapter.RankHolder> {

    /**
     * Source of rankList; the adapter keeps no list of its own.
     */
    private final GiftRankChildFragment fragment;

    GiftRankAdapter(GiftRankChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_rank_honor_style1, parent, false));
    }

    @Override
    public void onBindViewHolder(RankHolder holder, int position) {
        // position must be below getItemCount, which reads the same field.
        GiftRank rank = fragment.rankList.get(position);
        holder.noText.setText(String.valueOf(rank.ranking));
        holder.authorText.setText(rank.nick);
        holder.scoreText.setText(String.valueOf(rank.score));
        // rank.head is the portrait url and is handed to the loader as it is.
        ImageLoader.getInstance().displayImage(rank.head, holder.headImage, OjiaApplication.portraitOptions);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return fragment.rankList == null ? 0 : fragment.rankList.size();
    }

    static class RankHolder extends RecyclerView.ViewHolder {
        TextView noText;
        TextView authorText;
        TextView scoreText;
        ImageView headImage;

        /**
         * Looks the four views up once per inflated row, so binding does not search the tree
         * again.
         */
        RankHolder(View itemView) {
            super(itemView);
            noText = (TextView) itemView.findViewById(R.id.no_text);
            authorText = (TextView) itemView.findViewById(R.id.author_text);
            scoreText = (TextView) itemView.findViewById(R.id.score_text);
            headImage = (ImageView) itemView.findViewById(R.id.head_image);
        }
    }
}
