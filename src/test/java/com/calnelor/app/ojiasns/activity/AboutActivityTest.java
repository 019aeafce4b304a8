package com.calnelor.app.ojiasns.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AboutActivityTest {

    @Test
    public void showsTheAppNameAndVersionUnderItsTitle() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity_.class).setup().get();

        String expected = activity.getString(R.string.app_name) + " V1.0";
        assertEquals(expected, ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(activity.getString(R.string.mine_about),
                ((TextView) activity.findViewById(R.id.toolbar_title_name)).getText().toString());
    }
}
