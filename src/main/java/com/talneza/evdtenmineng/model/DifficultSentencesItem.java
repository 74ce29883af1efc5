/*
 * Plain data holder for one saved sentence: the video id, its index, the time it was added, the
 * sentence text and a title, all read back through getters.
 */
package com.talneza.evdtenmineng.model;

public class DifficultSentencesItem {

    private String youtube_video_id;
    private int index;
    private long added_date;
    private String sentence;
    private String title;
    /**
     * Neither constructor sets id; it stays null until setId is called after construction, and the
     * no-argument constructor also leaves the strings null and index and added_date at 0.
     */
    private String id;

    public DifficultSentencesItem() {

    }

    public DifficultSentencesItem(String youtube_video_id, int index, long added_date, String sentence, String title) {
        this.youtube_video_id = youtube_video_id;
        this.index = index;
        this.added_date = added_date;
        this.sentence = sentence;
        this.title = title;
    }

    public String getYoutube_video_id() {
        return youtube_video_id;
    }

    public int getIndex() {
        return index;
    }

    public long getAdded_date() {
        return added_date;
    }

    public String getSentence() {
        return sentence;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
