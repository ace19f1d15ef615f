package com.telteno.mobile.sync.messages;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

import junit.framework.Assert;

/**
 * Handle change of default SMS application. This activity changes application
 * to us and can restore it to previous when requested.
 */
public class ChangeDefaultSmsAppActivity extends FragmentActivity
{
	private static final String tag = ChangeDefaultSmsAppActivity.class.getSimpleName();

	private String previousDefaultPackage = null;
	private String ownPackageName = null;
	
	// Arbitrary request code when requesting to change default SMS app.
	private static final int requestCodeDefaultApp = 47790;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// A re-created activity only waits for the answer to the request it already sent.
		if (savedInstanceState != null)
		{
			return;
		}

		// The default SMS app APIs used here exist only from KitKat on. Older versions close the
		// activity at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
            final String action = getIntent().getAction();
            
            // Only "actDefault" and "restore" start a request. Other non-empty actions finish.
            if (!StringUtils.isEmpty(action)) 
            {
                final Context context = getApplicationContext();
                // Read before any change, so it names the app to return to later.
                previousDefaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
                ownPackageName = context.getPackageName();
                
    			if (action.equals("actDefault"))
    			{
    			    if (ownPackageName.equals(previousDefaultPackage)) 
    			    {
    			        AppLog.debug(tag, "Already is the default SMS app.");
    			        // Already default, so RESULT_OK is reported without showing the system
    			        // prompt.
    			        setResult(RESULT_OK);
    			        finish();
    			    } 
    			    else 
                    {
                        // Save current default app for later restore.
                        AppSettings.setPreviousDefaultSmsApp(previousDefaultPackage == null ? "" : previousDefaultPackage);
                        // The saved name must read back equal before prompting, because a later
                        // restore depends on it. Without a default there is nothing to return to.
                        if (previousDefaultPackage != null) {
                        Assert.assertTrue(
                                        "Failed to save current default SMS app package name.",
                                        ((!StringUtils.isEmpty(AppSettings.getPreviousDefaultSmsApp())) && previousDefaultPackage
                                            .equals(AppSettings.getPreviousDefaultSmsApp())));
                        }

                        requestDefaultSmsApp(ownPackageName);
                    }
    			}
    			else if (action.equals("restore"))
    			{
    				// Uses the package saved by the last "actDefault". restoreDefaultSmsApp checks
    				// that it is non-empty and installed before starting this action.
    				requestDefaultSmsApp(AppSettings.getPreviousDefaultSmsApp());				
    			}
    			else
    			{
    			    // Compose requests (SEND/SENDTO) are not handled by this app.
    			    finish();
    			}
            }
            else
            {
				Assert.fail( "No ACTION -parameter provided." );
            }
		}
		else
		{
			AppLog.debug( tag, "Ignoring activity creation as API level is " + Build.VERSION.SDK_INT );
			finish();
		}
	}	

    // Asks user to set given package as default.
    private void requestDefaultSmsApp(final String packageName)
    {
        final Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // From Android 10 the role is asked for through RoleManager; handing it to another app
            // is up to the user in the default apps settings.
            intent = packageName.equals(getPackageName())
                ? getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS)
                : new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        }
        else
        {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        }
        // The system prompt's answer returns to onActivityResult with this request code.
        startActivityForResult(intent, requestCodeDefaultApp, new Bundle());
    }
    
    @Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
    	if ( requestCodeDefaultApp == requestCode )
    	{
    		// Passes the user's choice on as this activity's own result, then closes. The settings
    		// screen used for handing the role back has no result: what counts is who holds it.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "restore".equals(getIntent().getAction()))
    		{
    		    setResult(isDefaultSmsApp() ? RESULT_CANCELED : RESULT_OK);
    		}
    		else
    		{
    		    setResult(resultCode);
    		}
    		finish();
    	}
    	else
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
	public static boolean isDefaultSmsApp()
	{
		final Context context = SyncApplication.getAppContext();
		final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage( context );
		return context.getPackageName().equals( defaultSmsPackage );
	}
	
	/**
	 * Restore previous default application if current app is the default.
	 */
	public static void restoreDefaultSmsApp( final FragmentActivity activity )
	{
		if ( activity != null )
		{
			// Nothing happens unless this app is the current default SMS app.
			if ( ChangeDefaultSmsAppActivity.isDefaultSmsApp() )
			{
				// We are now default and should change to previous application.
				final String savedPackageName = AppSettings.getPreviousDefaultSmsApp();
                // An empty saved name means no previous default was stored, so the user gets an
                // error dialog instead of a prompt.
                if (StringUtils.isEmpty(savedPackageName))
                {
                    showNoSmsAppError(activity);
                }
                else if (isPackageInstalled(savedPackageName))
                {
                    // Restoring goes through this activity so the system prompt's result is
                    // handled in onActivityResult.
                    final Intent intent = new Intent(activity, ChangeDefaultSmsAppActivity.class);
                    intent.setAction("restore");
                    activity.startActivity(intent);
                }
                else
                {
                    AppLog.debug(tag, "Previous default messaging application does not exist anymore.");
                    showNoSmsAppError(activity);
                }
			}
		}
	}
	
	/**
	 * Check if package X is installed / known.
	 * 
	 * @param packageName String package name.
	 * @return True if given package was found. False if it was not.
	 */
	public static boolean isPackageInstalled( final String packageName ) 
	{
		final PackageManager packageManager = SyncApplication.getAppContext().getPackageManager();
		boolean isInstalled = false;
		try
		{
			final PackageInfo packageInfo = packageManager.getPackageInfo( packageName, PackageManager.GET_META_DATA );
			AppLog.debug(tag, "Default SMS app: " + packageInfo.packageName);
			// An unknown package throws NameNotFoundException, leaving the result false.
			isInstalled = packageInfo != null;
		}
		catch ( final PackageManager.NameNotFoundException e )
		{
			AppLog.debug( tag, e.getMessage() );
		}
		return isInstalled;
	}
	
	private static void showNoSmsAppError(final FragmentActivity activity)
	{
        if ( activity != null )
        {
            activity.startActivity(
                    DialogActivity.createMessageIntent(activity,
                            activity.getString( R.string.ERROR_MESSAGES_NO_SMS_APP_TITLE_ANDROID ),
                            String.format(activity.getString( R.string.ERROR_MESSAGES_NO_SMS_APP_LABEL ),
                                    activity.getString( R.string.PRODUCT_NAME )),
                                    null ) );
        }
	}
}
