/*
 * Shows a paged list of books for one category. loadData asks PostSender for a page by authorId
 * and bookId, clears books on a refresh, appends the page and notifies the adapter.
 * CategoryAdapter inflates one BookViewHolder per row and binds it from books by position. Each
 * row shows a cover, title, a credit line chosen by categoryType, a status label and an
 * introduction, and tapping the cover opens BookDetailActivity for that book.
 */
package com.calnelor.app.ojiasns.bar;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.BarBookV3;
import com.calnelor.app.ojiasns.news.bean.BookV3;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;

import java.util.ArrayList;

public class BarMoreFragment extends BaseRefreshFragment {

    /**
     * Non-static, so it can read the fragment's categoryType, resources and activity while
     * binding.
     */
    private class BookViewHolder extends ClickViewHolder {

        SimpleDraweeView coverImage;
        TextView titleText;
        TextView authorText;
        TextView endTypeText;
        TextView introText;
        View divider;

        public BookViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImg);
            titleText = (TextView) itemView.findViewById(R.id.bookTitleTxt);
            authorText = (TextView) itemView.findViewById(R.id.authorTv);
            endTypeText = (TextView) itemView.findViewById(R.id.endType);
            introText = (TextView) itemView.findViewById(R.id.contentTv);

        }

        @Override
        public void bindItem(Object item) {
            // The cast holds because the adapter only binds entries from books, which holds
            // BookV3.
            final BookV3 book = (BookV3) item;
            coverImage.setImageURI(Uri.parse(book.coverUrl));
            TextViewHelper.setTextIfNotEmpty(titleText, book.name);
            // categoryType must be non-null here, since equals is called on it. "1" shows
            // book.press, "3" shows book.penname, and any other value shows book.authorName.
            if (categoryType.equals("1"))// 出版社
            {
                TextViewHelper.setTextIfNotEmpty(authorText, new StringBuffer().append("出版社:").append(book.press).toString());
            } else if (categoryType.equals("3"))// 制作组
            {
                TextViewHelper.setTextIfNotEmpty(authorText, new StringBuffer().append("制作组:").append(book.penname).toString());
            } else { // 作者
                TextViewHelper.setTextIfNotEmpty(authorText, new StringBuffer().append("作者:").append(book.authorName).toString());
            }


            // Only finished == 0 gets the first label and the yellow colour; any other value, such
            // as 1, gets the second label and color_text_new.
            if (book.finished == 0) {
                TextViewHelper.setTextIfNotEmpty(endTypeText, "连载");
                endTypeText.setTextColor(BarMoreFragment.this.getResources().getColor(R.color.color_yellow));
            } else {
                TextViewHelper.setTextIfNotEmpty(endTypeText, "完结");
                endTypeText.setTextColor(BarMoreFragment.this.getResources().getColor(R.color.color_text_new));
            }
            TextViewHelper.setTextIfNotEmpty(introText, book.introduction);

            // A new listener is set on every bind, replacing the one from the holder's previous
            // item, so a tap on a reused row opens the book now bound to it.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookDetailActivity.startWithType(BarMoreFragment.this.getActivity(), book.id, book.barId, book.parentcategoryid);
                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Filled from the fragment arguments by the subclass before onCreate, and then sent with each
     * page request.
     */
    String categoryType;
    int authorId;
    long bookId;

    /**
     * The adapter's only data source; it is changed only in the loadData callback.
     */
    private ArrayList<BookV3> books = new ArrayList<>();

    @Override
    protected void initView() {

    }

    @Override
    protected void loadData(String pageNo, final boolean refresh) {
        PostSender.getBookListVia(this, this, getActivity(),
                authorId,
                bookId,
                pageNo, new BaseJsonListener<BarBookV3>() {
                    @Override
                    public void onResult(int code, final BarBookV3 result) {
                        updatePageInfo(result);
                        // A refresh replaces the list with this page, and a plain page load
                        // appends. With 20 books shown, a next page of 10 gives 30, while a
                        // refresh returning 10 gives 10.
                        if (refresh) {
                            books.clear();
                        }
                        // An empty or null page adds nothing; the adapter is notified either way,
                        // as a refresh may have emptied the list.
                        if (!ListUtils.isEmpty(result.books)) {

                            books.addAll(result.books);
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });

    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new CategoryAdapter();
    }

    private class CategoryAdapter
            extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBookHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBookHolder((BookViewHolder) holder, position);
        }

        public BookViewHolder createBookHolder(ViewGroup parent, int viewType) {

            return new BookViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_more_category_item, parent, false));
        }

        public void bindBookHolder(BookViewHolder holder, int position) {
            holder.bindItem(books.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 if books is null, so the adapter can be queried safely.
            return books == null ? 0 : books.size();
        }

    }
}
