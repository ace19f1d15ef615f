package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric: it plays the activity manager (starts the
 * activities and services the app asks for, pauses and resumes activities, hands back activity
 * results), registers the stand-ins for Android's content providers, waits for
 * the app's background work, plays the browser for a provider's sign-in page and reads what the
 * screen shows. Not part of the app.
 */
public final class AppHost {

    private static final long TIMEOUT_MS = 20000;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<Entry>();
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private int startId;

    /**
     * Puts the phone's own stores in place: messages, contacts and media.
     */
    public AppHost() {
        Robolectric.setupContentProvider(SmsStoreProvider.class, SmsStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
    }

    /**
     * Launches an activity as the launcher would, then follows whatever it starts.
     */
    public Activity launch(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), activityClass));
        push(intent, null, -1);
        settle();
        return current();
    }

    /**
     * @return the activity on top, or null when none is left.
     */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper and starts or ends activities until nothing changes.
     */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = startRequested() | endFinished() | runServices();
        }
    }

    /**
     * Waits for background work until the condition holds.
     */
    public void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                settle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + "; " + (current() == null ? "no activity"
                            : current().getClass().getSimpleName()) + " shows " + visibleTexts());
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void waitForActivity(final Class<? extends Activity> activityClass) {
        waitFor(activityClass.getSimpleName(), () -> activityClass.isInstance(current()));
    }

    public void waitForText(final String text) {
        waitFor("\"" + text + "\"", () -> visibleTexts().contains(text));
    }

    /**
     * Creates each service the app starts (once) and hands it the start; a service that stopped
     * itself is destroyed.
     */
    @SuppressWarnings("unchecked")
    private boolean runServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(component.getClassName(), controller);
            }
            // Start ids come from one counter shared by every service, and the flags are always 0;
            // Android numbers start ids separately for each service.
            controller.withIntent(intent).startCommand(0, ++startId);
            changed = true;
        }
        for (String name : new ArrayList<String>(services.keySet())) {
            ServiceController<? extends Service> controller = services.get(name);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                // Only a service that stopped itself is torn down here; stopService calls from
                // other components and bindings are not handled, unlike Android.
                controller.destroy();
                services.remove(name);
                changed = true;
            }
        }
        return changed;
    }

    private boolean startRequested() {
        ShadowActivity.IntentForResult forResult = null;
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (caller != null) {
            ShadowActivity.IntentForResult candidate = shadowOf(caller.controller.get()).peekNextStartedActivityForResult();
            if (candidate != null && candidate.intent == next) {
                forResult = shadowOf(caller.controller.get()).getNextStartedActivityForResult();
            }
        }
        push(next, caller, forResult != null ? forResult.requestCode : -1);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Entry caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // Implicit intents and activities of other packages are dropped without any error,
            // where Android would resolve them to a matching app or throw
            // ActivityNotFoundException.
            return;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!stack.isEmpty()) {
            // The covered activity is only paused, never stopped; Android also stops an activity
            // hidden by a full-screen one and restarts it on return.
            stack.get(stack.size() - 1).controller.pause();
        }
        // Each start builds a new instance on top of the stack; launch modes and intent flags such
        // as clear-top or single-top are ignored, unlike Android.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        stack.add(new Entry(controller, intent, caller, requestCode));
        controller.setup();
    }

    private boolean endFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean onTop = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            if (onTop) {
                entry.controller.pause();
            }
            // The finished activity is stopped and destroyed before its caller receives the result
            // and resumes; on Android the caller resumes first and the finished activity stops and
            // is destroyed afterwards.
            entry.controller.stop().destroy();
            if (entry.requestCode >= 0 && entry.caller != null && stack.contains(entry.caller)) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(entry.caller.controller.get()).receiveResult(entry.intent, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            if (onTop && !stack.isEmpty()) {
                Entry top = stack.get(stack.size() - 1);
                if (!top.controller.get().isFinishing()) {
                    top.controller.resume();
                }
            }
        }
        return changed;
    }

    /**
     * The user switches to another app and back: the top activity is stopped and started again.
     */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        settle();
        top.restart().resume();
        settle();
    }

    /**
     * Presses a button (DialogInterface.BUTTON_*) of the dialog shown last.
     */
    public void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    /**
     * The browser's part on a provider's sign-in page: fetches the page the activity's WebView was
     * told to load, submits its form and hands the resulting redirect to the WebView's client.
     */
    public void signInAtProvider(WebView webView, String userName, String password) throws IOException {
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        String page = read(new URL(pageUrl).openStream());
        int actionStart = page.indexOf("action=\"") + 8;
        String action = page.substring(actionStart, page.indexOf('"', actionStart));
        URL target = new URL(new URL(pageUrl), action);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        // Unlike a browser, only the first action attribute and the two named fields are sent,
        // with no cookies or scripts, and the redirect is not followed but handed to the WebView
        // client once.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
            webView.loadUrl(location);
        }
        settle();
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * The texts the user sees: the top activity's views, then any dialog shown over it. An empty
     * field shows its hint in brackets.
     */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<String>();
        Activity activity = current();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Visibility is the only test: views scrolled away, clipped or drawn under others still
        // count as shown, unlike on a real screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the top activity's window into a PNG file (needs native graphics).
     */
    public void savePng(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
