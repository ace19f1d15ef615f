/*
 * Shows this device's SMS backup status and the other cloud sources that hold messages, and runs
 * delete and restore of backed-up messages. A static DeviceListLoader fetches the sources, its
 * callbacks store the list, and refreshDevices rebuilds the rows from it. Selecting a device opens
 * the operation dialog; onOperationSelected builds a confirmation dialog and records the choice in
 * the static pendingOperation; onOperationConfirmed then deletes the source, starts a cloud
 * restore through SyncApplication, or opens the messaging app. After the cloud restore,
 * onMessagesRestored either finishes or, if the restore queue still has items, runs an
 * ItemsRestoreTask, on KitKat and later only after the user agrees to make this app the default
 * SMS app. Static fields and the listener rebinding in onAttach and onStart let a recreated
 * fragment pick up loads, dialogs and restores already in progress.
 */
package com.telteno.mobile.sync.messages;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.request.DeleteSourceRequest;
import com.telteno.mobile.sync.ActionsMenuController;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.MainFragment;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.restore.ItemsRestoreListener;
import com.telteno.mobile.sync.backup.restore.ItemsRestoreTask;
import com.telteno.mobile.sync.backup.restore.RestoreListener;
import com.telteno.mobile.sync.backup.restore.RestoreTask;
import com.telteno.mobile.sync.dialogs.BackupOperationConfirmationDialog;
import com.telteno.mobile.sync.dialogs.ConfirmationCallback;
import com.telteno.mobile.sync.dialogs.OperationSelectionCallback;
import com.telteno.mobile.sync.dialogs.OperationSelectionDialogFragment;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.state.SyncState;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.DeviceListListener;
import com.telteno.mobile.sync.util.DeviceListLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

/**
 * Fragment containing number of SMS messages on this device currently, and details of other devices that have backed up SMS messages in the cloud.
 */
public class MessagesFragment extends MainFragment implements RestoreListener, ItemsRestoreListener, ConfirmationCallback, OperationSelectionCallback, DeviceListListener {

    /**
     * Broadcast sent when a restore ends by finishing, failing or being cancelled, so other
     * components can tell that no SMS restore is running.
     */
    public static final String SMS_RESTORE_FINISHED_ACTION = MessagesFragment.class.getSimpleName() + ".sms.restore.finished";
    private static final String TAG = "MessagesFragment";
    /**
     * The two request codes tell onActivityResult which ChangeDefaultSmsAppActivity launch
     * returned: becoming the default SMS app or switching back.
     */
    private static final int REQUEST_RESTORE_SMS_CHANGE_DEFAULT_SMS_APP = 47806;
    private static final int REQUEST_RESTORE_SMS_RESET_DEFAULT_SMS_APP = 48826;

