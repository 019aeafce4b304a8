package com.calnelor.app.ojiasns.common.face;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The faces a post can hold. A face is written into the text as its name in brackets, e.g.
 * "[微笑]", and shown from the image "assets://face/&lt;index&gt;.png".
 */
public class FaceHelper {
    private static final String[] NAMES = {"微笑", "大笑", "害羞", "流泪", "生气", "惊讶", "点赞", "鲜花"};
    private static final String PREFIX = "assets://face/";

    /**
     * The face image urls in pages of pageSize.
     */
    public static ArrayList<ArrayList<String>> getFacePages(int pageSize) {
        ArrayList<ArrayList<String>> pages = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < NAMES.length; i++) {
            if (i % pageSize == 0) {
                pages.add(new ArrayList<String>());
            }
            pages.get(pages.size() - 1).add(PREFIX + i + ".png");
        }
        return pages;
    }

    /**
     * The text of the face at url, or null for an url that is no face.
     */
    public static String getFaceText(String url) {
        if (url == null || !url.startsWith(PREFIX)) {
            return null;
        }
        try {
            int index = Integer.parseInt(url.substring(PREFIX.length(), url.lastIndexOf('.')));
            return index >= 0 && index < NAMES.length ? "[" + NAMES[index] + "]" : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Shows the preview label for a second and a half.
     */
    public static void showPreview(final TextView preview) {
        preview.setVisibility(View.VISIBLE);
        preview.postDelayed(new Runnable() {
            @Override
            public void run() {
                preview.setVisibility(View.GONE);
            }
        }, 1500);
    }
}
