package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;

import com.calnelor.app.ojiasns.R;

/**
 * Note on the update mark: a shelf book with new chapters carries a mark beside its name.
 */
public class BookNoteDialog extends CommonDialog {

    public BookNoteDialog(Activity activity) {
        super(activity);
        setTitle(R.string.book_note_title);
        setMessage(activity.getString(R.string.book_note_message));
        setConfirmButtonRes(R.string.dialog_btn_know, null);
    }
}
