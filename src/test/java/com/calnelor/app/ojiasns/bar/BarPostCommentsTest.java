/*
 * Robolectric tests of post comments on the fake server. A thread and one floor are sent first;
 * then a comment is added to the floor and read back, either through the comment-list request or
 * from the add call's own answer. A plain activity serves as the context for PostSender and the
 * requests.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.bar.model.CommentModel;
import com.calnelor.app.ojiasns.bar.model.ReplyCommentsModel;
import com.calnelor.app.ojiasns.bar.model.SendPostResponse;
import com.calnelor.app.ojiasns.bar.model.UserComments;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The comments of a floor, as the comment screen asks for them after one is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BarPostCommentsTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * Built when JUnit creates the test instance, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends a post to bar 1 through sendPostWithMedia. A mainPostId of 0 starts a thread, and a
     * thread's id adds a floor to it. The method waits for the listener to hand back the new
     * postId.
     */
    private long send(String url, long mainPostId, String content) throws Exception {
        List<Long> ids = new ArrayList<>();
        PostSender.sendPostWithMedia(activity, url, 1, mainPostId, 0, "", content, null,
                new BaseJsonListener<SendPostResponse>() {
                    @Override
                    public void onResult(int status, SendPostResponse response) {
                        ids.add(response.postId);
                    }
                });
        waitUntil(() -> !ids.isEmpty());
        return ids.get(0);
    }

    @Test
    public void aCommentSentOnAFloorIsShownWithItsWriter() throws Exception {
        long thread = send("/post/addV2", 0, "主帖");
        // The floor names the thread as its main post, so the comment below hangs off a post in a
        // thread the same user wrote.
        long floor = send("/post/addV2", thread, "一楼");
        List<Serializable> sent = new ArrayList<>();
        PostSender.addReplyComment(activity, 1, floor, "说得好", new BaseJsonListener<Serializable>() {
            @Override
            public void onResult(int status, Serializable result) {
                sent.add(result);
            }
        });
        waitUntil(() -> !sent.isEmpty());

        List<ReplyCommentsModel> pages = new ArrayList<>();
        // The same request the comment screen makes after sending, asking for up to 20 comments of
        // the floor.
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/post/getMoreCommentList");
        request.addParam("postId", floor);
        request.addParam("count", 20);
        request.execute(new BaseJsonListener<ReplyCommentsModel>() {
            @Override
            public void onResult(int status, ReplyCommentsModel page) {
                pages.add(page);
            }
        });
        waitUntil(() -> !pages.isEmpty());

        // One comment against a limit of 20 leaves hasmore false. The rule's own user wrote it, so
        // nick is 我, and louzhu holds because that user also wrote the thread.
        assertEquals(1, pages.get(0).usercomments.size());
        UserComments comment = pages.get(0).usercomments.get(0);
        assertEquals("说得好", comment.content);
        assertEquals("我", comment.nick);
        assertTrue("the thread's writer is marked", comment.louzhu);
        assertEquals(false, pages.get(0).hasmore);
    }

    @Test
    public void theAnswerToANewCommentNamesItsWriter() throws Exception {
        long thread = send("/post/addV2", 0, "主帖");
        long floor = send("/post/addV2", thread, "一楼");
        List<CommentModel> sent = new ArrayList<>();
        // addReplyToUsers answers with the new comment itself, so its writer is read from the
        // reply without a second request.
        PostSender.addReplyToUsers(activity, 1, floor, "说得好", "", 0, new BaseJsonListener<CommentModel>() {
            @Override
            public void onResult(int status, CommentModel result) {
                sent.add(result);
            }
        });
        waitUntil(() -> !sent.isEmpty());

        assertEquals("说得好", sent.get(0).content);
        assertEquals("我", sent.get(0).nick);
        assertEquals(rule.me, sent.get(0).userId);
        // createTime only has to be positive, because its exact value depends on when the comment
        // was sent.
        assertTrue(sent.get(0).createTime > 0);
    }
}
