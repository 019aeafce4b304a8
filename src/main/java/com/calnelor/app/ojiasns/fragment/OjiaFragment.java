package com.calnelor.app.ojiasns.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.activity.MainActivity;
import com.calnelor.app.ojiasns.activity.WebActivity;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.base.BaseViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.ImageLoaderHelper;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.BookNoteDialog;
import com.calnelor.app.ojiasns.common.widget.LongPressMenuDialog;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.event.BarEvent;
import com.calnelor.app.ojiasns.model2.BookIntro;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.model2.MainPageDataSet;
import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.calnelor.app.ojiasns.prefs.BarOrderStore;
import com.calnelor.app.ojiasns.prefs.BookOrderStore;
import com.calnelor.app.ojiasns.prefs.TabOrderStore;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Home tab with an optional intro card followed by a bars section and a shelf section, whose order
 * comes from tabOrder. The view holders read the fragment's lists and fields directly, not from
 * bind arguments.
 */
public class OjiaFragment extends BaseRefreshFragment {

	ArrayList<BookItem> books = new ArrayList<BookItem>();
	ArrayList<MyBar> bars = new ArrayList<MyBar>();
	BookIntro adCover = null;

	RuntimeExceptionDao<Bookshelf, Long> shelfDao;
	RuntimeExceptionDao<BookReadProgress, Long> progressDao;

	/**
	 * The first call to setUserVisibleHint() only sets this flag. Header clicks are bound only on
	 * later calls where getUserVisibleHint() holds.
	 */
	boolean firstResume = false;

	String[] tabOrder = null;
	DisplayImageOptions imageOptions;

