/*
 * Shows the user's followed bars as list rows, followed by one trailing row that holds recommended
 * bars. When the fragment becomes visible, setUserVisibleHint calls loadIfVisible, which calls
 * loadAttentionBars; that request's onFinish chains loadRecommendBars unless type is -1. The two
 * list fields are shared by the network callbacks, the adapter and both holders: callbacks refill
 * them and call notifyDataSetChanged, and binding reads them by position. The fragment is
 * registered on EventBus from onCreate to onDestroy. IntLongHolder and BarEvent events, including
 * ones posted by the recommend row itself, trigger partial or full reloads.
 */
package com.calnelor.app.ojiasns.news.head.mybar;

import com.facebook.common.util.UriUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.event.BarEvent;
import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.news.bean.AttentionBar;
import com.calnelor.app.ojiasns.news.event.IntLongHolder;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class MyBarFragment extends BaseFragment {

  /**
   * Assigned by MyBarFragment_.onViewChanged, so it is null until the view has been created and
   * looked up.
   */
  RecyclerView recyclerView;
  /**
   * Mirrors the last visibility hint and gates loadIfVisible.
   */
  private boolean userVisible;
  /**
   * Backs the item rows. The adapter reports one more position than this list holds.
   */
  private ArrayList<MyBar> attentionBars = new ArrayList<MyBar>();
  /**
   * Backs the child views built inside the single recommendation row.
   */
  private ArrayList<MyBar> recommendBars = new ArrayList<MyBar>();

  public static Fragment newInstance() {
    // Returns the generated subclass, which inflates the layout and assigns recyclerView; a plain
    // MyBarFragment would never get recyclerView set.
    return new MyBarFragment_();
  }

  /**
   * Called from MyBarFragment_.onViewChanged after recyclerView has been found.
   */
  void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(new MyBarAdapter());
  }

  /**
   * The empty override means the superclass's handling is not run.
   */
  @Override public void setHasOptionsMenu(boolean hidden) {
  }

  /**
   * When getUserVisibleHint() is true the fragment is flagged visible and the lists reload; otherwise the flag is
   * cleared, so loadIfVisible does nothing.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (getUserVisibleHint()) {
      userVisible = true;
      loadIfVisible();
    } else {
      userVisible = false;
      clearRefresh();
    }
  }

  private void clearRefresh() {
  }

  /**
   * The flag check means a reload runs only while the page is the visible one.
   */
  private void loadIfVisible() {
    if (userVisible) {
      loadAttentionBars(0);
    }
  }

  // type 为 -1 时只刷新关注列表，不再加载推荐
  private void loadAttentionBars(final int type) {
    // If this check fails nothing is requested, not even recommendations, because the recommended
    // load is chained from onFinish below.
    // The pager makes this page visible before it is attached, when getContext() is still null.
    if (new UserPreferences(AppStore.application).id().exists()) {
      ApiRequest request =
          new ApiRequest(ApiHost.getBaseUrl() + "/bar/list/attentionNoPage");
      // While the request runs, a waiting dialog is shown on the host activity.
      request.enableDialogWithTheme(getActivity(), R.string.dialog_wait);
      request.execute(new BaseJsonListener<AttentionBar>()
      {
        @Override public void onResult(int statusCode, AttentionBar attentionBar) {
          // An empty or null result clears the previous rows.
          attentionBars.clear();
          if (attentionBar.bars != null) {
            attentionBars.addAll(attentionBar.bars);
          }
          // The whole list is redrawn because the item count, size plus one, changes.
          recyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override public void onFailure(int reason, VolleyError error) {
          super.onFailure(reason, error);
        }

        // Chaining from onFinish ties the recommendation load to the end of this request. Type -1,
        // used after a follow, skips it so the current recommendation set stays.
        @Override public void onFinish() {
          super.onFinish();
          if (type != -1) {
            loadRecommendBars();
          }
        }
      });
    }
  }

  private void loadRecommendBars() {
    ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/bar/random/recommend");
    request.enableDialogWithTheme(getActivity(), R.string.dialog_wait);
    request.execute(new BaseJsonListener<AttentionBar>()
    {
      @Override public void onResult(int statusCode, AttentionBar recommendBar) {
        // An empty or null response keeps the previous recommendations, whereas the followed list
        // is always cleared first.
        if (recommendBar.bars != null && recommendBar.bars.size() > 0) {
          recommendBars.clear();
          recommendBars.addAll(recommendBar.bars);
          recyclerView.getAdapter().notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * The change button posts IntLongHolder(0, -1L), and a successful follow posts IntLongHolder(1,
   * barId). An id of 0 fetches a new recommended set; any other value refreshes only the followed
   * list.
   */
  public void onEventMainThread(IntLongHolder holder) {
    if (holder.id == 0) {
      loadRecommendBars();
    } else {
      loadAttentionBars(-1);
    }
  }

  /**
   * Any BarEvent type except 3 reloads the followed bars and then the recommendations, because
   * type 0 is passed.
   */
  public void onEventMainThread(BarEvent event) {
    if (3 != event.type) {
      loadAttentionBars(0);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with unregister in onDestroy, so events reach the fragment from creation until
    // destruction.
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Positions 0 to size-1 are followed bars, and position size is the recommendation row. For
   * example, with 3 followed bars the count is 4: positions 0 to 2 are type 0 and position 3 is
   * type 2.
   */
  class MyBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int typeItem = 0;
    private final int typeFooter = 2;

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Any view type other than typeItem gets the recommendation holder.
      if (viewType == typeItem) {
        return new BarItemHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_item, parent, false));
      } else {
        return new RecommendHeaderHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_item_post, parent, false));
      }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof BarItemHolder) {
        ((BarItemHolder) holder).bindBar(null, position);
        // Captured as final so the click listener opens the bar bound at this position.
        final MyBar bar = attentionBars.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
          @Override public void onClick(View v) {
            BarActivity.start(getActivity(), bar.id, bar.name, 0L);
          }
        });
      } else if (holder instanceof RecommendHeaderHolder) {
        ((RecommendHeaderHolder) holder).bindRecommend(null, position);
      }
    }

    @Override public int getItemViewType(int position) {
      // With no followed bars, position 0 is already this row and the count is 1.
      if (position == attentionBars.size()) {
        return 2;
      }
      return 0;
    }

    @Override public int getItemCount() {
      return attentionBars.size() + 1;
    }
  }

  private class BarItemHolder extends ClickViewHolder {

    TextView emptyView;
    SimpleDraweeView coverView;
    TextView nameView;
    TextView describeView;
    View dividerView;
    LinearLayout contentLayout;

    public BarItemHolder(View itemView) {
      super(itemView);
      emptyView = (TextView) itemView.findViewById(R.id.bar_null);
      coverView = (SimpleDraweeView) itemView.findViewById(R.id.bar_head);
      nameView = (TextView) itemView.findViewById(R.id.bar_name);
      describeView = (TextView) itemView.findViewById(R.id.bar_describe);
      dividerView = itemView.findViewById(R.id.divider);
      contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
      itemView.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
    }

    public void bindBar(Object fragment, int position) {
      // An empty-list placeholder replaces the content. When the list has items, the row shows the
      // bar at this position.
      if (attentionBars == null || attentionBars.size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        MyBar bar = attentionBars.get(position);
        coverView.setImageURI(UriUtil.parseUriOrNull(bar.cover));
        nameView.setText(bar.name);
        describeView.setText(bar.intro);
      }
    }

    @Override public void bindItem(Object item) {
    }
  }

  private class RecommendHeaderHolder extends ClickViewHolder {

    LinearLayout barListLayout;
    TextView emptyView;
    ImageView changeView;
    LinearLayout contentLayout;
    View superDividerView;
    //recommend bar item
    SimpleDraweeView coverView;
    TextView nameView;
    TextView describeView;
    ImageView attentionView;
    View dividerView;

    public RecommendHeaderHolder(View itemView) {
      super(itemView);
      barListLayout = (LinearLayout) itemView.findViewById(R.id.bar_list);
      emptyView = (TextView) itemView.findViewById(R.id.bar_null);
      changeView = (ImageView) itemView.findViewById(R.id.change);
      contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
      superDividerView = itemView.findViewById(R.id.super_divider);
    }

    @Override public void onClick(View view) {
    }

    /**
     * Rebuilds every recommended child view on each bind from the current recommendBars.
     */
    public void bindRecommend(Object fragment, int position) {
      // Visibility is only ever set to VISIBLE here; nothing in this method hides the content when
      // the list is empty.
      if (recommendBars.size() > 0) {
        contentLayout.setVisibility(View.VISIBLE);
        superDividerView.setVisibility(View.VISIBLE);
      }

      // Clearing old children stops repeated binds from stacking duplicate entries.
      if (barListLayout.getChildCount() > 0) {
        barListLayout.removeAllViews();
      }
      for (int i = 0; i < recommendBars.size(); i++) {
        // Copied to a final local so the listeners read the bar at this index when clicked.
        final int pos = i;
        LinearLayout barItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bar_item, null);

        coverView = (SimpleDraweeView) barItem.findViewById(R.id.bar_head);
        nameView = (TextView) barItem.findViewById(R.id.bar_name);
        describeView = (TextView) barItem.findViewById(R.id.bar_describe);
        attentionView = (ImageView) barItem.findViewById(R.id.attention);
        dividerView = barItem.findViewById(R.id.divider);
        // The last entry drops its divider. For example, with 4 bars only index 3 hides it.
        if (i == recommendBars.size() - 1) {
          dividerView.setVisibility(View.GONE);
        }

        coverView.setImageURI(UriUtil.parseUriOrNull(recommendBars.get(i).cover));
        nameView.setText(recommendBars.get(i).name);
        describeView.setText(recommendBars.get(i).intro);
        attentionView.setVisibility(View.VISIBLE);
        //关注状态
        if (recommendBars.get(i).isAttention == 0) {
          attentionView.setImageResource(R.drawable.attention);
          attentionView.setClickable(true);
        } else {
          attentionView.setImageResource(R.drawable.attentioned);
          attentionView.setClickable(false);
        }

        attentionView.setOnClickListener(new View.OnClickListener()
        {
          @Override public void onClick(View view) {
            // Re-checks the stored state at click time so an already followed bar is not followed
            // again.
            if (recommendBars.get(pos).isAttention != 1) {
              PostSender.addBarFans(getActivity(), recommendBars.get(pos).id, 0, new BaseJsonListener<Serializable>()
              {
                @Override public void onResult(int statusCode, Serializable json) {
                  // Status 0 marks the bar followed locally, then posts the event. The resulting
                  // followed-list reload calls notifyDataSetChanged, which rebinds this row with
                  // the followed icon.
                  if (statusCode == 0) {
                    recommendBars.get(pos).isAttention = 1;
                    EventBus.getDefault().post(new IntLongHolder(1, recommendBars.get(pos).id));
                  }
                }
              });
            }
          }
        });

        barItem.setOnClickListener(new View.OnClickListener()
        {
          @Override public void onClick(View view) {
            BarActivity.start(getActivity(), recommendBars.get(pos).id, recommendBars.get(pos).name, 0L);
          }
        });
        barListLayout.addView(barItem);
      }

      changeView.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View view) {
          // Handled by onEventMainThread(IntLongHolder) as a request for a new recommendation set.
          EventBus.getDefault().post(new IntLongHolder(0, -1L));
        }
      });
    }

    @Override public void bindItem(Object item) {
    }
  }
}
