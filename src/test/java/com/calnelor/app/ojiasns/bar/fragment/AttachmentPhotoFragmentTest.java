/*
 * Tests AttachmentPhotoFragment with a limit of 9 inside a bare FragmentActivity. The test object
 * registers on the default EventBus, so every Point2 the fragment posts lands in counts. A
 * photo-picker result is fed straight to onActivityResult. Teardown undoes setup's EventBus
 * registration and image-loader init, so no state carries into the next test.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model.Point2;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AttachmentPhotoFragmentTest {

    /**
     * Every Point2 received, in order; the last one holds the latest count.
     */
    private final List<Point2> counts = new ArrayList<>();
    private FragmentActivity activity;
    private AttachmentPhotoFragment fragment;

    /**
     * greenrobot EventBus finds this subscriber by the public method name onEvent and its
     * parameter type, so both must stay as they are.
     */
    public void onEvent(Point2 count) {
        counts.add(count);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        EventBus.getDefault().register(this);
        fragment = AttachmentPhotoFragment.newInstance(9);
        // commitNow attaches the fragment synchronously, so its views exist before each test body
        // runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void chosenPhotosAreListedWithTheAddTileAndCounted() {
        ArrayList<PhotoModel> chosen = new ArrayList<>();
        chosen.add(new PhotoModel("file:///sdcard/a.jpg"));
        chosen.add(new PhotoModel("file:///sdcard/b.jpg"));
        // Delivers two photos under the 'photoList' extra with request code 50001 and RESULT_OK.
        fragment.onActivityResult(50001, Activity.RESULT_OK, new Intent().putExtra("photoList", chosen));
        // Idles the main looper so that work posted by the fragment runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // With a limit of 9 and two photos, 9 − 2 = 7 slots remain. The adapter holds the two
        // photos plus the add tile, and the last event's x is 2.
        assertEquals(2, fragment.getPhotos().size());
        assertEquals("还可以添加7张图片", fragment.countText.getText().toString());
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
        assertEquals(3, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals(2, counts.get(counts.size() - 1).x);
    }

    @Test
    public void theAddTileIdTheCodeNamesIsAnImage() {
        // the add tile is loaded as "drawable://" + its id
        assertNotNull(BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.btn_add_photo)));
    }
}
