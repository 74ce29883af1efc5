/*
 * Holds one lesson video's title and YouTube id, both set once by the constructor and read back
 * through two getters.
 */
package com.talneza.evdtenmineng.model;

public class PlayAllVideosItem {
    private String title;
    private String youtube_id;

    public PlayAllVideosItem(String title, String youtube_id) {
        this.title = title;
        this.youtube_id = youtube_id;
    }

    public String getTitle() {
        return title;
    }

    public String getYoutube_id() {
        return youtube_id;
    }
}
