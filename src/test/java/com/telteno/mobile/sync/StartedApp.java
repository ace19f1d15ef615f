package com.telteno.mobile.sync;

import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;
import com.telteno.mobile.sync.util.AppSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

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

	/** The cached item at a path, or null. */
	public static ContentMedia media(String path) {
		return CloudStatusRegistry.findMedia(path, ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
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

	/**
	 * A picture of one colour, as a file in the given format ("jpg", "png", "tiff") holds it.
	 */
	public static byte[] picture(String format, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(rgb));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	/**
	 * An MP3 file: an ID3v2.3 tag with title, artist, album and a JPEG cover, then silent frames.
	 */
	public static byte[] song(String title, String artist, String album, byte[] cover) throws IOException {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frames);
		for (String[] text : new String[][] { { "TIT2", title }, { "TPE1", artist }, { "TALB", album } }) {
			out.writeBytes(text[0]);
			out.writeInt(text[1].length() + 1);
			out.writeShort(0);
			out.writeBytes("\0" + text[1]);
		}
		out.writeBytes("APIC");
		out.writeInt(14 + cover.length);
		out.writeShort(0);
		out.writeBytes("\0image/jpeg\0\3\0");
		out.write(cover);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		int size = frames.size();
		file.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
				(byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
		frames.writeTo(file);
		file.write(new byte[3000]);
		return file.toByteArray();
	}
}
