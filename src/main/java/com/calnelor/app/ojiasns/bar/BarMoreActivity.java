/*
 * Opens a book list for one category. start packs the category type, author id and book id into an
 * intent for BarMoreActivity_. Once views exist, setupFragment shows the category type as the
 * title and places a BarMoreFragment_ that receives the same three values as arguments.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.brilavia.android.base.utils.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Extra;

public class BarMoreActivity extends BaseToolBarActivity {

    @Extra
    String categoryType;
    @Extra
    int authorId;
    @Extra
    long bookId;

    public static void start(Activity context, String categoryType, int authorId, long bookId) {

        // The intent targets BarMoreActivity_, whose loadIntentExtras reads these three keys back
        // into the fields.
        Intent intent = new Intent(context, BarMoreActivity_.class);
        intent.putExtra("categoryType", categoryType);
        intent.putExtra("authorId", authorId);
        intent.putExtra("bookId", bookId);
        Logger.log("---dev","bookCategoryId="+bookId);
        context.startActivity(intent);
    }

    @AfterViews
    void setupFragment() {

        titleView.setText(categoryType);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        BarMoreFragment f = new BarMoreFragment_();
        Bundle b = new Bundle();
        b.putInt("authorId", authorId);
        b.putLong("bookId", bookId);
        b.putString("categoryType", categoryType);
        f.setArguments(b);

        // replace keeps at most one fragment in the container even if setupFragment runs more than
        // once.
        t.replace(R.id.fragment_content, f, "category");
        t.commit();

    }
}
