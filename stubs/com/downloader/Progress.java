// Stand-in for PRDownloader's Progress (com.downloader, not served here): bytes written so far
// and the length the server gave (-1 when it gave none).
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
