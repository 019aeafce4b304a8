/*
 * Shows the user's bookshelf as a list: it fetches the shelf from the server, sorts it by an id
 * order stored in BookOrderStore, and flags books whose saved chapter is missing from their
 * catalog. loadData fills bookList in server order, reloadBooks rebuilds shelfList from it using
 * the stored order, and the adapter draws shelfList. BarEvent messages arrive from EventBus, which
 * the fragment is registered with between onCreate and onDestroy. Each event either adds a book to
 * the stored order and refetches, re-sorts the current list, or marks the data stale so that
 * onResume refetches. Tapping a row opens the reader if a reading-progress row exists for the
 * book, and its detail page otherwise.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.StackActivity;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.base.BaseViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.util.ImageLoaderHelper;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.widget.BookActionDialog;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.event.BarEvent;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.model2.BookItems;
import com.calnelor.app.ojiasns.model2.PageModel;
import com.calnelor.app.ojiasns.prefs.BookOrderStore;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.NumberFormatter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShelfFragment extends BaseRefreshFragment {

	/**
	 * Queried in the row click handler for saved reading progress by bookId; the subclass assigns
	 * it before onCreate.
	 */
	RuntimeExceptionDao<BookReadProgress, Long> bookDao;
	RuntimeExceptionDao<BookReadProgress, Long> bookReadDao;

	/**
	 * Shown instead of the list when the server returns no books.
	 */
	View emptyLayout;

	/**
	 * Books as last returned by the server, in server order; reloadBooks sorts from this list.
	 */
	ArrayList<BookItem> bookList = new ArrayList<>();
	/**
	 * Books in display order; the adapter, the action dialog and the flag refresh all read this
	 * list.
	 */
	ArrayList<BookItem> shelfList = new ArrayList<>();

	DisplayImageOptions imageOptions;

	/**
	 * Set by bar events that need a refetch, and consumed in onResume().
	 */
	private boolean dataChanged;

	public ShelfFragment() {
		// Built once and shared by all rows, so covers are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public void onEventMainThread(BarEvent event) {

		// Type 1 puts the new book's id at the front of the stored order before refetching, so
		// reloadBooks will place it first.
		if (1 == event.type) {

			if (1 == event.type) {
				addBookToShelf(event.bookId);
			}

			loadData(null, true);
		} else if (3 == event.type) {

			// Type 3 only re-sorts the books already held against the stored order, without a
			// network call.
			reloadBooks();

			recyclerView.getAdapter().notifyDataSetChanged();

			refreshItemFlags();

		} else {

			// Any other type defers the refetch until the fragment is resumed.
			dataChanged = true;
		}
	}

	/**
	 * Seeds the stored order from the current display order, but only when no order is stored yet;
	 * an existing order is left as it is. Errors are ignored.
	 */
	void saveBookIds() {
		try {
			if (this.shelfList != null) {
				BookOrderStore store = new BookOrderStore(getActivity());
				if (TextUtils.isEmpty((CharSequence) store.bookOrder().get())) {
					JSONArray jsonArray = new JSONArray();
					for (BookItem book : shelfList) {
						jsonArray.add(String.valueOf(book.id));
					}
					store.bookOrder().put(jsonArray.toJSONString());
				}
			}
		} catch (Throwable e1) {
		}
	}

	/**
	 * Rewrites the stored order as the new id followed by the current display order. Example:
	 * shelf ids 5 and 7 with bookId 9 give ["9","5","7"]; bookId 5, already shelved, gives
	 * ["5","7"]; a bookId of zero or less just saves the current order.
	 */
	void addBookToShelf(long bookId) {
		try {
			if (this.shelfList != null) {
				BookOrderStore store = new BookOrderStore(getActivity());
				JSONArray jsonArray = new JSONArray();

				if (bookId > 0) {

					boolean isExist = false;
					for (BookItem book : shelfList) {
						// Scans the whole list rather than stopping at the first match.
						isExist = (book.id == bookId) || isExist;
					}
					if (!isExist) {
						jsonArray.add(String.valueOf(bookId));
					}
				}

				for (BookItem book : shelfList) {
					jsonArray.add(String.valueOf(book.id));
				}
				store.bookOrder().put(jsonArray.toJSONString());
			}
		} catch (Throwable e1) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stale flag set by a BarEvent triggers a full refetch; otherwise only the per-book
		// flags are recomputed, because catalogs may have changed while the fragment was paused.
		if (dataChanged) {
			onRetryClick(null);
		} else {
			refreshItemFlags();
		}
		// Cleared after use so that one event causes one refetch.
		dataChanged = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initView() {
		this.recyclerView.setVerticalScrollBarEnabled(false);
	}

	@Override
	protected RecyclerView.Adapter<?> createAdapter() {
		return new BookAdapter();
	}

	@Override
	protected boolean isFooterEnabled() {
		// No load-more footer, since the whole shelf comes back in one response.
		return false;
	}

	@Override
	protected void loadData(String nextPageToken, boolean showLoading) {

		// The page token is ignored, because the endpoint returns the full shelf.
		ApiRequest request = new CallbackRequest(this, this, ApiHost.getBaseUrl() + "/userBookShelf/myBooks.do");

		request.setShouldCache(true);

		request.execute(new BaseJsonListener<BookItems>() {

			@Override
			public void onResult(int code, BookItems result) {

				// This branch clears only shelfList and swaps the list out for emptyLayout.
				if ((result.books == null) || (result.books.isEmpty())) {

					shelfList.clear();

					recyclerView.getAdapter().notifyDataSetChanged();

					refreshLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {

					refreshLayout.setVisibility(View.VISIBLE);

					emptyLayout.setVisibility(View.GONE);

					bookList.clear();
					bookList.addAll(result.books);

					// The list is sorted before saving, so the first fetch stores the server order
					// when no order exists yet.
					reloadBooks();
					saveBookIds();

					recyclerView.getAdapter().notifyDataSetChanged();

					refreshItemFlags();

					// Reports no further pages so the base class stops paging.
					updatePageInfo(new PageModel() {

						@Override
						public boolean hasMore() {
							return false;
						}
					});
				}
			}
		});
	}

	void openStack() {
		StackActivity.start(getActivity());
	}

	// Orders the books by the saved id list; books not in that list are appended at the end.
	void reloadBooks() {

		// Example: stored order ["7","5"] and bookList 5, 7, 8 give shelfList 7, 5, 8. Ids in the
		// stored order with no matching book are skipped.
		shelfList.clear();
		ArrayList<BookItem> tmpList = new ArrayList<BookItem>();
		try {
			tmpList.addAll(bookList);

			BookOrderStore store = new BookOrderStore(getActivity());
			JSONArray jsonArray = JSON.parseArray((String) store.bookOrder().get());

			String idStr;

			for (int i = 0; i < jsonArray.size(); i++) {
				idStr = jsonArray.getString(i);
				for (Iterator<BookItem> iterator = tmpList.iterator(); iterator.hasNext(); ) {
					BookItem book = iterator.next();
					if (idStr.equals(String.valueOf(book.id))) {
						// Removing the match keeps it from being appended again at the end and
						// shortens later scans.
						iterator.remove();
						shelfList.add(book);
						break;
					}
				}
			}

		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		// If reading or parsing the stored order throws, the books matched so far stay in front
		// and the rest follow in server order.
		shelfList.addAll(tmpList);

	}

	/**
	 * Sets viewFlag to 1 when a book's catalog loads but does not contain the book's
	 * bookChapterId, and to 0 otherwise, including when no catalog is returned. The row shows its
	 * flag icon for values above 0.
	 */
	void refreshItemFlags() {

		if ((shelfList != null) && !shelfList.isEmpty()) {

			if (getActivity() != null) {
				final FragmentActivity activity = getActivity();
				try {
					BookCatalog catalog;
					BookItem book;
					for (int i = 0; i < shelfList.size(); i++) {
						book = shelfList.get(i);
						if (book != null) {
							book.viewFlag = 0;
							catalog = BookApi.loadCatalog(activity, book.id, null);
							if (catalog != null) {
								if (!catalog.isExist(book.bookChapterId)) {
									book.viewFlag = 1;
								}
							}
						}
						// The adapter refresh is posted to the view's thread once per book,
						// because the subclass runs this method on a background thread.
						recyclerView.post(new Runnable() {

							public void run() {
								if ((ShelfFragment.this.recyclerView != null)
										&& (ShelfFragment.this.recyclerView.getAdapter() != null)) {
									ShelfFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
								}
							}
						});
					}
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Draws shelfList with a single row type; the count is 0 when the list is null.
	 */
	private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return ShelfFragment.this.shelfList == null ? 0 : ShelfFragment.this.shelfList.size();
		}

		@Override
		public int getItemViewType(int i) {
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			((BaseViewHolder) viewHolder).bindItem(ShelfFragment.this.shelfList.get(i));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View rootView = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.item_shelf_list, viewGroup, false);
			return new ShelfFragment.BookViewHolder(rootView);
		}
	}

	private class BookViewHolder extends BaseViewHolder {

		ImageView portrait;

		ImageView flag;

		TextView bookName;

		TextView chapterInfo;

		TextView flowers;

		TextView follows;

		TextView bookType;

		View divide1;

		View divide2;

		/**
		 * A click opens the book; a long click opens BookActionDialog with the recycler, the
		 * shared shelfList and this row's position.
		 */
		public BookViewHolder(View view) {
			super(view);
			this.portrait = (ImageView) view.findViewById(R.id.portrait);
			this.flag = ((ImageView)view.findViewById(R.id.flag));
			this.bookName = ((TextView) view.findViewById(R.id.book_name));
			this.chapterInfo = ((TextView) view.findViewById(R.id.chapter_info));
			this.follows = ((TextView) view.findViewById(R.id.follows));
			this.flowers = ((TextView) view.findViewById(R.id.flowers));
			this.bookType = ((TextView) view.findViewById(R.id.book_type));
			this.divide1 = view.findViewById(R.id.item_divide1);
			this.divide2 = view.findViewById(R.id.item_divide2);

			view.setOnClickListener(this);

			view.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {

					BookActionDialog actionDialog = new BookActionDialog(ShelfFragment.this.getActivity());
					actionDialog.setup(ShelfFragment.this.recyclerView, ShelfFragment.this.shelfList,
							ShelfFragment.BookViewHolder.this.getAdapterPosition());
					actionDialog.show();

					return true;
				}
			});
		}

		@Override
		public void bindItem(Object data) {

			// Every row except the last shows divide1, and the last shows divide2. With three
			// books, positions 0 and 1 get divide1 and position 2 gets divide2.
			if (getAdapterPosition() < ShelfFragment.this.shelfList.size() - 1) {
				this.divide1.setVisibility(View.VISIBLE);
				this.divide2.setVisibility(View.GONE);
			} else {
				this.divide1.setVisibility(View.GONE);
				this.divide2.setVisibility(View.VISIBLE);
			}

			BookItem book = (BookItem) data;

			ImageLoaderHelper.displayImage(book.cover, this.portrait, ShelfFragment.this.imageOptions);

			// Empty fields hide their view with INVISIBLE, which keeps the row layout in place.
			if (TextUtils.isEmpty(book.name)) {
				this.bookName.setVisibility(View.INVISIBLE);
				this.bookName.setText("");
			} else {
				this.bookName.setVisibility(View.VISIBLE);
				this.bookName.setText(book.name);
			}

			if (TextUtils.isEmpty(book.bookChapterTitle)) {
				// Placeholder text shown when the book has no latest chapter title.
				this.chapterInfo.setText("暂无最新章节");
			} else {
				this.chapterInfo.setText("最新：" + book.bookChapterTitle);
			}

			if (TextUtils.isEmpty(book.category)) {
				this.bookType.setVisibility(View.INVISIBLE);
				this.bookType.setText("");
			} else {
				this.bookType.setVisibility(View.VISIBLE);
				this.bookType.setText(book.category);
			}

			this.follows.setText(NumberFormatter.formatCount(book.watcherCount, "W", 100000L));
			this.flowers.setText(NumberFormatter.formatCount(book.flowerCount, "W", 100000L));

			this.flag.setVisibility(book.viewFlag>0?View.VISIBLE:View.GONE);

		}

		@Override
		public void onClick(View v) {
			if (ShelfFragment.this.shelfList != null) {
				BookItem item = null;
				try {
					// getAdapterPosition returns -1 when the row is no longer bound, so get throws
					// and the click is ignored.
					item = ShelfFragment.this.shelfList.get(getAdapterPosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (item != null) {
					List<BookReadProgress> progressList = ShelfFragment.this.bookDao.queryForEq("bookId", item.id);
					// Any saved progress row for the book means it has been opened before, so the
					// reader opens directly; otherwise the detail page is shown.
					if ((progressList == null) || (progressList.size() == 0)) {
						BookDetailActivity.start(ShelfFragment.this.getActivity(), item.id, item.barId);
					} else {
						ReadV2Activity.startWithBar(ShelfFragment.this.getActivity(), item.id, -1L, item.barId);
					}
				}
			}
		}
	}
}
