/*
 * Shows a user's profile. setupViews binds what the launching User already carries, fades the
 * toolbar in as the page scrolls, and starts a pull-to-refresh. That refresh fetches the full
 * profile, the follow counts, the follow state and the bars the user has joined. followingState
 * and fansCount are shared between that fetch, the follow toggle and updateFollowButton. Bars are
 * laid out two per row, and tapping one opens its bar screen; taps on the counts, the posts
 * entries and the message button open the matching lists.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.RelationApi;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.model.BarFan;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.dao.UserFollowDao;
import com.calnelor.app.ojiasns.fragment.FollowListFragment;
import com.calnelor.app.ojiasns.message.MessageListActivity;
import com.calnelor.app.ojiasns.model2.User;
import com.calnelor.app.ojiasns.model2.UserResponse;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class UserActivity extends BaseToolBarActivity {

    User user;

    UserPreferences accountManager;

    NestedScrollView scrollView;

    ImageView portraitView;

    TextView nameView;

    Button followButton;

    TextView followCountView;

    TextView fansCountView;

    LinearLayout barsLayout;

    RelativeLayout userLayout;

    TextView userPostNameView;

    TextView userPostReplyNameView;

    long targetUid;

    /**
     * Follow state as returned by the server. -1 hides the follow and message buttons, 1 shows
     * follow as activated, and 0 shows it not activated.
     */
    int followingState;
    int fansCount;

    UserBase userBase;

    UserFollowDao userFollowDao;

    String callName;

    /**
     * The clicked view's id is passed as the tab, so the posts and replies entries open the same
     * screen on different tabs.
     */
    void openUserPosts(View v) {
        UserPostActivity.startWithTab(getActivity(), v, user, v.getId());
    }

    void onFollowClick(View v) {
        UserPreferences preferences = new UserPreferences(getApplicationContext());
        // Without a stored account id no follow request is sent; the login screen opens instead.
        if (!preferences.id().exists()) {
            Intent intent = new Intent(this, LoginActivity_.class);
            startActivity(intent);
        } else {
            // adjust the fan count optimistically before the request answers
            if (followingState == 0) {
                ++fansCount;
            } else if (followingState == 1) {
                --fansCount;
            }

            // The callback's resultValue becomes the new state, and it is saved to the local
            // follow table when that table could be opened. The count is clamped at 0, so a drop
            // below zero after an unfollow is shown as 0.
            RelationApi.toggleFollow(targetUid, followingState, new RelationApi.IntCallback() {
                @Override
                public void onResult(int resultValue) {
                    if (userFollowDao != null) {
                        userFollowDao.follow(targetUid, resultValue);
                    }
                    followingState = resultValue;
                    if (fansCount <= 0)
                        fansCount = 0;
                    fansCountView.setText(String.format("粉丝  %d", fansCount));
                    updateFollowButton();
                }
            });
        }
    }

    /**
     * Type 1 lists fans and type 2 (openFollowing) lists followed users for targetUid. targetUid
     * stays 0 until loadUserInfo has answered, unless it was restored from saved state.
     */
    void openFans(View v) {
        FollowListFragment.start(getActivity(), targetUid, 1);
    }

    void openFollowing(View v) {
        FollowListFragment.start(getActivity(), targetUid, 2);
    }

    void openMessages(View v) {
        if (getActivity() != null) {
            MessageListActivity.startWithUser(getActivity(), userBase);
        }
    }

    PtrFrameLayout refreshLayout;

    Button messageButton;

    private boolean isIdMissing() {
        return ("" + user.id).isEmpty() && ""+user.id == null;
    }

    void setupViews() {
        if (user != null) {
            // callName is chosen by comparing the signed-in account id with the shown user's id.
            // When user is null it keeps the value that restoreState put there.
            if (((Long) accountManager.id().get()).longValue() == user.id) {
                callName = "我";
            } else {
                callName = "TA";
            }
        }
        userPostNameView.setText(String.format("%s的主题", callName));
        userPostReplyNameView.setText(String.format("%s的回复", callName));
        // Toolbar and title start fully transparent; the scroll listener below fades them in.
        if (toolbarContainer != null) {
            ViewCompat.setAlpha(toolbarContainer, 0);
        }
        if (titleView != null) {
            ViewCompat.setAlpha(titleView, 0);
        }
        // h is 80dp in pixels, and alpha = scrollY / h. For example, at density 3 h is 240, so
        // scrollY 120 gives a toolbar alpha of 0.5, while the title stays at 0 until scrollY
        // reaches 240.
        final int h = DensityUtil.dpToPx(80);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float alpha = (float) scrollY / h;
                Logger.log("scrollY: %d, h: %d", scrollY, h);
                if (toolbarContainer != null) {
                    ViewCompat.setAlpha(toolbarContainer, alpha);
                    if (alpha >= 1) {
                        ViewCompat.setAlpha(titleView, alpha);
                    } else {
                        ViewCompat.setAlpha(titleView, 0);
                    }
                }
            }
        });
        // Binds the intent's user right away, so the name and portrait show before the fetch
        // returns.
        bindUser(user);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadUserInfo(isIdMissing());
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Starts a refresh at once, which runs onRefreshBegin and so loadUserInfo.
        refreshLayout.autoRefresh(true);
    }

    public void loadUserInfo(boolean resolveId) {
        // The request is sent only when resolveId is false, and its target is the user passed in
        // the intent.
        if (!resolveId) {
            ApiRequest req = new ApiRequest(ApiHost.getBaseUrl() + "/user/viewUserInfoV3.do");
            req.addParam("targetUid", user.id);
            req.execute(new BaseJsonListener<UserResponse>() {
                @Override
                public void onResult(int code, UserResponse data) {
                    // The server's user replaces the one bound from the intent and sets targetUid,
                    // which the follow, fans and following actions use afterwards.
                    bindUserBase(data.user);
                    targetUid = data.user.id;
                    userBase = data.user;
                    followCountView.setText(String.format("关注  %d", data.followCount));
                    fansCountView.setText(String.format("粉丝  %d", data.fansCount));
                    followingState = data.following;
                    fansCount = data.fansCount;
                    updateFollowButton();
                    // A state of -1 also hides the message button; updateFollowButton has already
                    // hidden the follow button.
                    if (followingState == -1) {
                        messageButton.setVisibility(View.INVISIBLE);
                    }
                    showBars(data.barFans);
                }

                @Override
                public void onFinish() {
                    // Ends the pull-to-refresh indicator once the request is done.
                    super.onFinish();
                    if (refreshLayout != null) {
                        refreshLayout.refreshComplete();
                    }
                }
            });
        }
    }

    private void updateFollowButton() {
        // Any value other than -1, 0 or 1 leaves the button as it is.
        if (followingState == -1) {
            followButton.setVisibility(View.INVISIBLE);
        } else if (followingState == 1) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setActivated(true);
        } else if (followingState == 0) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setActivated(false);
        }
    }

    private void bindUser(User user) {
        if (user != null) {
            // Copies id, nick and head into a UserBase, so the intent's User goes through the same
            // binding as the server's answer.
            UserBase userBase = new UserBase();
            userBase.id = user.id;
            userBase.nick = user.nick;
            userBase.head = user.head;
            bindUserBase(userBase);
        }
    }
    private void bindUserBase(final UserBase user) {
        if (user != null) {
            // Also stores the given user as userBase, which the message button and the saved state
            // use.
            userBase = user;
            setToolbarTitle(user.nick);
            ImageLoader.getInstance().displayImage(user.head, portraitView, OjiaApplication.defaultPortraitOptions);
            nameView.setText(user.getNickIncludeVip());
            nameView.setLongClickable(true);
            // Long-pressing the name copies the nick to the clipboard and shows a toast. Returning
            // true consumes the press.
            nameView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (user!=null) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(user.nick);
                        DialogHelper.showToast("已复制用户昵称");
                    }
                    return true;

                }
            });
        }
    }

    private void showBars(ArrayList<BarFan> barFans) {
        // Old rows are removed first, so a second refresh does not stack rows. A null or empty
        // list hides the section's parent instead.
        barsLayout.removeAllViews();
        if (barFans != null && !barFans.isEmpty()) {
            ((View) barsLayout.getParent()).setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            // two bars per row: pad an odd list with an empty placeholder
            if (barFans.size() %2 != 0) {
                // This adds to the list that was passed in. For example, 3 bars become 4: rows are
                // created at i = 0 and 2 and added to barsLayout at i = 1 and 3.
                barFans.add(new BarFan());
            }
            LinearLayout barLayout = null;
            for (int i=0; i<barFans.size(); i++) {
                BarFan fan = barFans.get(i);
                if ((i % 2) == 0) {
                    barLayout = new LinearLayout(this);
                    barLayout.setOrientation(LinearLayout.HORIZONTAL);
                }

                if (barLayout != null) {
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_bar_user_bar_item, barsLayout, false);
                    // Cells whose id is not above 0 are still inflated but made invisible, so the
                    // row still holds two cells.
                    if (fan.id > 0) {
                        TextView barName = (TextView) layout.findViewById(R.id.name);
                        ImageView barLvImg = (ImageView) layout.findViewById(R.id.barLv);
                        ImageView barNoblility = (ImageView) layout.findViewById(R.id.barNobilityRank);
                        barName.setText(fan.name);
                        int noblility = 0;
                        // Rank 0, or a rank without a known icon, leaves resource 0, which sets no
                        // image. The same holds for barLv 0.
                        if (fan.nobilityRank != 0) {
                            try {
                                if (OjiaApplication.nobilityIcons.indexOfKey(fan.nobilityRank)>-1) {
                                    noblility = OjiaApplication.nobilityIcons.get(fan.nobilityRank);
                                }
                            } catch(Exception e) {
                                // no icon for this rank
                            }
                        }
                        barNoblility.setImageResource(noblility);
                        barLvImg.setImageResource(fan.barLv != 0 ? OjiaApplication.getLevelIcon(fan.barLv) : 0);
                        // barClickListener reads this BarFan tag to open the bar. Invisible cells
                        // get no tag and no listener.
                        layout.setTag(fan);
                        layout.setOnClickListener(barClickListener);
                    } else {
                        layout.setVisibility(View.INVISIBLE);
                    }
                    barLayout.addView(layout);

                    if ((i % 2) != 0) {
                        barsLayout.addView(barLayout);
                    }
                }
            }
        } else {
            ((View) barsLayout.getParent()).setVisibility(View.GONE);
        }
    }

    View.OnClickListener barClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                BarFan fan = (BarFan) v.getTag();
                // Opens the bar screen with the tapped bar's id and name as extras.
                Intent barDetailIntent = new Intent(getActivity(), BarActivity_.class);
                barDetailIntent.putExtra("barId", fan.id);
                barDetailIntent.putExtra("barName", fan.name);
                getActivity().startActivity(barDetailIntent);
            }
        }
    };

}
