/*
 * Bottom menu opened on a shelf book. setup hands it the list shown by the RecyclerView and the
 * pressed position. A tap on the action then reorders that list in place, saves the ids in their
 * new order, refreshes the list's adapter and posts a BarEvent.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.event.BarEvent;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.prefs.BookOrderStore;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Long-press menu of a shelf book: "置顶" moves the book to the top of the shelf and saves the
 * new order of book ids.
 */
public class BookActionDialog extends BaseDialog {
    private final Activity activity;
    private RecyclerView recyclerView;
    private List<BookItem> books;
    private int position;

    public BookActionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_menu_action, null);
        TextView action = (TextView) view.findViewById(R.id.action);
        action.setText(R.string.book_action_top);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTop();
                dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    /**
     * Must be called before the action is tapped. The list is kept by reference and changed in
     * place, so it should be the same list the adapter displays.
     */
    public void setup(RecyclerView recyclerView, List<BookItem> books, int position) {
        this.recyclerView = recyclerView;
        this.books = books;
        this.position = position;
    }

    void moveToTop() {
        // Position 0 is already at the top, and a position outside the list would throw on remove,
        // so both cases leave the order and the store untouched.
        if (books == null || position <= 0 || position >= books.size()) {
            return;
        }
        // Removes the book and inserts it at the front. For [A, B, C] with position 2, the list
        // becomes [C, A, B].
        books.add(0, books.remove(position));
        JSONArray ids = new JSONArray();
        for (BookItem book : books) {
            // Each id is stored as a string, so the saved value looks like ["7","3","5"].
            ids.add(String.valueOf(book.id));
        }
        new BookOrderStore(activity).bookOrder().put(ids.toJSONString());
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Posts BarEvent code 3 on the default bus. The home tab menu posts the same code after it
        // saves a new section order.
        EventBus.getDefault().post(new BarEvent(3));
    }
}
