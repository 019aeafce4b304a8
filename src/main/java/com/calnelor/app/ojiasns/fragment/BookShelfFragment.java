/*
 * Shows the user's bookshelf as a grid loaded page by page from the server, records each loaded
 * book id in the local book_shelf table, and supports deleting several books at once. books and
 * checks are parallel lists matched by position: a long press fills checks with one false per
 * book, marks the pressed book and turns on editing and checkboxes, after which taps toggle
 * entries. The menu button calls showDeleteDialog, which either asks for a long press or confirms,
 * and deleteSelected then sends the checked ids, deletes them from the table, reloads and leaves
 * editing. Outside editing a tap records a click and opens the reader.
 */
package com.calnelor.app.ojiasns.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.base.ClickLongClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment2Grid;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.widget.CommonDialog;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.model2.BookItemNew;
import com.calnelor.app.ojiasns.model2.StackData;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.util.ArrayList;

public class BookShelfFragment extends BaseRefreshFragment2Grid {

    /**
     * True in multi-select mode; changed only through setEditing, and it switches what a tap does
     * in BookViewHolder.
     */
    private boolean editing;

    public BookShelfFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the checks list itself, which bindItem reads.
     */
    private ArrayList<Boolean> getAdapter() {
        return checks;
    }

    /**
     * Loaded books in display order; BookAdapter holds this same list, so appends show after a
     * notify.
     */
    private ArrayList<BookItemNew> books = new ArrayList<>();

    /**
     * Selection flags parallel to books: empty outside editing, and one entry per book once a long
     * press fills it.
     */
    private ArrayList<Boolean> checks = new ArrayList<>();

    // true，显示选择框
    private boolean checkVisible = false;

    /**
     * Static factory returning a new BookShelfFragment_ instance.
     */
    public static Fragment setupToolbarScrollToTop() {

        return new BookShelfFragment_();

    }

