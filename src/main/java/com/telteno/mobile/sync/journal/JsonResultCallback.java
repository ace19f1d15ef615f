package com.telteno.mobile.sync.journal;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.sync.util.AppSettings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the stored journal progress. A registered observer gets each new report, and on
 * registering the report stored while it was away.
 */
public abstract class JsonResultCallback {
	private static final List<JsonResultCallback> observers = new ArrayList<JsonResultCallback>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public abstract void onJsonResponse(JSONObject json);

	public final void register() {
		synchronized (observers) {
			if (!observers.contains(this)) {
				observers.add(this);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject progress = AppSettings.getJournalProgress();
				if (progress.length() > 0 && isRegistered()) {
					onJsonResponse(progress);
				}
			}
		});
	}

	public final void unregister() {
		synchronized (observers) {
			observers.remove(this);
		}
	}

	private boolean isRegistered() {
		synchronized (observers) {
			return observers.contains(this);
		}
	}

	/**
	 * Stores a progress report and hands it to the registered observers on the main thread.
	 */
	static void publish(JSONObject progress) {
		AppSettings.setJournalProgress(progress);
		List<JsonResultCallback> current;
		synchronized (observers) {
			current = new ArrayList<JsonResultCallback>(observers);
		}
		for (JsonResultCallback observer : current) {
			observer.onJsonResponse(progress);
		}
	}
}
