/*
 * Shows a status line with a quota-usage icon and percentage text, or an offline indication
 * instead, and while a backup runs with write access it alternates a backup progress line with the
 * quota line. The constructor inflates the views and shows an initial state. bindActivity stores
 * the activity, wires click and accessibility text, and when the cloud is enabled starts
 * updateQuota. updateQuota chooses offline, backup-plus-quota or quota display, and posts a
 * delayed QuotaUpdateTask and BackupStatePoller on one shared Handler, with two flags so at most
 * one of each is queued by this view. setPurchaseCompleted compares stored subscription data with
 * fresh account data and shows a dialog when quota or end date changed.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.AccountInfo;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.iap.SubscriptionInfo;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.ColorShade;
import com.telteno.mobile.sync.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Status line component, showing either the offline indication, or quota bar.
 */
public class StatusCloudView extends LinearLayout {

    /**
     * Shows either the offline image or one of ten quota fill-level images chosen in showQuota.
     */
    private final ImageView statusIcon;
    
    private final TextView quotaText;

    /**
     * Format string filled with the backup percentage in showBackupProgress; a "%" is appended
     * after formatting.
     */
    private final String backingUpLabel;
    
    private final String backupIndeterminateLabel;

    private final TextView backupText;

    /**
     * Holds quotaText permanently and backupText only while a backup runs with write access;
     * flipping alternates the two.
     */
    private final ViewFlipper textFlipper;

    private static final String QUOTA_TEXT_TAG = "StatusCloudView";

    /**
     * Created on the constructing thread, so the posted quota-update and backup-poll tasks run on
     * that thread's looper.
     */
    final Handler handler = new Handler();

    /**
     * Set by bindActivity; setPurchaseCompleted formats and shows its dialog through it, so
     * bindActivity must come first.
     */
    FragmentActivity activity;

    /**
     * Minimum spacing between quota updates, measured from lastQuotaUpdate when the next update is
     * scheduled.
     */
    private static final long QUOTA_UPDATE_INTERVAL_MS = 10 * 1000L; // 10 seconds

    private static final long BACKUP_POLL_INTERVAL_MS = 5 * 1000L; // 5 seconds
    
    /**
     * Static, so it is shared by every instance; while it is 0 the first scheduled update gets a
     * delay of 0.
     */
    static long lastQuotaUpdate = 0L;

    /**
     * Set when a BackupStatePoller is posted, so repeated updateQuota calls during one backup post
     * only one poller.
     */
    boolean pollingBackupState = false;

    /**
     * Set when a QuotaUpdateTask is posted; while true, updateQuota refreshes the display but
     * schedules nothing new.
     */
    boolean quotaUpdatePending = false;

    private static long timestamp = 0L;

    public StatusCloudView (Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate views.
        View.inflate(context, R.layout.status_cloud_view, this);
        statusIcon = (ImageView)findViewById(R.id.status_icon);
        // Inflated without a parent so they can be added to the flipper; backupText is added only
        // when a backup is running.
        quotaText = (TextView)View.inflate(context, R.layout.status_text_layout, null);
        backupText = (TextView)View.inflate(context, R.layout.status_text_layout, null);

        backingUpLabel = context.getString(R.string.NOTIFICATION_BACKING_UP);
        backupIndeterminateLabel = context.getString(R.string.AUTO_BACKUP_BACKING_UP_INDETERMINATE_LABEL);
        // Configure text flipper.
        textFlipper = (ViewFlipper)findViewById(R.id.status_text_flipper);
        textFlipper.setInAnimation(AnimationUtils.makeInAnimation(context, true));
        textFlipper.setOutAnimation(AnimationUtils.makeOutAnimation(context, true));
        // The quota text is the flipper's only child until updateQuota adds the backup text.
        textFlipper.addView(quotaText);

        // Background translucency is applied only on API 11 and later; the percentage comes from a
        // string resource and ColorShade turns it into an alpha value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View statusLayout = findViewById(R.id.status_cloud_layout);
            Drawable drawable = statusLayout.getBackground();
            final String alphaPercentage = getResources().getString(R.string.CONFIG_BAR_ALPHA_PERCENTAGE);
            drawable.setAlpha(ColorShade.percentToAlpha(alphaPercentage));
        }

