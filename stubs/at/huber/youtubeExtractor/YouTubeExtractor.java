// Stand-in for YouTubeExtractor (at.huber.youtubeExtractor; YouTube cannot be reached here): a
// watch URL ("...watch?v=<id>") is answered on the main thread with format 18 (itag 18, mp4)
// pointing at the lesson server's mp4/<id>.mp4; a URL without an id is answered with null, as a
// failed extraction is.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.talneza.evdtenmineng.network.ApiClient;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        final SparseArray<YtFile> ytFiles;
        int start = youtubeLink.indexOf("?v=");
        String videoId = start < 0 ? "" : youtubeLink.substring(start + 3).split("&")[0];
        if (videoId.isEmpty()) {
            ytFiles = null;
        } else {
            ytFiles = new SparseArray<>();
            ytFiles.put(18, new YtFile(ApiClient.getClient().baseUrl().toString() + "mp4/" + videoId + ".mp4"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onExtractionComplete(ytFiles, ytFiles == null ? null : new VideoMeta());
            }
        });
    }
}
