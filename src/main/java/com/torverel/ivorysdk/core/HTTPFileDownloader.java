/*
 * Downloads a file over HTTP on an AsyncTask background thread and reports the result to native
 * code through callbacks keyed by a cache key. A cached ETag is sent as If-None-Match. When the
 * server's ETag equals it and native code loads its cached copy, only a cache hit is reported.
 * Otherwise a 200 response is read fully into memory and passed up with its ETag, while any other
 * status or an exception reports an error.
 */
package com.torverel.ivorysdk.core;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPFileDownloader extends AsyncTask<String, Void, Void> {
    /**
     * Starts the download at once with params in the order key, URL, cached ETag. The returned
     * task is the handle CancelHTTPFileDownloader expects.
     */
    public static HTTPFileDownloader RunHTTPFileDownloader(String... params) {
        HTTPFileDownloader task = new HTTPFileDownloader();
        task.execute(params);

        return task;
    }

    /**
     * Throws ClassCastException for any object not returned by RunHTTPFileDownloader.
     */
    public static void CancelHTTPFileDownloader(@NonNull Object task) {
        ((HTTPFileDownloader)task).cancel(true);
    }

    public native boolean TryLoadDataFromCache(String key);
    public native void OnHTTPFileDownloaded(String key, String eTag, byte[] bytes, int length);
    public native void OnHTTPFileDownloadError(String key);
    public native void OnHTTPFileLoadedFromCache(String key);

    HTTPFileDownloader()
    {
    }

    public String _url;

    // params: cache key, URL, and the cached ETag (may be null or empty).
    @Override
    protected Void doInBackground(String... params) {
        String key = params[0];
        String urlStr = params[1];
        String eTag = params[2];

        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            final URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();

            connection.setUseCaches(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            if (eTag != null && !eTag.isEmpty())
                connection.setRequestProperty("If-None-Match", eTag);

            connection.connect();

            // Reset so that a response without an ETag header reports an empty string rather than
            // the request's ETag.
            eTag = "";

            // Quotes are stripped, so a header value "abc" becomes abc, and the cached ETag is
            // compared against this unquoted form.
            if (connection.getHeaderField("ETag") != null && !connection.getHeaderField("ETag").isEmpty())
                eTag = connection.getHeaderField("ETag").replace("\"", "");

            // Reads params[2] because eTag now holds the response value. If the tags match but
            // TryLoadDataFromCache returns false, a 304 response is not 200 and ends as an error.
            if (params[2] != null && !params[2].isEmpty() && params[2].equals(eTag) && TryLoadDataFromCache(key))
                OnHTTPFileLoadedFromCache(key);
            else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                inputStream = connection.getInputStream();
                int nRead;
                byte[] data = new byte[4096];
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
                    while ((nRead = inputStream.read(data, 0, data.length)) > 0) {
                        buffer.write(data, 0, nRead);
                    }

                    OnHTTPFileDownloaded(key, eTag, buffer.toByteArray(), buffer.toByteArray().length);
                } catch (IOException e) {
                    PlatformHelper.Instance.LogErrorNative("Failed while reading bytes from " + url.toExternalForm() + ":" + e.getMessage());
                    e.printStackTrace();

                    OnHTTPFileDownloadError(key);
                }
            } else {
                OnHTTPFileDownloadError(key);
            }
        } catch (Exception e) {
            PlatformHelper.Instance.LogErrorNative("Exception when downloading file:\n" + e.getMessage());
            OnHTTPFileDownloadError(key);
        } finally {
            // Runs on every path, so the stream is closed and the connection released even after
            // an error was reported.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null)
                connection.disconnect();
        }

        return null;
    }
}
