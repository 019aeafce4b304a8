/*
 * Builds an author's home page as one RecyclerView list: row 0 is a header with the author's
 * profile, counters, honor images and a strip of book-category tabs, and the remaining rows come
 * from one of four lists picked by tabType. Each load first requests the author info, then, when
 * that request finishes, requests the list for the current tab, fills the matching list and
 * notifies the adapter. The adapter maps position 0 to the header and position minus one to an
 * index into the active list. Clicking a counter in the header changes tabType, refreshes the
 * adapter and reloads from the first page. The author model, tabType, the four row lists, the
 * books list and the followed flag are fragment fields shared by the holders, the adapter and the
 * request callbacks.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.account.RelationApi;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.activity.WebActivity;
import com.calnelor.app.ojiasns.bar.BarMoreActivity;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.model.AuthorInfo;
import com.calnelor.app.ojiasns.bar.model.AuthorModel;
import com.calnelor.app.ojiasns.bar.model.HomepageListModel;
import com.calnelor.app.ojiasns.bar.model.InfosModel;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.MyCheckedTextView;
import com.calnelor.app.ojiasns.news.bean.BarBookV3;
import com.calnelor.app.ojiasns.news.bean.BarContentType;
import com.calnelor.app.ojiasns.news.bean.BarV3;
import com.calnelor.app.ojiasns.news.bean.BookV3;
import com.calnelor.app.ojiasns.news.bean.PostV3;
import com.calnelor.app.ojiasns.news.bean.UserTokenV3;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.view.HonorLinearLayout_;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;

import org.androidannotations.annotations.FragmentArg;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Hosts the header holder, the row holders and the adapter as inner classes so they can read and
 * write the fragment's lists, tabType and author directly.
 */
public class AuthorHomeFragment extends BaseTimelineFragment {

    /**
     * Width of the display in pixels, read once in initView; the header uses it as the width of
     * the book row when a category returns exactly one book.
     */
    private int screenWidth;

    /**
     * Holder for the single header row at adapter position 0. It keeps its view references, the
     * selected category name and the model the tab strip was built from across binds, and one
     * onClick handles the counters, the follow button, the honor images and the "more" link.
     */
    class AuthorTopHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AuthorTopHolder(View itemView) {
            super(itemView);
            // Every header view is looked up once here so bindHeader and onClick can reuse the
            // references on each bind instead of searching the tree again.
            portraitView = (ImageView) itemView.findViewById(R.id.portrait);
            authorNameView = (TextView) itemView.findViewById(R.id.author_name);
            introduceView = (TextView) itemView.findViewById(R.id.introduce);
            followButton = (Button) itemView.findViewById(R.id.follow);
            postCountView = (TextView) itemView.findViewById(R.id.post_count);
            replyCountView = (TextView) itemView.findViewById(R.id.reply_count);
            favourCountView = (TextView) itemView.findViewById(R.id.favour_count);
            barsCountView = (TextView) itemView.findViewById(R.id.bars_count);
            postLayout = (LinearLayout) itemView.findViewById(R.id.post);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.reply);
            favourLayout = (LinearLayout) itemView.findViewById(R.id.favour);
            barsAttenLayout = (LinearLayout) itemView.findViewById(R.id.bars_atten);
            postLine = itemView.findViewById(R.id.post_line);
            replyLine = itemView.findViewById(R.id.reply_line);
            favourLine = itemView.findViewById(R.id.favour_line);
            barsLine = itemView.findViewById(R.id.bars_line);

            // The four counter layouts and the follow button all share this holder as their
            // listener; onClick tells them apart by view id.
            postLayout.setOnClickListener(this);
            replyLayout.setOnClickListener(this);
            favourLayout.setOnClickListener(this);
            barsAttenLayout.setOnClickListener(this);
            followButton.setOnClickListener(this);

