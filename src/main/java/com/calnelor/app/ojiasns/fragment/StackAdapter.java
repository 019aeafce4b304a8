/*
 * Every count, view type and bind reads fragment.dataList at call time, so the fragment must
 * notify this adapter after changing it. Each holder keeps the item it bound last and acts on it
 * when clicked. Images load with the fragment's displayOptions, and reading progress is looked up
 * in its readProgressDao.
 */
package com.calnelor.app.ojiasns.fragment;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.model2.BookIntro;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of the older stack list (StackFragment.dataList): ads (BookIntro, view type 1) and books
 * (BookItem, type 2). An ad opens its uri; a book opens the reader when it has read progress,
 * else its detail page.
 */
class StackAdapter extends RecyclerView.Adapter<ClickViewHolder> {

    /**
     * Supplies the list, the image options, the DAO and the activity used for navigation.
     */
    private final StackFragment fragment;

    StackAdapter(StackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter.
        return fragment.dataList == null ? 0 : fragment.dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a BookIntro gets type 2 and is later cast to BookItem by
        // BookHolder.
        return fragment.dataList.get(position) instanceof BookIntro ? 1 : 2;
    }

    @Override
    public ClickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only types 1 and 2 occur, matching getItemViewType.
        if (viewType == 1) {
            return new AdHolder(inflater.inflate(R.layout.item_stack_ad, parent, false));
        }
        return new BookHolder(inflater.inflate(R.layout.item_stack_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ClickViewHolder holder, int position) {
        // Dispatches to the holder's own bindItem, which casts the object to the type its view was
        // made for.
        holder.bindItem(fragment.dataList.get(position));
    }

    private class AdHolder extends ClickViewHolder {
        ImageView pic;
        TextView title;
        TextView content;
        /**
         * Kept so a click acts on the ad currently bound.
         */
        BookIntro ad;

        AdHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.book_cover);
            title = (TextView) itemView.findViewById(R.id.book_name);
            content = (TextView) itemView.findViewById(R.id.desc);
            // The whole row is the click target, handled by this holder's onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object item) {
            ad = (BookIntro) item;
            ImageLoader.getInstance().displayImage(ad.pic, pic, fragment.displayOptions);
            title.setText(ad.title);
            content.setText(ad.content);
        }

        @Override
        public void onClick(View v) {
            // Parses the ad's uri string and hands it to UrlRouter to pick the screen.
            UrlRouter.route(fragment.getActivity(), Uri.parse(ad.uri));
        }
    }

    private class BookHolder extends ClickViewHolder {
        ImageView cover;
        TextView name;
        TextView author;
        TextView intro;
        /**
         * Kept so a click acts on the book currently bound.
         */
        BookItem book;

        BookHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.portrait);
            name = (TextView) itemView.findViewById(R.id.book_name);
            author = (TextView) itemView.findViewById(R.id.author_name);
            intro = (TextView) itemView.findViewById(R.id.desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItem(Object item) {
            book = (BookItem) item;
            ImageLoader.getInstance().displayImage(book.cover, cover, fragment.displayOptions);
            name.setText(book.name);
            author.setText(book.authorName);
            intro.setText(book.introduction);
        }

        @Override
        public void onClick(View v) {
            // ORMLite query on the bookId column: no stored progress sends the user to the detail
            // page, any matching row to the reader.
            if (fragment.readProgressDao.queryForEq("bookId", book.id).isEmpty()) {
                BookDetailActivity.start(fragment.getActivity(), book.id, book.barId);
            } else {
                // Opens the reader for the book within its bar, passing -1L as the second id.
                ReadV2Activity.startWithBar(fragment.getActivity(), book.id, -1L, book.barId);
            }
        }
    }
}