    @Override
    protected void initView() {
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int margin = DensityUtil.dp2px(10.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets by position in a row of three: the first column gets 10 px on the left,
                // the third 10 px on the right, the middle none; e.g. index 4 gives 4 % 3 = 1, the
                // middle.
                int index = parent.getChildLayoutPosition(view);
                if (index % 3 == 0) {
                    outRect.left = 10;
                } else if (index % 3 == 2) {
                    outRect.right = 10;
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                }
            }
        });

        // Both buttons are looked up in the host activity, so its layout must contain
        // my_booklist_menu and toolbar_back.
        getActivity().findViewById(R.id.my_booklist_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        getActivity().findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, back leaves edit mode and drops all selections instead of leaving
                // the screen.
                if (editing) {
                    setEditing(false);
                    checks.clear();
                    setCheckVisible(false);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    // counts the selected books; the result is not used yet
    private void updateSelectedCount() {
        int count = 0;
        for (boolean val : checks) {
            if (val) {
                count++;
            }
        }
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
    }

    private void showDeleteDialog() {
        // With no true entry, which includes the empty list outside editing, only a hint to
        // long-press is shown; otherwise a confirmation leads to deleteSelected.
        if (!checks.contains(true)) {
            CommonDialog alert;
            alert = new CommonDialog(getActivity());
            alert.setTitle("提示");
            alert.setMessage("请长按选择要删除的书籍");
            alert.setConfirmButtonRes(R.string.duowan_sdk_ensure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else {
            CommonDialog alert;
            alert = new CommonDialog(getActivity());
            alert.setTitle("提示");
            alert.setMessage("确认删除所选项目？");
            // The dialog itself is passed as the cancel handler.
            alert.setCancelButton(true, alert);
            alert.setConfirmButtonRes(R.string.duowan_sdk_ensure, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected();
                }
            });
            alert.show();
        }
    }

    private String getSelectedIds() {
        // Joins the ids of checked books with commas and cuts the trailing comma, e.g. checked ids
        // 12 and 40 give "12,40"; it is reached only after a true entry was found, so the buffer
        // is never empty when the last character is cut.
        StringBuffer ids = new StringBuffer("");
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i)) {
                ids.append(books.get(i).id + ",");
            }
        }
        return ids.toString().substring(0, ids.toString().length() - 1);
    }

    @Override
    protected void loadData(String page, final boolean refresh) {
        // Requests pages of 20 books from /myData/books, with layout_empty_bookshelf given to the
        // request.
        ApiRequest request = new CallbackRequest(this, this, R.layout
                .layout_empty_bookshelf, ApiHost.getBaseUrl() + "/myData/books");
        request.addParam("p", page);
        request.addParam("count", 20);
        request.execute(new BaseJsonListener<StackData>() {
            @Override
            public void onResult(int retCode, StackData response) {
                // A page-info result of 0 starts the list over; any other result appends.
                if (updatePageInfo(response) == 0) {
                    books.clear();
                }
                // When a page has no books, the grid is hidden only if no earlier books remain in
                // books.
                if (!ListUtils.isEmpty(response.books)) {
                    books.addAll(response.books);
                    // checks is padded only while editing (non-empty), so appended books get flags
                    // too; e.g. 3 flags and 5 books add 2 falses.
                    while (!checks.isEmpty() && checks.size() < books.size()) {
                        checks.add(false);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    Bookshelf s = null;
                    // Each book on this page is looked up by id in the local table and inserted
                    // when absent; a failed lookup is printed and treated as absent, so the row is
                    // written anyway.
                    for (int i = 0; i < response.books.size(); i++) {
                        s = null;
                        try {
                            s = bookshelfDao.queryForId(response.books.get(i).id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (s == null) {
                            bookshelfDao.createOrUpdate(new Bookshelf(response.books.get(i).id));
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(books.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    private void deleteSelected() {
        // Sends the comma-joined checked ids as bookIds to the batch delete endpoint.
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/userBookShelf/delete-batch");
        request.addParam("bookIds", getSelectedIds());

        request.execute(new BaseJsonListener<StackData>() {
            @Override
            public void onResult(int retCode, StackData response) {
                // On a result the toast shows and local rows are deleted, then the shelf reloads
                // with a null page.
                DialogHelper.showToast("删除成功");
                for (int i = 0; i < checks.size(); i++) {
                    if (checks.get(i)) {
                        // books is read with the same index as checks, so both must still line up
                        // when the response arrives.
                        bookshelfDao.deleteById(books.get(i).id);
                    }
                }
                loadData(null, false);
                // Edit mode ends after the reload is requested; checkVisible changes here without
                // its own notify.
                checkVisible = false;
                setEditing(false);
                checks.clear();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter wraps the fragment's books list.
        return new BookAdapter(books);
    }

    private void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
        // Every row rebinds so all checkboxes appear or disappear together.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * DAO for book_shelf rows keyed by book id; it must be set before loadData or deleteSelected
     * results arrive.
     */
    RuntimeExceptionDao<Bookshelf, Long> bookshelfDao;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<BookItemNew> items = new ArrayList<>();

        /**
         * Keeps the fragment's books list by reference, so appends to books show here.
         */
        public BookAdapter(ArrayList<BookItemNew> books) {
            items = books;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_booklist_gridview, parent, false);
            return new BookViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ClickLongClickViewHolder) holder).bindItem(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private class BookViewHolder extends ClickLongClickViewHolder {

        /**
         * Position captured at bind time; the edit-mode toggle and long press index checks with
         * it.
         */
        int position;

        SimpleDraweeView cover;

        TextView nameView;

        CheckBox checkBox;

        public BookViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.name);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);


        }

        @Override
        public void bindItem(Object item, int pos) {
            position = pos;
            BookItemNew bin = (BookItemNew) item;
            if (TextUtils.isEmpty(bin.coverUrl)) {
                Uri uri = Uri.parse("res://com.calnelor.app.ojiasns/" + R.drawable.default_book_cover);
                cover.setImageURI(uri);
            } else {
                cover.setImageURI(Uri.parse(bin.coverUrl));
            }
            // An empty name hides the label but keeps its space, since INVISIBLE is used rather
            // than GONE.
            if (TextUtils.isEmpty(bin.name)) {
                nameView.setVisibility(View.INVISIBLE);
                nameView.setText("");
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(bin.name);
            }
            // GONE removes the checkbox from the layout when selection is off.
            checkBox.setVisibility(checkVisible ? View.VISIBLE : View.GONE);

            ArrayList<Boolean> checks = BookShelfFragment.this.getAdapter();
            // checks is empty outside editing, so the checkbox state is left alone then; while
            // editing it has one entry per book, so get(pos) is in range.
            if (checks.size() != 0) {
                checkBox.setChecked(checks.get(pos));
            }

        }

        @Override
        public void onClick(View v) {
            // In edit mode a tap flips both the checkbox and the matching checks entry, then
            // redraws just that row.
            if (editing) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    checks.set(position, false);
                } else {
                    checkBox.setChecked(true);
                    checks.set(position, true);
                }
                recyclerView.getAdapter().notifyItemChanged(position);
                updateSelectedCount();
            } else if (!books.isEmpty() && books != null && getAdapterPosition() != -1) {
                BookItemNew book = books.get(getAdapterPosition());
                if (books != null) {
                    BookApi.addBookClick(book.id, null);
                    ReadV2Activity.startWithBar(BookShelfFragment.this.getActivity(), book.id, -1L, book.barId);
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // A long press only starts edit mode; while already editing it does nothing but still
            // consumes the event by returning true.
            if (!editing) {
                // Rebuilds checks with one false per book so indexes match books, then marks the
                // pressed book.
                checks.clear();
                for (int i = 0; i < books.size(); i++) {
                    checks.add(false);
                }
                checkBox.setChecked(true);
                checks.set(position, true);
                setEditing(true);
                setCheckVisible(true);
                updateSelectedCount();
            }
            return true;
        }
    }

}
