/*
 * Shows one thread in a PostDetailNewFragment tagged "detail" and drives it from the toolbar. An
 * up button switches between all floors and the original poster's floors only. A more icon opens a
 * bottom action sheet with owner toggle, book detail, share, report and cancel. addReadingButtons
 * can also add a reading-mode icon. The static start overloads build the intent for the generated
 * subclass, with an optional scale-up animation. showAll follows the up button, and both the
 * button and the sheet flip it and inform the fragment.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.duowan.social.SocialActivity;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.bar.base.PostBaseActivity;
import com.calnelor.app.ojiasns.bar.fragment.PostDetailNewFragment;
import com.calnelor.app.ojiasns.bar.fragment.PostDetailNewFragment_;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.common.SocialAuthManager;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity;
import com.brilavia.android.base.AppStore;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PostDetailActivity extends PostBaseActivity implements View.OnClickListener {

    /**
     * Put into the fragment arguments by showDetailFragment, along with floor, toComment and
     * position.
     */
    long postId;

    boolean floor;

    /**
     * Read once by showDetailFragment and then reset to false, so later rebuilds of the fragment
     * start with it false.
     */
    boolean toComment;

    /**
     * start omits the extra when position is -1, so the field keeps its default.
     */
    int position;

    /**
     * false while the up button is activated and true otherwise. setupUpButton resets it to false.
     */
    public boolean showAll;

    Button upButton;

    private ImageView readingModeButton;
    private View moreButton;

    /**
     * Built again on each showMoreMenu call, and dismissed and cleared in onDestroy.
     */
    private Dialog actionDialog;
    private Button ownerButton;
    private Button bookDetailButton;
    private Button shareButton;
    private Button reportButton;
    private Button cancelButton;
    private PopupWindow popupWindow;

    /**
     * Shorthand for the full overload, with clearTop false, floor false and position -1.
     */
    public static void start(Activity activity, View from, long postId) {
        start(activity, from, postId, false);
    }

    public static void start(Activity activity, View from, long postId, boolean clearTop) {
        start(activity, from, postId, clearTop, false, -1);
    }

    public static void start(Activity activity, View from, long postId, boolean clearTop, int position) {
        start(activity, from, postId, clearTop, false, position);
    }

    /**
     * A position of -1 leaves out the "position" extra. With a source view, the screen scales up
     * from that view's bounds (0, 0, width, height). Both branches put the same extras and flags.
     */
    public static void start(Activity activity, View from, long postId, boolean clearTop, boolean floor,
                             int postion) {
        if (from == null) {
            Intent intent = new Intent(activity, PostDetailActivity_.class);
            intent.putExtra("postId", postId);
            intent.putExtra("floor", floor);
            if (postion != -1) {
                intent.putExtra("position", postion);
            }
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activity.startActivity(intent);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(from, 0, 0,
                    from.getWidth(),
                    from.getHeight());

            Intent intent = new Intent(activity, PostDetailActivity_.class);
            intent.putExtra("postId", postId);
            intent.putExtra("floor", floor);
            if (postion != -1) {
                intent.putExtra("position", postion);
            }
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    /**
     * Replaces the whole menu with a reading-mode icon and a more icon. Reading mode records a
     * book click and then opens the reader at the chapter.
     */
    public void addReadingButtons(final long bookId, final long chapterId, final long barId) {
        clearMenu();

        readingModeButton = addMenuIcon(R.drawable.icon_post_detail_read, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AppStore.application, "4000_click_reading_model");
                LogEntry.log("readingmode",
                        "book=" + bookId,
                        "thread=" + postId,
                        "chapter=" + chapterId,
                        "bar=" + barId);

                BookApi.addBookClick(bookId, null);
                ReadV2Activity.startWithBar(PostDetailActivity.this, bookId, chapterId, barId);
            }
        });

        moreButton = addMenuIcon(R.drawable.icon_menu_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
    }

    /**
     * The "detail" tag is what onBackPressed, showMoreMenu, onClick and the up button use to find
     * the fragment. setupUpButton also resets showAll to false.
     */
    void showDetailFragment() {
        PostDetailNewFragment fragment = new PostDetailNewFragment_();
        Bundle args = new Bundle();
        args.putLong("postId", postId);
        args.putBoolean("toComment", toComment);
        args.putInt("position", position);
        args.putBoolean("floor", floor);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, fragment, "detail").commit();
        setupUpButton();
        toComment = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replaces the detail fragment for the new intent.
        showDetailFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive request codes are passed on, and null entries in the fragment list are
        // skipped.
        if (requestCode > 0) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            PostDetailNewFragment fragment = (PostDetailNewFragment) fm.findFragmentByTag("detail");
            // If the fragment's setupToolbarScrollToTop returns true, that consumes the back
            // press.
            if (fragment != null && fragment.setupToolbarScrollToTop()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        actionDialog = null;
    }

    private void showMoreMenu() {

        // Without a current post the sheet is not shown.
        Post post = ((PostDetailNewFragment) getSupportFragmentManager().findFragmentByTag("detail")).getCurrentPost();
        if (post == null) {
            return;
        }
        this.actionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View content = LayoutInflater.from(this).inflate(R.layout.layout_dialog_post_detail, null);

        this.ownerButton = ((Button) content.findViewById(R.id.owner));
        bookDetailButton = ((Button) content.findViewById(R.id.book_detail));
        // The book detail entry appears only when the post has a nonzero bookId.
        if (post.bookId != 0) {
            bookDetailButton.setVisibility(View.VISIBLE);
        } else {
            bookDetailButton.setVisibility(View.GONE);
        }
        shareButton = ((Button) content.findViewById(R.id.share));
        reportButton = ((Button) content.findViewById(R.id.report));
        cancelButton = ((Button) content.findViewById(R.id.cancel));

        // The owner entry's label follows showAll, the same flag its click toggles.
        if (showAll) {
            ownerButton.setText("查看全部");
        } else {
            ownerButton.setText("仅看楼主");
        }
        ownerButton.setOnClickListener(this);
        bookDetailButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        actionDialog.setContentView(content);
        // Pins the sheet to the bottom at full width, with its height set by the content.
        Window dialogWindow = actionDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        actionDialog.show();
    }

    /**
     * Rebuilds the menu with an activated up button, which matches showAll = false, followed by
     * the more icon.
     */
    public void setupUpButton() {
        clearMenu();
        upButton = ((Button) LayoutInflater.from(this).inflate(R.layout.layout_bar_post_up, null));
        upButton.setActivated(true);
        showAll = false;
        addMenu(upButton);
        upButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // b is the new activated state, and the fragment gets setFloorOnly(!b). Example:
                // the first tap turns activated from true to false, sets showAll to true and calls
                // setFloorOnly(true).
                boolean b = !view.isActivated();
                view.setActivated(b);
                if (view.isActivated()) {
                    showAll = false;
                } else {
                    showAll = true;
                }
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    PostDetailNewFragment fragment = (PostDetailNewFragment) fm.findFragmentByTag("detail");
                    if (fragment != null) {
                        fragment.setFloorOnly(b ? false : true);
                    }
                }
            }
        });
        moreButton = addMenuIcon(R.drawable.icon_menu_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
    }

    /**
     * Handles the action-sheet buttons. Nothing happens unless the detail fragment and its current
     * post both exist. The share case leaves the sheet open.
     */
    @Override
    public void onClick(final View v) {
        PostDetailNewFragment fragment = (PostDetailNewFragment) getSupportFragmentManager().findFragmentByTag("detail");
        if (fragment != null) {
            final Post post = fragment.getCurrentPost();
            if (post != null) {
                switch (v.getId()) {
                    case R.id.cancel:
                        actionDialog.dismiss();
                        break;
                    case R.id.owner:
                        // Flips showAll, passes the new value to applyFloorOnly, and sets the up
                        // button's activated state to the opposite of showAll, keeping the two
                        // controls in step.
                        if (showAll) {
                            showAll = false;
                            fragment.applyFloorOnly(showAll);
                            upButton.setActivated(true);
                        } else {
                            showAll = true;
                            fragment.applyFloorOnly(showAll);
                            upButton.setActivated(false);
                        }
                        actionDialog.dismiss();
                        break;
                    case R.id.book_detail:
                        fragment.openBook(post);
                        actionDialog.dismiss();
                        break;
                    case R.id.share:
                        SocialAuthManager manager = new SocialAuthManager(this);
                        manager.showShareDialog(PostDetailActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View shareView) {
                                if (post != null) {
                                    // Each platform button maps to a share target id. Any other
                                    // button leaves it at 0.
                                    int shareType = 0;
                                    switch (shareView.getId()) {
                                        case R.id.social_weibo:
                                            shareType = R.id.socialize_sina;
                                            break;
                                        case R.id.social_qq:
                                            shareType = R.id.socialize_qq;
                                            break;
                                        case R.id.social_weixin:
                                            shareType = R.id.socialize_wechat;
                                            break;
                                        case R.id.social_weixin_circle:
                                            shareType = R.id.socialize_wxcircle;
                                            break;
                                        case R.id.social_qzone:
                                            shareType = R.id.socialize_qzone;
                                            break;
                                    }
                                    // SocialActivity gets the fixed text and URL, the first
                                    // picture when the post has any, a flag turning its toast off,
                                    // and the chosen target.
                                    Intent intent = new Intent(PostDetailActivity.this, SocialActivity.class);
                                    intent.putExtra("com.duowan.social.args.share_content", "赶快下载星河社区与作者互动起来吧");

                                    intent.putExtra("com.duowan.social.args.share_url", "http://m2.community.example/#/download");
                                    if(post.pics != null && !post.pics.isEmpty()) {
                                        intent.putExtra("com.duowan.social.args.image_url", post.pics.get(0));
                                    }
                                    intent.putExtra("com.duowan.social.args.social_toast", false);

                                    intent.putExtra("com.duowan.social.args.jump", shareType);
                                    startActivity(intent);
                                }
                            }
                        });
                        break;
                    case R.id.report:
                        fragment.reportPost(post);
                        actionDialog.dismiss();
                        break;
                }
            }
        }
    }
}
