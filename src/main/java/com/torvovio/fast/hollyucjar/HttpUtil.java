/*
 * Runs the chat page's HTTP requests on one shared cached thread pool behind a lazily created
 * instance. sendGet and uploadFile each queue a task that opens an HttpURLConnection with
 * 15-second connect and read timeouts. That task treats any status outside 200–299, or any
 * IOException, as failure, and otherwise passes the UTF-8 body read by readBody to the caller.
 * Callbacks run on the pool thread, so a caller that touches views must post back to the main
 * thread itself. The connection is disconnected in finally on every path.
 */
package com.torvovio.fast.hollyucjar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat page's HTTP calls (HttpURLConnection), run on a worker thread; the callbacks are
 * called on that thread.
 */
public class HttpUtil {

    /**
     * In milliseconds (15000), applied separately to connecting and to each wait for data.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Used both in the Content-Type header and as the part delimiters written in uploadFile, so
     * the two always match.
     */
    private static final String BOUNDARY = "----XMWebViewBoundary";

    private static HttpUtil instance;

    /**
     * Reuses idle threads and adds new ones when all are busy, so requests run side by side and
     * may finish in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private HttpUtil() {
    }

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /** GET of the url; the response body goes to onSuccess, any error or non-2xx status to onFailure. */
    public void sendGet(final String url, final ResponseCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("GET");
                    // getResponseCode sends the request and waits for the status; a 204 counts as
                    // success, while a 404 or 500 goes to onFailure without the body being read.
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        callback.onFailure();
                        return;
                    }
                    callback.onSuccess(readBody(connection.getInputStream()));
                } catch (IOException e) {
                    callback.onFailure();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /** POSTs the file as multipart/form-data (field "file"), reporting the bytes sent as it goes. */
    public void uploadFile(final String url, final String filePath, final TransferListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File file = new File(filePath);
                    long total = file.length();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    // The opening delimiter comes first, then the part headers ending in a blank
                    // line; the raw file bytes follow directly after them.
                    out.writeBytes("--" + BOUNDARY + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                    out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                    // A missing file throws FileNotFoundException here, which is an IOException,
                    // so it ends in onFailure.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long sent = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            sent += n;
                            // Reports after each chunk is written to the connection's stream: a
                            // 20000-byte file read in full buffers gives (20000, 11808), (20000,
                            // 3616), (20000, 0).
                            listener.onProgress(total, total - sent);
                        }
                    } finally {
                        in.close();
                    }
                    // The closing delimiter ends in two dashes and must follow the file bytes; the
                    // stream is closed before getResponseCode so that the request body is
                    // complete.
                    out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                    out.flush();
                    out.close();
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        listener.onFailure();
                        return;
                    }
                    listener.onSuccess(readBody(connection.getInputStream()));
                } catch (IOException e) {
                    listener.onFailure();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decodes only once all bytes are collected, so a multi-byte character split across two
        // 4096-byte reads stays intact.
        return bytes.toString("UTF-8");
    }

    public interface ResponseCallback<T> {
        void onSuccess(T response);

        void onFailure();
    }

    public interface TransferListener {
        void onSuccess(String response);

        void onFailure();

        void onProgress(long totalBytes, long remainingBytes);
    }
}
