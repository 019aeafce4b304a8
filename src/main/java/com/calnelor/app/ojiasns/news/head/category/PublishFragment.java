/*
 * Shows a pull-to-refresh list of bars from one fixed category request and lets the user follow a
 * bar. loadData sends a request with p=3 and fills the shared bars list from the response. The
 * adapter reads that list for its count and rows, and each row holder binds a MyBar: a tap opens
 * the bar page, and the attention icon sends a follow request.
 */
package com.calnelor.app.ojiasns.news.head.category;

import com.facebook.common.util.UriUtil;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.model.BarUserTitle;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model.AttentionEvent;
import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.news.bean.CategoryBar;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class PublishFragment extends BaseRefreshFragment {

    /**
     * Backing list for the adapter. Only the loadData response handler adds or removes items, and
     * the follow callback changes an item in place.
     */
    private ArrayList<MyBar> bars = new ArrayList<>();


    @Override
    protected void initView() {
        // Rows are separated by a 1 dp gap, converted to pixels for the screen density.
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dp2px(1.0F)));

    }

    @Override
    protected void loadData(String page, final boolean refresh) {
        // Every call sends the same request, p=3 with no page value, whatever page is passed.
        ApiRequest request = new CallbackRequest(PublishFragment.this, PublishFragment.this, ApiHost.getBaseUrl() + "/bar/list/category.do");
        request.addParam("p", 3);
        request.execute(new BaseJsonListener<CategoryBar>() {
            @Override
            public void onResult(int code, final CategoryBar categoryBar) {
                // The refresh flag is not checked here: the list is emptied only when
                // updatePageInfo returns 0. Otherwise the response is appended to what is already
                // shown.
                if (updatePageInfo(categoryBar) == 0) {
                    bars.clear();
                }
                if (categoryBar.bars != null) {
                    bars.addAll(categoryBar.bars);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new PublishBarAdapter();
    }


    private class PublishBarAdapter
            extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder builds only PublishBarViewHolder instances.
            PublishFragment.this.bindHolder((PublishBarViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return PublishFragment.this.createHolder(parent, viewType);
        }


        @Override
        public int getItemCount() {
            // The count follows bars directly, so each change to bars needs a notify call.
            return bars.size();
        }
    }

    public PublishBarViewHolder createHolder(ViewGroup parent, int viewType) {
        // Rows use category_item, the same layout as the category list.
        return new PublishBarViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.category_item, parent, false));
    }

    public void bindHolder(PublishBarViewHolder holder, int position) {
        holder.bindItem(bars.get(position));
    }

    private class PublishBarViewHolder extends ClickViewHolder {
        SimpleDraweeView headImage;
        TextView nameText;
        TextView fanText;
        TextView contentText;
        ImageView attentionIcon;


        public PublishBarViewHolder(final View itemView) {
            super(itemView);

            headImage = (SimpleDraweeView) itemView.findViewById(R.id.bar_head);
            nameText = (TextView) itemView.findViewById(R.id.bar_name);
            fanText = (TextView) itemView.findViewById(R.id.bar_fan);
            contentText = (TextView) itemView.findViewById(R.id.bar_content);
            attentionIcon = (ImageView) itemView.findViewById(R.id.attention);

        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void bindItem(final Object object) {
            final MyBar bar = (MyBar) object;
            // Cover and name are set only when non-empty, so a recycled row can keep the previous
            // bar's image or name.
            if (!TextUtils.isEmpty(bar.cover))
                headImage.setImageURI(UriUtil.parseUriOrNull(bar.cover));
            if (!TextUtils.isEmpty(bar.name))
                nameText.setText(bar.name);
            fanText.setText(String.valueOf(bar.fansCount));
            contentText.setText(String.valueOf(bar.postCount));
            // isAttention 0 means not followed: the follow icon is shown and made clickable. Any
            // other value shows the followed icon.
            if (bar.isAttention == 0) {
                attentionIcon.setImageResource(R.drawable.attention);
                attentionIcon.setClickable(true);
            } else {
                attentionIcon.setImageResource(R.drawable.attentioned);
                attentionIcon.setClickable(false);
            }
            attentionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a stored user id, a tap opens the login screen and sends no request.
                    if (new UserPreferences(PublishFragment.this.getContext()).id().exists() == false) {
                        Intent intent = new Intent(PublishFragment.this.getActivity(), LoginActivity_.class);
                        PublishFragment.this.startActivity(intent);
                        return;
                    }
                    // Same follow call as the category list, with the result typed as
                    // BarUserTitle. Only code 0 posts the event, switches the icon, sets
                    // isAttention to 1 and redraws.
                    PostSender.addBarFans(PublishFragment.this.getActivity(), bar.id, 0, new BaseJsonListener<BarUserTitle>() {
                        @Override
                        public void onResult(int code, BarUserTitle barUserTitle) {
                            if (code == 0) {
                                EventBus.getDefault().post(new AttentionEvent(99, 0L, bar.id));
                                attentionIcon.setImageResource(R.drawable.attentioned);
                                attentionIcon.setClickable(false);
                                bar.isAttention = 1;
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }

                        }
                    });
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row opens the bar page with the bar's id and name, and 0L as
                    // the last argument.
                    BarActivity.start(PublishFragment.this.getActivity(), bar.id, bar.name, 0L);
                }
            });
        }
    }

}
