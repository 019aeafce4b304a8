/*
 * Builds an author's profile page: it requests an author index from the server for authorId and
 * fills the header, follow counts, latest book, finished books, recent posts and gifts from the
 * reply. The scroll view stays invisible and the toolbar transparent until a load finishes.
 * Pull-to-refresh and onNewIntent both lead back to loadAuthorIndex. That method stores ids and
 * counters in fields that the click handlers read later, so handlers guarded by a non-zero id do
 * nothing before the first successful load. Sending a flower lowers the owned-flower badge and
 * raises the shown count at once, and a failed request undoes both.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.RelationApi;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.activity.RedirectActivity;
import com.calnelor.app.ojiasns.bar.base.BaseListAdapter;
import com.calnelor.app.ojiasns.bar.fragment.AuthorGiftFragment;
import com.calnelor.app.ojiasns.bar.model.AuthorIndex;
import com.calnelor.app.ojiasns.bar.model.Book;
import com.calnelor.app.ojiasns.bar.model.LatestPost;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.bar.view.NobilityAvatarsView;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.common.widget.FlowerLayout;
import com.calnelor.app.ojiasns.common.widget.WebViewDialog;
import com.calnelor.app.ojiasns.dao.UserFollowDao;
import com.calnelor.app.ojiasns.fragment.FollowListFragment;
import com.calnelor.app.ojiasns.message.MessageListActivity;
import com.calnelor.app.ojiasns.model2.AuthorGift;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.model2.User;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.ui.LinearListView;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 作者主页页面
 */
public class AuthorActivity extends BaseToolBarActivity {
	FlowerLayout flowerLayout;

	RelativeLayout titleBar;

	PtrFrameLayout refreshLayout;

	NestedScrollView scrollView;

	ImageView avatarImage;

	TextView nickText;

	TextView bookName;

	ImageView bookCover;

	ImageView flowerIcon;

	TextView flowerCountText;

	TextView followCountText;

	TextView fansCountText;

	BadgeView flowerBadge;

	ExpandableTextView depictionText;

	GridLayout finishedBooksGrid;

	LinearListView latestPostsList;

	GridLayout giftsGrid;

	LinearLayout giftsContainer;

	NobilityAvatarsView nobilityView;

	LinearLayout latestBookLayout;

	LinearLayout latestBookContainer;

	View postsContainer;

	TextView postCountText;

	Button followButton;

	View contentView;

	long authorId;

	String headImageUrl;

	UserFollowDao followDao;

	/**
	 * -1 marks the viewer's own profile, 1 means following and 0 means not following, as
	 * updateFollowButton reads it. It is set from the index and then replaced by toggleFollow and
	 * its callback.
	 */
	int followStatus;
	/**
	 * Changed locally when the follow state is toggled, before the server answers, and clamped at
	 * zero in the toggle callback.
	 */
	int fansCount;
	/**
	 * Flower total shown for the latest book. It is reset from each index load, raised when a
	 * flower animation ends and lowered again if the spend request fails.
	 */
	private long flowerCount;
	/**
	 * authorUserId and authorUid both take user.id in loadAuthorIndex. authorUid guards the posts
	 * screen, and authorUserId is used for follow relations and follow lists.
	 */
	long authorUserId;
	long authorUid;
	/**
	 * Taken from the latest book only, so it stays zero and the rank screens stay closed until a
	 * load returns a latest book.
	 */
	long barId;

	String authorNick;

	/**
	 * Flowers are spent on this book only when it is non-zero.
	 */
	long latestBookId;
	UserBase userInfo;

	/**
	 * Non-null while the flower agreement dialog exists, which keeps repeated taps from opening a
	 * second copy.
	 */
	private WebViewDialog protocolDialog;

	public static void startAuthorPage(Activity activity, View fromView, long authorId, String imageUrl) {
		// Defaults to clearing activities above an existing instance of this page.
		startAuthorPage(activity, fromView, authorId, imageUrl, true);
	}

