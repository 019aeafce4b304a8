/*
 * Checks the clip screen end to end: it draws an 800 by 400 PNG into a temporary file, opens
 * PhotoClipActivity_ on its file URI, waits for the image to load, presses the toolbar's first
 * menu item, and decodes the file whose path comes back as the result. The expected output is the
 * square under the frame scaled to 180 by 180, and every sampled pixel must be red, so the frame
 * has to cover only the centred 400 by 400 region. NATIVE graphics mode gives real drawing and PNG
 * encoding, and the shared Universal Image Loader singleton is initialised in the test and
 * destroyed afterwards.
 */
package com.calnelor.app.ojiasns.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.brilavia.android.base.BaseApplication;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoClipTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopImageLoader() {
        // Destroying the singleton allows the next test to call init on it again.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void returnsTheSquareUnderTheFrameScaledTo180() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // a wide image: green outer quarters around a red middle half
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wide);
        canvas.drawColor(Color.GREEN);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red spans x 200 to 600 over the full height, which is exactly the centred 400 by 400
        // square; the green quarters lie outside it.
        canvas.drawRect(200, 0, 600, 400, red);
        File image = folder.newFile("wide.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality argument has no effect and the pixel colours are
            // preserved.
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoClipActivity_.class)
                .putExtra("imagePath", "file://" + image.getAbsolutePath());
        PhotoClipActivity_ activity = Robolectric.buildActivity(PhotoClipActivity_.class, intent).setup().get();
        // The image loads asynchronously; waitFor keeps draining the main looper until the view
        // has a drawable, failing after its deadline.
        PhotoSelectorTest.waitFor(() -> activity.clipImageView.getDrawable() != null);

        // the toolbar's confirm button crops, saves and returns the path
        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.toolbar_menu);
        // The confirm action is found by position, so a change in the menu's item order would make
        // this tap hit another item.
        menu.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap clipped;
        try (FileInputStream in = new FileInputStream(shadowOf(activity).getResultIntent().getStringExtra("imagePath"))) {
            clipped = BitmapFactory.decodeStream(in);
        }
        assertEquals(180, clipped.getWidth());
        assertEquals(180, clipped.getHeight());
        // Samples sit two pixels in from each corner of the 0 to 179 range plus the centre (90,
        // 90); the loose red-above-200, green-below-60 bounds allow small colour shifts from
        // scaling.
        for (int[] p : new int[][]{{2, 2}, {177, 2}, {2, 177}, {177, 177}, {90, 90}}) {
            int pixel = clipped.getPixel(p[0], p[1]);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        }
    }
}
