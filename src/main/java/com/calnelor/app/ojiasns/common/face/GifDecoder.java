package com.calnelor.app.ojiasns.common.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a face image and gives its frames. Only the first frame is decoded: the face picker
 * shows faces as still images.
 */
public class GifDecoder {
    private Bitmap firstFrame;

    /**
     * Decodes the stream and closes it.
     */
    public void read(InputStream in) {
        try {
            firstFrame = BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public int getFrameCount() {
        return firstFrame == null ? 0 : 1;
    }

    public Bitmap getFrame(int index) {
        return index == 0 ? firstFrame : null;
    }
}
