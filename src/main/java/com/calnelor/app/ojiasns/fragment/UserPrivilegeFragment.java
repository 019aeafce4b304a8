/*
 * Shows the user's privilege page as a list: the response object goes first as the header row,
 * then for each entry in its nobility list a label row followed by either that entry or a
 * placeholder offering to open one. loadData fetches "/myData/privilege", rebuilds the shared
 * items list and notifies the adapter. PrivilegeAdapter picks a holder from each item's own type
 * and binds it. A custom item decoration adds a bottom gap under rows of types -998, -995 and -996
 * and paints a thin strip or short line in it. Tapping a -996 or -995 row opens the purchase
 * screen for that row's author.
 */
package com.calnelor.app.ojiasns.fragment;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.BuyNobleActivity;
import com.calnelor.app.ojiasns.bar.model.MyNobilities;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.ItemType;
import com.calnelor.app.ojiasns.model2.Label;
import com.calnelor.app.ojiasns.model2.NobilitySimple;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserPrivilegeFragment extends BaseRefreshFragment {

	/**
	 * The only data the adapter reads; loadData replaces its contents and the subclass saves and
	 * restores it, so every element's type must match the holder class that createHolder picks for
	 * it.
	 */
	ArrayList<ItemType> items = new ArrayList<ItemType>();
	/**
	 * The Chinese characters are not ASCII pattern letters, so SimpleDateFormat copies them as a
	 * literal prefix before the yyyy-MM-dd date.
	 */
	SimpleDateFormat expireDateFormat = new SimpleDateFormat("有效期至yyyy-MM-dd");

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the list already holds items, so an empty screen is not reloaded from
		// here.
		if(items != null && !items.isEmpty()) {
			onRetryClick(null);
		}
	}
	@Override
	protected void initView() {
		// The adapter is captured once, when initView runs; if none is set yet, both decoration
		// callbacks skip all work.
		final RecyclerView.Adapter adapter = recyclerView.getAdapter();
		final int divider = DensityUtil.dip2px(10);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(Rect outRect,
								  View view, RecyclerView parent,
								  RecyclerView.State state) {
						if (adapter != null) {
							int pos = parent.getChildAdapterPosition(view);
							int type = adapter.getItemViewType(pos);
							// Rows of types -995 and -998 get a 10dp bottom gap, converted to
							// pixels once above.
							if(type == -995 || type == -998) {
								outRect.bottom = divider;
							} else if(type == -996) {
								outRect.bottom = divider;
							}
						}
					}

					@Override
					public void onDraw(Canvas c, RecyclerView parent,
								  RecyclerView.State state) {
						if (adapter != null) {
							// Draw on divider offset
							Paint p = new Paint();
							p.setStrokeWidth(1);
							p.setColor(0xffffffff);
							// The -996 line runs from the row's left edge to a fixed x of 50dp, so
							// it is a short stroke rather than a full-width divider.
							int end = DensityUtil.dip2px(50);
							int count = parent.getChildCount();
							for (int i = 0; i < count; i++) {
								View view = parent.getChildAt(i);
								int pos = parent.getChildAdapterPosition(view);
								int type = adapter.getItemViewType(pos);
								if(type == -995 || type == -998) {
									Paint gradientPaint = new Paint();
									gradientPaint.setStrokeWidth(view.getWidth());
									// A vertical gradient fills only a 2px strip under the row, so
									// the rest of the 10dp gap shows the list background.
									gradientPaint.setShader(new LinearGradient(0f, view.getBottom() + 2, 0f,view.getBottom(), 0xffdcdcdc, 0xffe8e6e6 , Shader.TileMode.MIRROR));
									c.drawRect(view.getLeft(), view.getBottom(),
											view.getWidth(), view.getBottom() + 2, gradientPaint);
								} else if(type == -996) {
									c.drawLine(view.getLeft(), view.getBottom(),
											end, view.getBottom(), p);
								}
							}
						}
					}

		});
	}

	
	@Override
	protected boolean isFooterEnabled() {
		return false;
	}

	@Override
	protected void loadData(String paging, final boolean refresh) {
		// The response replaces the whole list; there is no paging, matching the disabled footer.
		new CallbackRequest(this, this, R.layout.layout_empty_message, ApiHost.getBaseUrl() + "/myData/privilege").execute(new BaseJsonListener<MyNobilities>() {
			@Override
			public void onResult(int code, MyNobilities o) {
				// Clearing first and adding the response object puts the header at position 0 on
				// every load.
				items.clear();
				items.add(o);
				
				// A null or empty nobility list leaves only the header row.
				if(o.myNobilities != null && !o.myNobilities.isEmpty()) {
					int len = o.myNobilities.size();
					NobilitySimple simple;
					NobilitySimple open;
					Label label;
					for (int i = 0; i < len; i++) {
						simple = o.myNobilities.get(i);
						// Each entry adds two rows, a label then a nobility row, so n entries give
						// 1 + 2n items; for example, 2 entries give 5.
						label = new Label(simple.authorName);
						items.add(label);
						// A null nobilityName marks an entry not opened yet; its placeholder
						// copies only the author and top nobility ids.
						if(simple.nobilityName != null) {
							items.add(simple);
						} else {
							// Placeholder row for a nobility that has not been opened yet
							open = new NobilitySimple();
							// Type -995 is what the decoration and the click handler test for.
							open.type = -995;
							open.authorId = simple.authorId;
							open.topNobilityId = simple.topNobilityId;
							items.add(open);
						}
					}
				}
				// A full refresh, since the list is rebuilt from scratch.
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		return new PrivilegeAdapter();
	}
	
	class PrivilegeAdapter extends RecyclerView.Adapter implements ClickViewHolder.ItemClickCallback{

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ItemViewHolder) holder, position);
		}

		@Override
		public int getItemViewType(int position) {
			// The view type comes from each item's own type field, so row kinds are decided by the
			// data built in loadData.
			return items.get(position).type;
		}

		
		/**
		 * Any type other than -998 and -1000, including -995 and -996, gets the nobility row
		 * holder.
		 */
		public ItemViewHolder createHolder(ViewGroup parent, int viewType){
			ItemViewHolder vh;
			// -998: VIP header, -1000: author label, anything else: nobility row
			if(viewType == -998) {
				vh = new VipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_privilege_vip, parent, false));
			} else if(viewType == -1000) {
				vh = new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_privilege_label, parent, false));
			} else {
				vh = new BarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_privilege_bar, parent, false));
			}
			vh.setClickListener(this);
			return vh;
		}
		public void bindHolder(ItemViewHolder holder, int position){
			// The holder is used as a raw type, so a mismatch between the item's class and the
			// holder's type argument shows up only as a ClassCastException inside bind.
			holder.bind(items.get(position),position);
		}
		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public void onItemClick2(View v, int position, long id) {
			// Clicks that arrive after the fragment is detached are ignored.
			if(getActivity() != null) {
				int type = getItemViewType(position);
				// Only nobility rows navigate; header and label clicks do nothing, and the cast
				// holds because only NobilitySimple items carry these types.
				if(type == -996 || type == -995) {
					NobilitySimple nb = (NobilitySimple) items.get(position);
					BuyNobleActivity.startByAuthor(getActivity(), nb.authorId);
				}
			}	
		}

		
	}
	
	class VipViewHolder extends ItemViewHolder<MyNobilities> {
		ImageView vipLevelIcon;
		TextView progressText;
		ProgressBar progressBar;
		public VipViewHolder(View itemView) {
			super(itemView);
			vipLevelIcon = (ImageView) itemView.findViewById(R.id.vip_level);
			progressText = (TextView) itemView.findViewById(R.id.progressTxt);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		}
		@Override
		public void bind(MyNobilities me, int position) {
			 Logger.debug(UserPrivilegeFragment.class.getSimpleName(), "vipLevel="+me.vipLevel
						+ "---vipExperience="+me.vipExperience + "--nextVipExperience="
						+ me.nextVipExperience+ "---currentVipExperience="
						+ me.currentVipExperience
					);

			progressText.setText(String.format("%d / %d", me.vipExperience, me.nextVipExperience));
			// The icon is looked up by a name built from the level; for example, level 3 gives
			// "icon_vip3".
			vipLevelIcon.setImageResource(ResourceUtils.getDrawableId("icon_vip"+me.vipLevel));
			// Float percentage; for example, 450 of 1000 gives 45. A zero next value does not
			// throw: the int cast turns Infinity into Integer.MAX_VALUE and NaN (0 of 0) into 0.
			progressBar.setProgress((int)(me.vipExperience * 100f / me.nextVipExperience));
		}
	}
	
	class LabelViewHolder extends ItemViewHolder<Label> {
		 TextView nameText;
		public LabelViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.name);
		}

		@Override
		public void bind(Label t, int position) {
			nameText.setText(t.name);
		}
		
		
	}
	
	/**
	 * Base holder tying each row class to the ItemType subclass it binds, while ClickViewHolder
	 * routes clicks to the adapter.
	 */
	abstract class ItemViewHolder<T extends ItemType> extends ClickViewHolder {
		public ItemViewHolder(View itemView) {
			super(itemView);
		}
		public abstract void bind(T t, int position);
	}
	
	class BarViewHolder extends ItemViewHolder<NobilitySimple> {
		TextView rankName;
		ImageView rankIcon;
		TextView rankTime;
		TextView noOpenText;
		TextView actionButton;
		public BarViewHolder(View itemView) {
			super(itemView);
			rankName = (TextView) itemView.findViewById(R.id.bar_rank_name);
			rankTime = (TextView) itemView.findViewById(R.id.bar_rank_time);
			noOpenText = (TextView) itemView.findViewById(R.id.bar_noopen);
			rankIcon = (ImageView) itemView.findViewById(R.id.bar_rank);
			actionButton = (TextView) itemView.findViewById(R.id.bar_action);
			// The holder is registered as the action button's listener too, so a button tap goes
			// through the same click path as the row.
			actionButton.setOnClickListener(this);
		}

		@Override
		public void bind(NobilitySimple t, int position) {
			// A nobilityId of 0 means nothing is owned and the open-offer layout is shown instead.
			if(t.nobilityId != 0) {
				// The name is set after the icon, so if the drawable lookup throws, the name is
				// skipped as well and the exception is swallowed.
				try {
					rankIcon.setImageResource(ResourceUtils.getDrawableId("icon_nobility_"+t.nobilityId+"_b"));
					rankName.setText(t.nobilityName);
				} catch (Exception e) {
				}
				// Hides the not-opened text and shows the first child of its parent, and the other
				// branch does the reverse, so only one of the two is visible.
				noOpenText.setVisibility(View.GONE);
				((ViewGroup)noOpenText.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
				// A coolDay of 0 is an active nobility offered for renewal with its expiry date;
				// any other value is a frozen one that shows its remaining days.
				if(t.coolDay == 0) {
					actionButton.setText("续费");
					actionButton.setTextColor(0xff4786e6);
					actionButton.setBackgroundResource(R.drawable.btn_user_privilege_keepon);
					// nobilityExpireTime is read as epoch milliseconds by Date.
					rankTime.setText(expireDateFormat.format(new Date(t.nobilityExpireTime)));
				} else {
					actionButton.setText("合并至高爵位");
					actionButton.setTextColor(0xffea5151);
					actionButton.setBackgroundResource(R.drawable.btn_user_privilege_open);
					// For example, a coolDay of 5 gives "剩余5天" followed by the frozen note on a
					// second line.
					rankTime.setText(String.format("剩余%d天\n(冻结中，高爵位过期后解冻)", t.coolDay));
				}
			} else {
				// Every field is reset because holders are recycled; a holder that last showed an
				// owned row would otherwise keep its icon and texts.
				rankIcon.setImageResource(0);
				rankName.setText("");
				rankTime.setText("");
				noOpenText.setVisibility(View.VISIBLE);
				((ViewGroup)noOpenText.getParent()).getChildAt(0).setVisibility(View.GONE);
				actionButton.setText("开通");
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setTextColor(0xffea5151);
				actionButton.setBackgroundResource(R.drawable.btn_user_privilege_open);
			}
			
		}
	}

}
