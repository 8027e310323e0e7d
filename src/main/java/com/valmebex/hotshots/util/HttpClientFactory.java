package com.valmebex.hotshots.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Hands out one HttpClient shared by all requests; its pooling connection manager makes it safe to
 * use from several threads at once. It speaks plain http only: the platform's own
 * org.apache.http.conn.ssl classes hide httpclient's, whose SSL socket factory then fails to load.
 */
public class HttpClientFactory {
    private static HttpClient client;

    public static synchronized HttpClient getThreadSafeClient(Context context) {
        // Built once on the first call, under the class lock; every later caller shares the same
        // client.
        if (client == null) {
            // Only the "http" scheme is registered, so a request to an https address finds no
            // socket factory and fails.
            client = HttpClients.custom()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
                            .<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                    .build();
        }
        return client;
    }
}