    /**
     * Source name to CloudSource for the other devices that have rows on screen; refreshDevices
     * clears and refills it, using the same name as each row's tag.
     */
    final HashMap devices = new HashMap();
    /**
     * Latest list delivered by the loader, empty until the first callback; refreshDevices reads it
     * as a List of CloudSource.
     */
    private List deviceList = new ArrayList(0);
    OperationSelectionDialogFragment operationSelectionDialog;
    BackupOperationConfirmationDialog confirmationDialog;
    /**
     * Cloud restore started through SyncApplication; non-null while that restore runs, and cleared
     * on finish, failure and cancel.
     */
    private RestoreTask activeRestoreTask;
    /**
     * Set by showOperationSelectionDialog: true when the selected device has this device's name.
     */
    boolean ownDeviceSelected;
    private LinearLayout devicesLayout;
    private View otherDevicesTitle;
    private View titleDivider;
    private View notBackedUpInfo;
    MessagesDeviceStatusView deviceStatusView;
    /**
     * Device that the dialogs and restore callbacks act on; showOperationSelectionDialog,
     * onOperationSelected and onRestoreProgress read it without a null check, so it must be set
     * before they run.
     */
    static CloudSource currentDevice;
    /**
     * Static so a load keeps running across fragment instances; null when no load is running, and
     * cleared once a result or failure arrives.
     */
    private static DeviceListLoader deviceListLoader;
    /**
     * Resource id of the operation whose confirmation dialog is showing; static so
     * onOperationConfirmed can still dispatch on it after the fragment is recreated.
     */
    private static int pendingOperation;
    private final OtherDeviceClickListener deviceClickListener = new OtherDeviceClickListener(this);
    private final ErrorReceiver errorReceiver = new ErrorReceiver(this);
    /**
     * Bound to the thread that constructs the fragment; the task callbacks post their UI work
     * here.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the root's layout parameters from XML are not applied.
        return inflater.inflate(R.layout.messages, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Dialogs kept by the fragment manager survive recreation, so their callbacks are pointed
        // at this new instance instead of the old one.
        operationSelectionDialog = (OperationSelectionDialogFragment)getActivity().getSupportFragmentManager()
                .findFragmentByTag("operation_selection_dlg");
        if (null != operationSelectionDialog) {
            // The callback setter is static, so it applies to whichever selection dialog is shown.
            OperationSelectionDialogFragment.setCallback(this);
        }

        confirmationDialog = (BackupOperationConfirmationDialog)getActivity().getSupportFragmentManager()
                .findFragmentByTag("restore_confirmation_dlg");
        if (null != confirmationDialog) {
            confirmationDialog.setCallback(this);
        }

        // Removes any progress dialog left behind; a running restore shows it again through its
        // progress callbacks.
        dismissRestoreDialog();

        Application application = getActivity().getApplication();
        // Reconnects to a cloud restore that the application kept running while the fragment was
        // away.
        activeRestoreTask = ((SyncApplication)application).getActiveRestoreTask();
        if (null != activeRestoreTask) {
            activeRestoreTask.setListener(this);
        }

        // The static queued-item restore task also outlives fragment instances and needs this
        // instance as listener.
        if (null != restoreTask) {
            restoreTask.setListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Activity parent = getActivity();
        // Views are looked up through the activity, so the fragment layout must already be
        // attached to it by onStart.
        deviceStatusView = (MessagesDeviceStatusView)parent.findViewById(R.id.messagesOwnDevice);
        devicesLayout = (LinearLayout)parent.findViewById(R.id.messagesDevicesLayout);
        otherDevicesTitle = parent.findViewById(R.id.messagesOtherDevicesTitle);
        titleDivider = parent.findViewById(R.id.messagesTitleDivider);
        notBackedUpInfo = parent.findViewById(R.id.messagesNotBackedupInfo);
        notBackedUpInfo.setOnClickListener(new OpenAutoBackupSettingsListener(this));
        // Registered here and unregistered in onStop, keeping the two calls paired.
        parent.registerReceiver(errorReceiver, new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST"));
        // Creates a loader or rebinds to the one still running.
        startDeviceListLoad();

        // Initialize the state of the deviceStatusView
        BackupService.getInstance().setStateListener(new BackupStateListener(this));
        BackupScannerService.getInstance().setStateListener(new ScanStateListener(this));
        // The listeners only report later changes, so the current state is read once to set the
        // initial spinner.
        deviceStatusView.setUpdating(BackupService.getInstance().getState().equals(SyncState.BACKING_UP_SMS)
            || BackupScannerService.getInstance().getState().equals(SyncState.SCANNING_SMS));
    }

    private void startRestoreTask() {
        // Restores the items left in the application's restore queue; kept in the static field so
        // later instances can rebind to it and cancel it.
        restoreTask = new ItemsRestoreTask(getActivity(), this, ((SyncApplication) SyncApplication.getAppContext()).getRestoreQueue().getItems());
        restoreTask.start(new Void[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ChangeDefaultSmsAppActivity is only launched on KitKat and later, so results are only
        // expected there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Becoming the default SMS app is required before queued items are written; if the
            // user declines, the whole restore is cancelled.
            if (REQUEST_RESTORE_SMS_CHANGE_DEFAULT_SMS_APP == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    startRestoreTask();
                } else {
                    cancelRestore();
                }
            } else if (REQUEST_RESTORE_SMS_RESET_DEFAULT_SMS_APP == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    onOperationSelected(R.string.NOTIFICATION_DOWNLOAD_COMPLETE);
                } else if (ChangeDefaultSmsAppActivity.isDefaultSmsApp()) {
                    if (ChangeDefaultSmsAppActivity.isPackageInstalled(AppSettings.getPreviousDefaultSmsApp())) {
                        AppLog.debug(TAG, "Previous default messaging application still exists but user declined the switch back.");
                        resetDefaultSmsApp();
                    } else {
                        AppLog.debug(TAG, "Previous default messaging application does not exist anymore.");
                        final String title = getString(R.string.ERROR_MESSAGES_NO_SMS_APP_TITLE_ANDROID);
                        final String message = String.format(getString(R.string.ERROR_MESSAGES_NO_SMS_APP_LABEL), getString(R.string.PRODUCT_NAME));
                        startActivity(DialogActivity.createIntent(getActivity(), title, message, null));
                    }
                } else if (null != activeRestoreTask) {
                    onOperationSelected(R.string.NOTIFICATION_DOWNLOAD_COMPLETE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 hides the notification text.
        showNotification(-1);
        if (null != deviceStatusView) {
            deviceStatusView.updateViews();
        }
        refreshDevices();

        final Activity activity = getActivity();
        // The menu and sidebar only exist when the host is MainActivity.
        if (activity instanceof MainActivity) {
            final ActionsMenuController menuState = MainActivity.getActionsMenuController();
            if (null != menuState) {
                menuState.setPathTitle(activity.getString(R.string.SIDEBAR_MESSAGES_TITLE));
                menuState.resetToDefault();
            }
            ((MainActivity)activity).expandSidebarGroup(R.string.SIDEBAR_MESSAGES_TITLE);
        }
    }

    @Override
    public final void refreshDevices() {
        super.refreshDevices();
        if (null != deviceListLoader && null != devicesLayout) {
            devicesLayout.removeAllViews();
            devices.clear();
            Activity activity = getActivity();
            if (null == activity) {
                AppLog.debug(TAG, "Refresh called but we have no activity reference, so ignoring.");
            } else {
                for (CloudSource device : (List<CloudSource>) deviceList) {
                    final String sourceId = device.getName();
                    // This device is recognised by its name matching the configured device name
                    // and is shown in the fixed status view, not as a row.
                    if (AppSettings.getDeviceName().equals(sourceId)) {
                        // Hidden only when it has no messages and SMS backup is off; for example 0
                        // messages with backup on still shows the view.
                        if (device.getMessageCount() <= 0 && !AppSettings.isBackupEnabled(MediaType.SMS)) {
                            deviceStatusView.setVisibility(View.GONE);
                            continue;
                        }
                        deviceStatusView.setVisibility(View.VISIBLE);
                        deviceStatusView.updateFrom(device);
                        final RelativeLayout layout = (RelativeLayout) deviceStatusView.findViewById(R.id.messagesDeviceLayout);
                        // A fresh listener carries this device, so the click acts on the current
                        // data.
                        layout.setOnClickListener(new OwnDeviceClickListener(this, device));
                    } else {
                        int messagesCount = device.getMessageCount();
                        // Other devices with no messages get no row and no entry in devices.
                        if (messagesCount > 0) {
                            // create status view and add to ui
                            MessagesDeviceStatusView view = new MessagesDeviceStatusView(activity, null);
                            view.updateFrom(device);
                            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.messagesDeviceLayout);
                            layout.setOnClickListener(this.deviceClickListener);
                            // The name tag is the key into devices for the shared click listener.
                            layout.setTag(sourceId);
                            devices.put(sourceId, device);
                            devicesLayout.addView(view);
                        }
                    }
                }
            }
        }

        if (null != otherDevicesTitle) {
            // Title and divider show only when at least one other device row was added.
            if (null == deviceList || devices.isEmpty()) {
                otherDevicesTitle.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            } else {
                otherDevicesTitle.setVisibility(View.VISIBLE);
                titleDivider.setVisibility(View.VISIBLE);
            }
        }

        if (null != notBackedUpInfo) {
            // The hint that opens auto backup settings shows only while SMS backup is off.
            if (AppSettings.isBackupEnabled(MediaType.SMS)) {
                notBackedUpInfo.setVisibility(View.GONE);
            } else {
                notBackedUpInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the operations available for the currently selected device.
     * Refused for this device while its messages are being backed up or scanned.
     */
    final void showOperationSelectionDialog() {
        // Own device is matched by name, as in refreshDevices; currentDevice must be set.
        if (AppSettings.getDeviceName().equals(currentDevice.getName())) {
            if (BackupService.getInstance().getState().equals(SyncState.BACKING_UP_SMS)
                    || BackupScannerService.getInstance().getState().equals(SyncState.SCANNING_SMS)) {
                AppLog.debug(TAG, "refusing to open operation selection dialog for own device while backup is ongoing");
                return;
            }
            ownDeviceSelected = true;
        } else {
            ownDeviceSelected = false;
        }

        final String title = String.format(getString(R.string.AUTO_BACKUP_MESSAGES_FROM_TITLE), currentDevice.getName());
        // Resource ids of the offered operations; the chosen id comes back through
        // onOperationSelected.
        final ArrayList<Integer> operations = new ArrayList<Integer>();
        operations.add(R.string.ACTION_DELETE_TITLE_ANDROID);
        operations.add(R.string.ACTION_DOWNLOAD_TITLE);

        final Bundle selectionArguments = new Bundle();
        selectionArguments.putString(OperationSelectionDialogFragment.ARG_TITLE, title);
        selectionArguments.putIntegerArrayList(OperationSelectionDialogFragment.ARG_OPERATIONS, operations);

        operationSelectionDialog = new OperationSelectionDialogFragment();
        // The callback is static on the dialog class, so it is set before showing.
        OperationSelectionDialogFragment.setCallback(this);
        operationSelectionDialog.setArguments(selectionArguments);
        operationSelectionDialog.show(getActivity().getSupportFragmentManager(), "operation_selection_dlg");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the progress dialog on pause avoids a dialog tied to a stopping activity; the
        // removal allows state loss.
        dismissRestoreDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        getActivity().unregisterReceiver(errorReceiver);
    }

