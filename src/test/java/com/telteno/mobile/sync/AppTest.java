/*
 * Runs the app's own flows through the started app against StandInServer and asserts on screens,
 * stored settings and server state. startServer creates a fresh server folder and one account
 * before each test, and stopServer shuts it down afterwards. Each test begins signed out and
 * reaches its state only through StartedApp's sign-in and setup helpers.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.telteno.mobile.sync.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServer;
import standin.Store;

/**
 * The app's own flows, each through the started app against the stand-in server: start, sign-in
 * (password and provider page), device setup, initial sync, the subscription check and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private static final String USER = "anna@example.com";
	private static final String PASSWORD = "secret-1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StartedApp app;
	private String uid;

	@Before
	public void startServer() throws Exception {
		app = StartedApp.start(folder.newFolder("server"));
		// 10L * 1024 * 1024 * 1024 = 10,737,418,240, which needs long arithmetic; the time
		// argument is now plus 30 days.
		uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000,
				10L * 1024 * 1024 * 1024);
	}

	@After
	public void stopServer() {
		StartedApp.stop();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void signedOutStartShowsSignIn() {
		app.openSignIn();

		// The hint is expected wrapped in square brackets within visibleTexts.
		assertTrue(app.host.visibleTexts().contains("[" + text(R.string.LOGIN_EMAIL_HINT) + "]"));
		assertTrue(app.host.visibleTexts().contains("Sign in with Example ID"));
	}

	@Test
	public void startWithoutServerShowsConnectionLost() {
		// The server is stopped before launch, so startup cannot reach it and must end on
		// ConnectionLostActivity.
		StartedApp.stop();

		app.host.launch(StartupActivity.class);

		app.host.waitForActivity(ConnectionLostActivity.class);
		assertTrue(app.host.visibleTexts().contains(text(R.string.CONNECTION_LOST_DESCRIPTION)));
	}

	@Test
	public void emptyFieldAndWrongPasswordKeepTheUserOnSignIn() {
		app.openSignIn();
		app.click(R.id.loginButtonLogin);
		EditText email = (EditText) app.host.current().findViewById(R.id.emailLogin);
		// Pressing sign-in with empty fields puts the empty-field error on the email field.
		assertEquals(text(R.string.LOGIN_ERROR_EMPTY_FIELD), String.valueOf(email.getError()));

		app.enterText(R.id.emailLogin, USER);
		app.enterText(R.id.passwordLogin, "wrong");
		app.click(R.id.loginButtonLogin);

		app.host.waitForText("wrong user name or password");
		assertTrue(app.host.current() instanceof OperatorLoginActivity);
		assertFalse(AppSettings.isLoggedIn());
	}

	@Test
	public void providerPageSignInLeadsToDeviceSetup() throws Exception {
		app.openSignIn();
		LinearLayout options = (LinearLayout) app.host.current().findViewById(R.id.idplogin_login_options_layout);
		// The first child of the options layout is the provider sign-in button.
		app.click((Button) options.getChildAt(0));
		app.host.waitForActivity(OperatorActivity.class);

		WebView page = (WebView) app.host.current().findViewById(R.id.operator_webview);
		app.host.signInAtProvider(page, USER, PASSWORD);

		app.host.waitForActivity(DeviceSetup.class);
		assertEquals(USER, AppSettings.getAccount(app.host.current()));
	}

	@Test
	public void providerPageRefusalShowsItsError() throws Exception {
		app.openSignIn();
		LinearLayout options = (LinearLayout) app.host.current().findViewById(R.id.idplogin_login_options_layout);
		app.click((Button) options.getChildAt(0));
		app.host.waitForActivity(OperatorActivity.class);

		WebView page = (WebView) app.host.current().findViewById(R.id.operator_webview);
		app.host.signInAtProvider(page, USER, "wrong");

		app.host.waitForText(text(R.string.ERROR_OAUTH_LOGIN_1));
		assertFalse(AppSettings.isLoggedIn());
	}

	@Test
	public void passwordSignInAndDeviceSetupOpenMainScreen() {
		app.signIn(USER, PASSWORD);
		app.host.waitForActivity(DeviceSetup.class);
		assertEquals(USER, AppSettings.getAccount(app.host.current()));

		app.setUpDevice("Kitchen tablet");

		assertEquals("Kitchen tablet", AppSettings.getDeviceName());
		assertFalse(AppSettings.getDeviceId().isEmpty());
		assertTrue(AppSettings.isSetupCompleted());
		// Reads the devices map while holding the store's lock, and waits until this device's
		// entry reports appVersion "1.0".
		app.host.waitFor("the app version at the server", () -> {
			synchronized (StandInServer.store()) {
				Object device = Store.map(StandInServer.store().account(uid), "devices").get(AppSettings.getDeviceId());
				return "1.0".equals(((Map<?, ?>) device).get("appVersion"));
			}
		});
	}

	@Test
	public void initialSyncShowsTheAccountsFilesOnHome() throws Exception {
		StandInServer.addFile(uid, "/me/files/devices/Web/notes.txt", "to do".getBytes("UTF-8"));

		app.signInToHome(USER, PASSWORD);

		app.host.waitForText("notes.txt");
	}

	@Test
	public void endedSubscriptionIsToldOnResumeAndSignsOut() {
		MainActivity main = app.signInToHome(USER, PASSWORD);
		// Under the store lock, the subscription end is set 1000 ms in the past; leaving and
		// returning lets the resume check see it.
		synchronized (StandInServer.store()) {
			StandInServer.store().account(uid).put("subscriptionEnd", System.currentTimeMillis() - 1000);
		}

		app.host.leaveAndReturn();
		app.host.waitForText(text(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION));
		app.host.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);

		app.host.waitForActivity(OperatorLoginActivity.class);
		assertFalse(AppSettings.isLoggedIn());
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutReturnsToSignInAndClearsLocalData() {
		MainActivity main = app.signInToHome(USER, PASSWORD);
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
		// Converts the settings group's position into a flat drawer position before clicking it.
		int settings = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
				main.sidebarAdapter.getGroupPosition(R.string.SIDEBAR_SETTINGS_TITLE)));
		drawer.performItemClick(null, settings, R.string.SIDEBAR_SETTINGS_TITLE);
		app.host.waitForActivity(SettingsActivity.class);

		app.click(R.id.settingsLogout);

		app.host.waitForActivity(OperatorLoginActivity.class);
		assertFalse(AppSettings.isLoggedIn());
		// After logout, the device id is empty and the initial-sync flag is cleared.
		assertEquals("", AppSettings.getDeviceId());
		assertFalse(AppSettings.isInitialSyncDone());
	}
}
