/*
 * Robolectric tests of AppStore. The generated uuid must stay the same across calls and be written
 * to the global_data preferences. The environment starts as the manifest's value, ignores
 * "staging" and takes "test". The manifest channel cannot be replaced. Before each test, the
 * static cache is cleared and the application's onCreate runs again.
 */
package com.brilavia.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppStoreTest {

    @Before
    public void freshStore() throws Exception {
        // the store is kept in a static field while each test has a new application: drop it and
        // start the application again on its own preferences
        java.lang.reflect.Field cache = AppStore.class.getDeclaredField("cache");
        cache.setAccessible(true);
        // The null target is allowed because the field is static; the null value drops whatever a
        // previous test left in the cache.
        cache.set(null, null);
        // onCreate must run after the cache is cleared, or the store would not be built again from
        // this test's application.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void uuidIsMadeOnceAndKeptInTheGlobalStore() {
        String uuid = AppStore.getUuid();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, AppStore.getUuid());
        assertEquals(uuid, RuntimeEnvironment.getApplication()
                .getSharedPreferences("global_data", Context.MODE_PRIVATE).getString("uuid", null));
    }

    @Test
    public void environmentComesFromTheManifestUntilAKnownOneIsSet() {
        assertEquals("production", AppStore.getEnvironment());
        AppStore.setEnvironment("staging");
        // The store does not take "staging", so the manifest value is still returned.
        assertEquals("production", AppStore.getEnvironment());
        AppStore.setEnvironment("test");
        assertEquals("test", AppStore.getEnvironment());
    }

    @Test
    public void theManifestChannelIsKept() {
        assertEquals("official", AppStore.getChannel());
        AppStore.setChannel("other");
        // setChannel leaves the manifest channel in place.
        assertEquals("official", AppStore.getChannel());
    }
}
