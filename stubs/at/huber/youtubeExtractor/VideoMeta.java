// Stand-in for YouTubeExtractor's VideoMeta (at.huber.youtubeExtractor, not served here): the
// extracted video's details, of which the app reads none.
package at.huber.youtubeExtractor;

public class VideoMeta {
    VideoMeta() {
    }
}