	public static void startAuthorPage(Activity activity, View fromView, long authorId, String imageUrl, boolean clearTop) {
		Intent intent = new Intent(activity, AuthorActivity_.class);
		intent.putExtra("authorId", authorId);
		intent.putExtra("headImage", imageUrl);

		if (clearTop) {
			// With this flag, activities stacked above an existing instance of this page in the
			// task are removed rather than adding another copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		activity.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new extras instead of the ones the
		// activity was first started with.
		setIntent(intent);

		initScrollAndRefresh();
	}

	/**
	 * Puts the page back in its hidden state and installs the refresh and scroll handlers.
	 * autoRefresh then triggers onRefreshBegin, which calls loadAuthorIndex. Because the scroll
	 * view is invisible at that point, that first load shows a loading dialog.
	 */
	void initScrollAndRefresh() {
		scrollView.setVisibility(View.INVISIBLE);
		if (toolbarContainer != null) {
			ViewCompat.setAlpha(toolbarContainer, 0);
		}
		if (titleView != null) {
			ViewCompat.setAlpha(titleView, 0);
		}

		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadAuthorIndex();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh starts only when the content is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Scroll distance, in pixels, over which the toolbar fades in.
		final int h = DensityUtil.dpToPx(80.0F);
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Example: at 3x density h is 240, so scrollY 120 gives toolbar alpha 0.5. The
				// title stays at 0 until scrollY reaches 240, so it appears only once the toolbar
				// is fully opaque.
				float diff = (float) scrollY / h;
				Logger.debug("scrollY: %d, h: %d", scrollY, h);
				if (toolbarContainer != null) {
					ViewCompat.setAlpha(toolbarContainer, diff);

					if (diff >= 1) {
						ViewCompat.setAlpha(titleView, diff);
					} else {
						ViewCompat.setAlpha(titleView, 0.f);
					}
				}
			}
		});

		refreshLayout.autoRefresh(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (protocolDialog != null && protocolDialog.isShowing()) {
			protocolDialog.dismiss();
		}
		protocolDialog = null;
	}

	void sendFlower() {
		LogEntry.log("sendflowerto","userid="+authorId);
		// The badge holds the flowers the user owns, set from ownFlowerCount. With at least one
		// flower it spends one; with none it shows the agreement dialog instead.
		if (flowerBadge.getBadgeCount() > 0) {
			costFlowerOnBook();
			flowerLayout.playFlowerAnimation(flowerIcon, bookCover, flowerCountText);
			flowerLayout.setAnimationListener(new FlowerLayout.FlowerAnimationListener() {
				@Override
				public void onFinished() {
					// The count is raised only when the animation ends, so the number changes as
					// the flower lands.
					flowerCountText.setText("" + (++flowerCount));
				}
			});
		} else {
			if (protocolDialog == null) {
				protocolDialog = new WebViewDialog(this, "http://api.snsapp.example/activity/agreement/flower.html");
				protocolDialog.setConfirmButtonRes(R.string.dialog_btn_know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogEntry.log("flowerprotocol");
						// Clearing the field lets the dialog open again on the next tap with no
						// flowers.
						protocolDialog = null;
					}
				});
				protocolDialog.show();
			}
		}
	}

	void onProtectionRankClick(View v) {
		if (barId != 0) {
			// barId is checked, but authorId is the value passed on.
			MainRankActivity.startWithTab(this, authorId, R.id.shouhu_radio);
		}
	}

	void onGiftClick(View v) {
		if (authorId != 0) {
			AuthorGiftFragment.startAuthorGift(this, authorId);
		}
	}

	void onPostsClick(View v) {
		if(authorUid!=0){
			User user = new User();
			user.id = authorUid;
			user.nick = nickText.getText().toString();
			UserPostActivity.startWithTab(this, v, user, 0);
		}
	}

	void onRankClick(View v) {
		if (barId != 0) {
			MainRankActivity.start(this, authorId);
		}
	}

	void onGiveGiftClick(View v) {
		// A viewer who is not logged in goes to login instead of the gift screen.
		if (!new UserPreferences(getApplicationContext()).id().exists()) {
			startActivity(new Intent(this, LoginActivity_.class));
		} else {
			if (authorId != 0) {
				GiftGiveActivity.open(this, 0, authorId, authorNick);
			}
		}
	}

	void onFollowingClick(View v) {
		// 1 asks for the following list and 2, below, for the fans list. authorUserId is 0 until
		// an index load succeeds.
		FollowListFragment.start(getActivity(), authorUserId, 1);
	}

	void onFansClick(View v) {
		FollowListFragment.start(getActivity(), authorUserId, 2);
	}

	void onFollowClick(View v) {
		if (!new UserPreferences(getApplicationContext()).id().exists()) {
			startActivity(new Intent(this, LoginActivity_.class));
		} else {
			// The fan count changes before the request is made, and a status of -1 leaves it as
			// is. Example: 10 fans while not following becomes 11, which the callback then shows.
			if (followStatus == 0) {
				fansCount++;
			} else if (followStatus == 1) {
				fansCount--;
			}
			// The value returned by toggleFollow is stored at once, and the callback stores the
			// status it reports again before refreshing the count and button.
			followStatus = RelationApi.toggleFollow(authorUserId, followStatus, new RelationApi.IntCallback() {
				@Override
				public void onResult(int followStatus) {
					// Records the new relation locally when a DAO is present.
					if (followDao != null) {
						followDao.follow(authorUserId, followStatus);
					}
					AuthorActivity.this.followStatus = followStatus;
					if (fansCount <= 0) {
						fansCount = 0;
					}
					fansCountText.setText(String.format("粉丝  %d", fansCount));
					updateFollowButton();
				}
			});
		}
	}

	void onMessageClick(View v) {
		// userInfo stays null until an index load has returned a user.
		if (getActivity() != null) {
			MessageListActivity.startWithUser(getActivity(), userInfo);
		}
	}

	/**
	 * Needs a logged-in user and a latest book. The badge is lowered before the request is sent,
	 * with gift id 1, for the latest book.
	 */
	private void costFlowerOnBook() {
		if (!new UserPreferences(getApplicationContext()).id().exists()) {
			startActivity(new Intent(this, LoginActivity_.class));
		} else {
			if (latestBookId != 0) {
				// 先更新鲜花数量;
				flowerBadge.setBadgeCount(flowerBadge.getBadgeCount() - 1);

				// Errors are not shown. A failed request gives the flower back to the badge and
				// takes it off the shown count.
				String url = ApiHost.getBaseUrl() + "/userGift/cost2Book.do";
				ApiRequest request = new ApiRequest(url);

				request.addParam("bookId", latestBookId);
				request.addParam("giftId", 1);

				request.execute(new BaseJsonListener<BaseModel>() {
					// Several error callbacks may fire for one request; this flag makes sure the
					// flower is given back once.
					private boolean restored;

					private void restoreFlower() {
						if (restored) {
							return;
						}
						restored = true;
						flowerBadge.setBadgeCount(flowerBadge.getBadgeCount() + 1);
						flowerCount--;
						flowerCountText.setText("" + flowerCount);
					}

					@Override
					public void onResult(int status, BaseModel result) {
					}

					@Override
					public void onError(VolleyError error) {
						restoreFlower();
					}

					@Override
					public void onRequestError(int errorCode, VolleyError error) {
						restoreFlower();
					}

					@Override
					public void onFailure(int errorCode, VolleyError error) {
						restoreFlower();
					}
				});
			}
		}
	}

	/**
	 * The reply sets the fields that other methods read. When user is null, the header, follow
	 * state and ids keep their previous values.
	 */
	public void loadAuthorIndex() {
		String url = ApiHost.getBaseUrl() + "/user/authorIndexV3.do";
		ApiRequest request = new ApiRequest(url);
		// The loading dialog is shown only while the page is still hidden, so pull-to-refresh
		// reloads show just the refresh header.
		if (scrollView.getVisibility() != View.VISIBLE) {
			request.enableDialogWithTheme(this, R.string.dialog_loading);
		}
		request.addParam("authorId", authorId);
		request.execute(new BaseJsonListener<AuthorIndex>() {
			@Override
			public void onResult(int status, final AuthorIndex index) {
				final UserBase user = index.user;
				if (user != null) {
					userInfo = index.user;
					authorUid = user.id;
					ImageLoader.getInstance().displayImage(user.head, avatarImage, OjiaApplication.defaultPortraitOptions);
					setToolbarTitle(user.nick);
					nickText.setText(user.nick);
					nickText.setLongClickable(true);
					// A long press copies the author's nick to the clipboard and shows a toast.
					nickText.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (user != null) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(user.nick);
								DialogHelper.showToast("已复制用户昵称");
							}
							return true;
						}
					});

					authorUserId = index.user.id;

					followCountText.setText(String.format("关注  %d", index.followCount));
					fansCountText.setText(String.format("粉丝  %d", index.fansCount));
					followStatus = index.following;
					fansCount = index.fansCount;
					updateFollowButton();
					nobilityView.setUsers(user.nobilityUsers, user.nobilityCount);
					// The nobility row is hidden when the list is null or empty.
					if (user.nobilityUsers == null || user.nobilityUsers.isEmpty()) {
						((View) nobilityView.getParent()).setVisibility(View.GONE);
					} else {
						((View) nobilityView.getParent()).setVisibility(View.VISIBLE);
					}

					authorNick = user.nick;
				}
				depictionText.setText(index.authorDepiction);
				depictionText.requestLayout(); //刷新作者简介
				// Once visible, the scroll view makes later loads skip the loading dialog.
				scrollView.setVisibility(View.VISIBLE);

				final Book latestBook = index.latestBook;
				if (latestBook != null) {
					latestBookContainer.setVisibility(View.VISIBLE);
					bookName.setText(latestBook.name);
					ImageLoader.getInstance().displayImage(latestBook.coverUrl, bookCover);
					// The server value replaces any count raised or lowered locally by flower
					// sends.
					flowerCount = latestBook.flowerCount;
					flowerCountText.setText(String.valueOf(latestBook.flowerCount));
					((View) bookCover.getParent()).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (latestBook != null) {
								LogEntry.log("viewbook", "book=" + latestBook.id);
								BookDetailActivity.start(AuthorActivity.this, latestBook.id, latestBook.barId);
							}
						}
					});
					// barId and latestBookId change only when a latest book is present; otherwise
					// they keep the values from an earlier load.
					barId = latestBook.barId;
					latestBookId = latestBook.id;
					latestBookLayout.setVisibility(View.VISIBLE);
				} else {
					latestBookLayout.setVisibility(View.GONE);
				}

				if (index.finishedBookList != null && !index.finishedBookList.isEmpty()) {
					showFinishedBooks(index.finishedBookList);
					// The divider is shown only when there are finished books.
					View divide = findViewById(R.id.book_layout_divide);
					if (divide != null) {
						divide.setVisibility(View.VISIBLE);
					}
					((View)finishedBooksGrid.getParent()).setVisibility(View.VISIBLE);
				}else{
					((View)finishedBooksGrid.getParent()).setVisibility(View.GONE);
				}

				if (finishedBooksGrid.getVisibility() == View.GONE && latestBookContainer.getVisibility() == View.GONE) {
					((View)latestBookContainer.getParent()).setVisibility(View.GONE);
				}

				postCountText.setText(String.valueOf(index.postAllCount));
				// The posts section is shown only when at least one post came back.
				if (index.userLatestPostList != null && !index.userLatestPostList.isEmpty()) {
					postsContainer.setVisibility(View.VISIBLE);
					LatestPostAdapter postAdapter = new LatestPostAdapter(index.userLatestPostList);
					latestPostsList.setAdapter(postAdapter);
					latestPostsList.setOnItemClickListener(postAdapter);
				}

				// This count decides whether sendFlower spends a flower or shows the agreement
				// dialog.
				flowerBadge.setBadgeCount(index.ownFlowerCount);
				// A non-null list shows the section even when it is empty.
				if (index.giftList != null) {
					giftsContainer.setVisibility(View.VISIBLE);
					showGifts(index.giftList);
				} else {
					giftsContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish() {
				// Ends the pull-to-refresh header when the listener finishes.
				super.onFinish();
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
				}
			}
		});
	}

	private void updateFollowButton() {
		// Status values other than -1, 0 and 1 leave the button unchanged.
		if (followStatus == -1) {
			// 自己关注自己，隐藏follow按钮
			followButton.setVisibility(View.INVISIBLE);
		} else {
			if (followStatus == 1) {
				// 已关注
				followButton.setVisibility(View.VISIBLE);
				followButton.setActivated(true);
			} else if (followStatus == 0) {
				// 未关注
				followButton.setVisibility(View.VISIBLE);
				followButton.setActivated(false);
			}
		}
	}

	private void showGifts(ArrayList<AuthorGift> gifts) {
		// Old cells are removed first so each reload does not add duplicate gifts.
		giftsGrid.removeAllViews();

		// 循环设置礼物。
		for (int i = 0; i < gifts.size(); i++) {
			// The cell is inflated without a parent, so its root layout attributes are not applied
			// by the grid.
			LinearLayout frameLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_author_gift, null);
			ImageView giftImageView = (ImageView) frameLayout.findViewById(R.id.gift_img);
			TextView giftNumView = (TextView) frameLayout.findViewById(R.id.gift_count);

			giftImageView.setVisibility(View.VISIBLE);
			giftNumView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(gifts.get(i).giftImg, giftImageView);

			giftNumView.setText(gifts.get(i).giftCount + "");
			giftsGrid.addView(frameLayout);
		}
	}

	private void showFinishedBooks(ArrayList<Book> books) {
		// Old cells are removed first so that a refresh replaces the books rather than adding to
		// them.
		finishedBooksGrid.removeAllViews();

		for (int i = 0; i < books.size(); i++) {
			Book book = books.get(i);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_author_finished_book, null);
			ImageView bookCover = (ImageView) layout.findViewById(R.id.book_cover);
			TextView bookName = (TextView) layout.findViewById(R.id.book_name);

			ImageLoader.getInstance().displayImage(book.coverUrl, bookCover);
			bookName.setText(book.name);
			// The tag carries the book to the one listener shared by all cells.
			layout.setTag(book);
			layout.setOnClickListener(bookClickListener);
			finishedBooksGrid.addView(layout);
		}
	}

	private View.OnClickListener bookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Book book = (Book) v.getTag();
			if (book != null) {
				// A book with an outside URL opens through RedirectActivity. Otherwise the detail
				// page opens with bar id 0.
				if (!TextUtils.isEmpty(book.outsideUrl)) {
					Intent intent = new Intent(AuthorActivity.this, RedirectActivity.class);
					intent.putExtra("url", book.outsideUrl);
					startActivity(intent);
				} else {
					BookDetailActivity.start(getActivity(), book.id, 0);
				}
			}
		}
	};

	/**
	 * Serves as both the adapter and the click handler for the recent posts list, working from the
	 * same posts list.
	 */
	class LatestPostAdapter extends BaseListAdapter implements LinearListView.OnItemClickListener {
		ArrayList<LatestPost> posts;

		LatestPostAdapter(ArrayList<LatestPost> posts) {
			this.posts = posts;
		}

		@Override
		public int getCount() {
			return posts == null ? 0 : posts.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every position, and convertView is never reused.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_post, parent, false);
			TextView titleText = (TextView) convertView.findViewById(R.id.title);
			TextView contentText = (TextView) convertView.findViewById(R.id.content);
			LatestPost post = posts.get(position);
			titleText.setText(post.title);
			contentText.setText(post.content);
			return convertView;
		}

		@Override
		public void onItemClick(LinearListView parent, View view, int position, long id) {
			// Any exception while opening a post is printed and the tap is ignored.
			try {
				LatestPost post = posts.get(position);
				LogEntry.log("readthread", "thread=" + post.id);
				PostDetailActivity.start(AuthorActivity.this, view, post.id, false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
