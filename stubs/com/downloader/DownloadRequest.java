// Stand-in for PRDownloader's request and its builder (com.downloader, not served here): a real
// HTTP download (HttpURLConnection) of url into dirPath/fileName on a background thread; progress
// and the result are reported on the main thread. A non-2xx answer or an IOException is an Error.
// A cancelled download stops and reports nothing.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies url into dirPath/fileName on a daemon thread, posting progress and the outcome to the
 * main thread; cancel only sets a flag that is checked between reads and before each callback. A
 * cancelled or failed copy leaves its partial file in place, whereas PRDownloader works in a
 * temporary file until the download completes.
 */
public class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener onProgressListener;
    private Handler handler;
    private volatile boolean cancelled;

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    // Nothing pauses a download here, so the listener is never called.
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public int start(final OnDownloadListener listener) {
        handler = new Handler(Looper.getMainLooper());
        // Ids here count up from 1 for the life of the process; PRDownloader instead derives a
        // download's id from its url, directory and file name.
        int id = PRDownloader.add(this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "PRDownloader-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    void cancel() {
        cancelled = true;
    }

    private void download(OnDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                finish(listener, new Error("HTTP " + code + " " + connection.getResponseMessage()));
                return;
            }
            long totalBytes = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                byte[] buffer = new byte[16384];
                long currentBytes = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, count);
                    currentBytes += count;
                    reportProgress(new Progress(currentBytes, totalBytes));
                }
            } finally {
                in.close();
                out.close();
            }
            finish(listener, null);
        } catch (IOException e) {
            finish(listener, new Error(e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(final Progress progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && onProgressListener != null) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }

    private void finish(final OnDownloadListener listener, final Error error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PRDownloader.remove(DownloadRequest.this);
                if (cancelled) {
                    return;
                }
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
