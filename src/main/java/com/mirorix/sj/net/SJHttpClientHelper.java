package com.mirorix.sj.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP clients and form POSTs for the request classes, and the pool their requests run on.
 */
public class SJHttpClientHelper {

    private static final int TIMEOUT_MS = 10 * 1000;

    private static final AtomicInteger threadCount = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "SJHttp-" + threadCount.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * A new client with 10 s connect and read timeouts.
     */
    @SuppressWarnings("deprecation")
    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }

    /**
     * A POST to url whose body is a UTF-8 form.
     */
    public static HttpPost getHttpPostRequest(String url) {
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return post;
    }

    /**
     * Runs the request off the calling thread.
     */
    public static void execute(SJASIHttpRequest request) {
        executor.execute(request.getmTask());
    }
}
