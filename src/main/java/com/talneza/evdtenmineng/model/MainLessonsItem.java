/*
 * Describes one lesson entry: video id, title, study mode, a key, an alert flag, a sentence count
 * and a short description, plus a review type, level and category that carry defaults. The class
 * has no setters, so values are fixed by whichever constructor is used. The two longer
 * constructors chain to the seven-argument one, and each then overwrites only the defaults it
 * receives.
 */
package com.talneza.evdtenmineng.model;

import com.talneza.evdtenmineng.activity.VideoActivity;

public class MainLessonsItem {

    private String youtube_id;
    private String title;
    private VideoActivity.StudyMode studyMode;
    private String db_key;
    private boolean horror_alert;
    private int sentencesNumber;
    private String shortDescription;
    /**
     * Stays 7 unless the constructor taking an int reviewType is used.
     */
    private int reviewType = 7;
    /**
     * Level and category keep this default string unless the nine-argument constructor supplies
     * them.
     */
    private String level = "전체";
    private String category = "전체";

    public MainLessonsItem(String youtube_id, String title, VideoActivity.StudyMode studyMode, String db_key, boolean horror_alert, int sentencesNumber, String shortDescription) {
        this.youtube_id = youtube_id;
        this.title = title;
        this.studyMode = studyMode;
        this.db_key = db_key;
        this.horror_alert = horror_alert;
        this.sentencesNumber = sentencesNumber;
        this.shortDescription = shortDescription;
    }

    /**
     * Delegates with an empty short description, then replaces the default reviewType; for
     * example, passing 3 gives reviewType 3 while level and category keep their defaults.
     */
    public MainLessonsItem(String youtube_id, String title, VideoActivity.StudyMode studyMode, String db_key, boolean horror_alert, int sentencesNumber, int reviewType) {
        this(youtube_id, title, studyMode, db_key, horror_alert, sentencesNumber, "");
        this.reviewType = reviewType;
    }

    /**
     * Delegates the first seven values, then overwrites level and category; reviewType keeps its
     * default of 7.
     */
    public MainLessonsItem(String youtube_id, String title, VideoActivity.StudyMode studyMode, String db_key, boolean horror_alert, int sentencesNumber, String shortDescription, String level, String category) {
        this(youtube_id, title, studyMode, db_key, horror_alert, sentencesNumber, shortDescription);
        this.level = level;
        this.category = category;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public String getTitle() {
        return title;
    }

    public VideoActivity.StudyMode getStudyMode() {
        return studyMode;
    }

    public String getDb_key() {
        return db_key;
    }

    public boolean isHorror_alert() {
        return horror_alert;
    }

    public int getReviewType() {
        return reviewType;
    }

    public int getSentencesNumber() {
        return sentencesNumber;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLevel() {
        return level;
    }

    public String getCategory() {
        return category;
    }
}
