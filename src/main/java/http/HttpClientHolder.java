/*
 * A static slot for the shared OkHttpClient. It stays null until setClient runs.
 */
package http;

import okhttp3.OkHttpClient;

/**
 * The client that ApiRequester sends every request through; MainActivity installs it.
 */
public final class HttpClientHolder {
    public static OkHttpClient client;

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
