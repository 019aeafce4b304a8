/*
 * Uploads a temporary file and one text field through VolleyHttp to the local server's
 * /post/uploadImg, then waits for a listener to fire. It reads data.url from the JSON answer,
 * downloads that url and compares the bytes with the file's. The server starts inside the test and
 * is stopped after it.
 */
package com.brilavia.android.base.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.BaseApplication;
import com.brilavia.android.base.http.VolleyHttp;
import com.calnelor.app.ojiasns.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MultipartRequestTest {

    private final ApiServer server = new ApiServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theFileIsUploadedAndCanBeFetchedBack() throws Exception {
        server.startForApp();
        byte[] image = "一张图片".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), image);
        final String[] answer = new String[1];
        // A one-element array lets the lambdas hand the answer out. An error is stored as text
        // too, so the wait ends on either outcome, and the JSON parse below then fails on an
        // error.
        Response.Listener<String> listener = response -> answer[0] = response;
        Response.ErrorListener errorListener = (VolleyError error) -> answer[0] = "error " + error;

        VolleyHttp.addRequest(new MultipartRequest(ApiHost.getBaseUrl() + "/post/uploadImg",
                Collections.singletonMap("note", "封面"), Collections.singletonMap("img", file),
                listener, errorListener));
        long deadline = System.currentTimeMillis() + 10_000;
        // The loop stops at ten seconds; a still-null answer then fails on the lines below.
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        String url = JSON.parseObject(answer[0]).getJSONObject("data").getString("url");
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo needs Java 9 or later on the test JVM.
            in.transferTo(out);
            assertArrayEquals(image, out.toByteArray());
        }
    }
}
