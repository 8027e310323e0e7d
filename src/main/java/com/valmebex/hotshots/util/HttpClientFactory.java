package com.valmebex.hotshots.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Hands out one HttpClient shared by all requests; its pooling connection manager makes it safe to
 * use from several threads at once.
 */
public class HttpClientFactory {
    private static HttpClient client;

    public static synchronized HttpClient getThreadSafeClient(Context context) {
        if (client == null) {
            client = HttpClients.custom()
                    .setConnectionManager(new PoolingHttpClientConnectionManager())
                    .build();
        }
        return client;
    }
}
