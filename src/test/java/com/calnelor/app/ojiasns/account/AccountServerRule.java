package com.calnelor.app.ojiasns.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.server.ApiServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/** The server replacement, started for the app, with a signed-in user. */
public class AccountServerRule extends ExternalResource {

    public final ApiServer server = new ApiServer();
    public long me;

    @Override
    protected void before() throws Throwable {
        server.startForApp();
        me = AccountEndpoints.signUp(server.store, "13800000001", "secret", "我");
        AppStore.setUid(String.valueOf(me));
        AppStore.setToken(AccountEndpoints.signIn(server.store, me));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper (where Volley answers arrive) until done, at most 10 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