    @Override
    public void onDestroy () {
        if (null != deviceListLoader) {
            // Detaches this instance while leaving the static loader running, so a later
            // startDeviceListLoad can rebind to it.
            deviceListLoader.setListener(null);
        }
        super.onDestroy();
    }

    // Callbacks from DeviceListLoader
    @Override
    public final void onDeviceList(List items) {
        // Fails with an assertion error on a null list.
        Assert.assertNotNull(items);

        AppLog.debug(TAG, "onDeviceList, items: " + items.size());

        this.deviceList = items;

        // Without an activity the list is stored but the view updates are skipped.
        if (null != getActivity()) {
            setProgressVisible(false);
            refreshDevices();
        }

        // Cleared after the refresh so the next startDeviceListLoad starts a new fetch.
        deviceListLoader = null;
    }

    @Override
    public final void onDeviceListFailed(List items, IOException exception) {
        final Activity activity = getActivity();

        AppLog.error(TAG, "onDeviceListFailed, ex: " + exception);
        deviceListLoader = null;
        this.deviceList = items;
        if (null != activity) {
            setProgressVisible(false);
            refreshDevices();
            // The message depends on whether the device is offline or the service failed.
            if (NetworkState.isOffline()) {
                showNotification(R.string.MESSAGES_MESSAGES_NOT_AVAILABLE_WHILE_OFFLINE_LABEL);
            } else {
                showNotification(R.string.HOST_SERVICE_UNAVAILABLE);
            }
        }
        if (null != devicesLayout) {
            devicesLayout.removeAllViews();
        }
        if (null != otherDevicesTitle) {
            otherDevicesTitle.setVisibility(View.GONE);
        }
        if (null != titleDivider) {
            titleDivider.setVisibility(View.GONE);
        }
        devices.clear();
    }

