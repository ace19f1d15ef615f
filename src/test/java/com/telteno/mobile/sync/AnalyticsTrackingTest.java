/*
 * Checks that opening My Account from the side drawer sends one tracking event, and that turning
 * tracking off in settings stops further events. sent counts the posted events whose "event" field
 * equals the enum constant's name. openMyAccount clicks the account group in the drawer, then
 * finishes the screen it opened so the next step starts from the main screen.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.telteno.mobile.analytics.AnalyticsEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

/**
 * Tracking as the started app configures it from its resources, against the stand-in's tracking
 * endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StartedApp.stop();
	}

	private static long sent(AnalyticsEvent event) {
		return StandInServer.trackedEvents().stream()
				.filter(posted -> event.name().equals(((Map<?, ?>) posted).get("event"))).count();
	}

	private static void openMyAccount(StartedApp app, MainActivity main) {
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
		// The drawer position comes from the sidebar adapter's group for the account title,
		// converted to a flat list position.
		drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
				main.sidebarAdapter.getGroupPosition(R.string.SIDEBAR_ACCOUNT_TITLE))), R.string.SIDEBAR_ACCOUNT_TITLE);
		app.host.settle();
		app.host.current().finish();
		app.host.settle();
	}

	@Test
	public void openingMyAccountIsTrackedUntilTrackingIsTurnedOff() throws Exception {
		StartedApp app = StartedApp.start(folder.newFolder("server"));
		StandInServer.addAccount("ada@example.com", "secret-1", System.currentTimeMillis() + 30 * 86400000L, 1L << 30);
		MainActivity main = app.signInToHome("ada@example.com", "secret-1");

		openMyAccount(app, main);
		app.host.waitFor("the tracked event", () -> sent(AnalyticsEvent.ACCOUNT_MY_ACCOUNT) == 1);

		main.startActivity(new Intent(main, SettingsActivity.class));
		app.host.settle();
		((CheckBox) app.host.current().findViewById(R.id.trackingSettingsEnableCheckbox)).setChecked(false);
		app.host.current().finish();
		app.host.settle();
		// With the checkbox cleared, a second open must leave the count at 1.
		openMyAccount(app, main);

		assertEquals(1, sent(AnalyticsEvent.ACCOUNT_MY_ACCOUNT));
	}
}
