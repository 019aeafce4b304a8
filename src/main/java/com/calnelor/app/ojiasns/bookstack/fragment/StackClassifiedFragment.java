/*
 * Shows one category of the book stack as a list. loadData requests pages of books sorted by the
 * sortType argument and appends each page to rawItems. setupToolbarScrollToTop then rebuilds
 * displayItems, keeping only the books whose category matches the category argument. The adapter
 * reads displayItems and picks one of three holders by item class. The item decoration in initView
 * draws divider lines and sets padding and bottom spacing by comparing each item's class and view
 * type with its neighbours. The request callback, adapter, decoration and click handlers all share
 * these two lists as fragment state.
 */
package com.calnelor.app.ojiasns.bookstack.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.ImageLoaderHelper;
import com.calnelor.app.ojiasns.model2.BookIntro;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.model2.StackDataSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.NumberFormatter;

import java.util.ArrayList;

public class StackClassifiedFragment extends BaseRefreshFragment {
    /**
     * This is the list the adapter shows. Each filter pass replaces it with a new list, so code
     * must always read it through the field.
     */
    ArrayList<Object> displayItems = new ArrayList<Object>();
    /**
     * Every book fetched since rawItems was last cleared, before category filtering.
     */
    ArrayList<Object> rawItems = new ArrayList<Object>();
    /**
     * Only BookItemHolder uses these options, which cache covers in memory and on disk;
     * BookIntroHolder loads its images without them.
     */
    DisplayImageOptions imageOptions= new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    protected void initView() {
        recyclerView.setVerticalScrollBarEnabled(false);
        // Both callbacks index displayItems by child position, so they rely on the adapter being
        // in step with the list.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The 10dp bottom gap is converted to pixels once, when the decoration is created.
            int spacing = DensityUtil.dp2px(10f);
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                Paint paint = new Paint();
                paint.setColor(0xFFDFDFDF);
                paint.setStrokeWidth(DensityUtil.dp2px(0.5f));
                // Type of the previous child drawn; -1 matches no view type, so the first child on
                // screen always counts as a type change.
                int viewType =-1;
                for (int i = 0; i < childCount; i++) {
                    int paddingTop = 0;
                    int paddingBottom = 0;
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);

                    // Skips children whose position lies beyond the list, which can happen after a
                    // refresh shrinks displayItems.
                    if (position > displayItems.size()-1) {
                        break;
                    }
                    Object o = displayItems.get(position);
                    View rightLayout =child.findViewById(R.id.right_linearLayout);
                    View desc =child.findViewById(R.id.book_desc);
                    // Only the intro at position 0 shows the intro title header, and every later
                    // intro hides it.
                    if (o instanceof BookIntro) {
                        if (position>0) {
                            child.findViewById(R.id.book_intro_title).setVisibility(View.GONE);
                        }else {
                            child.findViewById(R.id.book_intro_title).setVisibility(View.VISIBLE);
                        }
                    }
                    // 只有相邻的两个简介之间，分割线才从简介内容的左边开始
                    if (!(o instanceof BookIntro) || position+1>=displayItems.size()
                            || !(displayItems.get(position+1) instanceof BookIntro)) {
                        // The divider then starts at the child's own left edge and spans the full
                        // row.
                        desc =child;
                    }
                    // A book followed by another book starts its divider at the left edge of
                    // right_linearLayout instead.
                    if (o instanceof BookItem) {
                        if (position+1<displayItems.size()&&(displayItems.get(position+1) instanceof BookItem)) {
                            desc =rightLayout;
                        }
                    }

                    int viewType2=parent.getAdapter().getItemViewType(position);
                    // A child counts as a type boundary if its type differs from the previous
                    // drawn child or from the next item. Boundary children get 4dp of padding and
                    // all others get none. A later setPadding call replaces an earlier one, so a
                    // child that both starts and ends its run keeps only the 4dp bottom padding.
                    boolean isTypeChange=false;
                    if (viewType2 != viewType) {
                        isTypeChange =true;
                        child.setPadding(0,paddingTop+ DensityUtil.dp2px(4f),0,0);
                    }

                    // The last item always counts as a boundary and gets the bottom padding.
                    if (position < displayItems.size() - 1) {
                        int nextViewType = parent.getAdapter().getItemViewType(position+1);
                        if (viewType2 != nextViewType) {
                            isTypeChange =true;
                            child.setPadding(0,0,0,paddingBottom+ DensityUtil.dp2px(4f));
                        }
                    }else {
                        isTypeChange=true;
                        child.setPadding(0,0,0,paddingBottom+ DensityUtil.dp2px(4f));
                    }
                    // Type 3 (title rows) never keeps padding, whatever its neighbours are.
                    if (viewType2 == 3) {
                        isTypeChange =false;
                    }

                    if (!isTypeChange) {
                        child.setPadding(0, 0, 0, 0);
                    }

                    // Draws the line along the child's bottom edge, from the chosen view's left
                    // edge to the child's right edge.
                    c.drawLine(desc.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                    // Stored so that the next child is compared against this one.
                    viewType = viewType2;
                }
            }
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds the 10dp gap below an item whose class differs from the next item's, unless
                // the item is a String title, and always below the last item. For example, with
                // book, book, intro the gap goes under the second book and under the intro.
                final int viewCount = displayItems.size();
                int childPos = parent.getChildLayoutPosition(view);

