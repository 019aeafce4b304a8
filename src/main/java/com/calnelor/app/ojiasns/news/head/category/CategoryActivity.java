/*
 * Opens a screen for one bar category. launch passes the category number as an intent extra to the
 * CategoryActivity_ subclass, which fills categoryType and then calls showCategory to set the
 * toolbar title and host a CategoryFragment_ for that number.
 */
package com.calnelor.app.ojiasns.news.head.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;

public class CategoryActivity extends BaseToolBarActivity {

    /**
     * Category number read from the "categoryType" extra; it stays 0 when the extra is absent.
     */
    int categoryType;

    public static void launch(Activity activity, int categoryType) {
        Intent intent = new Intent(activity, CategoryActivity_.class);
        intent.putExtra("categoryType", categoryType);
        activity.startActivity(intent);
    }

    void showCategory() {

        // Values 0 to 5 each pick their own title; any other value, negative or above 5, gets the
        // last title.
        if (categoryType==0) {
            titleView.setText("新吧");
        } else if (categoryType==1) {
            titleView.setText("热门");
        } else if (categoryType==2) {
            titleView.setText("推荐");
        } else if (categoryType==3) {
            titleView.setText("小说");
        } else if (categoryType==4) {
            titleView.setText("出版书");
        } else if (categoryType==5) {
            titleView.setText("漫画");
        } else {
            titleView.setText("杂志");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        CategoryFragment fragment = new CategoryFragment_();
        Bundle args = new Bundle();
        // The fragment gets the same number under the same key, so the title and the loaded list
        // follow one value.
        args.putInt("categoryType",categoryType);
        fragment.setArguments(args);

        // Replacing rather than adding keeps a single list in fragment_content if showCategory
        // runs again.
        transaction.replace(R.id.fragment_content, fragment,"category");
        transaction.commit();
    }
}