            honorLayout = (HonorLinearLayout_) itemView.findViewById(R.id.honor_layout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
            moreView = (TextView) itemView.findViewById(R.id.more);
            contentVisibleLayout = (LinearLayout) itemView.findViewById(R.id.contentVisible);
            bannerWrapper = (LinearLayout) itemView.findViewById(R.id.bannerWrapper);
            // The honor images and the "more" link go through the same id switch in onClick.
            honorLayout.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        ImageView portraitView;
        TextView authorNameView;
        TextView introduceView;
        Button followButton;
        TextView postCountView;
        TextView replyCountView;
        TextView favourCountView;
        TextView barsCountView;
        LinearLayout postLayout;
        LinearLayout replyLayout;
        LinearLayout favourLayout;
        LinearLayout barsAttenLayout;
        View postLine;
        View replyLine;
        View favourLine;
        View barsLine;
        HonorLinearLayout_ honorLayout;
        LinearLayout contentLayout;
        TextView moreView;
        LinearLayout contentVisibleLayout;
        /**
         * Name of the highlighted category tab. It survives tab-strip rebuilds, so a new author
         * model that still has a category with this name keeps it selected; the "more" click maps
         * this name to a category id.
         */
        String selectedTab;
        /**
         * The author model the tab strip was last built from. bindHeader compares it by reference
         * and skips the rebuild when the same object is bound again.
         */
        AuthorModel builtFor;
        LinearLayout bannerWrapper;
        //book
        SimpleDraweeView itemCover;
        /**
         * These fields are reassigned for each book row inflated in the getBookList callbacks, so
         * after a rebuild they point at the views of the last row added.
         */
        TextView itemName;
        TextView itemType;
        TextView itemChapterTitle;
        TextView itemChapterContent;
        LinearLayout itemWrapper;

        /**
         * Called from onBindViewHolder each time the header binds. It first marks the active
         * counter with its underline, then fills profile fields from author when that is non-null,
         * and finally rebuilds the category tabs and starts a book request only when author is a
         * different object from builtFor.
         */
        public void bindHeader() {
            // Exactly one underline becomes visible for each of the four list types; for example
            // tabType 111 shows only the reply underline. With tabType 0 none of these branches
            // runs and the underlines keep their current visibility.
            if (tabType == 222) {
                postLine.setVisibility(View.VISIBLE);
                replyLine.setVisibility(View.GONE);
                favourLine.setVisibility(View.GONE);
                barsLine.setVisibility(View.GONE);
            }
            if (tabType == 111) {
                postLine.setVisibility(View.GONE);
                replyLine.setVisibility(View.VISIBLE);
                favourLine.setVisibility(View.GONE);
                barsLine.setVisibility(View.GONE);
            }
            if (tabType == 444) {
                postLine.setVisibility(View.GONE);
                replyLine.setVisibility(View.GONE);
                favourLine.setVisibility(View.VISIBLE);
                barsLine.setVisibility(View.GONE);
            }
            if (tabType == 333) {
                postLine.setVisibility(View.GONE);
                replyLine.setVisibility(View.GONE);
                favourLine.setVisibility(View.GONE);
                barsLine.setVisibility(View.VISIBLE);
            }
            // author stays null until the first getMainAuthorInfo result is assigned in
            // requestAuthorInfo; until then the profile views keep whatever they already show.
            if (author != null) {
                // The honor row is hidden when the model has no head images at all, and shown with
                // the images otherwise.
                if (author.heads == null || author.heads.isEmpty()) {
                    honorLayout.setVisibility(View.GONE);
                } else {
                    honorLayout.setVisibility(View.VISIBLE);
                    honorLayout.setImages(author.heads);
                }
                if (author.author != null) {
                    // Null URL and text fields are swapped for empty strings so the image loader
                    // and the TextViews always receive a non-null value.
                    ImageLoader.getInstance().displayImage(author.author.headurl == null ? "" : author.author.headurl,
                            portraitView, OjiaApplication.portraitOptions);
                    authorNameView.setText(author.author.name == null ? "" : author.author.name);
                    introduceView.setText(author.author.introduction == null ? "" : author.author.introduction);
                    updateFollowButton(author.attention, followButton);
                }
                // followed mirrors the attention flag from the server; it is the value the follow
                // button later passes to RelationApi.setAttention.
                if (author.attention) {
                    followed = true;
                } else {
                    followed = false;
                }
                // Each count is concatenated with an empty string so setText receives a String;
                // TextView.setText with a bare int would treat the number as a resource id.
                postCountView.setText(author.postnum + "");
                replyCountView.setText(author.applypostnum + "");
                favourCountView.setText(author.attentionuser + "");
                barsCountView.setText(author.barfansnum + "");
            }
            // Reference comparison: binding the same model again keeps the existing tabs and
            // books, while a fresh model from any reload, even with equal content, rebuilds them.
            if (author != null && author == builtFor) {
                return;
            }
            // Recorded before the emptiness check, so a null author or one without categories is
            // also remembered, and the content section is hidden in the else branch.
            builtFor = author;
            // The category section is shown only when the model has at least one entry in bs;
            // otherwise the whole content area is hidden.
            if (author != null && !ListUtils.isEmpty(author.bs)) {
                contentVisibleLayout.setVisibility(View.VISIBLE);
                // The tabs are rebuilt for each new author model, so the old tab views are removed
                // first. Without this, each rebuild would append another full set of
                // tabs.
                if (bannerWrapper.getChildCount() > 0) {
                    bannerWrapper.removeAllViews();
                }
                // keepTab becomes true when the remembered tab name is among the new categories.
                // For example, with selectedTab "A" and categories [B, A], tab A is selected; if
                // no category matches, the first one (i == 0) is selected instead.
                int size = author.bs.size();
                boolean keepTab = false;
                for (BarContentType b : author.bs) {
                    if (selectedTab != null && TextUtils.equals(b.name, selectedTab)) {
                        keepTab = true;
                    }
                }
                // One tab view and one divider are inflated per category; only the tab that
                // matches the selection rule is highlighted and triggers the initial book request.
                for (int i = 0; i < size; i++) {
                    final BarContentType item = author.bs.get(i);

                    final MyCheckedTextView checkedView = (MyCheckedTextView) LayoutInflater.
                            from(getContext()).inflate(R.layout.checktextview_item, bannerWrapper, false);
                    View divider = LayoutInflater.from(getContext()).inflate(R.layout.divider_item, bannerWrapper, false);
                    TextViewHelper.setTextIfNotEmpty(checkedView, item.name);
                    //初始化默认第一次
                    if(keepTab ? TextUtils.equals(item.name, selectedTab) : i == 0){
                        // Writing the name back makes the i == 0 fallback the remembered tab, so a
                        // later rebuild or the "more" link sees the same selection.
                        selectedTab = item.name;
                        checkedView.setTextColor(getResources().getColor(R.color.color_select));
                        checkedView.setChecked(true);
                        checkedView.setUnderLine(2);
                        // Requests the books of this category for the author's id; the callback
                        // fills the shared books list and replaces the rows in contentLayout, so
                        // it must run after contentLayout is bound, which the constructor
                        // guarantees.
                        PostSender.getBookList(getActivity(), (((AuthorInfo)author.author).id + 0), item.id, null, new BaseJsonListener<BarBookV3>() {
                            @Override
                            public void onResult(int status, BarBookV3 content) {
                                // At most three books are shown: a result with more than three
                                // keeps the first three, for example five books keep indices 0, 1
                                // and 2, while one to three books are kept as they are. An empty
                                // result leaves books and the existing rows untouched.
                                if(!ListUtils.isEmpty(content.books)){
                                    if(content.books.size() > 3){
                                        books.clear();
                                        books.add(content.books.get(0));
                                        books.add(content.books.get(1));
                                        books.add(content.books.get(2));
                                    }else{
                                        books.clear();
                                        books.addAll(content.books);
                                    }
                                    // Old rows are removed before the new ones are added, so a
                                    // repeated response or a tab switch replaces the rows instead
                                    // of appending to them.
                                    if(contentLayout.getChildCount() > 0){
                                        contentLayout.removeAllViews();
                                    }
                                    for(int i = 0; i < books.size(); i++){
                                        final BookV3 book = books.get(i);
                                        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_bar_banner_child,
                                                contentLayout, false);
                                        itemCover = (SimpleDraweeView) itemView.findViewById(R.id.image);
                                        itemName = (TextView) itemView.findViewById(R.id.name);
                                        itemChapterTitle = (TextView) itemView.findViewById(R.id.chapter_title);
                                        itemChapterContent = (TextView) itemView.findViewById(R.id.chapter_content);
                                        itemType = (TextView) itemView.findViewById(R.id.type);
                                        itemWrapper = (LinearLayout)itemView.findViewById(R.id.wrapper);

                                        itemCover.setImageURI(UriUtil.parseUriOrNull(book.coverUrl));
                                        TextViewHelper.setTextIfNotEmpty(itemName, book.name);
                                        TextViewHelper.setTextIfNotEmpty(itemChapterContent, book.introduction);
                                        // The chapter line puts book.chaptercount between a fixed
                                        // prefix and suffix, so a count of 12 produces the prefix,
                                        // then 12, then the suffix.
                                        TextViewHelper.setTextIfNotEmpty(itemChapterTitle, "更新至第" +book.chaptercount+ "章");
                                        TextViewHelper.setTextIfNotEmpty(itemType, book.categoryname);
                                        // Each row opens the book detail page with that book's id,
                                        // bar id and parent category id, captured per row through
                                        // the final local book.
                                        itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                BookDetailActivity.startWithType(getActivity(), book.id, book.barId, book.parentcategoryid);
                                            }
                                        });
                                        // A lone book is stretched: the row gets width screenWidth
                                        // and a fixed height of 270 pixels, and its inner wrapper
                                        // a 20-pixel left margin. With two or three books each row
                                        // keeps the layout params it was inflated with.
                                        if(books.size() == 1){
                                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, 270);
                                            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            itemParams.leftMargin = 20;
                                            itemWrapper.setLayoutParams(itemParams);
                                            contentLayout.addView(itemView, params);
                                        }else{
                                            contentLayout.addView(itemView);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    // On a tab click, the clicked name becomes selectedTab and every
                    // MyCheckedTextView child is restyled, skipping the dividers through the
                    // instanceof check; then the books of that category are requested.
                    checkedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int childCount = bannerWrapper.getChildCount();
                            selectedTab = checkedView.getText().toString();
                            for (int i = 0; i < childCount; i++) {
                                View v = bannerWrapper.getChildAt(i);
                                if (v instanceof MyCheckedTextView) {
                                    if (v == checkedView) {
                                        ((MyCheckedTextView) v).setTextColor(getResources().getColor(R.color.color_select));
                                        ((MyCheckedTextView) v).setChecked(true);
                                        ((MyCheckedTextView) v).setUnderLine(2);
                                    } else {
                                        ((MyCheckedTextView) v).setTextColor(getResources().getColor(R.color.color_unselect));
                                        ((MyCheckedTextView) v).setChecked(false);
                                    }
                                }
                            }
                            // Same fetch-and-render steps as the initial request above, including
                            // the three-book cap and the single-book sizing, so any change to how
                            // books are shown has to be made in both callbacks to stay consistent.
                            PostSender.getBookList(getActivity(), (((AuthorInfo)author.author).id + 0), item.id, null, new BaseJsonListener<BarBookV3>() {
                                @Override
                                public void onResult(int status, BarBookV3 content) {
                                    if(!ListUtils.isEmpty(content.books)){
                                        if(content.books.size() > 3){
                                            books.clear();
                                            books.add(content.books.get(0));
                                            books.add(content.books.get(1));
                                            books.add(content.books.get(2));
                                        }else{
                                            books.clear();
                                            books.addAll(content.books);
                                        }
                                        if(contentLayout.getChildCount() > 0){
                                            contentLayout.removeAllViews();
                                        }
                                        for(int i = 0; i < books.size(); i++){
                                            final BookV3 book = books.get(i);
                                            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_bar_banner_child,
                                                    contentLayout, false);
                                            itemCover = (SimpleDraweeView) itemView.findViewById(R.id.image);
                                            itemName = (TextView) itemView.findViewById(R.id.name);
                                            itemChapterTitle = (TextView) itemView.findViewById(R.id.chapter_title);
                                            itemChapterContent = (TextView) itemView.findViewById(R.id.chapter_content);
                                            itemType = (TextView) itemView.findViewById(R.id.type);
                                            itemWrapper = (LinearLayout)itemView.findViewById(R.id.wrapper);

                                            itemCover.setImageURI(UriUtil.parseUriOrNull(book.coverUrl));
                                            TextViewHelper.setTextIfNotEmpty(itemName, book.name);
                                            TextViewHelper.setTextIfNotEmpty(itemChapterContent, book.introduction);
                                            TextViewHelper.setTextIfNotEmpty(itemChapterTitle, "更新至第" +book.chaptercount+ "章");
                                            TextViewHelper.setTextIfNotEmpty(itemType, book.categoryname);
                                            itemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    BookDetailActivity.startWithType(getActivity(), book.id, book.barId, book.parentcategoryid);
                                                }
                                            });
                                            if(books.size() == 1){
                                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, 270);
                                                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                itemParams.leftMargin = 20;
                                                itemWrapper.setLayoutParams(itemParams);
                                                contentLayout.addView(itemView, params);
                                            }else{
                                                contentLayout.addView(itemView);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // The tab goes in first and a divider follows unless this is the last
                    // category; three categories give five children: tab, divider, tab, divider,
                    // tab.
                    bannerWrapper.addView(checkedView);
                    if (i != size - 1) {
                        bannerWrapper.addView(divider);
                    }
                }
            } else {
                contentVisibleLayout.setVisibility(View.GONE);
            }

        }

        /**
         * Dispatches header clicks by view id; views not listed here fall through without any
         * action.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.follow:
                    // The follow button needs a logged-in user: without a stored user id the login
                    // screen opens. Otherwise setAttention receives the author's uid and the
                    // current followed value, and its boolean result updates both the button and
                    // followed.
                    UserPreferences preferences = new UserPreferences(getContext());
                    if (!preferences.id().exists()) {
                        Intent intent = new Intent(getActivity(), LoginActivity_.class);
                        startActivity(intent);
                    } else {
                        RelationApi.setAttention(author.author.uid, followed, new RelationApi.BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                updateFollowButton(result, followButton);
                                followed = result;
                            }
                        });
                    }
                    break;
                case R.id.honor_layout:
                    // The honor images open a ranking web page whose address combines the author's
                    // barId with the current user's uid from AppStore; the title passed is empty.
                    StringBuffer sb = new StringBuffer();
                    sb.append("https://m2.example/#/bbs/").append(author.barId).append("/rank?uid=").append(AppStore.getUid());
                    WebActivity.startWithTitle(getActivity(), sb.toString(), "", false);
                    break;
                // The "more" link maps the selected tab's name to a category id from 1 to 6; any
                // other name keeps 0. It then opens BarMoreActivity with the tab name, the author
                // id and that category id, but only while the fragment is attached to an activity.
                case R.id.more:
                    if (getActivity() != null) {
                        long categoryId = 0;
                        int authorId = 0;
                        if (selectedTab.equals("男频")) {
                            categoryId = 1;
                        } else if (selectedTab.equals("女频")) {
                            categoryId = 2;
                        } else if (selectedTab.equals("杂志")) {
                            categoryId = 3;
                        } else if (selectedTab.equals("出版书")) {
                            categoryId = 4;
                        } else if (selectedTab.equals("漫画")) {
                            categoryId = 5;
                        } else if (selectedTab.equals("动态漫")) {
                            categoryId = 6;
                        }
                        // The long id is cast to int, so only its low 32 bits are passed on to
                        // BarMoreActivity.
                        authorId = (int) ((AuthorInfo) author.author).id;
                        BarMoreActivity.start(getActivity(), selectedTab, authorId, categoryId);
                    }
                    break;
                // Each counter switches the list only when it is not already active, so clicking
                // the active counter does nothing. notifyDataSetChanged makes the adapter recount
                // rows for the new tabType at once, and loadData(null, true) then starts from the
                // first page, fetching the author again before the new list.
                case R.id.post:
                    if (tabType != 222) {
                        tabType = 222;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null, true);
                    }
                    break;
                case R.id.reply:
                    if (tabType != 111) {
                        tabType = 111;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null, true);
                    }
                    break;
                case R.id.bars_atten:
                    if (tabType != 333) {
                        tabType = 333;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null, true);
                    }
                    break;
                case R.id.favour:
                    if (tabType != 444) {
                        tabType = 444;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        loadData(null, true);
                    }
                    break;
            }
        }
    }

    /**
     * Base for every post row: the whole row is clickable and the default onClick does nothing, so
     * each subclass supplies bind and its own click behavior.
     */
    abstract class PostBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public PostBaseHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        abstract void bind(PostV3 post, int position);

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Reply-tab row for the main post that starts a reply group (viewType 1 from loadList); it
     * shows the post's simplified content and the date of its last reply.
     */
    private class PostMasterHolder extends PostBaseHolder {

        public PostMasterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
        }

        /**
         * Index into applyPosts, that is the adapter position minus the header row, stored by bind
         * so onClick can find the post again.
         */
        int position;
        TextView titleView;
        TextView timeView;

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            titleView.setText(post.simpleContent());

            // The date is shown at day precision in year-month-day order; a new formatter is
            // created on every bind.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formatedDate = mSimpleDateFormat.format(post.lastReplyTime);
            timeView.setText(formatedDate);
        }

        @Override
        public void onClick(View view) {
            // A main-post row opens the detail page of the post itself, by its own id.
            PostV3 post = applyPosts.get(position);
            if (post != null) {
                PostDetailActivity.start(getActivity(), view, post.id, false);
            }
        }
    }

    /**
     * Reply-tab row for a reply in the middle of a group (viewType 2); title and content are each
     * hidden when empty, so an untitled reply shows only its text and date.
     */
    private class PostReplyHolder extends PostBaseHolder {

        public PostReplyHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            contentView = (TextView) itemView.findViewById(R.id.post_content);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
        }

        int position;
        TextView titleView;
        TextView contentView;
        TextView timeView;

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }
            String content = post.simpleContent();
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content);
            }

            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formatedDate = mSimpleDateFormat.format(post.lastReplyTime);
            timeView.setText(formatedDate);
        }

        @Override
        public void onClick(View view) {
            // A reply opens the detail page of its main post, whose id loadList stored in
            // masterId, not the reply's own id.
            PostV3 post = applyPosts.get(position);
            if (post != null) {
                PostDetailActivity.start(getActivity(), view, post.masterId, false, false, -1);
            }
        }
    }

    /**
     * Reply-tab row for the last reply of a group (viewType 3). Besides title, content and date it
     * shows the bar name and the comment and support counts, all copied onto this post from its
     * group in loadList.
     */
    private class PostReplyEndHolder extends PostBaseHolder {

        public PostReplyEndHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            contentView = (TextView) itemView.findViewById(R.id.post_content);
            timeView = (TextView) itemView.findViewById(R.id.post_time);

            barNameView = (TextView) itemView.findViewById(R.id.bar_name);
            supportView = (TextView) itemView.findViewById(R.id.post_support);
            replyView = (TextView) itemView.findViewById(R.id.post_reply);
        }

        int position;
        TextView titleView;
        TextView contentView;
        TextView timeView;

        TextView barNameView;
        TextView supportView;
        TextView replyView;

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }
            String content = post.simpleContent();
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content);
            }

            // A non-empty bar name is shown with a fixed suffix appended; an empty one clears the
            // text so a recycled row shows no stale name.
            if (TextUtils.isEmpty(post.barName)) {
                barNameView.setText("");
            } else {
                barNameView.setText(post.barName + "吧");
            }

            // Both counters come from the main post of the group, copied onto this reply in
            // loadList before it was added to applyPosts.
            if (TextUtils.isEmpty(post.commentCount + "")) {
                replyView.setVisibility(View.GONE);
                replyView.setText("");
            } else {
                replyView.setVisibility(View.VISIBLE);
                replyView.setText(String.valueOf(post.commentCount));
            }

            if (TextUtils.isEmpty(post.supportCount + "")) {
                supportView.setVisibility(View.GONE);
                supportView.setText("");
            } else {
                supportView.setVisibility(View.VISIBLE);
                supportView.setText(String.valueOf(post.supportCount));
            }

            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formatedDate = mSimpleDateFormat.format(post.lastReplyTime);
            timeView.setText(formatedDate);
        }

        @Override
        public void onClick(View view) {
            PostV3 post = applyPosts.get(position);
            if (post != null) {
                PostDetailActivity.start(getActivity(), view, post.masterId, false, false, -1);
            }
        }
    }

    /**
     * Adapter behind the whole page: one header row followed by rows from the list that tabType
     * selects, each mapped to a holder by view type.
     */
    private class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ClickViewHolder.ItemClickCallback {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types: 0 is the header, 1 to 3 are the main post, middle reply and last reply
            // of a reply group, 4 a main post, 5 a followed user and 6 a followed bar; any other
            // value yields null.
            if (viewType == 0)
                return new AuthorTopHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_author_top, parent, false));
            else if (viewType == 1)
                return new PostMasterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_master, parent, false));
            else if (viewType == 2)
                return new PostReplyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_reply, parent, false));
            else if (viewType == 3)
                return new PostReplyEndHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_reply_end, parent, false));
            else if (viewType == 4)
                return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post, parent, false));
            else if (viewType == 5)
                return new UserFollowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_follow, parent, false));
            else if (viewType == 6)
                return new BarListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_barlist, parent, false));
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every non-header row subtracts one for the header: position 3 binds index 2 of the
            // active list, which is why each list is indexed with position - 1.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                AuthorTopHolder topHolder = (AuthorTopHolder) holder;
                topHolder.bindHeader();
            }
            if (viewType == 1) {
                PostMasterHolder postHolder = (PostMasterHolder) holder;
                postHolder.bind(applyPosts.get(position - 1), position - 1);
            }
            if (viewType == 2) {
                PostReplyHolder postHolder = (PostReplyHolder) holder;
                postHolder.bind(applyPosts.get(position - 1), position - 1);
            }
            if (viewType == 3) {
                PostReplyEndHolder postHolder = (PostReplyEndHolder) holder;
                postHolder.bind(applyPosts.get(position - 1), position - 1);
            }
            if (viewType == 4) {
                PostHolder postHolder = (PostHolder) holder;
                postHolder.bind(posts.get(position - 1), position - 1);
            }
            if (viewType == 5) {
                UserFollowHolder followHolder = (UserFollowHolder) holder;
                followHolder.onBindPosition(position - 1);
            }
            if (viewType == 6) {
                BarListHolder barListHolder = (BarListHolder) holder;
                barListHolder.onBindPosition(position - 1);
            }
        }

        /**
         * Position 0 is always the header. Other positions take their type from tabType, and the
         * reply tab reads the type stamped on each post, so one list can mix three row layouts.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            if (position != 0) {
                if (tabType == 222) {
                    viewType = 4;
                } else if (tabType == 111) {
                    viewType = getPostViewType(position);
                } else if (tabType == 444) {
                    viewType = 5;
                } else if (tabType == 333) {
                    viewType = 6;
                }
            }
            return viewType;
        }

        /**
         * With tabType 0, before the first list load, the count is 0 and not even the header is
         * shown; otherwise it is the active list's size plus one, so 20 posts give 21 rows.
         */
        @Override
        public int getItemCount() {
            int listSize = 0;
            switch (tabType) {
                case 0:
                    break;
                case 111:
                    listSize = applyPosts.size() + 1; //add header
                    break;
                case 222:
                    listSize = posts.size() + 1; //add header
                    break;
                case 333:
                    listSize = attentionBars.size() + 1;
                    break;
                case 444:
                    listSize = attentionUsers.size() + 1;
                    break;
            }
            return listSize;
        }

        @Override
        public void onItemClick2(View view, int position, long itemId) {
        }

    }

    /**
     * Returns the view type stamped on the reply-tab post in loadList, which is 1, 2 or 3; a null
     * entry maps to 0.
     */
    int getPostViewType(int position) {
        PostV3 mPost = applyPosts.get(position - 1);
        return mPost != null ? mPost.viewType : 0;
    }


    /**
     * Set to true once requestAuthorInfo has issued a request.
     */
    private boolean requested = false;

    /**
     * Latest model from getMainAuthorInfo; replaced on each result, and read by the header bind
     * and its click handlers.
     */
    private AuthorModel author;
    /**
     * Follow state of the author shown in the header, kept in step with the button after every
     * setAttention result.
     */
    private boolean followed = false;

    /**
     * Reads the display width into screenWidth before any header bind needs it, then adds the row
     * divider decoration to the list.
     */
    @Override
    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        RecyclerView.ItemDecoration layoutManager = createLayoutManager2();
        if (layoutManager != null) {
            recyclerView.addItemDecoration(layoutManager);
        }
    }

    /**
     * Always returns a new DividerDecoration, so the null check in initView never skips adding it.
     */
    RecyclerView.ItemDecoration createLayoutManager2() {
        return new DividerDecoration(getActivity(), false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new TimelineAdapter();
    }

    /**
     * Filled by AndroidAnnotations from the "uid" argument; every request on this page sends it as
     * the authorId parameter.
     */
    @FragmentArg("uid")
    long authorId;

    /**
     * Puts the uid in a bundle under the same "uid" key the FragmentArg reads and opens the
     * generated AuthorHomeFragment_ inside FragmentActivity; a null activity starts nothing.
     */
    public static void start(Activity activity, long uid) {
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            FragmentActivity.start(activity, null, AuthorHomeFragment_.class.getName(), bundle, false);
        }
    }

    /**
     * Rows for the main-post list (tabType 222); applyPosts holds the flattened reply groups
     * (111), attentionUsers the followed users (444), attentionBars the followed bars (333), and
     * books the at most three books in the header.
     */
    private ArrayList<PostV3> posts = new ArrayList<PostV3>();
    private ArrayList<PostV3> applyPosts = new ArrayList<PostV3>();
    private ArrayList<UserTokenV3> attentionUsers = new ArrayList<UserTokenV3>();
    private ArrayList<BarV3> attentionBars = new ArrayList<BarV3>();
    public ArrayList<BookV3> books = new ArrayList<BookV3>();

    //tabType 0:初始  111:答贴  222:主贴 333:吧列表 444:关注列表
    private int tabType = 0;

    /**
     * Every load, including a next-page load with a timeline cursor, fetches the author info first
     * and then the list for the current tab.
     */
    @Override
    protected void loadData(String timeline, final boolean refresh) {
        requestAuthorInfo(timeline, refresh);
    }

    /**
     * The list request is chained in onFinish, so it starts only after the author request ends,
     * with the same timeline and refresh values. The method returns true after each call.
     */
    private boolean requestAuthorInfo(final String timeline, final boolean refresh) {
        String url = ApiHost.getBaseUrl() + "/auth/getMainAuthorInfo";
        ApiRequest request = new ApiRequest(url);
        request.addParam("authorId", authorId);
        request.execute(new BaseJsonListener<AuthorModel>() {
            @Override
            public void onResult(int status, AuthorModel content) {
                author = content;
            }

            @Override
            public void onFinish() {
                loadList(timeline, refresh);
            }
        });
        requested = true;
        return requested;
    }

    /**
     * The first call promotes tabType 0 to 222, so the page opens on the main-post list. Every
     * branch follows the same pattern: send timeline and authorId, clear the list on refresh,
     * append the results, pass the cursor on and notify the adapter.
     */
    private void loadList(final String timeline, final boolean refresh) {
        if (tabType == 0) {
            tabType = 222;
        }
        switch (tabType) {
            case 222:
                String postUrl = ApiHost.getBaseUrl() + "/post/getPostList";
                CallbackRequest callbackRequest = new CallbackRequest(this, this, R.layout.layout_empty, postUrl);
                callbackRequest.addParam("timeline", timeline);
                callbackRequest.addParam("authorId", authorId);
                callbackRequest.execute(new BaseJsonListener<HomepageListModel>() {
                    @Override
                    public void onResult(int status, HomepageListModel content) {
                        // Results are applied only while getActivity() is non-null.
                        if (getActivity() != null) {
                            if (posts == null) {
                                posts = new ArrayList<PostV3>();
                            }
                            // A refresh replaces the list while a next page appends to it: a
                            // refresh returning 10 posts leaves 10, and a following page of 10
                            // more leaves 20.
                            if (refresh) {
                                posts.clear();
                            }
                            if (content.list != null && !content.list.isEmpty()) {
                                posts.addAll(content.list);
                            }
                            // The boolean hasmore flag is turned into 1 or 0 for applyCursor,
                            // which receives it together with the timeline cursor from the
                            // response.
                            int hasMore = 0;
                            if (content.hasmore) {
                                hasMore = 1;
                            }
                            applyCursor(content.timeline, hasMore);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 111:
                String url = ApiHost.getBaseUrl() + "/post/getUserApplyList";
                CallbackRequest listRequest = new CallbackRequest(this, this, R.layout.layout_empty, url);
                listRequest.addParam("timeline", timeline);
                listRequest.addParam("authorId", authorId);
                listRequest.execute(new BaseJsonListener<HomepageListModel>() {
                    @Override
                    public void onResult(int status, HomepageListModel content) {
                        if (getActivity() != null) {
                            if (applyPosts == null) {
                                applyPosts = new ArrayList<PostV3>();
                            }
                            if (refresh) {
                                applyPosts.clear();
                            }
                            // Each info item is flattened into its main post (viewType 1) followed
                            // by its replies (viewType 2, the last one 3); a main post with three
                            // replies yields types 1, 2, 2, 3. An item with a null main post is
                            // skipped together with its replies.
                            if (content.infos != null && !content.infos.isEmpty()) {
                                for (InfosModel infos : content.infos) {
                                    PostV3 mPost = infos.post;
                                    if (mPost != null) {
                                        // The main post's counters are captured first and copied
                                        // onto every reply as int, so the last reply can show the
                                        // group's comment and support counts.
                                        long commentCount = mPost.commentCount;
                                        long supportCount = mPost.supportCount;
                                        mPost.viewType = 1;
                                        applyPosts.add(mPost);
                                        if (infos.posts != null) {
                                            for (int i = 0; i < infos.posts.size(); i++) {
                                                PostV3 mPostV3 = infos.posts.get(i);
                                                mPostV3.commentCount = (int) commentCount;
                                                mPostV3.supportCount = (int) supportCount;
                                                mPostV3.viewType = 2;
                                                if (i == infos.posts.size() - 1) {
                                                    mPostV3.viewType = 3;
                                                    // Only the last reply gets the bar name, since only
                                                    // the viewType 3 layout shows it.
                                                    mPostV3.barName = infos.bar.name;
                                                }
                                                // Each reply records its main post's id so a click
                                                // on any reply opens the whole thread.
                                                mPostV3.masterId = mPost.id;
                                                applyPosts.add(mPostV3);
                                            }
                                        }
                                    }
                                }
                            }
                            int hasMore = 0;
                            if (content.hasmore) {
                                hasMore = 1;
                            }
                            applyCursor(content.timeline, hasMore);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 444:
                String attentionUserUrl = ApiHost.getBaseUrl() + "/user/attentionUserInfo";
                CallbackRequest attentionUserRequest = new CallbackRequest(this, this, R.layout.layout_empty, attentionUserUrl);
                attentionUserRequest.addParam("timeline", timeline);
                attentionUserRequest.addParam("authorId", authorId);
                attentionUserRequest.execute(new BaseJsonListener<HomepageListModel>() {
                    @Override
                    public void onResult(int status, HomepageListModel content) {
                        if (getActivity() != null) {
                            if (attentionUsers == null) {
                                attentionUsers = new ArrayList<UserTokenV3>();
                            }
                            if (refresh) {
                                attentionUsers.clear();
                            }
                            if (content.userinfos != null && !content.userinfos.isEmpty()) {
                                attentionUsers.addAll(content.userinfos);
                            }
                            int hasMore = 0;
                            if (content.hasmore) {
                                hasMore = 1;
                            }
                            applyCursor(content.timeline, hasMore);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 333:
                String attentionBarUrl = ApiHost.getBaseUrl() + "/bar/list/userattention";
                CallbackRequest attentionBarRequest = new CallbackRequest(this, this, R.layout.layout_empty, attentionBarUrl);
                attentionBarRequest.addParam("timeline", timeline);
                attentionBarRequest.addParam("authorId", authorId);
                attentionBarRequest.execute(new BaseJsonListener<HomepageListModel>() {
                    @Override
                    public void onResult(int status, HomepageListModel content) {
                        if (getActivity() != null) {
                            if (attentionBars == null) {
                                attentionBars = new ArrayList<BarV3>();
                            }
                            if (refresh) {
                                attentionBars.clear();
                            }
                            if (content.bars != null && !content.bars.isEmpty()) {
                                attentionBars.addAll(content.bars);
                            }
                            int hasMore = 0;
                            if (content.hasmore) {
                                hasMore = 1;
                            }
                            applyCursor(content.timeline, hasMore);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Row for the main-post list (viewType 4), bound from posts; it shows title, content, creation
     * time, counters and a separate day and month.
     */
    private class PostHolder extends PostBaseHolder {

        int position;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView replyView;
        TextView supportView;
        TextView monthView;
        TextView dayView;

        public PostHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.post_title);
            contentView = (TextView) view.findViewById(R.id.post_content);
            timeView = (TextView) view.findViewById(R.id.post_time);
            replyView = (TextView) view.findViewById(R.id.post_reply);
            supportView = (TextView) view.findViewById(R.id.post_support);
            monthView = (TextView) view.findViewById(R.id.post_month);
            dayView = (TextView) view.findViewById(R.id.post_day);
            view.setOnClickListener(this);
        }

        @Override
        void bind(PostV3 post, int position) {
            this.position = position;
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }

            String content = post.simpleContent();
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content);
            }

            // The creation time is shown twice: formatted by TimeFormatter here, and split into
            // day and month below.
            timeView.setText(TimeFormatter.format2(post.createTime));
            replyView.setText(post.commentCount + "");
            supportView.setText(post.supportCount + "");

            // The day-then-month pattern is split on the day marker: day 05 of month 03 gives "05"
            // for the day view and the month digits with their suffix for the month view.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd日MM月");
            String formatedDate = mSimpleDateFormat.format(post.createTime);
            if(!TextUtils.isEmpty(formatedDate)) {
                String[] dayMonth = formatedDate.split("日");
                dayView.setText(dayMonth[0]);
                monthView.setText(dayMonth[1]);
            }
        }

        @Override
        public void onClick(View view) {
            // Main-post rows read from posts, not applyPosts, and open the detail page by the
            // post's own id.
            PostV3 post = posts.get(position);
            if (post != null) {
                PostDetailActivity.start(getActivity(), view, post.id, false);
            }
        }
    }

    /**
     * Shows a follow view from its int tag: -1 hides it, 1 shows it with the followed background
     * and 0 with the follow background; a null tag or any other value leaves it unchanged.
     * setBackground needs API 16.
     */
    @TargetApi(16)
    private void updateFollowState(TextView followView) {
        if (followView.getTag() != null) {
            int state = (int) followView.getTag();
            if (state == -1) {
                followView.setVisibility(View.GONE);
            } else if (state == 1) {
                followView.setVisibility(View.VISIBLE);
                followView.setBackground(getResources().getDrawable(R.drawable.attentioned));
            } else if (state == 0) {
                followView.setVisibility(View.VISIBLE);
                followView.setBackground(getResources().getDrawable(R.drawable.attention));
            }
        }
    }

    /**
     * Row for a followed user (viewType 5), bound from attentionUsers. A click on the follow view
     * toggles following; a click anywhere else opens that user's page.
     */
    class UserFollowHolder extends ClickViewHolder {

        int position;
        ImageView avatarView;
        TextView followView;
        TextView nickView;
        TextView signView;

        public UserFollowHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.head_image);
            followView = (TextView) itemView.findViewById(R.id.follow);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            signView = (TextView) itemView.findViewById(R.id.sign);
            itemView.setOnClickListener(this);
            followView.setOnClickListener(this);
        }

        @Override
        public void onBindPosition(int pos) {
            position = pos;
            UserTokenV3 model = attentionUsers.get(pos);
            if (model.head != null) {
                ImageLoader.getInstance().displayImage(model.head, avatarView, OjiaApplication.portraitOptions);
            }
            nickView.setText(model.nick);
            signView.setText(model.sign);
            int state = model.isattention ? 1 : 0;//1 已关注 0 未关注 -1 不显示关注
            // The state is kept in the view's tag so updateFollowState and the click handler read
            // the same value without looking up the model again.
            followView.setTag(state);
            updateFollowState(followView);
        }

        @Override
        public void onClick(final View view) {
            final UserTokenV3 model = attentionUsers.get(position);
            if (view.getId() == R.id.follow) {
                UserPreferences userPreferences = new UserPreferences(getContext());
                if (userPreferences.id().exists()) {
                    // A logged-in click sends the current tag state to toggleFollow; its int
                    // result is written to the model and the tag, so a later bind of this row
                    // shows the new state.
                    if (view.getTag() != null) {
                        int state = (int) view.getTag();
                        // The id is turned into a long through its string form before it is passed
                        // on.
                        RelationApi.toggleFollow(Long.parseLong(model.id + ""), state, new RelationApi.IntCallback() {
                            @Override
                            public void onResult(int result) {
                                model.isattention = result == 1;
                                view.setTag(result);
                                updateFollowState((TextView) view);
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent);
                }
            } else {
                UserFragment.open(getActivity(), model.id);
            }
        }
    }

    /**
     * Row for a followed bar (viewType 6), bound from attentionBars. The follow view joins the
     * bar; a click anywhere else opens the owner's page.
     */
    class BarListHolder extends ClickViewHolder {

        int position;
        SimpleDraweeView coverView;
        TextView barNameView;
        TextView fansView;
        TextView topicsView;
        TextView followView;

        public BarListHolder(View view) {
            super(view);
            coverView = (SimpleDraweeView) view.findViewById(R.id.portrait);
            barNameView = (TextView) view.findViewById(R.id.bar_name);
            fansView = (TextView) view.findViewById(R.id.fans);
            topicsView = (TextView) view.findViewById(R.id.topics);
            followView = (TextView) view.findViewById(R.id.follow);
            followView.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onBindPosition(int pos) {
            position = pos;
            BarV3 model = attentionBars.get(pos);
            coverView.setImageURI(UriUtil.parseUriOrNull(model.cover));
            barNameView.setText(model.name);
            fansView.setText("粉丝：" + model.fansCount);
            topicsView.setText("帖子：" + model.postCount);

            int isAttention = model.isAttention;
            followView.setTag(isAttention);
            updateFollowState(followView);

            // A bar already followed (isAttention 1) has its follow view disabled, so this row
            // offers joining only and never leaving.
            if (isAttention == 1) {
                followView.setEnabled(false);
            } else {
                followView.setEnabled(true);
            }
        }

        @Override
        public void onClick(final View view) {
            final BarV3 model = attentionBars.get(position);

            if (view.getId() == R.id.follow) {
                UserPreferences userPreferences = new UserPreferences(getContext());
                if (userPreferences.id().exists()) {
                    if (view.getTag() != null) {
                        int state = (int) view.getTag();
                        // A logged-in click adds the user as a fan of this bar; when the callback
                        // runs, the view is tagged 1, disabled and restyled as followed.
                        PostSender.addBarFans(getActivity(), model.id, 0, new BaseJsonListener<Serializable>() {
                            @Override
                            public void onResult(int status, Serializable content) {
                                view.setTag(1);
                                view.setEnabled(false);
                                updateFollowState((TextView) view);
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent);
                }
            } else {
                // An authorId of 0 opens the plain user page by uid; any other value opens another
                // author home page for that author.
                if (model.authorId == 0) {
                    UserFragment.open(getActivity(), model.uid);
                } else {
                    AuthorHomeFragment.start(getActivity(), model.authorId);
                }
            }
        }
    }

    /**
     * The button is made visible in both cases; only its activated state changes, true when
     * followed and false otherwise, so its look follows isFollowed.
     */
    private void updateFollowButton(boolean isFollowed, Button followButton) {
        if (isFollowed) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setActivated(true);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setActivated(false);
        }
    }
}
