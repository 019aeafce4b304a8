/*
 * Sends posts and comments through PostSender to the in-process server and reads the stored rows
 * back. send posts a fixed title and body to bar 3 with an optional media Bundle, waits for the
 * response, and returns the new post id, which each test then looks up in the posts table. With
 * images, the stored post carries the server's file URLs and each image's pixel size, in key
 * order.
 */
package com.calnelor.app.ojiasns.account;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.bar.model.CommentModel;
import com.calnelor.app.ojiasns.bar.model.SendPostResponse;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PostSenderTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A null media Bundle sends a text-only post. Returns the first post id delivered; get(0)
     * throws if none arrives within the 10 s wait.
     */
    private long send(Bundle media) throws Exception {
        List<Long> ids = new ArrayList<>();
        PostSender.sendPost(activity, 3, 0, "标题", "正文", media, new BaseJsonListener<SendPostResponse>() {
            @Override
            public void onResult(int status, SendPostResponse response) {
                ids.add(response.postId);
            }
        });
        waitUntil(() -> !ids.isEmpty());
        return ids.get(0);
    }

    @Test
    public void aTextPostIsStoredInItsBar() throws Exception {
        // The server stores the bar id as a Long (3L) and takes the uid from the signed-in
        // rule.me, not from the request body.
        Map<String, Object> post = rule.server.store.byId("posts", send(null));

        assertEquals(3L, post.get("barId"));
        assertEquals(rule.me, post.get("uid"));
        assertEquals("标题", post.get("title"));
        assertEquals("正文", post.get("content"));
        // A text post still stores pics, as an empty list.
        assertTrue(((List<?>) post.get("pics")).isEmpty());
    }

    @Test
    public void imagesAreUploadedFirstAndThePostCarriesTheirUrlsAndSizes() throws Exception {
        Bundle media = new Bundle();
        // The two images differ in order and orientation, so swapped keys or swapped width and
        // height would change the expected size string.
        media.putSerializable("img0", image("a.png", 40, 30));
        media.putSerializable("img1", image("b.png", 20, 60));

        Map<String, Object> post = rule.server.store.byId("posts", send(media));

        List<?> pics = (List<?>) post.get("pics");
        assertEquals(2, pics.size());
        // Each picture URL points at the server's own file endpoint, so the images were uploaded
        // before the post was stored.
        assertTrue(pics.get(0).toString().startsWith(rule.server.httpsUrl() + "/file?name="));
        // One width and height per image in img0, img1 order: 40 by 30, then 20 by 60.
        assertEquals("[{\"w\":40,\"h\":30},{\"w\":20,\"h\":60}]", post.get("bigPicSizeArray").toString());
    }

    @Test
    public void aCommentCountsOnItsPostAndAMissingPostRefusesIt() throws Exception {
        long postId = send(null);
        List<String> got = new ArrayList<>();
        // One listener serves both comments. Success adds the content and failure adds the
        // message, so the list records the outcomes in request order.
        BaseJsonListener<CommentModel> listener = new BaseJsonListener<CommentModel>() {
            @Override
            public void onResult(int status, CommentModel response) {
                got.add(response.content);
            }

            @Override
            public void onFailure(int errorCode, VolleyError error) {
                got.add(error.getMessage());
            }
        };

        PostSender.addComment(activity, postId, "沙发", listener);
        waitUntil(() -> got.size() == 1);
        // Only one post exists, so postId + 100 names a missing one. The previous wait ensures
        // this answer lands second.
        PostSender.addComment(activity, postId + 100, "沙发", listener);
        waitUntil(() -> got.size() == 2);

        assertEquals(List.of("沙发", "帖子不存在"), got);
        // The count is 1 because the refused comment did not add to it.
        assertEquals(1, rule.server.store.byId("posts", postId).get("commentCount"));
    }

    /**
     * A blank bitmap saved as PNG; only its width and height matter to the tests.
     */
    private File image(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
