package com.telteno.mobile.sync;

import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;
import com.telteno.mobile.sync.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;
import standin.host.AppHost;

/**
 * The app started as a user starts it, against the stand-in server: the launcher, sign-in, device
 * setup and the main screen. Test helper.
 */
public final class StartedApp {
	public final AppHost host = new AppHost();

	private StartedApp() {
	}

	public static StartedApp start(File dataDir) throws IOException {
		StandInServer.start(dataDir);
		forgetFileProviderRoots();
		return new StartedApp();
	}

	/**
	 * FileProvider keeps the roots it read in a static map, so in one JVM a later test would get
	 * an earlier test's data folder; a new process starts without them.
	 */
	private static void forgetFileProviderRoots() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void stop() {
		StandInServer.stop();
	}

	public OperatorLoginActivity openSignIn() {
		host.launch(StartupActivity.class);
		host.waitForActivity(OperatorLoginActivity.class);
		return (OperatorLoginActivity) host.current();
	}

	public void enterText(int id, String text) {
		((EditText) host.current().findViewById(id)).setText(text);
	}

	public void click(int id) {
		click(host.current().findViewById(id));
	}

	public void click(View view) {
		view.performClick();
		host.settle();
	}

	public void signIn(String user, String password) {
		openSignIn();
		enterText(R.id.emailLogin, user);
		enterText(R.id.passwordLogin, password);
		click(R.id.loginButtonLogin);
	}

	public MainActivity setUpDevice(String name) {
		host.waitForActivity(DeviceSetup.class);
		enterText(R.id.autoBackupWizardDeviceNameField, name);
		click(R.id.autoBackupWizardContinueButton);
		host.waitForActivity(MainActivity.class);
		return (MainActivity) host.current();
	}

	/**
	 * Signs in, names the device and waits for the initial sync to end on the Home grid.
	 */
	public MainActivity signInToHome(String user, String password) {
		signIn(user, password);
		final MainActivity main = setUpDevice("Test phone");
		host.waitFor("the Home grid", () -> AppSettings.isInitialSyncDone()
				&& main.getMainFragment() instanceof GroupedGridFragment
				&& ((GroupedGridFragment) main.getMainFragment()).isHome());
		return main;
	}
}
