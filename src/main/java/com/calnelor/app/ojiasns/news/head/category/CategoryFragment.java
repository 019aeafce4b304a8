/*
 * Shows a paged, pull-to-refresh list of bars for one category and lets the user follow a bar.
 * loadData takes a page and a refresh flag and picks one of four endpoints from categoryType. Each
 * response handler clears or extends the shared bars list and tells the adapter to redraw. The
 * adapter reads bars for its count and rows, and each row holder binds a MyBar: a tap opens the
 * bar page, and the attention icon sends a follow request.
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

import java.io.Serializable;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class CategoryFragment extends BaseRefreshFragment {

    /**
     * Filled from the "categoryType" argument by CategoryFragment_ in onCreate; it stays 0 when
     * that argument is missing.
     */
    int categoryType;

    /**
     * Backing list for the adapter. Every loader changes it when its response arrives, and the
     * adapter reads it directly, so its size is the row count.
     */
    private ArrayList<MyBar> bars = new ArrayList<>();


    @Override
    protected void initView() {
        // Rows are separated by a 1 dp gap, converted to pixels for the screen density.
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dp2px(1.0F)));

    }

    @Override
    protected void loadData(String page, final boolean refresh) {
        // Types 0, 1 and 2 have their own endpoints. Every other value, including those above 5 or
        // below 0, goes to the category endpoint.
        if (categoryType==0) {
            loadFreshBars(page,refresh);
        } else if (categoryType==1) {
            loadHotBars(page,refresh);
        } else if (categoryType==2) {
            loadRecommendBars(page,refresh);
        } else {
            loadCategoryBars(page,refresh,categoryType);
        }
    }

    private void loadCategoryBars(String page, final boolean refresh, int categoryType) {
        ApiRequest request = new CallbackRequest(CategoryFragment.this, CategoryFragment.this, ApiHost.getBaseUrl() + "/bar/list/category");
        // Map the category type to the server's category parameter
        if (categoryType==3) {
            request.addParam("p", 1);
        } else if (categoryType==4) {
            request.addParam("p", 3);
        } else if (categoryType==5) {
            request.addParam("p", 4);
        } else {
            // Any type other than 3, 4 or 5 that reaches here sends 2. For example, type 6, which
            // the activity titles with its last label, requests p=2, while type 4 requests p=3.
            request.addParam("p", 2);
        }
        // Here the page goes in a "page" parameter, while the other three loaders send it as "p".
        request.addParam("page", page);
        request.execute(new BaseJsonListener<CategoryBar>() {
            @Override
            public void onResult(int code, final CategoryBar categoryBar) {
                // The list is emptied when updatePageInfo returns 0 or on a refresh; otherwise the
                // new bars are appended, so paging only grows the list. A null bars field leaves
                // the list either emptied or unchanged before the redraw.
                if (updatePageInfo(categoryBar) == 0 || refresh) {
                    bars.clear();
                }
                if (categoryBar.bars != null) {
                    bars.addAll(categoryBar.bars);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void loadFreshBars(String page, final boolean refresh) {
        // Sends only the page, as "p", with no category parameter, and uses the same
        // clear-or-append rule as loadCategoryBars.
        ApiRequest request = new CallbackRequest(CategoryFragment.this, CategoryFragment.this, ApiHost.getBaseUrl() + "/bar/list/fresh");
        request.addParam("p", page);
        request.execute(new BaseJsonListener<CategoryBar>() {
            @Override
            public void onResult(int code, final CategoryBar categoryBar) {
                if (updatePageInfo(categoryBar) == 0 || refresh) {
                    bars.clear();
                }
                if (categoryBar.bars != null) {
                    bars.addAll(categoryBar.bars);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void loadHotBars(String page, final boolean refresh) {
        ApiRequest request = new CallbackRequest(CategoryFragment.this, CategoryFragment.this, ApiHost.getBaseUrl() + "/bar/list/hot");
        request.addParam("p", page);
        request.execute(new BaseJsonListener<CategoryBar>() {
            @Override
            public void onResult(int code, final CategoryBar categoryBar) {
                if (updatePageInfo(categoryBar) == 0 || refresh) {
                    bars.clear();
                }
                if (categoryBar.bars != null) {
                    bars.addAll(categoryBar.bars);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void loadRecommendBars(String page, final boolean refresh) {
        ApiRequest request = new CallbackRequest(CategoryFragment.this, CategoryFragment.this, ApiHost.getBaseUrl() + "/bar/list/recommend");
        request.addParam("p", page);
        request.execute(new BaseJsonListener<CategoryBar>() {
            @Override
            public void onResult(int code, final CategoryBar categoryBar) {
                if (updatePageInfo(categoryBar) == 0 || refresh) {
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
        return new CategoryBarAdapter();
    }


    private class CategoryBarAdapter
            extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only source of holders and builds a
            // CategoryBarViewHolder for any viewType.
            CategoryFragment.this.bindHolder((CategoryBarViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CategoryFragment.this.createHolder(parent, viewType);
        }


        @Override
        public int getItemCount() {
            // The count follows bars directly, so each change to bars needs a notify call, as each
            // loader and the follow callback make.
            return bars.size();
        }
    }

    public CategoryBarViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CategoryBarViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.category_item, parent, false));
    }

    public void bindHolder(CategoryBarViewHolder holder, int position) {
        holder.bindItem(bars.get(position));
    }

    private class CategoryBarViewHolder extends ClickViewHolder {
        SimpleDraweeView headImage;
        TextView nameText;
        TextView fanText;
        TextView contentText;
        ImageView attentionIcon;


        public CategoryBarViewHolder(final View itemView) {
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
            // Cover and name are set only when non-empty, so a recycled row whose new bar has an
            // empty cover or name keeps what the previous bar showed.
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
                    if (new UserPreferences(CategoryFragment.this.getContext()).id().exists() == false) {
                        Intent intent = new Intent(CategoryFragment.this.getActivity(), LoginActivity_.class);
                        CategoryFragment.this.startActivity(intent);
                        return;
                    }
                    PostSender.addBarFans(CategoryFragment.this.getActivity(), bar.id, 0, new BaseJsonListener<Serializable>() {
                        @Override
                        public void onResult(int code, Serializable serializable) {
                            // Only code 0 counts as success. It posts an AttentionEvent with 99,
                            // 0L and the bar id on the default EventBus, switches the icon, marks
                            // the bar followed in place and redraws the list, so later binds show
                            // the same state.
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
            // Needed because setOnClickListener makes a view clickable; this line puts back the
            // non-clickable state for bars that are already followed.
            attentionIcon.setClickable(bar.isAttention == 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row opens the bar page with the bar's id and name, and 0L as
                    // the last argument.
                    BarActivity.start(CategoryFragment.this.getActivity(), bar.id, bar.name, 0L);
                }
            });
        }
    }

}
