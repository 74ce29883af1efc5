/*
 * Records one study session: lesson id, video id, title and study date, with optional searched
 * words and their count. The six-argument constructor reuses the four-argument one and then
 * overwrites the two optional fields.
 */
package com.talneza.evdtenmineng.model;

public class StudyHistoryItem {

    private String lesson_id;
    private String youtube_video_id;
    private String title;
    private long study_date;
    /**
     * An empty string and 7 remain unless the six-argument constructor is used; the no-argument
     * constructor also leaves the other strings null and study_date at 0.
     */
    private String searched_words = "";
    private int searched_words_count = 7;

    public StudyHistoryItem() {

    }

    public StudyHistoryItem(String lesson_id, String youtube_video_id, String title, long study_date) {
        this.lesson_id = lesson_id;
        this.youtube_video_id = youtube_video_id;
        this.title = title;
        this.study_date = study_date;
    }

    public StudyHistoryItem(String lesson_id, String youtube_video_id, String title, long study_date, String searched_words, int searched_words_count) {
        this(lesson_id, youtube_video_id, title, study_date);
        this.searched_words = searched_words;
        this.searched_words_count = searched_words_count;
    }

    public String getLesson_id() {
        return lesson_id;
    }

    public String getYoutube_video_id() {
        return youtube_video_id;
    }

    public String getTitle() {
        return title;
    }

    public long getStudy_date() {
        return study_date;
    }

    public String getSearched_words() {
        return searched_words;
    }

    public int getSearched_words_count() {
        return searched_words_count;
    }
}
