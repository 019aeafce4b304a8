/*
 * Shows books found for a search keyword, filtered by a content type fixed when the fragment is
 * created. onCreate registers with EventBus and reads the type from the arguments. An IdTextHolder
 * event with id 2 sends keyword, type and contentType, and its result replaces books and refreshes
 * the list. Rows are built by an inline adapter over books using BookHolder. The generated
 * subclass SearchZuoPinFragment_ binds resultView and then calls onViewReady.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.BookItemNew;
import com.calnelor.app.ojiasns.model2.StackData;
import com.calnelor.app.ojiasns.news.event.IdTextHolder;
import com.brilavia.android.base.ApiHost;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchZuoPinFragment extends BaseFragment {

    /**
     * The type is passed in the argument Bundle under "type" and read back in onCreate().
     */
    public static SearchZuoPinFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        SearchZuoPinFragment frag = new SearchZuoPinFragment_();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Stays 0 when there are no arguments or no "type" key.
     */
    private int contentType;

    /**
     * Assigned by SearchZuoPinFragment_.onViewChanged before onViewReady.
     */
    RecyclerView resultView;

    /**
     * Replaced on each result; adapter positions index it directly.
     */
    private ArrayList<BookItemNew> books = new ArrayList<>();

    /**
     * Called once resultView is bound; attaches a layout manager and an adapter that reads books
     * at bind time.
     */
    void onViewReady() {
        resultView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultView.setAdapter(new RecyclerView.Adapter<BookHolder>() {
            @Override
            public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stack_list, parent, false));
            }

            @Override
            public void onBindViewHolder(BookHolder holder, int position) {
                holder.bind(books.get(position));
            }

            @Override
            public int getItemCount() {
                return books.size();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        // Arguments are null when the fragment is built without newInstance.
        if (args != null) {
            contentType = args.getInt("type");
        }
    }

    public void onEventMainThread(IdTextHolder holder) {
        // Only id 2 is handled.
        if (holder.id == 2) {
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/search.do");
            request.addParam("keyword", holder.text);
            request.addParam("type", holder.id);
            // Sends the type given to newInstance, so different instances can search different
            // kinds of content with the same keyword.
            request.addParam("contentType", contentType);
            request.execute(new BaseJsonListener<StackData>() {
                @Override
                public void onResult(int code, StackData result) {
                    // Clear then addAll replaces the old results; the response code is not
                    // checked.
                    books.clear();
                    books.addAll(result.books);
                    resultView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A row of the book stack's list: cover, name, author and introduction; a tap opens the book.
     */
    private class BookHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView portrait;
        private TextView bookName, authorName, descText;

        public BookHolder(View itemView) {
            super(itemView);
            portrait = (SimpleDraweeView) itemView.findViewById(R.id.portrait);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            descText = (TextView) itemView.findViewById(R.id.desc);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION appears while the adapter is being updated; returning avoids
                    // books.get(-1).
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    BookItemNew book = books.get(position);
                    // Passes the book's id, barId and parentcategoryid from the tapped row.
                    BookDetailActivity.startWithType(getActivity(), book.id, book.barId, book.parentcategoryid);
                }
            });
        }

        private void bind(BookItemNew book) {
            // The cover is loaded only for a non-empty URL, so Uri.parse never gets an empty or
            // null string.
            if (!TextUtils.isEmpty(book.coverUrl)) {
                portrait.setImageURI(Uri.parse(book.coverUrl));
            }
            bookName.setText(book.name);
            // The author name is shown after a fixed label.
            authorName.setText("作者：" + book.authorName);
            descText.setText(book.introduction);
        }
    }

}
