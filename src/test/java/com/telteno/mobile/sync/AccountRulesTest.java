/*
 * Tests the rules under the account screens on their own. nagText starts the dialog activity with
 * a server time and an expiry time and reads back the message it shows. The gate test feeds
 * ExpirationGate a run of item timestamps and records each due nag as the last sync date, so the
 * next answer in the same gate is not due. The quota test sets percentages and reads back the icon
 * resource. The purchase test drives IabUIHelper by hand while RecordingUi logs every state and UI
 * call in order.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.billing.v3.IabResult;
import com.telteno.billing.v3.IabUIHelper;
import com.telteno.billing.v3.PurchaseState;
import com.telteno.billing.v3.PurchaseUi;
import com.telteno.mobile.backend.fsio.CloudItem;
import com.telteno.mobile.sync.dialogs.SubscriptionNagDialogFragment;
import com.telteno.mobile.sync.expiration.ExpirationGate;
import com.telteno.mobile.sync.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The rules under the account flows: the nag's day counting, the nag gates, the quota icon steps and
 * the purchase flow's states.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The subscription intent carries both times in milliseconds. setup() creates, starts and
     * resumes the activity, and idling the main looper lets the dialog appear before its message
     * is read.
     */
    private static String nagText(Date server, Date expiry) {
        Intent intent = DialogActivity.createSubscriptionIntent(RuntimeEnvironment.getApplication());
        intent.putExtra(SubscriptionNagDialogFragment.SERVER_DATE_EXTRA, server.getTime());
        intent.putExtra(SubscriptionNagDialogFragment.EXPIRATION_DATE_EXTRA, expiry.getTime());
        Robolectric.buildActivity(DialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subcriptionStatusMessage)).getText()
                .toString();
    }

    /**
     * A time on the given day of a fixed month, in the default time zone, at the full hour. Only
     * the day and the hour vary between calls.
     */
    private static Date at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTime();
    }

    /**
     * Resolves a string resource with its format arguments, so the expected texts follow the
     * current resources.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void nagCountsCalendarDays() {
        // An expiry one day before the server time reads as already expired.
        assertEquals(text(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION), nagText(at(10, 12), at(9, 12)));
        // The very moment of expiry, and the next calendar day, read as "today".
        assertEquals(text(R.string.SUBSCRIPTION_EXPIRES_TODAY_NOTIFICATION), nagText(at(10, 12), at(10, 12)));
        assertEquals(text(R.string.SUBSCRIPTION_EXPIRES_TODAY_NOTIFICATION), nagText(at(10, 23), at(11, 1)));
        // 22:00 to 01:00 two days on is 27 hours, but two calendar days.
        assertEquals(text(R.string.SUBSCRIPTION_EXPIRE_NOTIFICATION, 2), nagText(at(10, 22), at(12, 1)));
    }

    @Test
    public void nagIsDueOncePerGate() {
        // Gates at 30, 7 and 1 days before expiry.
        ExpirationGate gate = new ExpirationGate("30,7,1");
        long expiry = System.currentTimeMillis() + 100 * DAY;
        // Traced: 40 days before is outside every gate. 20 days before enters the 30-day gate and
        // is due, while 15 days before is still in that gate and already nagged. 5 days before
        // enters the 7-day gate and half a day before enters the 1-day gate. One day after expiry
        // is due once, and two days after is not due again.
        long[] times = { expiry - 40 * DAY, expiry - 20 * DAY, expiry - 15 * DAY, expiry - 5 * DAY,
                expiry - DAY / 2, expiry + DAY, expiry + 2 * DAY };
        boolean[] due = { false, true, false, true, true, true, false };
        for (int i = 0; i < times.length; i++) {
            CloudItem item = new CloudItem(times[i], new Date(expiry));
            assertEquals("answer " + i, due[i], gate.shouldNag(item));
            if (due[i]) {
                // Only due answers are recorded as the last sync date, so the next answer in the
                // same gate sees that the nag already happened.
                AppSettings.setLastSyncDate(new Date(times[i]));
            }
        }
        // A renewed subscription nags again once it nears its new end.
        Date renewedEnd = new Date(expiry + 60 * DAY);
        // After renewal, two days past the old end leaves 58 days to the new end, which is outside
        // the 30-day gate.
        assertFalse(gate.shouldNag(new CloudItem(expiry + 2 * DAY, renewedEnd)));
        assertTrue(gate.shouldNag(new CloudItem(renewedEnd.getTime() - 20 * DAY, renewedEnd)));
        // An item without an expiry date is not due.
        assertFalse(gate.shouldNag(new CloudItem(expiry, null)));
    }

    @Test
    public void quotaIconStepsByTenUpToEightyThenNinetyFive() {
        // Built with no attributes; the view inflates its own icon and text flipper.
        StatusCloudView view = new StatusCloudView(RuntimeEnvironment.getApplication(), null);
        ImageView icon = (ImageView) view.findViewById(R.id.status_icon);
        // Traced pairs: up to 80% each icon covers a step of ten (0 and 10 give quota1, 11 gives
        // quota2, 51 gives quota6). From 81 to 95 all share quota9, and anything above 95 gives
        // quota10.
        int[] percents = { 0, 10, 11, 50, 51, 80, 81, 95, 96, 100 };
        int[] icons = { R.drawable.quota1, R.drawable.quota1, R.drawable.quota2, R.drawable.quota5, R.drawable.quota6,
                R.drawable.quota8, R.drawable.quota9, R.drawable.quota9, R.drawable.quota10, R.drawable.quota10 };
        for (int i = 0; i < percents.length; i++) {
            // With a total of 100, the used value is the percentage itself.
            AppSettings.setQuotaStatus(100, percents[i], 0);
            view.showQuota();
            assertEquals(percents[i] + "%", icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The loop ends at 100%, so the flipper's first text shows the disk space title with
        // "100%".
        TextView text = (TextView) ((android.widget.ViewFlipper) view.findViewById(R.id.status_text_flipper)).getChildAt(0);
        assertEquals(text(R.string.ACTION_DISK_SPACE_TITLE, "100%"), text.getText().toString());
    }

    /**
     * Records what the purchase flow tells its UI.
     */
    public static final class RecordingUi implements PurchaseUi {
        /**
         * Static because the helper is given only the class and creates its own instance; the test
         * clears the list before using it.
         */
        static final List<Object> events = new ArrayList<Object>();

        /**
         * A public no-argument constructor, so the helper can create the instance.
         */
        public RecordingUi() {
        }

        @Override
        public void showDialog(int id, android.app.Activity activity) {
            events.add("dialog " + id);
        }

        @Override
        public void removeDialog(android.app.Activity activity) {
            events.add("remove");
        }

        @Override
        public void showProductPrompt(android.support.v4.app.FragmentManager fragmentManager, List products, String tag) {
        }

        @Override
        public void restoreProductPrompt(android.support.v4.app.FragmentManager fragmentManager) {
        }

        @Override
        public void onSetupFinished(boolean success) {
        }

        @Override
        public void onProductSelected(String sku) {
        }

        @Override
        public void onPurchaseCompleted(android.app.Activity activity, String sku) {
            events.add("completed " + sku);
        }

        @Override
        public void onResult(int result) {
        }

        @Override
        public void onStateChanged(PurchaseState state) {
            // State changes are logged as enum values and the other calls as strings, so a single
            // list keeps their order.
            events.add(state);
        }
    }

    @Test
    public void anEmptyProductListEndsTheFlowSoTheNextStartIsTaken() {
        // The list is static and outlives each test, so it is emptied first.
        RecordingUi.events.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The result of the product query is delivered by hand below instead of being waited for.
        IabUIHelper helper = IabUIHelper.newInstance("http://127.0.0.1:1", "app", "1", RecordingUi.class, "token");
        // commitNow attaches the helper at once, before startPurchase is called.
        activity.getSupportFragmentManager().beginTransaction().add(helper, "helper").commitNow();

        helper.startPurchase("user");
        // An empty product list takes the flow back to IDLE, removes its dialog and reports a
        // completion without a SKU.
        helper.onProductQueryFinished(new IabResult(0, "ok"), Collections.emptyList());
        helper.startPurchase("user");

        // IDLE comes first, when the helper is attached. If the empty list had left the flow in
        // its query state, the second start would add nothing after "completed null".
        assertEquals(java.util.Arrays.<Object>asList(PurchaseState.IDLE, PurchaseState.QUERY_PRODUCT_IDS, "dialog 0",
                PurchaseState.IDLE, "remove", "completed null", PurchaseState.QUERY_PRODUCT_IDS, "dialog 0"),
                RecordingUi.events);
    }
}