    /**
     * -1 hides the notification; any other value is a string resource id to show.
     */
    final void showNotification(final int messageId) {
        Activity activity = getActivity();
        if (null != activity) {
            final TextView notificationView = (TextView) activity.findViewById(R.id.messagesNotificationText);
            if (null != notificationView) {
                if (-1 == messageId) {
                    notificationView.setVisibility(View.GONE);
                } else {
                    notificationView.setText(messageId);
                    notificationView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    final void startDeviceListLoad() {
        // Creates and starts a loader only when none is running; otherwise rebinds the running one
        // to this instance.
        if (null == deviceListLoader) {
            FsioClient client = ((SyncApplication) SyncApplication.getAppContext()).getFsioClient();
            deviceListLoader = new DeviceListLoader(client, this);
            deviceListLoader.start();
        } else {
            deviceListLoader.setListener(this);
        }
        // The progress bar is shown only while no result has been loaded yet.
        if (!deviceListLoader.isLoaded()) {
            setProgressVisible(true);
        }
    }

    /**
     * Static so it can be called without a fragment instance; cancels the running load and drops
     * the reference.
     */
    public static void cancelDeviceListLoad() {
        if (null != deviceListLoader) {
            deviceListLoader.cancel();
            deviceListLoader = null;
        }
    }

    final void setProgressVisible(boolean isVisible) {
        final Activity activity = getActivity();
        if (null != activity) {
            final View progressBar = activity.findViewById(R.id.messagesProgressBar);
            if (null != progressBar) {
                if (isVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    // Callbacks from OperationSelectionCallback
    @Override
    public final void onOperationSelected(final int operationId) {

        // getString and the fragment manager need the fragment attached, so nothing is shown
        // otherwise.
        if (!isAdded()) {
            AppLog.warning(TAG, "Fragment not added");
            return;
        }

        final Bundle confirmationArguments = new Bundle();

        if (R.string.ACTION_DELETE_TITLE_ANDROID == operationId) {
            AppLog.debug(TAG, "User wants to delete messages from " + currentDevice.getName());
            // delete messages
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_TITLE, getString(R.string.AUTO_BACKUP_DELETE_MESSAGES_TITLE));
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_MESSAGE, getString(R.string.AUTO_BACKUP_ACCESS_DELETED_MESSAGES_LABEL));
            // The checkbox to turn off SMS backup is offered only when deleting this device's
            // backup source while SMS backup is on.
            if (currentDevice.getName().equals(AppSettings.getBackupSourceName()) && AppSettings.isBackupEnabled(MediaType.SMS)) {
                // We'll offer to stop backup also, if it's running and we're deleting the messages.
                confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_OPTION, getString(R.string.AUTO_BACKUP_DISABLE_MESSAGES_BACKUP_LABEL));
            }
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_POSITIVE, getString(R.string.ACTION_DELETE_TITLE_ANDROID));
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_NEGATIVE, getString(R.string.CANCEL_ITEM_LABEL));
        } else if (R.string.ACTION_DOWNLOAD_TITLE == operationId) {
            AppLog.debug(TAG, "User wants to restore messages from " + currentDevice.getName());
            String message;
            // On KitKat and later a second line, formatted with the product name, is added to the
            // message count text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                message = String.format(getString(R.string.AUTO_BACKUP_MESSAGES_WILL_BE_RESTORED_LABEL), currentDevice.getMessageCount()) + "\n" + String.format(getString(R.string.AUTO_BACKUP_MESSAGES_WILL_BE_RESTORED_ADDITIONAL_TEXT_LABEL), getString(R.string.PRODUCT_NAME));
            } else {
                message = String.format(getString(R.string.AUTO_BACKUP_MESSAGES_WILL_BE_RESTORED_LABEL), currentDevice.getMessageCount());
            }
            // restore from cloud
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_TITLE, getString(R.string.AUTO_BACKUP_RESTORE_MESSAGES_TITLE));
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_MESSAGE, message);
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_POSITIVE, getString(R.string.ACTION_DOWNLOAD_TITLE));
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_NEGATIVE, getString(R.string.CANCEL_ITEM_LABEL));
        } else if (R.string.NOTIFICATION_DOWNLOAD_COMPLETE == operationId) {
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_TITLE, getString(R.string.NOTIFICATION_DOWNLOAD_COMPLETE));
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_MESSAGE, getString(R.string.AUTO_BACKUP_ACCESS_RESTORED_MESSAGES_LABEL));
            confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_NEGATIVE, getString(R.string.OK));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                confirmationArguments.putString(BackupOperationConfirmationDialog.ARG_POSITIVE, getString(R.string.AUTO_BACKUP_ACCESS_RESTORED_MESSAGES_ACTION));
            }
        }

        confirmationDialog = new BackupOperationConfirmationDialog();
        confirmationDialog.setArguments(confirmationArguments);
        confirmationDialog.setCallback(this);
        try {
            // pendingOperation is recorded only when show succeeds; if state was already saved,
            // show throws and the previous value stays.
            confirmationDialog.show(getActivity().getSupportFragmentManager(), "restore_confirmation_dlg");
            MessagesFragment.pendingOperation = operationId;
        } catch (IllegalStateException e) {
            // Activity already paused and state saved.
            AppLog.warning(TAG, "Tried to show dialog past onSaveInstanceState");
        }
    }

    @Override
    public final void onOperationConfirmed(boolean checked, boolean positive) {
        // Dispatches on the operation recorded when the confirmation dialog was shown; a negative
        // answer does nothing.
        if (R.string.ACTION_DELETE_TITLE_ANDROID == pendingOperation) {
            if (positive) {
                // checked turns SMS auto backup off, matching the option offered in
                // onOperationSelected.
                if (checked) {
                    AppSettings.setBackupEnabled(MediaType.SMS, false);
                }

                final String configId = currentDevice.getId();
                setProgressVisible(true);
                Application application = getActivity().getApplication();
                FsioClient client = ((SyncApplication) application).getFsioClient();
                // DeleteMessagesCallback receives the server response for the source deletion.
                client.execute(new DeleteSourceRequest(configId), new DeleteMessagesCallback(this));
            }
        } else if (R.string.ACTION_DOWNLOAD_TITLE == pendingOperation) {
            if (positive) {
                Assert.assertNotNull(currentDevice);
                // Progress starts at 0 of the device's message count, for example 0/250 for 250
                // messages.
                showRestoreProgressDialog(0, currentDevice.getMessageCount());
                Application application = getActivity().getApplication();
                // The application runs the restore and reports back through this fragment's
                // RestoreListener methods.
                activeRestoreTask = ((SyncApplication) application).startRestore(currentDevice.getId(), this);
                getActivity().sendBroadcast(new Intent(SyncApplication.RESTORE_STARTED_ACTION));
            }
        } else if (R.string.NOTIFICATION_DOWNLOAD_COMPLETE == pendingOperation) {
            if (positive) {
                // Launch messaging app
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("sms_body", "text");
                intent.setType("vnd.android-dir/mms-sms");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppLog.error(TAG, "could not start messaging app: " + e);
                }
            }
        }
    }

    final void cancelRestore() {
        AppLog.debug(TAG, "cancelRestore");
        // Only acts when a cloud restore is active; then it stops it, hides the dialog and
        // announces the end.
        if (null != activeRestoreTask) {
            activeRestoreTask.cancel();
            activeRestoreTask = null;
            SyncDialog.hideDialog(getFragmentManager(), "com.telteno.sync.Dialog.message.restore");
            getActivity().sendBroadcast(new Intent(SMS_RESTORE_FINISHED_ACTION));
        }
    }

    // generic methods
    final void showRestoreProgressDialog(int progressValue, int maxValue) {
        // Not attached means no string or activity, so nothing is shown.
        if (isAdded()) {
            final String label = getString(R.string.AUTO_BACKUP_DOWNLOAD_MESSAGES_LABEL);
            // Cancelling the dialog cancels the restore.
            SyncDialog.showProgressDialog(getActivity(), "com.telteno.sync.Dialog.message.restore", label, progressValue, maxValue, new SyncDialog.SyncDialogCancelListener() {
                @Override
                public void onDialogCanceled(DialogInterface dialog) {
                    cancelRestore();
                }
            });
        }
    }

    private void dismissRestoreDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        // Looks up the progress dialog by its tag; commitAllowingStateLoss lets the removal run
        // after state is saved, such as from onPause.
        Fragment restoreDialogFragment = fragmentManager.findFragmentByTag("com.telteno.sync.Dialog.message.restore");
        if (null != restoreDialogFragment) {
            final FragmentTransaction
                    transaction = fragmentManager.beginTransaction();
            transaction.remove(restoreDialogFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    final void showOperationFailed(int errorResId) {
        // Only shown while attached; the error is logged in either case.
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            String error = getString(errorResId);
            AppLog.error(TAG, "Operation failed: " + error);
            if (null != activity) {
                SyncDialog.showMessage(getActivity(), "messages.error", error);
            }
        }
    }

    @Override
    public final void onRestoreProgress(int index, int total) {
        // The dialog's maximum is the device's message count, not total, which is only logged; for
        // index 40, total 60 and 250 messages the dialog shows 40/250.
        int messageCount = currentDevice.getMessageCount();
        AppLog.verbose(TAG, "progress: " + index + "/" + messageCount + ", all: " + total);

        // The dialog update is posted to the handler rather than run in the callback.
        handler.post(new RestoreProgressRunnable(this, index, messageCount));
    }

    @Override
    public final void onMessagesRestored(final int restoredCount) {
        // One analytics event per restored message, for example 3 messages give 3 events and then
        // one flush.
        for (int i = 0; i < restoredCount; i++) {
            Analytics.trackRestore(MediaType.SMS, true);
        }
        Analytics.flush();

        List items = ((SyncApplication)SyncApplication.getAppContext()).getRestoreQueue().getItems();
        // Items left in the restore queue start the second phase; on KitKat and later the user
        // must first make this app the default SMS app, with the answer arriving in
        // onActivityResult.
        if (null != items && items.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final Intent launchIntent = new Intent(getActivity(), ChangeDefaultSmsAppActivity.class);
                launchIntent.setAction("actDefault");
                startActivityForResult(launchIntent, REQUEST_RESTORE_SMS_CHANGE_DEFAULT_SMS_APP);
            } else {
                startRestoreTask();
            }
        } else {
            onRestoreFinished();
        }
    }

    final void onRestoreFinished() {
        SyncApplication.getAppContext().sendBroadcast(new Intent(SMS_RESTORE_FINISHED_ACTION));
        // While this app is the default SMS app on KitKat and later, a dialog reports the restore,
        // and its result can trigger the switch back; otherwise the completion dialog is shown.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && ChangeDefaultSmsAppActivity.isDefaultSmsApp()) {
            final ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Result code 2 from the dialog starts the switch back; other codes get the
                    // default handling.
                    if (2 == resultCode) {
                        resetDefaultSmsApp();
                    } else {
                        super.onReceiveResult(resultCode, resultData);
                    }
                }
            };
            if (null != getActivity()) {
                startActivity(DialogActivity.createIntent(getActivity(), getString(R.string.AUTO_BACKUP_DOWNLOAD_MESSAGES_DOWNLOADED_TITLE_ANDROID), getString(R.string.AUTO_BACKUP_MESSAGES_RESTORED_LABEL), null, receiver, 0));
            }
        } else if (null != getActivity()) {
            onOperationSelected(R.string.NOTIFICATION_DOWNLOAD_COMPLETE);
        }
        // Runs after both branches, so the progress dialog is removed and the restore marked as
        // ended.
        dismissRestoreDialog();
        activeRestoreTask = null;
    }

    @Override
    public final void onRestoreFailed() {
        // Counts one failed restore, announces the end, clears the restore state and then shows
        // the error.
        Analytics.trackRestore(MediaType.SMS, false);
        Analytics.flush();
        SyncApplication.getAppContext().sendBroadcast(new Intent(SMS_RESTORE_FINISHED_ACTION));
        dismissRestoreDialog();
        activeRestoreTask = null;
        showOperationFailed(R.string.ERROR_MESSAGE_DOWNLOAD_FAILED_LABEL);
    }

    @Override
    public final void onRestoreCancelled() {
        SyncApplication.getAppContext().sendBroadcast(new Intent(SMS_RESTORE_FINISHED_ACTION));
        activeRestoreTask = null;
        // Also stops a queued-item restore, then asks to give the default SMS app role back.
        if (null != restoreTask) {
            restoreTask.cancel(true);
        }
        resetDefaultSmsApp();
    }

    final void resetDefaultSmsApp() {
        // Only KitKat and later have a default SMS app; the answer returns to onActivityResult,
        // which may call this again if the user declines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final FragmentActivity activity = getActivity();
            if (null != activity) {
                final Intent launchIntent = new Intent(activity, ChangeDefaultSmsAppActivity.class);
                launchIntent.setAction("restore");

                startActivityForResult(launchIntent, REQUEST_RESTORE_SMS_RESET_DEFAULT_SMS_APP);
            } else {
                AppLog.debug(TAG, "Could not reset SMS app at this time, no activity.");
            }
        }
    }

    final void onBackupStateChanged(boolean updating) {
        if (null != deviceStatusView) {
            deviceStatusView.setUpdating(updating);
        }
        // When a backup or scan ends, the device list is reloaded so counts are current.
        if (!updating && isAdded()) {
            startDeviceListLoad();
        }
    }

    final void onQueuedItemRestored() {
        if (null != restoreTask) {
            // Progress comes from the queued-item task's position and count.
            showRestoreProgressDialog(restoreTask.getProgress(), restoreTask.getCount());
        }
    }

    /**
     * Static so the running queued-item restore outlives fragment instances; set by
     * startRestoreTask.
     */
    private static ItemsRestoreTask restoreTask;

    @Override
    public final void onTaskUpdated() {
        // Each task callback is posted to the handler so its UI work runs on the handler's thread.
        handler.post(new TaskUpdateRunnable(this));
    }

    @Override
    public final void onTaskFinished() {
        handler.post(new DismissRestoreDialogRunnable(this));
    }

    @Override
    public final void onTaskResult(int resultId) {
        handler.post(new TaskResultRunnable(this, resultId));
    }
}
