/*
 * Holds the words searched during one study session: a key, the video id, the study date, the
 * searched words as a single string, a title and a count. Only searched_words can change after
 * construction, through its setter.
 */
package com.talneza.evdtenmineng.model;

public class SearchedWordsItem {
    private String youtube_video_id;
    private long study_date;
    private String searched_words;
    private String title;
    private int searched_words_count;
    private String db_key;

    /**
     * db_key is the first argument here even though it is the last field assigned.
     */
    public SearchedWordsItem(String db_key, String youtube_video_id, long study_date, String searched_words, String title, int searched_words_count) {
        this.youtube_video_id = youtube_video_id;
        this.study_date = study_date;
        this.searched_words = searched_words;
        this.title = title;
        this.searched_words_count = searched_words_count;
        this.db_key = db_key;
    }

    public String getYoutube_video_id() {
        return youtube_video_id;
    }

    public long getStudy_date() {
        return study_date;
    }

    public String getSearched_words() {
        return searched_words;
    }

    public String getTitle() {
        return title;
    }

    public String getDb_key() {
        return db_key;
    }

    public int getSearched_words_count() {
        return searched_words_count;
    }

    /**
     * Replaces only the text; searched_words_count is not recomputed and keeps its constructor
     * value.
     */
    public void setSearched_words(String searched_words) {
        this.searched_words = searched_words;
    }
}
