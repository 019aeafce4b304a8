/*
 * Checks that ApiRequest.buildQueryString signs the app id followed by the parameters sorted by
 * name, so the order of the addParam calls does not change the result.
 */
package com.calnelor.app.ojiasns.common.request;

import static org.junit.Assert.assertEquals;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ApiRequestTest {

    @Test
    public void signatureIsTheMd5OfTheAppIdAndTheParamsSortedByName() {
        // The app id 7 is the first part of the signed text.
        AppStore.setAppId(7);
        ApiRequest first = new ApiRequest("http://127.0.0.1/gift/give");
        first.addParam("uid", 5);
        first.addParam("bookId", 12);
        first.addParam("page", "2");
        ApiRequest second = new ApiRequest("http://127.0.0.1/gift/give");
        // The same three parameters in reverse order must produce the same signature.
        second.addParam("page", "2");
        second.addParam("bookId", 12);
        second.addParam("uid", 5);

        // md5("7bookId=12&page=2&uid=5")
        assertEquals("27292f1bd22b644e082663dde8a8a2e0", first.buildQueryString());
        assertEquals(first.buildQueryString(), second.buildQueryString());
    }
}
