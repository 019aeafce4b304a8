/*
 * Saves a map to a temporary file and expects saveObject to return that file's absolute path.
 * loadObject must then give back an equal map, and must give null for a file that does not exist
 * in the same directory.
 */
package com.brilavia.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.brilavia.android.base.BaseApplication;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SerializableUtilsTest {

    @Test
    public void savedObjectsLoadBackAndMissingFilesGiveNull() throws Exception {
        File file = File.createTempFile("shelf", ".obj");
        HashMap<String, Integer> progress = new HashMap<>();
        progress.put("第一章", 12);

        assertEquals(file.getAbsolutePath(), SerializableUtils.saveObject(file, progress));
        assertEquals(progress, SerializableUtils.loadObject(file, HashMap.class));
        // none.obj is never written, so this is the missing-file case.
        assertNull(SerializableUtils.loadObject(new File(file.getParent(), "none.obj"), HashMap.class));
    }
}
