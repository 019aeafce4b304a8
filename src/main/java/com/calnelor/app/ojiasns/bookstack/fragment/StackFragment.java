/*
 * Shows a paged list of books fetched from the /book/list endpoint, mixing intro rows (BookIntro)
 * and book rows in one RecyclerView. loadData sends the page key and the current category filters,
 * then its onResult clears dataList when updatePageInfo returns 0 and appends the returned books.
 * dataList is the one shared list: StackAdapter picks row types from it, the item decoration reads
 * it to pad rows and draw separators, and both holders' click handlers index into it by adapter
 * position. A CategoryChangeEvent from EventBus replaces the filters and reloads with a null page
 * key.
 */
package com.calnelor.app.ojiasns.bookstack.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.model.CategoryChangeEvent;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.model2.BookIntro;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.model2.BookItemNew;
import com.calnelor.app.ojiasns.model2.StackData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class StackFragment extends BaseRefreshFragment{
    /**
     * Positions in this list are adapter positions; the adapter, the decoration and the click
     * handlers all index it directly, so its order is the display order.
     */
    ArrayList<BaseModel> dataList=new ArrayList<>();
    ArrayList<BaseModel> originalDataList=new ArrayList<>();
    String category;
    /**
     * These three filters stay null until the first CategoryChangeEvent; loadData then sends "-1"
     * for subcategory and finish and falls back to the "categoryid" argument.
     */
    private String subcategoryId;
    private String finishState;
    private String categoryId;
    DisplayImageOptions imageOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Returns the StackFragment_ subclass, which assigns recyclerView and the other views in
     * onViewChanged and restores dataList from saved state.
     */
    public static Fragment setupToolbarScrollToTop() {
        return new StackFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets onEventMainThread receive CategoryChangeEvent on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    protected void initView() {
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // A 10dp gap that getItemOffsets adds below selected rows.
            int bottomSpace= DensityUtil.dp2px(10f);
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                final Paint paint = new Paint();
                paint.setColor(0xffdfdfdf);
                paint.setStrokeWidth(DensityUtil.dp2px(.5f));

                int preItem=-1;
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int adapterPosition = parent.getChildAdapterPosition(child);
                    // Stops at any child whose position lies past dataList, for example after the
                    // list has shrunk and before the layout catches up.
                    if (adapterPosition > dataList.size()-1) break;
                    BaseModel baseModel = dataList.get(adapterPosition);
                    // mView is the right-hand column and mLastView the description; the
                    // separator's start x is taken from whichever of these ends up in mLastView.
                    View mView=child.findViewById(R.id.right_linearLayout);
                    View mLastView=child.findViewById(R.id.book_desc);
                    if (baseModel instanceof BookIntro){
                        // Keeps the intro title image on the first row only, matching the check in
                        // BookIntroHolder.bindItem.
                        if (adapterPosition>0) child.findViewById(R.id.book_intro_title).setVisibility(View.GONE);
                        else child.findViewById(R.id.book_intro_title).setVisibility(View.VISIBLE);
                    }
                    // the line starts under the description only between two intros, otherwise at the item's edge
                    if (!(baseModel instanceof BookIntro) || adapterPosition+1>=dataList.size() || !(dataList.get(adapterPosition+1) instanceof BookIntro)){
                        mLastView=child;
                    }
                    // A BookItem row first gets the full-width line, then, when the next row is
                    // also a BookItem, the line starts at the right column so it is indented past
                    // the cover.
                    if (baseModel instanceof BookItem){
                        if (adapterPosition+1<dataList.size() && dataList.get(adapterPosition+1) instanceof BookItem){
                            mLastView=mView;
                        }
                    }

                    // Padding marks runs of one view type: 4dp on top where the type differs from
                    // the previous drawn child, 4dp below where the next row has another type or
                    // this is the last row, and never top padding on type 1. For types [1,1,2,2]:
                    // row 0 gets 0/0, row 1 gets 0/4, row 2 gets 4/0, row 3 gets 0/4. preItem
                    // starts at -1, so the first visible child gets top padding even mid-run.
                    int type = parent.getAdapter().getItemViewType(adapterPosition);
                    int topOffset=0,bottomOffset=0;
                    if (type!=preItem) topOffset=DensityUtil.dp2px(4f);
                    if (adapterPosition<dataList.size()-1){
                        if (type!=parent.getAdapter().getItemViewType(adapterPosition+1)) bottomOffset=DensityUtil.dp2px(4f);
                    }
                    else bottomOffset=DensityUtil.dp2px(4f);
                    if (type==1) topOffset=0;
                    // Both branches set every side, so a recycled row never keeps padding from its
                    // previous position.
                    if ((topOffset+bottomOffset)>0)
                        child.setPadding(0,topOffset,0,bottomOffset);
                    else
                        child.setPadding(0,0,0,0);
                    // The line runs along the row's bottom edge from mLastView's left to the row's
                    // right edge.
                    c.drawLine(mLastView.getLeft(), child.getBottom(),child.getRight(), child.getBottom(), paint);
                    preItem=type;
                }


            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds the 10dp gap after an intro that is directly followed by a BookItem, and
                // after the last row; for [Intro, Intro, Item] only rows 1 and 2 get it.
                final int count = dataList.size();
                int adapterPosition=parent.getChildLayoutPosition(view);
                if (adapterPosition<count-1){
                    if (dataList.get(adapterPosition) instanceof BookIntro && (adapterPosition+1) < count && dataList.get(adapterPosition+1) instanceof BookItem)
                        outRect.bottom = bottomSpace;

                }
                else
                    outRect.bottom = bottomSpace;

            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new StackAdapter();
    }

    private  class StackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public int getItemCount() {
            return dataList==null?0:dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is an intro row and type 2 is every other model; onCreateViewHolder and the
            // decoration rely on these two numbers.
            if(dataList.get(position) instanceof BookIntro){
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ClickViewHolder)holder).bindItem(dataList.get(position));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ClickViewHolder viewHolder;
            if (viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stack_introduce, parent, false);
                viewHolder=new BookIntroHolder(view);
            }
            else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stack_list, parent, false);
                viewHolder=new BookItemHolder(view);
            }

            return viewHolder;
        }
    }
    @Override
    protected void loadData(String pageKeyId, boolean scrollToBottomLoad) {
        // Each call builds a fresh request with page key p and a page size of 20.
        ApiRequest request = new CallbackRequest(this, this, R.layout.layout_empty_bookshelf, ApiHost.getBaseUrl() + "/book/list");
        request.addParam("p", pageKeyId);
        request.addParam("count", 20);
        request.addParam("subcategoryid", subcategoryId!=null? subcategoryId : "-1");
        request.addParam("finish",finishState!=null ? finishState : "-1");
        // An explicit category from the last event wins; otherwise the int "categoryid" argument
        // is sent as a string.
        request.addParam("categoryid",categoryId!=null ? categoryId:getArguments().getInt("categoryid")+"");
        ((CallbackRequest) request).setUseAltListener(false);
        request.enableDialogWithTheme(getActivity(), R.string.dialog_wait);
        request.execute(new BaseJsonListener<StackData>() {
            @Override
            public void onResult(int code, StackData response) {
                // When updatePageInfo returns 0 the old rows are dropped; otherwise the new books
                // are appended. A cleared result with no books leaves the list empty.
                if(updatePageInfo(response)==0){
                    dataList.clear();
                }
                if (response.books!=null) dataList.addAll(response.books);

                // A full change notification also makes the decoration recompute padding and
                // separators for every visible row.
                recyclerView.getAdapter().notifyDataSetChanged();

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }


    private class BookItemHolder extends ClickViewHolder {
         SimpleDraweeView portrait;
         TextView bookName;
         TextView authorName;
         TextView stateText;
         TextView descText;


        public BookItemHolder(View itemView) {
            super(itemView);
            portrait = (SimpleDraweeView) itemView.findViewById(R.id.portrait);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            stateText = (TextView) itemView.findViewById(R.id.state);
            descText= (TextView) itemView.findViewById(R.id.desc);
            itemView.setOnClickListener(this);

        }

        @Override
        public void bindItem(Object item) {
            // Every non-intro row must be a BookItemNew, or this cast throws.
            BookItemNew mItem = (BookItemNew) item;
            // With an empty coverUrl the image view is left unchanged.
            if(!TextUtils.isEmpty(mItem.coverUrl)){
                portrait.setImageURI(Uri.parse(mItem.coverUrl));
            }
            if (TextUtils.isEmpty(mItem.name)) {
                bookName.setVisibility(View.INVISIBLE);
                bookName.setText("");
            } else{
                bookName.setVisibility(View.VISIBLE);
                bookName.setText(mItem.name);
            }
            // Categories 1, 2 and 5 show the author and a finished state; 3 shows the magazine
            // name and issue count; 4 shows the press and the author; any other category leaves
            // both views as they were.
            switch (mItem.categoryid){
                case 1:
                case 2:
                    if (TextUtils.isEmpty(mItem.authorName)) {
                        authorName.setVisibility(View.INVISIBLE);
                        authorName.setText("");
                    } else{
                        authorName.setVisibility(View.VISIBLE);
                        authorName.setText("作者："+mItem.authorName);
                    }
                    if (TextUtils.isEmpty(mItem.finished+"")){
                        stateText.setVisibility(View.INVISIBLE);
                        stateText.setText("");

                    }else {
                        stateText.setVisibility(View.VISIBLE);
                        // finished 1 shows "完结" (finished) in color_select; any other value shows
                        // "连载" (ongoing) in color_yellow.
                        stateText.setText(mItem.finished==1?"完结":"连载");
                        if (mItem.finished==1) stateText.setTextColor(getResources().getColor(R.color.color_select));
                        else stateText.setTextColor(getResources().getColor(R.color.color_yellow));
                    }
                    break;
                case 3:
                    if (TextUtils.isEmpty(mItem.magazineName)) {
                        authorName.setVisibility(View.INVISIBLE);
                        authorName.setText("");
                    } else{
                        authorName.setVisibility(View.VISIBLE);
                        authorName.setText(mItem.magazineName);
                    }
                    if (TextUtils.isEmpty(mItem.mcount+"")){
                        stateText.setVisibility(View.INVISIBLE);
                        stateText.setText("");

                    }else {
                        stateText.setVisibility(View.VISIBLE);
                        // Shows the issue total, e.g. mcount 12 becomes "共12期".
                        stateText.setText("共"+mItem.mcount+"期");
                        stateText.setTextColor(getResources().getColor(R.color.color_select));
                    }
                    break;
                case 4:
                    if (TextUtils.isEmpty(mItem.press)) {
                        authorName.setVisibility(View.INVISIBLE);
                        authorName.setText("");
                    } else{
                        authorName.setVisibility(View.VISIBLE);
                        String publishInfo="出版社："+mItem.press;
                        // The 4-character "出版社：" prefix plus a 6-character press gives 10
                        // characters, which is cut to 8 plus "...", keeping 4 characters of the
                        // press.
                        if (publishInfo.length()>8) publishInfo=publishInfo.substring(0,8)+"...";
                        authorName.setText(publishInfo);
                    }
                    if (TextUtils.isEmpty(mItem.authorName)){
                        stateText.setVisibility(View.INVISIBLE);
                        stateText.setText("");

                    }else {
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("作者："+mItem.authorName);
                        stateText.setTextColor(getResources().getColor(R.color.color_select));
                    }
                    break;

                case 5:
                    if (TextUtils.isEmpty(mItem.authorName)) {
                        authorName.setVisibility(View.INVISIBLE);
                        authorName.setText("");
                    } else{
                        authorName.setVisibility(View.VISIBLE);
                        authorName.setText("作者："+mItem.authorName);
                    }
                    if (TextUtils.isEmpty(mItem.finished+"")){
                        stateText.setVisibility(View.INVISIBLE);
                        stateText.setText("");

                    }else {
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText(mItem.finished==1?"完结":"连载");
                        if (mItem.finished==1) stateText.setTextColor(getResources().getColor(R.color.color_select));
                        else stateText.setTextColor(getResources().getColor(R.color.color_yellow));
                    }

                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(mItem.introduction)){
                // Rows without an introduction get fixed placeholder text instead of an empty
                // description.
                descText.setText("作者还没想好书简介");
            }
            else {
                descText.setText(mItem.introduction);
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() returns -1 when the row has no position, for example during a
            // data change, and the click is then ignored.
            if (dataList.isEmpty() || dataList==null || getAdapterPosition()==-1) return;
            BookItemNew mItem=(BookItemNew)dataList.get(getAdapterPosition());

            if(mItem!=null){
                // Opens the book detail screen with the book id, bar id and parent category id.
                BookDetailActivity.startWithType(getActivity(),mItem.id,mItem.barId,mItem.parentcategoryid);
            }

        }

    }
    private class BookIntroHolder extends ClickViewHolder{
        ImageView coverImage;
        TextView introTitle;
        ImageView introTitleImage;
        TextView introDesc;

        public BookIntroHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.book_cover);
            introTitle = (TextView) itemView.findViewById(R.id.book_name);
            introTitleImage= (ImageView) itemView.findViewById(R.id.book_intro_title);
            introDesc= (TextView) itemView.findViewById(R.id.book_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object item) {
            BookIntro mItem = (BookIntro) item;
            // Loads the cover through Universal Image Loader's singleton with its default options.
            ImageLoader.getInstance().displayImage(mItem.pic,coverImage);
            if (TextUtils.isEmpty(mItem.title)) {
                introTitle.setVisibility(View.INVISIBLE);
                introTitle.setText("");
            } else{
                introTitle.setVisibility(View.VISIBLE);
                introTitle.setText(mItem.title);
            }
            // Only the row where getAdapterPosition() is 0 shows the title image. The decoration repeats this check
            // by adapter position.
            introTitleImage.setVisibility(getAdapterPosition()==0 ? View.VISIBLE :View.GONE );
            introDesc.setText(mItem.content);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks while the row has no adapter position; otherwise the intro's uri is
            // handed to UrlRouter.
            if(getAdapterPosition()!=-1){
                BookIntro intro=(BookIntro)dataList.get(getAdapterPosition());

                UrlRouter.route(getActivity(), Uri.parse(intro.uri));



            }
        }
    }

    /**
     * Converts the event's fields to strings, replacing the "-1" defaults, and reloads with a null
     * page key; whether the old rows are cleared is then decided in onResult.
     */
    public void onEventMainThread(CategoryChangeEvent event){
        subcategoryId=event.subcategoryId+"";
        finishState=event.finish+"";
        categoryId=event.categoryId+"";
        loadData(null,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on CategoryChangeEvent no longer reaches this fragment.
        EventBus.getDefault().unregister(this);
    }
}
