/*
 * Runs FsioClient against StandInServer, with one server and one account shared by the whole class
 * and a fresh client built for each test the way the application builds it. Each request goes
 * through send(), which hands it to the client and then runs the main looper until the listener
 * has stored an answer, so callbacks posted to the main thread can run inside the test. The tests
 * cover a refused request's server error and an upload whose download must give back the same
 * bytes.
 */
package com.telteno.mobile.backend.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioApi;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.fsio.request.FileDownloadRequest;
import com.telteno.mobile.backend.fsio.request.FileUploadRequest;
import com.telteno.mobile.backend.fsio.request.FolderRequest;
import com.telteno.mobile.backend.fsio.request.RemotePath;
import com.telteno.mobile.backend.oneid.OneIdClient;
import com.telteno.mobile.backend.oneid.SignInRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * The client against the stand-in server, built from the HOST_* strings as the application does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendClientTest {
    /**
     * A class rule, so the server's storage folder and the test files last until every test has
     * run, and files one test creates are still there in the next.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static final long DAY = 24L * 3600 * 1000;

    private FsioClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(folder.newFolder("server"));
        // The account stays valid for 30 days and has a quota of 1 GiB (1 << 30 bytes), well above
        // the 200000 bytes the upload test writes.
        StandInServer.addAccount("ann", "secret", System.currentTimeMillis() + 30 * DAY, 1L << 30);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void createClient() {
        final Context context = RuntimeEnvironment.getApplication();
        // A trailing slash is appended to the content, data, notification and ticket hosts, but
        // not to the one-id host below.
        final FsioApi api = new FsioApi(context.getString(R.string.HOST_FSIO_CONTENT) + "/",
                context.getString(R.string.HOST_FSIO_DATA) + "/", context.getString(R.string.HOST_FSIO_NOTIFICATION) + "/",
                context.getString(R.string.HOST_FSIO_TICKET) + "/", context.getString(R.string.ANDROID_FSIO_DAC), "1.0");
        final OneIdClient oneId = new OneIdClient(context.getString(R.string.HOST_ONE_ID), "1.0");
        // A new client for each test, talking to the same server.
        client = new FsioClient(api, new BackendClientImpl(context, oneId, api));
    }

    /**
     * Polls for up to 10 seconds: each pass runs the main looper's pending tasks, where the
     * listener's callback can be delivered, then sleeps 5 ms. No answer fails with "no answer". An
     * answer of another type than the caller expects fails with a ClassCastException where it is
     * assigned.
     */
    private static <T extends BackendResponse> T await(AtomicReference<BackendResponse> result) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", result.get());
        @SuppressWarnings("unchecked")
        final T response = (T) result.get();
        return response;
    }

    /**
     * The tests assign the answer to the request's own type, so the listener must hand back a
     * response of that type with its result filled in.
     */
    private <T extends BackendResponse> T send(Request request) throws Exception {
        final AtomicReference<BackendResponse> result = new AtomicReference<BackendResponse>();
        client.send(request, new TransferListener() {
            @Override
            public void handleResponse(BackendResponse response) {
                result.set(response);
            }
        });
        return await(result);
    }

    private void signIn() throws Exception {
        // Every later request in a test depends on this sign-in having succeeded.
        final SignInRequest signIn = send(new SignInRequest("ann", "secret"));
        assertTrue(signIn.isSuccessful());
    }

    @Test
    public void refusedRequestReachesServerError() throws Exception {
        // Sent before this test signs in, so the server refuses it with the not-signed-in code.
        final FolderRequest withoutSession = send(new FolderRequest(new RemotePath("/me/files/devices/Web/a")));
        assertEquals(FsioFailureResponse.ERROR_NOT_SIGNED_IN, withoutSession.getServerError().getCode());

        signIn();
        final FolderRequest first = send(new FolderRequest(new RemotePath("/me/files/devices/Web/trip")));
        assertTrue(first.isSuccessful());
        assertNull(first.getServerError());
        // Creating the same folder a second time must fail with the already-exists code and HTTP
        // status 409.
        final FolderRequest again = send(new FolderRequest(new RemotePath("/me/files/devices/Web/trip")));
        assertFalse(again.isSuccessful());
        assertEquals(FsioFailureResponse.ERROR_ALREADY_EXISTS, again.getServerError().getCode());
        assertEquals(409, again.getResponseCode());
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        signIn();
        // The 200000 byte values vary with both the position and its 256-byte block, so chunks
        // that are sent out of order would fail the comparison.
        final byte[] bytes = new byte[200000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + (i >> 8));
        }
        final File local = folder.newFile("holiday.jpg");
        Files.write(local.toPath(), bytes);
        final Context context = RuntimeEnvironment.getApplication();
        // The file is uploaded into the device folder under its local name, and the download below
        // finds it by that name.
        final FileUploadRequest upload = send(new FileUploadRequest(context.getContentResolver(), Uri.fromFile(local),
                "/me/files/devices/Web"));
        assertTrue(upload.isSuccessful());

        final ContentMedia media = new ContentMedia();
        media.path = "/me/files/devices/Web/holiday.jpg";
        final File target = new File(folder.getRoot(), "downloaded.jpg");
        final FileDownloadRequest download = send(new FileDownloadRequest(media, target, null));
        assertTrue(download.isSuccessful());
        // The downloaded file must match the uploaded bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }
}
