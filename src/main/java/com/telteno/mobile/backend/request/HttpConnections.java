package com.telteno.mobile.backend.request;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Builds the pooled connections requests travel over. The hosts are plain http; the platform's
 * own older copies of the TLS helper classes do not fit this client, so none are set up.
 */
public final class HttpConnections {

    private HttpConnections() {
    }

    public static CloseableHttpClient create() {
        final PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        manager.setMaxTotal(16);
        manager.setDefaultMaxPerRoute(8);
        return HttpClients.custom().setConnectionManager(manager).build();
    }
}
