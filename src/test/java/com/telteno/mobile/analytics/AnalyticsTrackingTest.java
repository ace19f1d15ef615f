package com.telteno.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telteno.mobile.sync.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Tracking as the application configures it from its resources, against the stand-in's tracking
 * endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackingTest {
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void eventOutsideTheUsageBatchesIsNotSentAndPostedPayloadArrives() throws Exception {
        StandInServer.start(folder.newFolder("server"));
        final Context context = RuntimeEnvironment.getApplication();
        Analytics.configure(context.getString(R.string.TRACKING_CONFIGURATION),
                context.getString(R.string.TRACKING_RSID), context.getString(R.string.TRACKING_SERVER));

        Analytics.trackEvent(AnalyticsEvent.APP_OPENED);
        Analytics.reportQuotaUsage(100);

        new AnalyticsPoster(new JSONObject().put("event", AnalyticsEvent.PURCHASE_DONE.name())).run();

        final List<Object> events = StandInServer.trackedEvents();
        assertEquals(1, events.size());
        assertTrue(((Map<?, ?>) events.get(0)).get("event").equals("PURCHASE_DONE"));
    }
}
