/*
 * Builds the subscription reminder dialog from arguments holding the server time and the
 * expiration time in milliseconds. The number of calendar days between them picks one of three
 * texts: expired, expiring today, or ending in N days. Both buttons share one
 * SubscriptionNagClickListener, and the renew button is added only when purchases are on. The
 * nagListener set through setNagListener is static, so every dialog instance shares it.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

/**
 * Dialog telling the user that the subscription is ending or has expired.
 */
public class SubscriptionNagDialogFragment extends DialogFragment {

    /**
     * Our class name; this is used as a prefix for the Bundle argument keys.
     */
    private static final String CLASS_NAME_PREFIX = SubscriptionNagDialogFragment.class.getName();

    /**
     * Bundle key for the message.
     */
    public static final String MESSAGE_EXTRA = CLASS_NAME_PREFIX + ".message";

    /**
     * Bundle key for the server's current time, in milliseconds.
     */
    public static final String SERVER_DATE_EXTRA = CLASS_NAME_PREFIX + ".serverDate";
    
    /**
     * Bundle key for the subscription expiration date, in milliseconds.
     */
    public static final String EXPIRATION_DATE_EXTRA = CLASS_NAME_PREFIX + ".expirationDate";

    /**
     * Bundle key for the nag action.
     */
    public static final String NAG_ACTION_EXTRA = CLASS_NAME_PREFIX + ".nagaction";
    
    /**
     * Bundle key for whether the nag should be shown.
     */
    public static final String SHOW_NAG_EXTRA = CLASS_NAME_PREFIX + ".shownag";

    /**
     * Callback for the nag dialog.
     */
    static SubscriptionNagCallback nagListener;

    public static void setNagListener(final SubscriptionNagCallback callback) {
        nagListener = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set; a missing time extra reads as 0 milliseconds.
        final Bundle arg = getArguments();
        
        ContextThemeWrapper ctx = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.subscription_status_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        
        final Date currentServerTime = new Date(arg.getLong(SERVER_DATE_EXTRA));
        final Date subscriptionExpirationDate = new Date(arg.getLong(EXPIRATION_DATE_EXTRA));

        final long days;
        // Expiration at or before the server time counts as zero days, so the calculation below
        // only runs when expiration is later.
        if (!subscriptionExpirationDate.after(currentServerTime))
            days = 0;
        else {
            Assert.assertTrue("Left value time is after right value - would mean negative return value.",
                subscriptionExpirationDate.after(currentServerTime));

            // Both times are moved to midnight so days are counted by calendar date. Example:
            // server time 23:00 on day 1 and expiration 01:00 on day 3 are 26 hours apart but give
            // 2 days.
            final Date dayEnd = startOfDay(subscriptionExpirationDate);
            final Date dayStart = startOfDay(currentServerTime);
            // 24 * 60 * 60 * 1000 = 86,400,000 fits in an int, so the product does not overflow
            // before it is widened to long.
            final long millisPerDay = 24 * 60 * 60 * 1000;
            days = (dayEnd.getTime() - dayStart.getTime()) / millisPerDay;
        }
        
        String messageString = "";
        String titleString = "";
        
        // Example: expiration an hour before server time gives 0 days and the expired text; an
        // hour after on the same date gives 0 and the today text, as does 1; 5 calendar days ahead
        // gives the ending text with 5 formatted in.
        if(0 == days && subscriptionExpirationDate.before(currentServerTime)) {
            titleString = getString(R.string.RENEW_YOUR_SUBSCRIPTION);
            messageString = getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION);
        } else if(1 >= days) {
            titleString = getString(R.string.RENEW_YOUR_SUBSCRIPTION);
            messageString = getString(R.string.SUBSCRIPTION_EXPIRES_TODAY_NOTIFICATION);
        } else {
            titleString = getString(R.string.SUBSCRIPTION_ENDING);
            messageString = String.format(getString(R.string.SUBSCRIPTION_EXPIRE_NOTIFICATION), days);
        } 
            
        // One listener serves both buttons; it is created even when only the close button is
        // added.
        SubscriptionNagClickListener listener = new SubscriptionNagClickListener(this);
        TextView text = (TextView)view.findViewById(R.id.subcriptionStatusMessage);
        text.setText(messageString);
        
        builder
            .setTitle(titleString)
            .setView(view)
            .setNegativeButton(getString(R.string.ACTION_CLOSE_TITLE), listener);
        // Renewing is offered where purchases are.
        if (SyncApplication.isPurchaseFeatureOn()) {
            builder.setPositiveButton(getString(R.string.RENEW_YOUR_SUBSCRIPTION), listener);
        }
        Dialog dialog = builder.create();
        
        return dialog;

    }

    /**
     * Returns a Date of midnight (beginning of the date's day) for the given date.
     */
    private static Date startOfDay(final Date now) {
        // Uses the default time zone. AM_PM set to AM with HOUR 0 yields hour of day 0, so 15:30
        // becomes 00:00 of the same date.
        Calendar rightNow = Calendar.getInstance(Locale.getDefault());
        rightNow.setTime(now);
        rightNow.set(Calendar.AM_PM, Calendar.AM);
        rightNow.set(Calendar.HOUR, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0); 
        return rightNow.getTime();
    }

}
