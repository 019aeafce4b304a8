/*
 * Starts PageMatrixActivity with a fragment's class name in frag_class. The activity must host
 * that fragment and show the fragment's title in the toolbar. Its other extras must become the
 * fragment's arguments, and the activity must finish when the back button is pressed.
 */
package com.brilavia.android.base.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PageMatrixActivityTest {

    /**
     * The class is public and static with a public no-argument constructor, so it can be created
     * from its class name. The title is set in the constructor, so it is there before the activity
     * reads it.
     */
    public static class ShelfPage extends PageBaseFragment {
        public ShelfPage() {
            setTitle("书架");
        }
    }

    @Test
    public void hostsTheNamedPageWithItsTitleAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageMatrixActivity.class);
        intent.putExtra("frag_class", ShelfPage.class.getName());
        intent.putExtra("bookId", 5L);
        PageMatrixActivity activity = Robolectric.buildActivity(PageMatrixActivity.class, intent).setup().get();

        assertEquals("书架", ((TextView) activity.findViewById(R.id.toolbar_title_name)).getText().toString());
        assertEquals(5L, activity.currentFragment.getArguments().getLong("bookId"));
        assertEquals(ShelfPage.class.getName(), activity.fragmentClassName);

        activity.findViewById(R.id.toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