	public OjiaFragment() {
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(BarEvent evt) {
		// Type 3 only reapplies the saved order to the lists already held. Every other event type
		// reloads from the server.
		if (3 == evt.type) {
			applyOrder();
			recyclerView.getAdapter().notifyDataSetChanged();
		} else {
			onRetryClick(null);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!firstResume) {
			firstResume = true;
		} else if (getUserVisibleHint()) {
			// Posting runs bindHeaderClicks after the current message has been handled, not inside
			// setUserVisibleHint().
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					bindHeaderClicks();
				}
			});
		}
	}

	public void bindHeaderClicks() {
		if (getActivity() != null) {
			// Each view is looked up in the activity and may be absent, so each listener is set
			// only when its view is found.
			View notify_push = getActivity().findViewById(R.id.main_booknotity);
			if (notify_push != null) {
				notify_push.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (getActivity() != null) {
							new BookNoteDialog(getActivity()).show();
						}
					}
				});
			}

			View rankButton = getActivity().findViewById(R.id.main_title_rank);
			if (rankButton != null) {
				rankButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							String url = "http://m.example/act/main/?page=rank-list";
							if ( !TextUtils.isEmpty( AppStore.getChannel() ) && AppStore.getChannel().equals( "test" ) ) {
							}
							WebActivity.startWithUrl( getActivity(), url );
						}
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUnreadFlags();
	}

	@Override
	protected void initView() {
		recyclerView.setVerticalScrollBarEnabled(false);
		recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dp2px(10), false));
	}

	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		return new OjiaAdapter();
	}

	@Override
	protected boolean isFooterEnabled() {
		return false;
	}

	/**
	 * 获取数据
	 * 
	 * @param nextPage
	 * @param force
	 */
	@Override
	protected void loadData(final String nextPage, boolean force) {

		String url = String.format("%s/user/myHome.do", ApiHost.getBaseUrl());
		ApiRequest req = new CallbackRequest(this, this, url);
		req.setShouldCache(true);
		req.execute(new BaseJsonListener<MainPageDataSet>() {

			@Override
			public void onResult(int statusCode, MainPageDataSet model) {
				BarOrderStore barOrderStore = new BarOrderStore(getActivity());

				// A cover whose id equals the one saved by the intro card's close button is
				// dropped, so a closed card stays hidden across reloads.
				adCover = model.ad4Cover;
				if (adCover != null) {
					Long bannerId = (Long) barOrderStore.closedIntroId().get();
					if (bannerId == adCover.id) {
						// 移除此banner
						adCover = null;
					}
				}

				// A null array from the server empties the list instead of keeping the previous
				// contents.
				bars.clear();
				if (model.bars != null) {
					bars.addAll(model.bars);
				}
				books.clear();
				if (model.books != null) {
					books.addAll(model.books);
					// The shelf table is wiped and rebuilt from this response. It is only touched
					// when the response carries a books array. An SQLException is only printed,
					// and the in-memory books list is already filled either way.
					if (shelfDao != null) {
						try {
							shelfDao.deleteBuilder().delete();
							for (BookItem item : model.books) {
								Bookshelf bs = new Bookshelf(item.id);
								shelfDao.createOrUpdate(bs);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}

				// The order is applied before updatePageInfo, so the first bind after a load sees
				// the saved order.
				applyOrder();
				updatePageInfo(new PageModel() {

					@Override
					public boolean hasMore() {
						return false;
					}
				});
				updateUnreadFlags();
			}
		});
	}

	@SuppressWarnings("unchecked")
	void applyOrder() {
		if (getActivity() != null) {
			// 默认
			// bar
			// book
			// 如果排好序的为空则以默认来处理
			TabOrderStore tabOrderStore = new TabOrderStore(getActivity());

			try {
				// tabOrder must end up with exactly two entries, because getItemViewType indexes
				// tabOrder[position] or tabOrder[position - 1]. A wrong length or a parse error
				// falls back to {"ba", "bo"}. If the stored value parses to null, the previous
				// tabOrder is kept.
				JSONArray tabs = JSON.parseArray((String) (tabOrderStore.tabOrder().get()));
				if (tabs != null) {
					tabOrder = new String[tabs.size()];
					for (int i = 0; i < tabs.size(); i++) {
						tabOrder[i] = tabs.getString(i);
					}
				}
				if (tabOrder == null || tabOrder.length != 2) {
					tabOrder = new String[] { "ba", "bo" };
				}
			} catch (Exception ex) {
				tabOrder = new String[] { "ba", "bo" };
			}

			ArrayList<MyBar> barsTemp = new ArrayList<MyBar>();
			ArrayList<MyBar> barsOrdered = new ArrayList<MyBar>();

			ArrayList<BookItem> booksTemp = new ArrayList<BookItem>();
			ArrayList<BookItem> booksOrdered = new ArrayList<BookItem>();

			try {
				// bars
				barsTemp.addAll(bars);
				// Saved ids are matched as strings against String.valueOf(id). Each id moves at
				// most one item from temp to ordered, so repeated or unknown ids are skipped.
				// Example: saved ["7","3"] with server bars [3,5,7] gives [7,3,5], since unmatched
				// bars keep server order after the saved ones.
				BarOrderStore barOrder = new BarOrderStore(getActivity());
				if (!TextUtils.isEmpty((CharSequence) barOrder.barOrder().get())) {
					JSONArray barIds = JSON.parseArray((String) barOrder.barOrder().get());
					for (int index = 0; index < barIds.size(); index++) {
						String localId = barIds.getString(index);
						Iterator<MyBar> itr = barsTemp.iterator();
						while (itr.hasNext()) {
							MyBar b = itr.next();
							if (localId.equals(String.valueOf(b.id))) {
								itr.remove();
								barsOrdered.add(b);
								break;
							}
						}
					}
				}
				booksTemp.addAll(books);

				BookOrderStore bookOrder = new BookOrderStore(getActivity());
				if (!TextUtils.isEmpty((CharSequence) bookOrder.bookOrder().get())) {
					JSONArray bookIds = JSON.parseArray((String) bookOrder.bookOrder().get());
					for (int index = 0; index < bookIds.size(); index++) {
						String localId = bookIds.getString(index);
						Iterator<BookItem> itr = booksTemp.iterator();
						while (itr.hasNext()) {
							BookItem b = itr.next();
							if (localId.equals(String.valueOf(b.id))) {
								itr.remove();
								booksOrdered.add(b);
								break;
							}
						}
					}
				}
			} catch (Throwable thr) {
				thr.printStackTrace();
			}

			// 将没有匹配的bars填充进去
			barsOrdered.addAll(barsTemp);
			booksOrdered.addAll(booksTemp);
			// The lists are replaced only when something was collected. This leaves them untouched
			// when the server sent none or the books step never ran.
			if (!barsOrdered.isEmpty()) {
				bars.clear();
				bars.addAll(barsOrdered);
			}

			if (!booksOrdered.isEmpty()) {
				books.clear();
				books.addAll(booksOrdered);
			}
		}
	}

	/**
	 * 标识是否已经更新了
	 */
	void updateUnreadFlags() {
		// Every flag is reset to 0 before the check, so a book whose latest chapter is now in its
		// catalog loses its mark. A flag of 1 means there is no catalog, or the catalog lacks
		// bookChapterId. If a lookup throws, the books after it keep their old flags.
		if (books != null && getActivity() != null) {
			FragmentActivity ctx = getActivity();
			try {
				for (int i = 0; i < books.size(); i++) {
					BookItem bi = books.get(i);
					if (bi != null) {
						bi.viewFlag = 0;
						BookCatalog catalog = BookApi.loadCatalog(ctx, bi.id, null);
						if (catalog != null) {
							if (!catalog.isExist(bi.bookChapterId)) {
								bi.viewFlag = 1;
							}
						} else {
							bi.viewFlag = 1;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			recyclerView.post(new Runnable() {

				@Override
				public void run() {
					// The post runs later, so the view and its adapter are checked again at that
					// point.
					if (recyclerView != null && recyclerView.getAdapter() != null) {
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * @param progressText
	 * @param book
	 */
	void setProgressText(TextView progressText, BookItem book) {
		// Any path without usable progress shows the not-started text: no saved progress, a null
		// or empty catalog, a chapter missing from the catalog, or a negative index. Any exception
		// hides the text but keeps its space.
		try {
			BookReadProgress progressItem;
			progressItem = progressDao.queryForId(book.id);
			if (progressItem == null) {
				progressText.setText("还未开始阅读");
			} else {
				BookCatalog catalog = BookApi.loadCatalog(getActivity(), book.id, null);
				if (catalog == null || catalog.isEmpty()) {
					progressText.setText("还未开始阅读");
				} else {
					if (progressItem.chapterId == book.bookChapterId) {
						progressText.setText("已阅读至最新章节");
					} else if (catalog.isExist(progressItem.chapterId)) {
						int chapterIndex = catalog.getChapterIndex(progressItem.chapterId);
						// Unread count = bookChapterCount - (index + 1). Example: 20 chapters with
						// progress at index 4 gives 15 unread. A result below 1 shows the
						// latest-chapter text.
						int unreadChapters = book.bookChapterCount - (chapterIndex + 1);
						if (chapterIndex < 0) {
							progressText.setText("还未开始阅读");
						} else if (unreadChapters < 1) {
							progressText.setText("已阅读至最新章节");
						} else {
							progressText.setText(unreadChapters + "章未读");
						}
					} else {
						progressText.setText("还未开始阅读");
					}
				}
			}
		} catch (Throwable e) {
			progressText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	class LongPressListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// The menu is handed the fragment's own tabOrder, bars and books lists.
			new LongPressMenuDialog(getActivity(), tabOrder, bars, books).show();
			return true;
		}
	}

	private class OjiaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((BaseViewHolder) holder).bindItem(null);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			BaseViewHolder vh = null;
			switch (viewType) {
			case 0:
				vh = new IntroViewHolder(inflateItem(parent, R.layout.item_main_ojia_introduce));
				break;
			case 1:
				vh = new BarViewHolder(inflateItem(parent, R.layout.layout_main_ojia_mybarlist_empty));
				break;
			case 2:
				vh = new BarViewHolder(inflateItem(parent, R.layout.layout_main_ojia_mybarlist));
				break;
			case 3:
				vh = new ShelfViewHolder(inflateItem(parent, R.layout.layout_main_ojia_myshelflist));
				break;
			case 4:
				vh = new ShelfViewHolder(inflateItem(parent, R.layout.layout_main_ojia_myshelflist_empty));
				break;
			}
			return vh;
		}

		@Override
		public int getItemViewType(int position) {
			// Types 0 = intro, 1 = empty bars, 2 = bars, 3 = shelf, 4 = empty shelf. These values
			// must match the switch in onCreateViewHolder, which returns null for any other type.
			int type = 0;
			if (getItemCount() == 2) {
				if ("ba".equals(tabOrder[position])) {
					if (bars.isEmpty()) {
						type = 1;
					} else {
						type = 2;
					}
				} else if ("bo".equals(tabOrder[position])) {
					if (books.isEmpty()) {
						type = 4;
					} else {
						type = 3;
					}
				}
			} else if (getItemCount() == 3) {
				// the intro card sits in front of the two ordered sections
				if (position == 0) {
					type = 0;
				} else if ("ba".equals(tabOrder[position - 1])) {
					if (bars.isEmpty()) {
						type = 1;
					} else {
						type = 2;
					}
				} else if ("bo".equals(tabOrder[position - 1])) {
					if (books.isEmpty()) {
						type = 4;
					} else {
						type = 3;
					}
				}
			}

			return type;
		}

		@Override
		public int getItemCount() {
			// Returns 0 until applyOrder has set tabOrder. When a cover is present, the count is 3
			// and the intro takes position 0, shifting both sections down by one.
			return tabOrder == null ? 0 : (adCover == null ? 2 : 3);
		}

		/**
		 * @param parent
		 * @param layoutId
		 * @return
		 */
		View inflateItem(ViewGroup parent, int layoutId) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			return inflater.inflate(layoutId, parent, false);
		}
	}

	private class IntroViewHolder extends BaseViewHolder {

		ImageView bookCover;
		ImageView closeButton;
		TextView bookName;
		TextView introTitle;
		TextView bookDesc;

		/**
		 * @param itemView
		 */
		public IntroViewHolder(View itemView) {
			super(itemView);
			bookCover = (ImageView) itemView.findViewById(R.id.book_cover);
			closeButton = (ImageView) itemView.findViewById(R.id.book_intro_close);
			bookName = (TextView) itemView.findViewById(R.id.book_name);
			introTitle = (TextView) itemView.findViewById(R.id.book_intro_title);
			bookDesc = (TextView) itemView.findViewById(R.id.book_desc);
			itemView.findViewById(R.id.item_divide2).setVisibility(View.VISIBLE);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (adCover != null) {
				UrlRouter.route(getActivity(), Uri.parse(adCover.uri));
			}
		}

		@Override
		public void bindItem(Object item) {
			ImageLoader.getInstance().displayImage(adCover.pic, bookCover);
			if (TextUtils.isEmpty(adCover.title)) {
				bookName.setVisibility(View.INVISIBLE);
				bookName.setText("");
			} else {
				bookName.setVisibility(View.VISIBLE);
				bookName.setText(adCover.title);
			}
			introTitle.setText(adCover.tagName);
			bookDesc.setText(adCover.content);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BarOrderStore barOrderStore = new BarOrderStore(getActivity());

					// Saving the id lets loadData drop the same cover later. Clearing adCover
					// drops the item count to 2 before the list is rebuilt.
					barOrderStore.closedIntroId().put(Long.valueOf(adCover.id));
					adCover = null;
					applyOrder();
					recyclerView.getAdapter().notifyDataSetChanged();
					updateUnreadFlags();
				}
			});
		}
	}

	private class BarViewHolder extends BaseViewHolder {

		LinearLayout barList;
		Button authorButton;

		/**
		 * @param itemView
		 */
		public BarViewHolder(View itemView) {
			super(itemView);
			barList = (LinearLayout) itemView.findViewById(R.id.bar_list);
			authorButton = (Button) itemView.findViewById(R.id.author_btn);
			itemView.setOnLongClickListener(new OjiaFragment.LongPressListener());
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void bindItem(Object item) {
			// The empty layout only needs its button wired. No rows are built.
			if (bars.isEmpty()) {
				authorButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).switchTab(R.id.tab_author);
					}
				});
				return;
			}
			// Holders are reused, and bind rebuilds every row, so old rows are removed first.
			if (barList.getChildCount() > 0) {
				barList.removeAllViews();
			}
			for (int i = 0; i < bars.size(); i++) {
				final MyBar bar = bars.get(i);
				RelativeLayout item_mybar = (RelativeLayout) LayoutInflater.from(getActivity())
				        .inflate(R.layout.item_main_ojia_mybarlist, barList, false);
				// Only the first row gets an extra 6dp of top padding. The last row shows divide2
				// in place of divide1.
				if (i == 0) {
					item_mybar.setPadding(0, DensityUtil.dp2px(6) + 0, 0, 0);
				}
				ImageView headImg = (ImageView) item_mybar.findViewById(R.id.head_image);
				ImageView activityCover = (ImageView) item_mybar.findViewById(R.id.portrait_cover);
				ImageView activityIcon = (ImageView) item_mybar.findViewById(R.id.activity_icon);
				ImageView juewei = (ImageView) item_mybar.findViewById(R.id.juewei);
				ImageView level = (ImageView) item_mybar.findViewById(R.id.level);
				TextView authorText = (TextView) item_mybar.findViewById(R.id.author_text);

				View divide1 = item_mybar.findViewById(R.id.item_divide1);
				View divide2 = item_mybar.findViewById(R.id.item_divide2);
				if (i < bars.size() - 1) {
					divide1.setVisibility(View.VISIBLE);
					divide2.setVisibility(View.GONE);
				} else {
					divide1.setVisibility(View.GONE);
					divide2.setVisibility(View.VISIBLE);
				}

				// Only "Christmas1" also makes the cover visible. "zhizun1" sets just the small
				// icon.
				if (!TextUtils.isEmpty(bar.activityNum)) {
					if (bar.activityNum.equals("Christmas1")) {
						activityCover.setImageResource(R.drawable.icon_activity_christmas);
						activityCover.setVisibility(View.VISIBLE);
						activityIcon.setImageResource(R.drawable.icon_activity_christmas_s);
					} else if (bar.activityNum.equals("zhizun1")) {
						activityIcon.setImageResource(R.drawable.icon_activity_zhizun_s);
					}
				}

				ImageLoader.getInstance().displayImage(bar.cover, headImg, OjiaApplication.portraitOptions);
				authorText.setText(bar.name);
				// The level and juewei icons are shown only for values above 0. With no user, the
				// freshly inflated row keeps its layout defaults.
				if (bar.user != null) {
					if (bar.user.barLv > 0) {
						level.setVisibility(View.VISIBLE);
						level.setImageResource(OjiaApplication.getLevelIcon(bar.user.barLv));
					} else {
						level.setVisibility(View.GONE);
					}
					if (bar.user.nobilityRank > 0) {
						juewei.setVisibility(View.VISIBLE);
						juewei.setImageResource(OjiaApplication.nobilityIcons.get(bar.user.nobilityRank));
					} else {
						juewei.setVisibility(View.GONE);
					}
				}

				item_mybar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogEntry.log("gotobar", "bar=" + bar.id);
						BarActivity.start(getActivity(), bar.id, bar.name, 0L);
					}
				});
				item_mybar.setOnLongClickListener(new OjiaFragment.LongPressListener());
				barList.addView(item_mybar);
			}
		}
	}

	private class ShelfViewHolder extends BaseViewHolder {

		LinearLayout shelfList;
		TextView shelfTitleTips;
		View stackButton;

		/**
		 * @param itemView
		 */
		public ShelfViewHolder(View itemView) {
			super(itemView);
			shelfList = (LinearLayout) itemView.findViewById(R.id.shelf_list);
			shelfTitleTips = (TextView) itemView.findViewById(R.id.shlef_title_tips);
			stackButton = itemView.findViewById(R.id.stack_btn);
			itemView.setOnLongClickListener(new OjiaFragment.LongPressListener());
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void bindItem(Object item) {
			if (books.isEmpty()) {
				stackButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).switchTab(R.id.tab_stack);
					}
				});
				return;
			}
			if (shelfList.getChildCount() > 0) {
				shelfList.removeAllViews();
			}
			// The tips text is hidden whenever at least one book is listed.
			shelfTitleTips.setVisibility(View.GONE);
			for (int i = 0; i < books.size(); i++) {
				final BookItem book = books.get(i);
				RelativeLayout item_myshelf = (RelativeLayout) LayoutInflater.from(getActivity())
				        .inflate(R.layout.item_main_ojia_shelf, null, false);
				if (i == 0) {
					item_myshelf.setPadding(0, DensityUtil.dp2px(6) + 0, 0, 0);
				}
				ImageView cover = (ImageView) item_myshelf.findViewById(R.id.portrait);
				ImageView flag = (ImageView) item_myshelf.findViewById(R.id.flag);
				TextView bookName = (TextView) item_myshelf.findViewById(R.id.book_name);
				TextView chapterInfo = (TextView) item_myshelf.findViewById(R.id.chapter_info);
				ImageView pushState = (ImageView) item_myshelf.findViewById(R.id.push_flag);
				TextView progressText = (TextView) item_myshelf.findViewById(R.id.read_progress);

				View divide1 = item_myshelf.findViewById(R.id.item_divide1);
				View divide2 = item_myshelf.findViewById(R.id.item_divide2);
				if (i < books.size() - 1) {
					divide1.setVisibility(View.VISIBLE);
					divide2.setVisibility(View.GONE);
				} else {
					divide1.setVisibility(View.GONE);
					divide2.setVisibility(View.VISIBLE);
				}

				ImageLoaderHelper.displayImage(book.cover, cover, imageOptions);

				if (TextUtils.isEmpty(book.name)) {
					bookName.setVisibility(View.INVISIBLE);
					bookName.setText("");
				} else {
					bookName.setVisibility(View.VISIBLE);
					bookName.setText(book.name);
				}
				if (TextUtils.isEmpty(book.bookChapterTitle)) {
					chapterInfo.setVisibility(View.INVISIBLE);
					chapterInfo.setText("");
				} else {
					chapterInfo.setVisibility(View.VISIBLE);
					chapterInfo.setText(String.format("%s:%s", TimeFormatter.format2(book.bookChapterTime), book.bookChapterTitle));
				}
				setProgressText(progressText, book);
				// viewFlag is set by updateUnreadFlags, and any value above 0 shows the flag.
				flag.setVisibility(book.viewFlag > 0 ? View.VISIBLE : View.GONE);
				pushState.setVisibility(book.pushState > 0 ? View.VISIBLE : View.GONE);

				// Tapping the cover opens the detail page, while tapping the rest of the row opens
				// the reader.
				cover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BookDetailActivity.start(getActivity(), book.id, book.barId);
					}
				});

				item_myshelf.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ReadV2Activity.startWithBar(getActivity(), book.id, -1L, book.barId);
					}
				});
				item_myshelf.setOnLongClickListener(new OjiaFragment.LongPressListener());
				shelfList.addView(item_myshelf);
			}
		}
	}
}
