package com.miritro.feeleat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.miritro.feeleat.webView.activity_web_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.Portal;

/** The app's calls to the portal, through the portal's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PortalCallsTest {

    @Test
    public void pushTokenIsSentAtStartAndWithTheEmployeeId() throws Exception {
        Portal portal = Device.servers().portal;
        int before = portal.records("addToken").size();
        activity_web_view activity = AppHost.<activity_web_view>launch().get();
        // Without Google Play services no token comes; the device's token is handed to the app's send.
        activity.saveFirBaseToken("device-token-1");
        Device.idleUntil(() -> portal.records("addToken").size() == before + 1);
        Device.bridge(activity.web_view, "Employe_id", "getEmpID", "42");
        activity.saveToken("device-token-1");
        Device.idleUntil(() -> portal.records("addToken").size() == before + 2);
        List<Map<String, String>> tokens = portal.records("addToken");
        assertEquals("89", tokens.get(before).get("employee_id"));
        assertEquals("42", tokens.get(before + 1).get("employee_id"));
        assertEquals("device-token-1", tokens.get(before + 1).get("token"));
        assertEquals("android", tokens.get(before + 1).get("device"));
    }
}
