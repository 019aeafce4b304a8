/*
 * Checks the UserPreferences wrapper: every field written through one chained editor and applied
 * reads back with the same value from a fresh instance, and clear removes the user's values while
 * BarPreferences, written through its own accessors, keeps its values. Both tests use the
 * application context, so every fresh instance reads the same stored preferences.
 */
package com.calnelor.app.ojiasns.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void whatTheEditorWritesIsReadBackUnderTheSameKeys() {
        // All fields go through one editor chain and one apply; SharedPreferences updates its
        // in-memory values at once, so the reads below see them without waiting for the disk
        // write.
        new UserPreferences(context).edit().id().put(7L).nick().put("小明").head().put("h.png").mobile().put("13800000000")
                .mySign().put("签名").gender().put(1).birthday().put(86400000L)
                .weiboId().put("wb").weixinId().put("wx").qqId().put("qq")
                .weiboNick().put("wbNick").weixinNick().put("wxNick").qqNick().put("qqNick")
                .manageBarIds().put(",3,5,").isAuthor().put(true).mentionExt().put(2).reciver().put(2).apply();

        // A new instance proves the values were stored, not just held by the editor object.
        UserPreferences prefs = new UserPreferences(context);
        assertEquals(7L, (long) prefs.id().get());
        assertEquals("小明", prefs.nick().get());
        assertEquals("h.png", prefs.head().get());
        assertEquals("13800000000", prefs.mobile().get());
        assertEquals("签名", prefs.mySign().get());
        assertEquals(1, (int) prefs.gender().get());
        assertEquals(86400000L, (long) prefs.birthday().get());
        assertEquals("wb", prefs.weiboId().get());
        assertEquals("wx", prefs.weixinId().get());
        assertEquals("qq", prefs.qqId().get());
        assertEquals("wbNick", prefs.weiboNick().get());
        assertEquals("wxNick", prefs.weixinNick().get());
        assertEquals("qqNick", prefs.qqNick().get());
        assertEquals(",3,5,", prefs.manageBarIds().get());
        assertTrue(prefs.isAuthor().get());
        assertEquals(2, (int) prefs.mentionExt().get());
        assertEquals(2, (int) prefs.reciver().get());
    }

    @Test
    public void signingOutClearsTheUserButNotTheBarSettings() {
        new UserPreferences(context).edit().id().put(7L).apply();
        BarPreferences bar = new BarPreferences(context);
        // Bar values are put directly through their accessors, with no editor or apply step.
        bar.replyReadHabit().put(2);
        bar.followBarList().put("{\"1\":1}");

        new UserPreferences(context).clear();

        UserPreferences prefs = new UserPreferences(context);
        // exists separates an absent key from a stored value, which get alone cannot do.
        assertFalse(prefs.id().exists());
        // After clearing, get returns the default 0 for the missing id.
        assertEquals(0L, (long) prefs.id().get());
        // Bar values survive the user clear, so the two classes keep separate storage.
        assertEquals(2, (int) new BarPreferences(context).replyReadHabit().get());
        assertEquals("{\"1\":1}", new BarPreferences(context).followBarList().get());
    }
}
