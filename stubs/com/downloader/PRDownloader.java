// Stand-in for PRDownloader (com.downloader, not served here): starts real HTTP downloads
// (DownloadRequest) and cancels the running ones.
package com.downloader;

import java.util.ArrayList;
import java.util.List;

public class PRDownloader {
    private static final List<DownloadRequest> running = new ArrayList<>();
    private static int lastId;

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    public static synchronized void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancel();
        }
        running.clear();
    }

    static synchronized int add(DownloadRequest request) {
        running.add(request);
        return ++lastId;
    }

    static synchronized void remove(DownloadRequest request) {
        running.remove(request);
    }
}
