/*
 * Base of the back-end calls. Subclasses supply host, method, path, body and response parsing, and
 * perform runs the call and stores the status, error and error body on the object. A 2xx answer is
 * streamed to readStream, which by default parses JSON for readResponse. Any other status becomes
 * an HttpStatusException carrying the service's message when the body has one. cancel may run on
 * another thread, hence the volatile state.
 */
package com.telteno.mobile.backend.request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

/**
 * One call to a back-end host. A request describes itself (host, method, path, body), performs
 * itself over the client's HTTP connection and then carries its own result, so the object handed
 * to a listener is the request itself.
 */
public abstract class Request extends BackendResponse {

    public enum Host {
        CONTENT, DATA, TICKET, NOTIFICATION, ONE_ID
    }

    /**
     * Volatile because cancel and the getters can run on a different thread from perform.
     */
    private volatile int responseCode;
    private volatile Exception exception;
    private volatile JSONObject errorBody;
    private volatile boolean cancelled;
    /**
     * The HTTP method in flight, kept so cancel can abort it; null outside execution.
     */
    private volatile HttpRequestBase active;

    public Host getHost() {
        return Host.DATA;
    }

    public String getMethod() {
        return "GET";
    }

    /**
     * @return the path below the host, query included, without a leading slash.
     */
    public abstract String getPath();

    protected JSONObject toJson() throws JSONException {
        return null;
    }

    /**
     * A null toJson means no body; otherwise the JSON text is sent as application/json.
     */
    protected HttpEntity getEntity() throws IOException, JSONException {
        final JSONObject body = toJson();
        return body == null ? null : new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
    }

    /**
     * @return the read timeout in milliseconds.
     */
    public int getTimeout() {
        return 30000;
    }

    protected void readResponse(JSONObject body) throws JSONException {
    }

    protected void readStream(InputStream in, long length) throws IOException, JSONException {
        final String text = readText(in);
        // An empty body reads as an empty object, so readResponse always gets a non-null
        // JSONObject.
        readResponse(text.length() == 0 ? new JSONObject() : new JSONObject(text));
    }

    /**
     * Performs the request over the given connection and stores the outcome. Blocks.
     */
    public final void perform(HttpClient http, String baseUrl, Map<String, String> headers) {
        // Resets the outcome so a request can be performed again; cancelled is not reset, so a
        // cancelled request stays inert.
        responseCode = 0;
        exception = null;
        errorBody = null;
        if (cancelled) {
            return;
        }
        HttpResponse response = null;
        try {
            final HttpRequestBase method = createMethod(URI.create(baseUrl + getPath()));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                method.setHeader(header.getKey(), header.getValue());
            }
            // Connecting may take up to 15 s; the read timeout comes from the subclass's
            // getTimeout.
            method.setConfig(RequestConfig.custom().setConnectTimeout(15000)
                    .setSocketTimeout(getTimeout()).build());
            if (method instanceof HttpEntityEnclosingRequestBase) {
                ((HttpEntityEnclosingRequestBase) method).setEntity(getEntity());
            }
            active = method;
            // Checked again after active is published: a cancel that ran before this point had no
            // method to abort, so this return covers it.
            if (cancelled) {
                return;
            }
            response = http.execute(method);
            responseCode = response.getStatusLine().getStatusCode();
            final HttpEntity entity = response.getEntity();
            // Codes 200 to 299 are read as a result; an answer without an entity still calls
            // readResponse with an empty object.
            if (responseCode >= 200 && responseCode < 300) {
                if (entity != null) {
                    final InputStream in = entity.getContent();
                    try {
                        readStream(in, entity.getContentLength());
                    } finally {
                        in.close();
                    }
                } else {
                    readResponse(new JSONObject());
                }
            } else {
                // The error body is read whole to look for a JSON error message. For example, a
                // 500 with {"error":{"message":"quota"}} gives "HTTP 500: quota", while a
                // plain-text body leaves errorBody null and uses the reason phrase.
                final String text = entity != null ? EntityUtils.toString(entity, "UTF-8") : "";
                String message = response.getStatusLine().getReasonPhrase();
                try {
                    errorBody = new JSONObject(text);
                    final JSONObject error = errorBody.optJSONObject("error");
                    if (error != null) {
                        message = error.optString("message", message);
                    }
                } catch (JSONException e) {
                    errorBody = null;
                }
                exception = new HttpStatusException(responseCode, message);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // An abort from cancel surfaces here as an IOException; isSuccessful still reports
            // false because cancelled is set.
            exception = e;
        } finally {
            active = null;
            if (response != null) {
                // Consuming the entity frees the connection for reuse even after an error or a
                // partial read.
                EntityUtils.consumeQuietly(response.getEntity());
            }
        }
    }

    private HttpRequestBase createMethod(URI uri) {
        final String name = getMethod();
        // Anonymous subclasses let any method name be used; every name except GET and DELETE, such
        // as POST or PUT, gets a request that can carry a body.
        if ("GET".equals(name) || "DELETE".equals(name)) {
            final HttpRequestBase method = new HttpRequestBase() {
                @Override
                public String getMethod() {
                    return name;
                }
            };
            method.setURI(uri);
            return method;
        }
        final HttpEntityEnclosingRequestBase method = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return name;
            }
        };
        method.setURI(uri);
        return method;
    }

    /**
     * Stops the request; its listener is not called.
     */
    public final void cancel() {
        // The flag is set before aborting, so perform's second check sees it if execute has not
        // started yet.
        cancelled = true;
        final HttpRequestBase method = active;
        if (method != null) {
            method.abort();
        }
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isSuccessful() {
        // A 2xx answer whose parsing threw still fails, because that exception was stored.
        return !cancelled && exception == null && responseCode >= 200 && responseCode < 300;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final Exception getException() {
        return exception;
    }

    @Override
    public Exception getError() {
        return exception;
    }

    /**
     * @return the JSON body of a refusal, or null.
     */
    protected final JSONObject getErrorBody() {
        return errorBody;
    }

    protected static String readText(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        // Reads to the end in 8 KB chunks and decodes the whole buffer as UTF-8 once, so
        // multi-byte characters split across chunks stay intact.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
