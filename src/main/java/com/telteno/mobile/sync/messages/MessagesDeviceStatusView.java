package com.telteno.mobile.sync.messages;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.FsioIds;
import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.DrawableTinter;

import java.text.DateFormat;
import java.util.Date;

/**
 * User interface component to show message backup client / device.
 */
public class MessagesDeviceStatusView extends LinearLayout {

	public MessagesDeviceStatusView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.messages_device, this, true);		
        setOrientation(LinearLayout.VERTICAL);
        // The tinted device image is set once here. Later updates change only the text views.
        DrawableTinter.tint((ImageView)findViewById(R.id.messagesDeviceImage), getResources());
        // Before updateFrom runs, this shows an empty label and an empty status.
        updateViews();
	}
	
    // Key to get superstate from save instance.
    private static final String superStateKey = MessagesDeviceStatusView.class
        .getName() + "SUPER_STATE";
    // Key to get device name from save instance.
    private static final String deviceNameKey = MessagesDeviceStatusView.class
        .getName() + "DEVICE_NAME";
    // Key to get message count from save instance.
    private static final String messageCountKey = MessagesDeviceStatusView.class
        .getName() + "MESSAGE_COUNT";
    // Key to get backup time from save instance.
    private static final String backupTimeKey = MessagesDeviceStatusView.class
        .getName() + "BACKUP_TIME";

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent's state is nested under its own key and unwrapped again in
        // onRestoreInstanceState.
        bundle.putParcelable(superStateKey, super.onSaveInstanceState());
        bundle.putString(deviceNameKey, deviceName);
        // Backup time is stored only when known. A missing key reads back as 0 on restore.
        if (backupTime != null)
        {
            bundle.putLong(backupTimeKey, backupTime.getTime());
        }
        bundle.putInt(messageCountKey, messageCount);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable p) 
    {
        if ( p != null && p instanceof Bundle )
        {
			final Bundle bundle = (Bundle) p;
			deviceName = bundle.getString( deviceNameKey );
            final long backupTimeMillis = bundle.getLong(backupTimeKey);
            // getLong returns 0 for a missing key, so only positive times set backupTime.
            // Otherwise the current value stays.
            if (backupTimeMillis > 0)
            {
                backupTime = new Date(backupTimeMillis);
            }
            messageCount = bundle.getInt(messageCountKey);
			// The parent receives its own nested state, not this bundle.
			super.onRestoreInstanceState( bundle.getParcelable( superStateKey ) );
        }
        else
            super.onRestoreInstanceState(p);
    }

	// Device / client name.
	private String deviceName;

	// Message count in device.
	private int messageCount;

	// Last backup time from device to server.
	private Date backupTime;

	/**
	 * While true, the status line shows the updating label instead of the backup time.
	 */
	private boolean updating;

    /**
     * Update user interface from given device / client.
     * 
     * @param cs
     *            CloudSource to update from.
     */
    public final void updateFrom(final CloudSource cs)
    {
        deviceName = cs.getName();
        messageCount = cs.getMessageCount();
        final String bTime = cs.getBackupTime();
        // A null or empty backup time keeps the previous backupTime rather than clearing it.
        if ( bTime != null && bTime.length() > 0)
        {
            backupTime = FsioIds.parseDate( cs.getBackupTime() );
        }
        updateViews();
    }

    /**
     * Show the current device name, message count and backup status.
     */
    public final void updateViews() {
        final TextView nameView = (TextView) findViewById(R.id.messagesDeviceName);
		String label = "";
		if ( deviceName != null )
		{
            label = deviceName;
            // For example, name "Phone" with 42 messages shows "Phone (42)". Without a name the
            // label is empty and the count is hidden.
            label = String.format("%s (%d)", label, messageCount);
		}

        // Set device name text into view.
        nameView.setText(label);

        // Status
        final String status;
        // The updating state takes precedence over any known backup time.
        if (updating)
        {
            status = getResources().getString(R.string.AUTO_BACKUP_UPDATING_LABEL);
        }
        else if (backupTime == null)
        {
            status = "";
        }
        else
        {
            // Construct status label.
            final long time = backupTime.getTime();
            // Medium date and short time, both in the default locale.
            final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

            // Set status text into view
            status = String.format(getResources().getString(R.string.AUTO_BACKUP_UPDATED_LABEL), formatter.format(time));
        }
        ((TextView)findViewById(R.id.messagesDeviceStatus)).setText(status);
    }

    public final void setUpdating(final boolean updating)
    {
        this.updating = updating;
        updateViews();
    }
}
