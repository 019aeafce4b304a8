/*
 * Tests MediaUploader.uploadAllMedia directly against the in-process server, using files written
 * to a temporary folder. The returned Bundle replaces files with URLs: image keys are joined into
 * one newline-separated imgUrlArray ordered by key, the audio file becomes audioUrl, and the plain
 * string audioTime is carried over. Each URL is fetched back and compared byte for byte. With the
 * server stopped, the whole call returns null.
 */
package com.calnelor.app.ojiasns.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.brilavia.android.base.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MediaUploaderTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyFileIsUploadedAndReplacedByItsUrlInKeyOrder() throws Exception {
        Bundle media = new Bundle();
        // img1 is put before img0, so the expected order has to come from the keys rather than
        // from insertion.
        media.putSerializable("img1", file("second.jpg", "图二"));
        media.putSerializable("img0", file("first.jpg", "图一"));
        media.putSerializable("audio", file("voice.amr", "声音"));
        media.putString("audioTime", "12");

        Bundle uploaded = new MediaUploader().uploadAllMedia(media);

        // Two image keys give two URLs; the audio file is not among them.
        String[] images = uploaded.getString("imgUrlArray").split("\n");
        assertEquals(2, images.length);
        assertArrayEquals(bytes("图一"), fetch(images[0]));
        assertArrayEquals(bytes("图二"), fetch(images[1]));
        assertArrayEquals(bytes("声音"), fetch(uploaded.getString("audioUrl")));
        assertEquals("12", uploaded.getString("audioTime"));
    }

    @Test
    public void aFailedUploadFailsTheWhole() throws Exception {
        Bundle media = new Bundle();
        media.putSerializable("img0", file("first.jpg", "图一"));
        // Stopping the server first makes the only upload fail.
        rule.server.stop();

        assertNull(new MediaUploader().uploadAllMedia(media));
    }

    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes(content));
        return file;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads the whole body at the URL. The uploaded URLs point at the in-process server, so this
     * checks what it stored.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
