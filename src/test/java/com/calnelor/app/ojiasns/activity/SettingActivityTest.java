/*
 * Robolectric tests of the settings screen backed by the rule's fake account server: the cache
 * size it shows and clearing it, signing out, and the new-version mark on the about row. Each test
 * first seeds the files, preferences or server rows it needs, and only then opens the screen
 * through open(), because the screen reads that state as it starts.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.BaseApplication;
import com.brilavia.android.base.modules.AppVersionHelper;
import com.brilavia.android.base.util.FileUtil;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen, as the mine tab's setting row opens it, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingActivityTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * filled by the time the tests read them.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity_.class).setup().get();
    }

    @Test
    public void clearingTheCacheDropsTheStoredBooks() throws Exception {
        // 2048 zero bytes under the "book" disk dir give 2048 / 1024 = 2.0, which the screen
        // prints as "2.0K".
        File chapter = new File(FileUtil.getDiskDir(RuntimeEnvironment.getApplication(), "book"), "1/101.txt");
        // FileOutputStream cannot create missing directories, so the "1" folder is made first.
        chapter.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(chapter)) {
            out.write(new byte[2048]);
        }
        SettingActivity screen = open();
        TextView size = (TextView) screen.findViewById(R.id.cache_size);
        assertEquals("2.0K", size.getText().toString());

        // Clicking the cache row empties the directory at once, with no wait: the label turns to
        // the cleared message and the chapter file is gone.
        screen.findViewById(R.id.cache).performClick();
        assertEquals("已清空缓存", size.getText().toString());
        assertFalse(chapter.exists());
    }

    @Test
    public void signingOutForgetsTheUserAndGoesBackToTheMainScreen() {
        // The id must be stored before open(), so that signing out has a user to forget.
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).nick().put("我").apply();
        SettingActivity screen = open();

        screen.findViewById(R.id.logout).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(new UserPreferences(screen).id().exists());
        assertEquals("", AppStore.getToken());
        // Besides finishing, sign-out must start MainActivity_, which shows up as the next started
        // activity on the application's shadow.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
    }

    @Test
    @Config(application = OjiaApplication.class) // the app's own, which the main screen needs
    public void aNewerVersionFoundAtTheStartIsMarkedOnTheAboutRow() throws Exception {
        // Raising the first appVersion row's versionCode to 2 makes the server's version the newer
        // one.
        rule.server.store.table("appVersion").get(0).put("versionCode", 2);
        Robolectric.buildActivity(MainActivity_.class).setup();
        // Building the main screen starts the version check. The wait lasts until AppVersionHelper
        // holds the answer, which the settings screen then reads for its about row.
        waitUntil(() -> !AppVersionHelper.getVersionData(RuntimeEnvironment.getApplication()).isEmpty());

        TextView about = (TextView) open().findViewById(R.id.about);
        assertEquals(about.getContext().getString(R.string.mine_about) + " 有新版本", about.getText().toString());
    }
}