                if (childPos < viewCount-1) {
                    Object o = displayItems.get(childPos);
                    if (!o.getClass().equals(displayItems.get(childPos+1).getClass()) && !(o instanceof String)) {
                        outRect.bottom = spacing;
                    }
                }else {
                    outRect.bottom =spacing;
                }
            }
        });
    }


    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new ClassifiedAdapter();
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible with nothing to show, onRetryClick is called to load
        // again. A category with no matching books stays empty, so it reloads on every visit.
        if (isVisibleToUser) {
            if (displayItems == null || displayItems.isEmpty()) {
                onRetryClick(null);
            }
        }
    }

    @Override
    protected boolean shouldLoadOnStart() {
        return true;
    }

    @Override
    protected void loadData(String pageToken, boolean isRefresh) {
        // A new request is built for each call, and the page parameter carries pageToken as given.
        ApiRequest request = new CallbackRequest(this, this, ApiHost.getBaseUrl() + "/book/allBooks.do");
        request.addParam("page", pageToken);
        final int LIMIT = 20;
        request.addParam("count", LIMIT);
        // getArguments() must not be null here, and a missing sortType key reads as 0.
        int sortType=getArguments().getInt("sortType");
        request.addParam("sortType", sortType);
        request.setShouldCache(true);

        request.execute(new BaseJsonListener<StackDataSet>() {
            @Override
            public void onResult(int requestCode, StackDataSet dataSet) {
                // A result of 0 from updatePageInfo clears rawItems before this page is added, so
                // the list restarts from this response.
                if (updatePageInfo(dataSet) == 0) {
                    rawItems.clear();
                }
                // Filtering reruns over all of rawItems, so displayItems covers every page fetched
                // so far. A response with no books still reruns it over what rawItems holds.
                if (dataSet.books != null) {
                    rawItems.addAll(dataSet.books);
                }
                // Filtering must come after the append and before notifyDataSetChanged, because
                // the adapter reads displayItems.
                setupToolbarScrollToTop();
                // A full refresh is needed because displayItems is a new list rather than an
                // edited one.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    // 只保留参数 category 指定分类下的书
    void setupToolbarScrollToTop() {
        // Only BookItem entries are copied into the new list, so any other type in rawItems never
        // reaches displayItems.
        ArrayList<Object> tmpItems=new ArrayList<Object>();
        for (Object o : rawItems) {
            if (o instanceof BookItem) {
                BookItem bookItem=(BookItem)o;
                // A missing category is written back to the book itself as 其它, so the book matches
                // a category argument of 其它 and later binds show that value.
                if (bookItem.category==null) {
                    bookItem.category="其它";
                }
                // A null category argument matches nothing, because String.equals(null) is false.
                if (bookItem.category.equals(getArguments().getString("category"))) {
                    tmpItems.add(o);
                }
            }
        }
        // Holders and the decoration see the new list only after this assignment.
        displayItems=tmpItems;
    }

    /**
     * Maps item classes to view types: 1 for BookIntro, 2 for BookItem and 3 for anything else.
     * onCreateViewHolder and the decoration's type-3 check both rely on these numbers.
     */
    private class ClassifiedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // displayItems can be null after a state restore finds no saved list.
            return displayItems == null ? 0 : displayItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object o = displayItems.get(position);
            if (o instanceof BookIntro) {
                return 1;
            }else if (o instanceof BookItem) {
                return 2;
            }else {
                return 3;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder created below extends ClickViewHolder, so this cast holds.
            ClickViewHolder viewHolder = (ClickViewHolder) holder;
            viewHolder.bindItem(displayItems.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ClickViewHolder holder;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stack_introduce, parent, false);
                holder = new BookIntroHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stack_list, parent, false);
                holder = new BookItemHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_stack_type_title, parent, false);
                // Any other view type, including 3, gets a title row.
                holder = new TitleHolder(view);
            }
            return holder;
        }
    }

    // ViewHolder 

    private class BookItemHolder extends ClickViewHolder {
        ImageView portrait;
        TextView  bookName;
        TextView  authorName;
        TextView  desc;
        TextView  follows;
        TextView  flowers;
        TextView  bookType;

        public BookItemHolder(View parent) {
            super(parent);
            portrait = (ImageView) parent.findViewById(R.id.portrait);
            bookName = (TextView) parent.findViewById(R.id.book_name);
            authorName = (TextView) parent.findViewById(R.id.author_name);
            desc= (TextView) parent.findViewById(R.id.desc);
            follows = (TextView) parent.findViewById(R.id.follows);
            flowers = (TextView) parent.findViewById(R.id.flowers);
            bookType = (TextView) parent.findViewById(R.id.book_type);

            // Clicking anywhere on the row opens the book's detail page.
            parent.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object item) {
            BookItem bookItem = (BookItem) item;
            ImageLoaderHelper.displayImage(bookItem.cover, portrait,imageOptions);
            // An empty name hides the view but keeps its space (INVISIBLE), and clears any text
            // left over from a recycled row.
            if (TextUtils.isEmpty(bookItem.name)) {
                bookName.setVisibility(View.INVISIBLE);
                bookName.setText("");
            }else {
                bookName.setVisibility(View.VISIBLE);
                bookName.setText(bookItem.name);
            }
            if (TextUtils.isEmpty(bookItem.authorName)) {
                authorName.setVisibility(View.INVISIBLE);
                authorName.setText("");
            }else {
                authorName.setVisibility(View.VISIBLE);
                authorName.setText(bookItem.authorName);
            }
            // Placeholder text stands in for a missing introduction.
            if (TextUtils.isEmpty(bookItem.introduction)) {
                desc.setText("作者还没想好书简介");
            }else {
                desc.setText(bookItem.introduction);
            }
            // Both branches leave the view visible; an empty category shows 其它, the same value the
            // filter writes back.
            if (TextUtils.isEmpty(bookItem.category)) {
                bookType.setVisibility(View.VISIBLE);
                bookType.setText("其它");
            }else {
                bookType.setVisibility(View.VISIBLE);
                bookType.setText(bookItem.category);
            }
            follows.setText(NumberFormatter.formatCount(bookItem.watcherCount, "W", 100000L));
            flowers.setText(NumberFormatter.formatCount(bookItem.flowerCount, "W", 100000L));
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed or the
            // adapter is updating, so clicks at that time do nothing.
            if (displayItems != null && getAdapterPosition() != -1) {
                BookItem item = (BookItem) displayItems.get(getAdapterPosition());
                if (item != null) {
                    BookDetailActivity.start(StackClassifiedFragment.this.getActivity(),item.id, item.barId);
                }
            }
        }
    }



    private class TitleHolder extends ClickViewHolder {
        TextView titleView;
        public TitleHolder(View parent) {
            super(parent);
            titleView=(TextView)parent.findViewById(R.id.item_title);
        }
        @Override
        public void bindItem(Object item) {
            // Title rows hold plain String items.
            String title = (String) item;
            titleView.setText(title);
        }
        /**
         * Title rows ignore clicks.
         */
        @Override
        public void onClick(View v) {
        }
    }

    private class BookIntroHolder extends ClickViewHolder {
        ImageView cover;
        TextView  bookName;
        TextView  introTitle;
        TextView  desc;

        public BookIntroHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.book_cover);
            bookName = (TextView) view.findViewById(R.id.book_name);
            introTitle = (TextView) view.findViewById(R.id.book_intro_title);
            desc = (TextView) view.findViewById(R.id.book_desc);
            view.setOnClickListener(this);
        }
        @Override
        public void bindItem(Object item) {
            BookIntro introItem = (BookIntro) item;
            // Loads the cover with ImageLoader's default options rather than imageOptions.
            ImageLoader.getInstance().displayImage(introItem.pic, cover);
            if (TextUtils.isEmpty(introItem.title)) {
                bookName.setVisibility(View.INVISIBLE);
                bookName.setText("");
            }else {
                bookName.setVisibility(View.VISIBLE);
                bookName.setText(introItem.title);
            }
            // Unlike bookName, the tag name and content are set without checking for empty values.
            introTitle.setText(introItem.tagName);
            desc.setText(introItem.content);

        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() != -1) {
                BookIntro intro = (BookIntro) displayItems.get(getAdapterPosition());
                // Parses intro.uri and passes it to UrlRouter for the hosting activity.
                UrlRouter.route(StackClassifiedFragment.this.getActivity(), Uri.parse(intro.uri));
            }
        }
    }
}