        // Show something as soon as activity is started.
        refresh();
    }

    /**
     * Shows a dialog when the subscription quota or end date has changed.
     */
    void setPurchaseCompleted (final AccountInfo account) {
        DecimalFormat format = new DecimalFormat("##0.00");
        SubscriptionInfo subscription = AppSettings.getSubscriptionInfo();
        long oldQuota = subscription.quota;
        long newQuota = account.getQuota();
        Date oldEndDate = subscription.endDate;
        Date newEndDate = account.getEndDate();
        AppLog.debug(QUOTA_TEXT_TAG, "setPurchaseCompleted");
        if (AppSettings.isCloudEnabled()) {
            // An account quota of -1 is treated as no new value, so the stored quota is shown
            // instead; for example, a new quota of -1 with a stored quota of 5 GB shows the 5 GB
            // size.
            String quotaLabel = newQuota == -1L
                    ? StringUtils.formatSize(activity, Long.valueOf(oldQuota), format)
                    : StringUtils.formatSize(activity, Long.valueOf(newQuota), format);
            // Formatting in the UTC zone keeps the label's day from shifting with the device's
            // time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy 'UTC'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String endDateLabel = newEndDate != null ? dateFormat.format(newEndDate)
                    : oldEndDate != null ? dateFormat.format(oldEndDate) : "";
            String title;
            // A quota change takes precedence; otherwise both end dates must be non-null and
            // different, or the method returns without clearing the purchase-pending flag.
            if (newQuota != -1L && newQuota != oldQuota) {
                title = getResources().getString(R.string.SUBSCRIPTION_QUOTA_CHANGED_ANDROID);
            } else {
                if (newEndDate == null || oldEndDate == null || newEndDate.compareTo(oldEndDate) == 0) {
                    AppLog.debug(QUOTA_TEXT_TAG, "Account not changed");
                    return;
                }
                title = getResources().getString(R.string.SUBSCRIPTION_END_DATE_CHANGED_ANDROID);
            }
            // The pending flag is cleared only on the path that goes on to show a dialog.
            AppSettings.setPurchasePending(false);
            String details = getResources().getString(R.string.SUBSCRIPTION_CHANGE_DETAILS, quotaLabel, endDateLabel);
            SyncDialog.showMessageOrFallback(activity, String.valueOf(System.currentTimeMillis()), title, details, null);
        }
    }

    /**
     * Make this status text view clickable.
     */
    public final void bindActivity (final FragmentActivity activity) {
        this.activity = activity;
        LinearLayout clickTarget = (LinearLayout)findViewById(R.id.status_clickable_layout);

        // Built once from the stored quota percentage, for example 37 gives "37%", so later
        // showQuota updates do not change this description.
        final String phrase =
                String.format(getContext().getString(R.string.ACCESSIBILITY_LABEL_STORAGE_SPACE_USED),
                        AppSettings.getQuotaStatus().getUsedPercent() + "%");
        clickTarget.setContentDescription(StringUtils.formatForAccessibility(phrase, 1, activity, false) +
                getContext().getString(R.string.ACCESSIBILITY_HINT_SHOW_DISK_SPACE));

        clickTarget.setOnClickListener(new StatusClickListener(this));

        if (AppSettings.isCloudEnabled()) {
            final SyncApplication application = (SyncApplication)activity.getApplication();
            // Starts the update cycle only for cloud-enabled accounts.
            updateQuota(application.getClient());
        }
    }

    /**
     * Updates the status text.
     * 
     * @param client The client used for quota checks.
     */
    public final void updateQuota (final FsioClient client) {
        AppLog.debug(QUOTA_TEXT_TAG, "update");

        // When offline nothing is scheduled, so neither pending flag is set on this path.
        if (NetworkState.isOffline()) {
            showOffline();
        } else {

            // The backup line needs both a running backup and write access; otherwise the backup
            // text is removed and flipping stops, leaving only the quota text.
            if (BackupService.isBackupRunning() && WriteAccessState.isWriteAccess()) {
                showBackupProgress();

                // The index check keeps the backup text from being added twice; inserting at 0
                // puts it before the quota text.
                if (textFlipper.indexOfChild(backupText) == -1) {
                    textFlipper.addView(backupText, 0);
                }
                textFlipper.startFlipping();

                if (!pollingBackupState) {
                    pollingBackupState = true;
                    AppLog.debug(QUOTA_TEXT_TAG, "startPollingBackupState");
                    final BackupStatePoller poller = new BackupStatePoller(this);
                    handler.postDelayed(poller, BACKUP_POLL_INTERVAL_MS);
                }
            } else {
                textFlipper.removeView(backupText);
                textFlipper.stopFlipping();
            }

            showQuota();
            
            if (!quotaUpdatePending) {
                quotaUpdatePending = true;
                // Example: if lastQuotaUpdate was 4 000 ms ago, nextUpdate is 6 000 ms ahead and
                // the delay is 6 000; if it was more than 10 000 ms ago, the negative difference
                // is clamped to 0.
                final long nextUpdate = lastQuotaUpdate + QUOTA_UPDATE_INTERVAL_MS;
                final long delay = Math.max(nextUpdate - System.currentTimeMillis(), 0);
                AppLog.debug(QUOTA_TEXT_TAG, "Next quota update scheduled after " + delay + " ms");
                final QuotaUpdateTask updater = new QuotaUpdateTask(this, client);
                handler.postDelayed(updater, delay);
            } else {
                AppLog.debug(QUOTA_TEXT_TAG, "Update pending already.");
            }
        }
        this.invalidate();
    }

    /**
     * Refresh view state.
     */
    public final void refresh() {
        // Unlike updateQuota, this only redraws the current state and posts nothing.
        if (NetworkState.isOffline()) {
            showOffline();
        } else {
            showQuota();
        }
    }

    final void showOffline() {
        statusIcon.setImageResource(R.drawable.quota_offline);
        quotaText.setText(R.string.OFFLINE);
        // Going offline also drops the backup line so the flipper shows only the offline text.
        textFlipper.removeView(backupText);
        textFlipper.stopFlipping();
    }

    final void showQuota() {
        // Set status text.
        int percent;
        // The layout editor has no settings or analytics, so a fixed value lets the view render
        // there.
        if (isInEditMode()) {
            // Placeholder value for the layout editor.
            percent = 42;
        } else {
            percent = AppSettings.getQuotaStatus().getUsedPercent();
            // Usage is reported on each call, including every scheduled and polled update.
            Analytics.reportQuotaUsage(percent);
        }
        String text =
                String.format(getContext().getString(R.string.ACTION_DISK_SPACE_TITLE), percent +
                        "%");

        // Also add "Read-only" text.
        if (!WriteAccessState.isWriteAccess()) {
            // The read-only string wraps the already formatted usage text.
            text =
                    String.format(getContext().getString(R.string.READ_ONLY_FOOTER), text);
        }
        quotaText.setText(text);    
        
        // Set status icon.
        int quotaImage;
        // Ten-point bands up to 80 pick quota1 to quota8, 81 to 95 picks quota9, and anything
        // above 95 picks quota10; for example 85 gives quota9 and 96 gives quota10, while values
        // of 10 or less, including negatives, give quota1.
        if (percent <= 10) {
            quotaImage = R.drawable.quota1;
        } else if (10 < percent && percent <= 20) {
            quotaImage = R.drawable.quota2;
        } else if (20 < percent && percent <= 30) {
            quotaImage = R.drawable.quota3;
        } else if (30 < percent && percent <= 40) {
            quotaImage = R.drawable.quota4;
        } else if (40 < percent && percent <= 50) {
            quotaImage = R.drawable.quota5;
        } else if (50 < percent && percent <= 60) {
            quotaImage = R.drawable.quota6;
        } else if (60 < percent && percent <= 70) {
            quotaImage = R.drawable.quota7;
        } else if (70 < percent && percent <= 80) {
            quotaImage = R.drawable.quota8;
        } else if (80 < percent && percent <= 95) {
            quotaImage = R.drawable.quota9;
        } else {
            quotaImage = R.drawable.quota10;
        }

        statusIcon.setImageResource(quotaImage);
    }

    final void showBackupProgress() {
        int pct = BackupService.getProgress();
        String backupStatus = null;
        // Only 0 to 99 counts as measured progress; for example 42 shows the label with "42"
        // followed by "%", while 100 or a negative value shows the indeterminate label.
        if ((pct >= 0) && pct < 100) {
            backupStatus = String.format(backingUpLabel, String.valueOf(pct));
            backupText.setText(backupStatus + "%");
        } else {
            backupText.setText(backupIndeterminateLabel );
        }
    }
}
