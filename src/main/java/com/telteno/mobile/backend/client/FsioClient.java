/*
 * Runs back-end requests on daemon threads and hands each outcome to its listener on the main
 * thread. dispatch records a request's task in the pending map before starting it. The task
 * performs the request, posts the outcome's side effects, then posts the delivery; the delivery
 * calls the listener only if the request is still pending and not cancelled. cancel marks the
 * request and removes its entry, so a late result is dropped. executeSync skips the map and the
 * listeners but still posts the side effects.
 */
package com.telteno.mobile.backend.client;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.FsioApi;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.fsio.ServerError;
import com.telteno.mobile.backend.fsio.SyncCheckRequest;
import com.telteno.mobile.backend.fsio.request.AccountRequest;
import com.telteno.mobile.backend.fsio.request.ServerTimeRequest;
import com.telteno.mobile.backend.manager.RequestManager;
import com.telteno.mobile.backend.oneid.SignInRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.backend.request.RequestListener;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.backend.subscription.SubscriptionCheckListener;
import com.telteno.mobile.sync.maintenance.WriteAccessState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Runs back-end requests on background threads and reports each finished one on the main thread.
 * Every way of sending (send, execute, submit) and of cancelling goes through
 * {@link #dispatch} and {@link #cancel}.
 */
public class FsioClient implements RequestManager {
    private final FsioApi api;
    private final BackendClient backendClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A request's entry lives from dispatch until its delivery or its cancellation; whether the
     * entry is still there decides whether the listener is called.
     */
    private final Map<Request, Future<?>> pending = new ConcurrentHashMap<Request, Future<?>>();
    /**
     * Cached pool: an idle thread is reused, otherwise a new one is made, so requests in flight do
     * not wait for each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "FsioClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    public FsioClient(FsioApi api, BackendClient backendClient) {
        this.api = api;
        this.backendClient = backendClient;
    }

    public void send(Request request, TransferListener listener) {
        dispatch(request, listener, null);
    }

    public void execute(Request request, TransferListener listener) {
        dispatch(request, listener, null);
    }

    public void executeRequest(Request request, TransferListener listener) {
        dispatch(request, listener, null);
    }

    public void submit(Request request, TransferListener listener) {
        dispatch(request, listener, null);
    }

    @Override
    public void execute(Request request, RequestListener listener) {
        dispatch(request, null, listener);
    }

    /**
     * Performs the request on the calling thread, which must not be the main thread.
     *
     * @return the request, now carrying its outcome.
     */
    public Request executeSync(Request request) {
        // Runs with no pending entry and no listener, so cancel cannot drop its result; the side
        // effects from reactToOutcome are posted and may run on the main thread after this
        // returns.
        backendClient.perform(request);
        reactToOutcome(request);
        return request;
    }

    public void signIn(String userName, String password, TransferListener listener) {
        send(new SignInRequest(userName, password), listener);
    }

    public void requestServerTime(TransferListener listener) {
        send(new ServerTimeRequest(), listener);
    }

    /**
     * Asks the service whether the account's subscription still runs. The listener hears only a
     * definite answer: a call that did not get one tells it nothing.
     */
    public void checkSubscription(final SubscriptionCheckListener listener) {
        send(new AccountRequest(), new TransferListener() {
            @Override
            public void handleResponse(BackendResponse response) {
                final AccountRequest request = (AccountRequest) response;
                // A success reports the account's validity, and an expired-subscription error
                // reports false; any other failure, including no answer at all, calls nothing.
                if (request.isSuccessful()) {
                    listener.onSubscriptionValidity(request.isSubscriptionValid());
                } else if (request.getServerError() != null
                        && request.getServerError().getCode() == FsioFailureResponse.ERROR_SUBSCRIPTION_EXPIRED) {
                    listener.onSubscriptionValidity(false);
                }
            }
        });
    }

    private void dispatch(final Request request, final TransferListener transferListener,
            final RequestListener requestListener) {
        final Runnable delivery = new Runnable() {
            @Override
            public void run() {
                // A null removal means cancel has already taken the entry; the isCancelled check
                // also covers a request marked cancelled without going through cancel.
                if (pending.remove(request) == null || request.isCancelled()) {
                    return;
                }
                // The transfer listener wins when both are set; with neither, the delivery only
                // clears the entry.
                if (transferListener != null) {
                    transferListener.handleResponse(request);
                } else if (requestListener != null) {
                    requestListener.onResponse(request);
                }
            }
        };
        // A FutureTask lets cancel stop a task still waiting in the pool, in which case nothing is
        // performed or posted.
        final FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                backendClient.perform(request);
                reactToOutcome(request);
                // This is posted after reactToOutcome's own posts, so the main thread handles
                // write access and server errors before the listener hears the outcome.
                mainHandler.post(delivery);
            }
        }, null);
        // The entry goes in before the task starts; otherwise a fast task's delivery could find no
        // entry and drop the result.
        pending.put(request, task);
        executor.execute(task);
    }

    private void reactToOutcome(final Request request) {
        // Only a successful sync check changes write access, and only when the reported value
        // differs from the current one.
        if (request instanceof SyncCheckRequest && request.isSuccessful()) {
            final boolean writable = ((SyncCheckRequest) request).isWritable();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (WriteAccessState.isWriteAccess() != writable) {
                        WriteAccessState.setWriteAccess(writable);
                    }
                }
            });
        }
        // The code of any server error a request carries is handled on the main thread, whether or
        // not a listener is waiting.
        if (request instanceof FsioFailureResponse) {
            final ServerError error = ((FsioFailureResponse) request).getServerError();
            if (error != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FsioFailureResponse.handleError(error.getCode());
                    }
                });
            }
        }
    }

    @Override
    public void cancel(Request request) {
        request.cancel();
        final Future<?> future = pending.remove(request);
        if (future != null) {
            // false leaves a running perform uninterrupted; the request finishes, but its delivery
            // finds no entry.
            future.cancel(false);
        }
    }

    public void cancelRequest(Request request) {
        cancel(request);
    }

    /**
     * Cancels every request in flight and ends the session's sign-in.
     */
    public void clear() {
        for (Request request : pending.keySet().toArray(new Request[0])) {
            cancel(request);
        }
        // DeviceSession replaces null with its empty account, whose uid and ticket are null.
        api.getDeviceSession().setAccount(null);
    }

    @Override
    public DeviceSession getSession() {
        return api.getDeviceSession();
    }

    public FsioApi getApi() {
        return api;
    }
}
