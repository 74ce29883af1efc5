// Stand-in for YouTubeExtractor's YtFile (at.huber.youtubeExtractor, not served here): one
// stream of a video, by its URL.
package at.huber.youtubeExtractor;

public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
