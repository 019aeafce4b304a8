/*
 * Covers composing a thread through the real composer. The bar screen launches the composer for a
 * result, and the composer refuses an empty send. It then accepts a title, some text and one
 * picture returned by the photo selector, and its result is handed back to the bar, whose list
 * then shows the new thread. The second test fills the text with a follower picked on the mention
 * screen and a face from the composer's face panel. Results between activities are delivered by
 * the test itself, and the main looper is idled after taps whose effects are posted.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.bar.BarScreenTest.texts;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.calnelor.app.ojiasns.bar.fragment.AttachmentFaceFragment;
import com.calnelor.app.ojiasns.photoselector.PhotoSelectorActivity_;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Writing a thread in a bar: title, text and a picture from the photo selector. */
@RunWith(RobolectricTestRunner.class)
public class BarPostWriteTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void aThreadWrittenFromTheBarIsSentWithItsPictureAndListed() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new UserPreferences(from).edit().id().put(rule.me).nick().put("我").apply();
        BarActivity.start(from, 1L, null, 0L);
        BarActivity_ bar = Robolectric.buildActivity(BarActivity_.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        RecyclerView list = (RecyclerView) bar.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
        // The bar list counts as loaded once the head's text appears.
        waitUntil(() -> texts(list).contains("小说"));

        bar.findViewById(R.id.reply).performClick();
        // The composer is started for a result, so the same intent is kept for sending the result
        // back later.
        Intent write = shadowOf(bar).getNextStartedActivityForResult().intent;
        PostActivity_ post = Robolectric.buildActivity(PostActivity_.class, write).setup().get();
        ViewGroup menu = (ViewGroup) post.findViewById(R.id.toolbar_menu);
        // The first toolbar menu item is the send button.
        menu.getChildAt(0).performClick();
        // Idling the main looper runs the posted work that shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入标题或内容后再发布", ShadowToast.getTextOfLatestToast());
        // After an empty send is refused, the button must be usable again for the real send.
        assertTrue("the button works again", menu.getChildAt(0).isEnabled());

        ((EditText) post.findViewById(R.id.title)).setText("新帖");
        ((EditText) post.findViewById(R.id.content)).setText("配了一张图");
        // The photo panel appears once the looper idles; the first cell of its list opens the
        // choice of source.
        post.findViewById(R.id.attachment_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = (RecyclerView) post.findViewById(R.id.attachment_contrainer).findViewById(R.id.recyclerView);
        // Laying out the list attaches its first cell.
        texts(photos);
        photos.getChildAt(0).findViewById(R.id.photo).performClick();
        // Choosing the album opens the photo selector for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent select = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity_.class.getName(), select.getComponent().getClassName());
        ArrayList<PhotoModel> chosen = new ArrayList<>();
        // The picked photo is a real PNG file, so the composer can read it from its path.
        chosen.add(new PhotoModel(photo(post).getAbsolutePath()));
        // The selector's answer is delivered by hand, with the chosen list under the photoList
        // extra.
        shadowOf(post).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("photoList", chosen));
        shadowOf(Looper.getMainLooper()).idle();
        menu.getChildAt(0).performClick();
        // The composer finishing shows that the send is done.
        waitUntil(post::isFinishing);

        // The bar receives the composer's own result code on the intent it launched with, after
        // which the new thread appears in the bar's list.
        shadowOf(bar).receiveResult(write, shadowOf(post).getResultCode(), null);
        waitUntil(() -> texts(list).contains("新帖"));
        assertTrue(texts(list).contains("配了一张图"));
        List<Map<String, Object>> sent = rule.server.store.find("posts", p -> "新帖".equals(p.get("title")));
        assertEquals(1L, sent.get(0).get("barId"));
        // The stored post carries one picture in its pics list.
        assertEquals(1, ((List<?>) sent.get(0).get("pics")).size());
        // The bar stays open after receiving the result.
        assertFalse(bar.isFinishing());
    }

    private static File photo(Activity activity) throws Exception {
        // Written into the composer's cache directory under a fixed name, so each call overwrites
        // the last file.
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 ARGB bitmap is compressed to PNG at quality 100, and the stream is closed
            // before the path is returned.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aMentionedFollowerAndAFaceGoIntoTheText() throws Exception {
        long fan = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        long passer = AccountEndpoints.signUp(rule.server.store, "13900000003", "secret", "路人");
        // Both accounts follow the signed-in user, so both appear in the mention picker.
        rule.server.store.insert("follows", row("uid", fan, "targetUid", rule.me));
        rule.server.store.insert("follows", row("uid", passer, "targetUid", rule.me));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new UserPreferences(from).edit().id().put(rule.me).nick().put("我").apply();
        // The composer is opened directly, with bar 1 in its barId extra.
        PostActivity_ post = Robolectric.buildActivity(PostActivity_.class,
                new Intent(from, PostActivity_.class).putExtra("barId", 1L)).setup().get();
        ((EditText) post.findViewById(R.id.content)).setText("你看 ");

        // The mention button opens the picker as a FragmentActivity_.
        post.findViewById(R.id.attachment_at).performClick();
        FragmentActivity_ picker = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(list).contains("路人"));
        ((EditText) picker.findViewById(R.id.search_at)).setText("书");
        assertEquals(Arrays.asList("书友"), texts(list));
        list.getChildAt(0).performClick();
        // Idling the looper hands the pick back and finishes the picker.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        // The mention is appended after the existing text as "@", then the nickname, then a space.
        assertEquals("你看 @书友 ", ((EditText) post.findViewById(R.id.content)).getText().toString());

        post.findViewById(R.id.attachment_face).performClick();
        // The face panel lives among the child fragments of the composer's first fragment, so the
        // loop looks for the face fragment there.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager faces = null;
        for (Fragment page : post.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof AttachmentFaceFragment) {
                faces = (ViewPager) page.getView().findViewById(R.id.viewpager);
            }
        }
        // Laying out the pager builds its first page, whose first item is the first face.
        texts(faces);
        ((ViewGroup) faces.getChildAt(0)).getChildAt(0).performClick();
        // The face token is appended directly after the mention's trailing space.
        assertEquals("你看 @书友 [微笑]", ((EditText) post.findViewById(R.id.content)).getText().toString());
    }
}
