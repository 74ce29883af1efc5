/*
 * Runs one video lesson. It fetches the subtitle file and one explanation per sentence from the
 * API, makes sure the video is in the cache directory, then plays it with ExoPlayer, either as the
 * whole video or as one clipped source per subtitle sentence. Loading runs getSRTFile, a worker
 * thread that decodes subtitles, getStudyFile, a second worker thread, then the cached file or a
 * YouTubeExtractor lookup plus a PRDownloader download, and finally startLesson and startStage.
 * The ended-event listener, the button listeners and the touch listener all read and write the
 * shared fields studyMode, studyStage, currentSentenceIndex and the panel visibilities, so each
 * handler depends on which views the others left visible. Progress is kept in SharedPreferences
 * under keys ending in the video id and in the saved instance state, and finished lessons and
 * reviews are written to Firebase.
 */
package com.talneza.evdtenmineng.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.adapter.SSButtonsAdapter;
import com.talneza.evdtenmineng.custom.GlobalData;
import com.talneza.evdtenmineng.custom.PlayAllVideosDataHolder;
import com.talneza.evdtenmineng.custom.StringHelper;
import com.talneza.evdtenmineng.custom.StrokeTextView;
import com.talneza.evdtenmineng.custom.SubripDecoder;
import com.talneza.evdtenmineng.custom.SubripSubtitle;
import com.talneza.evdtenmineng.model.PlayAllVideosItem;
import com.talneza.evdtenmineng.model.StudyHistoryItem;
import com.talneza.evdtenmineng.network.ApiClient;
import com.talneza.evdtenmineng.network.ApiInterface;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the SSButtonsAdapter listener, so taps on the scrambled word buttons of stage 3
 * arrive in onRowClicked with their adapter position and view holder.
 */
public class VideoActivity extends AppCompatActivity implements SSButtonsAdapter.SSButtonsAdapterListener {

    /**
     * Recording and playback share this sample rate with mono 16-bit PCM, so the captured bytes go
     * into the AudioTrack in playingAudioData with no conversion of format.
     */
    private final int RECORDER_SAMPLERATE = 44100;
    // 1 second of 16bit mono audio
    private final int bufferSizeForRecorder =  88200;
    private final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Selects which branch every shared handler takes. onCreate reads it from the intent's
     * "studyMode" extra, and it is also written into the saved instance state.
     */
    StudyMode studyMode;
    /**
     * NEW_LESSON runs stages 1 to 5. REVIEW_LESSON and STUDY_HISTORY show the countdown and play
     * the video, and a tap switches to single-sentence mode. DIFFICULT_SENTENCE_HISTORY skips the
     * countdown and opens on one sentence found by its text. PLAY_ALL plays the videos in
     * PlayAllVideosDataHolder one after another and recreates the activity for each.
     */
    public enum StudyMode {
        NEW_LESSON, REVIEW_LESSON, STUDY_HISTORY, DIFFICULT_SENTENCE_HISTORY, PLAY_ALL
    }
    /**
     * Built once in onCreate and shared by every handler. Sources are swapped with prepare(), and
     * the player is released in onDestroy, onBackPressed, reviewDoneButtonClicked or
     * lessonDoneButtonClicked.
     */
    SimpleExoPlayer videoPlayer;
    PlayerView playerView;
    private Animation animShake;
    /**
     * Progressive source over the whole cached video file. Each clip in
     * sentencesMediaSourceArrayList wraps this same source, and the player moves between it and a
     * clip through prepare().
     */
    MediaSource videoSource;
    DataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    TextView videoStudyTextview, centerText, studyPregressTextView, ssComboTextview, recordingSentenceTextview;
    StrokeTextView ssAnswerTextView;
    ImageButton studyViewCloseButton, leftButton, rightButton, centerButton, centerLeftButton, centerRightButton, upperLeftButton, upperRightButton;
    ImageButton studyKorButton, studyWebviewCloseButton, videoYoutubeButton, skipExercisesButton, studySentenceAddButton, studyGuessButton, studyGuessHintsButton, studyGuessRepeatOnceButton;
    Button reviewDoneButton, lessonDoneButton, goStep2Button;
    NiceSpinner playAllSpinner;
    LinearLayout bottomBtnsContainer, upperBtnsContainer, playSpeedContainer;
    WebView videoStudyWebview;
    View studyContainer, blackBgView, studyWebviewContainer;
    private RecyclerView ssBtnsRecyclerView;
    private SSButtonsAdapter ssButtonsAdapter;
    /**
     * isItFromStudyGuessRepeatOnceButton makes the next ended event reopen the study panel instead
     * of showing the controls. step3SoundEffect holds the "step3SoundEffect" preference and gates
     * every SoundPool sound in stage 3.
     */
    private boolean isItFromStudyGuessRepeatOnceButton, step3SoundEffect = true;
    private SharedPreferences pref;
    private Toast closeToast;
    private InterstitialAd mInterstitialAd;
    /**
     * Copy of byteArrayOutputStream taken at the first playback after a recording and reused by
     * later playbacks. Starting a new recording sets it to null, so the next playback copies the
     * new bytes.
     */
    private byte[] loadedRecordedData;
    private ByteArrayOutputStream byteArrayOutputStream;
    private FileOutputStream recordedFileOutputStream;
    /**
     * Minimum AudioTrack buffer for the recorder's format. startStage computes it in stage 4 and
     * in every mode other than NEW_LESSON, the cases that show the record and play buttons.
     */
    private int minBufferSizeForAudioTrack;
    private AudioTrack mAudioTrack;
    private AudioRecord recorder = null;
    /**
     * recordingThread and threadToPlayVoice are replaced for each recording and each playback.
     * srtFileThread and studyFileThread run the subtitle decode and the explanation load off the
     * main thread.
     */
    private Thread recordingThread = null, threadToPlayVoice = null, srtFileThread = null, studyFileThread = null;
    /**
     * isRecordingVoice is both the state of the record toggle and the loop condition of
     * writeAudioDataToMemory. isPlayingVoice keeps a second playback from starting.
     * isShowingStudyStatusMessages makes playerViewClicked ignore taps while loading, countdown or
     * ending texts are on screen.
     */
    private boolean isRecordingVoice = false, isRecordedFileLoaded = false, isPlayingVoice = false, isShowingStudyStatusMessages = false;
    /**
     * Part of the current explanation that leftButtonClicked cuts out and studyKorButtonClicked
     * inserts back on request. It is the empty string when the explanation has no such part, and
     * then the insert does nothing.
     */
    private String liberalTranslation;
    /**
     * Created in startStage for stage 3 only, holding the correct, wrong and complete sounds, and
     * released in onDestroy.
     */
    private SoundPool mySoundPool;
    private int soundIdForCorret, soundIdForWrong, soundIdForComplete;
    int lastSubtitleIndexBeforeRecreated = 0;
    private YouTubeExtractor myYouTubeExtractor;
    //Tag is for debugging
    private String tag = "VideoActivity";
    /**
     * recordStartedTime is the System.currentTimeMillis value when a recording starts, and
     * writeAudioDataToMemory stops the recording once 20000 ms have passed since then.
     */
    private long thisSubtitleTime = 0, nextSubtitleTime = 0, recordStartedTime = 0;
    private long currentSubtitleTime;
    /**
     * System.currentTimeMillis of the first back press. A second press within 2000 ms of it saves
     * progress and leaves.
     */
    private long backKeyPressedTime = 0;
    /**
     * Decoded subtitles. Event times come in start/end pairs, so times 2k and 2k+1 bound sentence
     * k. The code multiplies player milliseconds by 1000 before lookups and divides event times by
     * 1000 before seeking, so event times are in microseconds.
     */
    SubripSubtitle subripSubtitles;
    String videoTitle;
    /**
     * searchedWords lists the words looked up in the dictionary, each followed by one space. It
     * and countOfSearchedWords are resumed from preferences in new lessons and stored in the study
     * history when the lesson ends.
     */
    private String youtubeId, searchedWords = "", recordedFilePath;
    /**
     * userSelectedDictionary is an index into R.array.study_dictionary_urls. repeatPauseTime is
     * the delay in ms before a sentence plays again while repeat mode is on.
     */
    private int countOfSearchedWords = 0, userSelectedDictionary, repeatPauseTime = 1;
    private int userSelectedReplayNumber;
    /**
     * Correct order of the word pieces for stage 3, after determiners are merged with the
     * following word. It is set to null when the sentence is completed, and onRowClicked then
     * ignores taps.
     */
    String[] ssCurrentSubtitleSplitedWordsArray;
    //Ignores STATE_ENDED events that repeat within a second
    private long lastPlayerStateEndedTime = 0;
    /**
     * userSelectedDictionaryURLString is a format string that receives the tapped word as its
     * argument. numOfAllSentences is the sentence count as text, half the number of subtitle event
     * times.
     */
    private String userSelectedDictionaryURLString, numOfAllSentences;
    //Debounce for button clicks
    private long mLastClickTime = 0;
    /**
     * isInSeperateSentecePlayMode is true while the player holds a single-sentence clip rather
     * than the full video. hasItStartedToSaveStudyData is set once the lesson is being finished,
     * and from then on the ended handler and onPause leave the released player alone.
     */
    boolean isInSeperateSentecePlayMode = false, hasItStartedToSaveStudyData = false;
    private boolean isRecreated = false;
    /**
     * currentSentenceIndex is zero-based and indexes sentencesArrayList, explanationArrayList,
     * sentencesMediaSourceArrayList and skipExerciseOrNotArray in step. studyStage runs from 1 to
     * 5. ssCurrentSubtitleWordsIndex is the position of the next expected word in stage 3, and
     * combo counts correct taps in a row.
     */
    int currentSentenceIndex = 0, studyStage = 1, ssCurrentSubtitleWordsIndex = 0, ssCurrentSubtitleWordsCount = 0, combo = 0, totalSentenceCount;
    // Words that get merged with the following word in the scrambled sentence exercise
    String[] arrayForDeterminerAndPossessiveWords = new String[]{"a", "an", "the", "my", "your", "his", "her", "its", "our", "their"};
    /**
     * One flag per sentence, toggled in stage 2. Stages 3 and 4 pass over flagged sentences. It is
     * restored from the instance state, or else from the JSON saved for the video when that JSON's
     * length matches the sentence count.
     */
    boolean[] skipExerciseOrNotArray;
    /**
     * explanationArrayList holds one text per sentence from getStudyFile, in subtitle order.
     * sentencesArrayList holds the text of the cues at even indices, one per start/end pair.
     */
    ArrayList<String> explanationArrayList, sentencesArrayList;
    /**
     * One clip per sentence, built in startLesson from the subtitle event time pairs. Index k
     * plays sentence k.
     */
    ArrayList<ClippingMediaSource> sentencesMediaSourceArrayList;
    /**
     * All decoded cues. Only the even-indexed ones are read, as sentence texts.
     */
    Cue[] subsAllCuesArray;
    /**
     * The same list instance is given to the adapter, so makeSSView refills it in place.
     */
    private List<String> ssWordsArrayList = new ArrayList<>();
    /**
     * Latest progress reported by PRDownloader. The loading text reads it every 200 ms, and while
     * currentBytes is 0 no percentage is shown.
     */
    private long currentBytes = 0, totalBytes = 0;
    /**
     * Set once a review has reached the end of the whole video or wrapped past the last sentence.
     * Closing the study panel then shows reviewDoneButton again.
     */
    private boolean reviewDone = false;
    int downloadId = 0;
    ImageButton slowPlayButton, fastPlayButton, repeatPlayButton, repeatPlayOffButton;
    /**
     * While true, each end of a sentence schedules a replay after repeatPauseTime instead of
     * showing the controls.
     */
    boolean repeatButtonPressed = false;
    /**
     * Debounce clock used only by the previous, next and replay buttons. Because it is separate
     * from mLastClickTime, the speed and repeat buttons can call rightButton.performClick right
     * after setting mLastClickTime without being dropped by the 500 ms check.
     */
    private long nextPrevClickTIme = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Restores the state after the activity was recreated
        if(savedInstanceState != null){
            // These keys match the ones written in onSaveInstanceState. isRecreated makes
            // startLesson resume from these values instead of from the preferences.
            studyStage = savedInstanceState.getInt("lastStepBeforeRecreated", 1);
            currentSentenceIndex = savedInstanceState.getInt("lastSubtitleIndexBeforeRecreated", 0);
            countOfSearchedWords = savedInstanceState.getInt("countOfSearchedWordsBeforeRecreated", 0);
            searchedWords = savedInstanceState.getString("searchedWordsBeforeRecreated", "");
            skipExerciseOrNotArray = savedInstanceState.getBooleanArray("skipExcOrNotArrayBeforeRecreated");
            studyMode = (StudyMode) savedInstanceState.getSerializable("studyModeBeforeRecreated");
            isRecreated = true;
        }
        // changingLoadingTextInCenter only keeps running while the center text contains NOW
        // LOADING, so it stops by itself once startStage replaces that text.
        setContentView(R.layout.activity_video);
        changingLoadingTextInCenter();
        // The intent extra is read after the restore and replaces any studyMode restored above.
        studyMode = (StudyMode) getIntent().getSerializableExtra("studyMode");
        // In PLAY_ALL the video id and title come from the holder's current index. Every other
        // mode needs a "youtubeId" extra in the intent.
        if (studyMode == StudyMode.PLAY_ALL){
            PlayAllVideosDataHolder playAllVideosDataHolder = PlayAllVideosDataHolder.getInstance();
            videoTitle = playAllVideosDataHolder.getData().get(playAllVideosDataHolder.getIndex()).getTitle();
            youtubeId = playAllVideosDataHolder.getData().get(playAllVideosDataHolder.getIndex()).getYoutube_id();
        } else{
            youtubeId = getIntent().getExtras().getString("youtubeId");
        }
        // Starts the load chain before the views are looked up. Its results arrive later through
        // Retrofit callbacks and worker threads, and the later steps use the views and fields set
        // below.
        getSRTFile(youtubeId);
        // Keeps the screen on for the whole lesson, since most of it is watching and listening
        // without touching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pref = getSharedPreferences("kkumeyong", MODE_PRIVATE);
        videoStudyWebview = findViewById(R.id.video_study_webview);
        studyWebviewCloseButton = findViewById(R.id.video_study_webview_close_button);
        centerText = findViewById(R.id.video_center_textview);
        centerButton = findViewById(R.id.video_center_button);
        leftButton = findViewById(R.id.video_left_button);
        upperLeftButton = findViewById(R.id.video_upper_left_button);
        centerRightButton = findViewById(R.id.video_center_right_button);
        rightButton = findViewById(R.id.video_right_button);
        ssAnswerTextView = findViewById(R.id.video_sentence_scramble_answer_textview);
        videoStudyTextview = findViewById(R.id.video_study_textview);
        studyViewCloseButton = findViewById(R.id.video_study_textview_close_button);
        blackBgView = findViewById(R.id.video_black_background);
        ssBtnsRecyclerView = findViewById(R.id.video_ss_recycler_view);
        recordingSentenceTextview = findViewById(R.id.video_record_sentence_textview);
        studyWebviewContainer = findViewById(R.id.video_study_webview_container);
        upperRightButton = findViewById(R.id.video_upper_right_button);
        skipExercisesButton = findViewById(R.id.video_skip_exercises_button);
        centerLeftButton = findViewById(R.id.video_center_left_button);
        bottomBtnsContainer = findViewById(R.id.video_bottom_btn_container);
        upperBtnsContainer = findViewById(R.id.video_upper_btn_container);
        playerView = findViewById(R.id.player_view);
        studyPregressTextView = findViewById(R.id.video_study_progress_textview);
        reviewDoneButton = findViewById(R.id.video_review_done_button);
        lessonDoneButton = findViewById(R.id.video_lesson_done_button);
        goStep2Button = findViewById(R.id.video_go_step2_button);
        playSpeedContainer = findViewById(R.id.video_play_speed_container);
        slowPlayButton = findViewById(R.id.video_slow_play_button);
        fastPlayButton = findViewById(R.id.video_fast_play_button);
        repeatPlayButton = findViewById(R.id.video_repeat_button);
        repeatPlayOffButton = findViewById(R.id.video_repeat_off_button);
        studyContainer = findViewById(R.id.video_study_container);
        ssComboTextview = findViewById(R.id.video_ss_combo_textview);
        studySentenceAddButton = findViewById(R.id.video_study_textview_add_button);
        studyGuessButton = findViewById(R.id.video_study_guess_button);
        studyGuessHintsButton = findViewById(R.id.video_study_hints_button);
        studyGuessRepeatOnceButton = findViewById(R.id.video_study_repeat_once_button);
        studyKorButton = findViewById(R.id.video_study_textview_ko_button);
        centerButton.setOnClickListener(centerButtonClicked);
        centerLeftButton.setOnClickListener(centerLeftButtonClicked);
        leftButton.setOnClickListener(leftButtonClicked);
        rightButton.setOnClickListener(rightButtonClicked);
        centerRightButton.setOnClickListener(centerRightButtonClicked);
        studyViewCloseButton.setOnClickListener(videoStudyViewCloseButtonClicked);
        upperLeftButton.setOnClickListener(upperLeftButtonClicked);
        studyWebviewCloseButton.setOnClickListener(videoStudyWebviewCloseButtonClicked);
        upperRightButton.setOnClickListener(upperRightButtonClicked);
        skipExercisesButton.setOnClickListener(skipExerciseButtonClicked);
        recordingSentenceTextview.setOnClickListener(recordingSentenceTextviewClicked);
        reviewDoneButton.setOnClickListener(reviewDoneButtonClicked);
        goStep2Button.setOnClickListener(goStep2ButtonClicked);
        lessonDoneButton.setOnClickListener(lessonDoneButtonClicked);
        slowPlayButton.setOnClickListener(slowPlayButtonClicked);
        fastPlayButton.setOnClickListener(fastPlayButtonClicked);
        repeatPlayButton.setOnClickListener(repeatPlayButtonClicked);
        repeatPlayOffButton.setOnClickListener(repeatPlayButtonClicked);
        studySentenceAddButton.setOnClickListener(studySentenceAddButtonClicked);
        studyGuessButton.setOnClickListener(studyGuessButtonClicked);
        studyGuessHintsButton.setOnClickListener(studyGuessHintsButtonClicked);
        studyGuessRepeatOnceButton.setOnClickListener(studyGuessRepeatOnceButtonClicked);
        studyKorButton.setOnClickListener(studyKorButtonClicked);
        explanationArrayList = new ArrayList<>();
        sentencesArrayList = new ArrayList<>();
        sentencesMediaSourceArrayList = new ArrayList<>();
        //ssWordsArrayList is refilled in makeSSView
        ssButtonsAdapter = new SSButtonsAdapter(this, ssWordsArrayList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        ssBtnsRecyclerView.setLayoutManager(mLayoutManager);
        ssBtnsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ssBtnsRecyclerView.setAdapter(ssButtonsAdapter);
        // The word buttons stay disabled until startStage enables them for stage 3.
        ssBtnsRecyclerView.setEnabled(false);
        // LinkMovementMethod lets the ClickableSpan words in the explanation receive taps.
        videoStudyTextview.setMovementMethod(LinkMovementMethod.getInstance());
        videoStudyWebview.setWebViewClient(new WebViewClient());
        videoStudyWebview.setWebChromeClient(new WebChromeClient());
        // JavaScript, DOM storage and the database API are turned on for the dictionary pages that
        // open when a word is tapped.
        videoStudyWebview.getSettings().setJavaScriptEnabled(true);
        videoStudyWebview.getSettings().setDomStorageEnabled(true);
        videoStudyWebview.getSettings().setDatabaseEnabled(true);
        // One Toast instance is reused, so the second back press can cancel the message the first
        // one showed.
        closeToast = Toast.makeText(this, "안돼요! 안돼! 나가지 말고 계속해요!", Toast.LENGTH_SHORT);
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        videoPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).build();
        videoPlayer.addListener(eventListener);
        playerView.setPlayer(videoPlayer);
        // Touches on the video go to playerViewClicked, which pauses playback and switches between
        // whole-video and single-sentence modes.
        playerView.setOnTouchListener(playerViewClicked);
        playerView.setKeepContentOnPlayerReset(true);
        userSelectedDictionary = pref.getInt("dictionary", 0);
        step3SoundEffect = pref.getBoolean("step3SoundEffect", true);
        // Runs only when no cached file larger than 1,000,000 bytes exists. Its callback picks a
        // download URL and downloads into the cache "video" directory with the video id as file
        // name, the exact path startLesson reads.
        myYouTubeExtractor = new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                String downloadURL;
                if (ytFiles == null || ytFiles.get(18) == null) {
                    // If extraction yields nothing, or no stream under format key 18, the copy on
                    // the video host is downloaded instead.
                    downloadURL = "https://video-cdn.example/mp4/" + youtubeId + ".mp4";
                    Crashlytics.logException(new Throwable("ytFiles == null " + youtubeId));
                } else {
                    downloadURL = ytFiles.get(18).getUrl();
                }

                // Progress updates feed currentBytes and totalBytes for the loading percentage.
                // Completion calls startLesson.
                downloadId = PRDownloader.download(downloadURL, getCacheDir().getAbsolutePath() + "/video", youtubeId)
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(com.downloader.Progress progress) {
                                currentBytes = progress.currentBytes;
                                totalBytes = progress.totalBytes;
                            }
                        }).setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {
                                Log.v(tag, "setOnPauseListener");
                            }
                        }).start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                startLesson();
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // Logs the failing URL, cancels every download and removes the
                                // partial file. It tries a plain delete, then the canonical path,
                                // then Context.deleteFile, each only while the file still exists,
                                // so the retry writes into an empty path.
                                Crashlytics.logException(new Throwable(error.toString() + "\n" + downloadURL));
                                //If error occurs, delete the previous files and restart downloading it.
                                PRDownloader.cancelAll();
                                File videoFile;
                                try {
                                    videoFile = new File(getCacheDir().getAbsolutePath() + "/video" + "/" + youtubeId);
                                    videoFile.delete();

                                    if (videoFile.exists()) {
                                        videoFile.getCanonicalFile().delete();
                                        if (videoFile.exists()) {
                                            getApplicationContext().deleteFile(videoFile.getName());
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Falls back to the CDN copy unless the CDN download was the one that failed
                                if (downloadURL.contains("https://video-cdn.example/")) {
                                    // When the download that failed was already the fallback copy,
                                    // the user gets a message and the activity finishes after 3000
                                    // ms.
                                    Toast.makeText(VideoActivity.this, "영상 다운로드에 문제가 있어요.\n앱 홈페이지로 문의 부탁해용 ㅠㅠ", Toast.LENGTH_LONG).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 3000);
                                } else {
                                    // Second and last attempt, to the same directory and file
                                    // name. A failure here ends the activity after 3000 ms and
                                    // starts no further retry.
                                    downloadId = PRDownloader.download("https://video-cdn.example/mp4/" + youtubeId + ".mp4", getCacheDir().getAbsolutePath() + "/video", youtubeId)
                                            .build()
                                            .setOnProgressListener(new OnProgressListener() {
                                                @Override
                                                public void onProgress(com.downloader.Progress progress) {
                                                    currentBytes = progress.currentBytes;
                                                    totalBytes = progress.totalBytes;
                                                }
                                            })
                                            .setOnPauseListener(new OnPauseListener() {
                                                @Override
                                                public void onPause() {

                                                }
                                            })
                                            .start(new OnDownloadListener() {
                                                @Override
                                                public void onDownloadComplete() {
                                                    startLesson();
                                                }

                                                @Override
                                                public void onError(com.downloader.Error error) {
                                                    Toast.makeText(VideoActivity.this, "영상 다운로드에 문제가 있어요.\n앱 홈페이지로 문의 부탁해용 ㅠㅠ", Toast.LENGTH_LONG).show();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 3000);
                                                }
                                            });
                                }
                            }
                        });
            }
        };
        App.makeStatusNavigationBarBlack(this);
        //0.5 sec = 1 value
        repeatPauseTime = pref.getInt("repeatPauseTime", 1) * 500;
        // The same dictionary preference picks an entry of the URL array. That entry is a format
        // string, later filled with the tapped word.
        userSelectedDictionaryURLString = getResources().getStringArray(R.array.study_dictionary_urls)[pref.getInt("dictionary", 0)];
    }

    /**
     * Called when the video file is in the cache, either from the download callback or from the
     * study-file thread through runOnUiThread. It needs subripSubtitles, which the subtitle thread
     * sets before it calls getStudyFile.
     */
    void startLesson() {
        // Reads the cached file straight from disk, so playback never depends on the network after
        // loading.
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new FileDataSource();
            }
        };

        videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.fromFile(new File(getCacheDir().getAbsolutePath() + "/video" + "/" + youtubeId)));
        // One clipped source per sentence, built from the start/end event time pairs of the subtitles
        for (int i = 0; i < subripSubtitles.getEventTimeCount(); i += 2) {
            // Event times are in microseconds, the unit ClippingMediaSource takes, so pair k
            // (times 2k and 2k+1) becomes clip k. With 20 event times there are 10 clips.
            sentencesMediaSourceArrayList.add(new ClippingMediaSource(videoSource, subripSubtitles.getEventTime(i), subripSubtitles.getEventTime(i + 1)));
        }
        int stageToStart = 1;
        // After recreation the restored stage is reused and the index steps back one, with 0
        // staying 0. For example, a saved index of 7 resumes at sentence 6.
        if (isRecreated) {
            stageToStart = studyStage;
            currentSentenceIndex = currentSentenceIndex >= 1 ? currentSentenceIndex - 1 : 0;
            isRecreated = false;
        } else {
            // Without recreation, new lessons and reviews resume the sentence index saved for this
            // video. Only new lessons also resume the stage and the looked-up words, and other
            // modes start at stage 1.
            if (studyMode == StudyMode.NEW_LESSON || studyMode == StudyMode.REVIEW_LESSON) {
                currentSentenceIndex = pref.getInt("last_sentence_index_" + youtubeId, 0);
            }
            if (studyMode == StudyMode.NEW_LESSON) {
                stageToStart = pref.getInt("last_stage_" + youtubeId, 1);
                searchedWords = pref.getString("last_searched_words_" + youtubeId, "");
                countOfSearchedWords = pref.getInt("last_searched_words_count_" + youtubeId, 0);
            }
        }
        Crashlytics.setString("youtubeId", youtubeId);
        startStage(stageToStart);
        centerButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Enters a stage. It records the stage, hides every control panel, prepares the stage's audio
     * resources and saves the stage number. Except in DIFFICULT_SENTENCE_HISTORY, it shows the
     * stage banner and, after delays of 2500, 1000 and 1000 ms that show READY and then GO,
     * prepares the player in the way the mode and stage need.
     */
    void startStage(int stageNumber) {
        studyStage = stageNumber;
        if (studyMode != StudyMode.DIFFICULT_SENTENCE_HISTORY) {
            centerText.setVisibility(View.VISIBLE);
            blackBgView.setVisibility(View.VISIBLE);
            centerText.setText(getCenterText());
            isShowingStudyStatusMessages = true;
            // The nested delays run on the main thread. The player is not prepared until the last
            // one, and isShowingStudyStatusMessages keeps taps from acting during those 4.5
            // seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerText.setText("READY");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            centerText.setText("GO");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isShowingStudyStatusMessages = false;
                                    blackBgView.setVisibility(View.INVISIBLE);
                                    centerText.setVisibility(View.INVISIBLE);
                                    // For step 1, there's the intro for each lesson
                                    if (studyMode == StudyMode.NEW_LESSON && stageNumber == 1) {
                                        // With a "shortDescription" extra, the video is prepared
                                        // but stays paused until the user taps the description.
                                        // Playback starts when its fade-out animation ends.
                                        // Without the extra, playback starts at once.
                                        String shortDescription = getIntent().getExtras().getString("shortDescription");
                                        if (shortDescription != null) {
                                            RelativeLayout videoShortDescriptionContainer = findViewById(R.id.video_short_description_container);
                                            final TextView textView = findViewById(R.id.video_short_description_textview);
                                            videoShortDescriptionContainer.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Taps within 1200 ms of the previous tap are
                                                    // ignored, so the fade-out cannot be started twice.
                                                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1200)
                                                        return;
                                                    mLastClickTime = SystemClock.elapsedRealtime();
                                                    YoYo.with(Techniques.FadeOut)
                                                            .duration(500)
                                                            .withListener(new Animator.AnimatorListener() {
                                                                @Override
                                                                public void onAnimationStart(Animator animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    textView.setVisibility(View.INVISIBLE);
                                                                    videoShortDescriptionContainer.setVisibility(View.INVISIBLE);
                                                                    videoPlayer.setPlayWhenReady(true);
                                                                }

                                                                @Override
                                                                public void onAnimationCancel(Animator animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animator animation) {

                                                                }

                                                            })
                                                            .playOn(textView);
                                                }
                                            });
                                            videoPlayer.prepare(videoSource);
                                            videoShortDescriptionContainer.setVisibility(View.VISIBLE);
                                            textView.setText(shortDescription);
                                            textView.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.FadeIn)
                                                    .duration(1200)
                                                    .playOn(textView);

                                        } else {
                                            videoPlayer.prepare(videoSource);
                                            videoPlayer.setPlayWhenReady(true);
                                        }
                                    } else if ((studyMode == StudyMode.NEW_LESSON && stageNumber == 5) || (studyMode == StudyMode.STUDY_HISTORY) || studyMode == StudyMode.PLAY_ALL) {
                                        videoPlayer.prepare(videoSource);
                                        videoPlayer.setPlaybackParameters(new PlaybackParameters(1f));
                                        videoPlayer.setPlayWhenReady(true);
                                        if (stageNumber == 5){
                                            playerView.setEnabled(true);
                                        }
                                    } else if (studyMode == StudyMode.REVIEW_LESSON) {
                                        // A review resumed at a sentence other than the first
                                        // opens in single-sentence mode on that clip. Otherwise it
                                        // plays the whole video.
                                        if (currentSentenceIndex != 0) {
                                            videoPlayer.prepare(sentencesMediaSourceArrayList.get(currentSentenceIndex));
                                            updateTheProgressTextView();
                                            isInSeperateSentecePlayMode = true;
                                            videoPlayer.setPlayWhenReady(true);
                                        } else {
                                            videoPlayer.prepare(videoSource);
                                            videoPlayer.setPlayWhenReady(true);
                                        }
                                    } else {
                                        // Steps 3 and 4 start at the first sentence not marked as
                                        // skipped in step 2.
                                        while ((stageNumber == 3 || stageNumber == 4) && skipExerciseOrNotArray[currentSentenceIndex] && currentSentenceIndex + 1 < totalSentenceCount) {
                                            // The loop stops at the last sentence even when that
                                            // sentence is flagged. For example, with 4 sentences
                                            // flagged [true, true, false, true], starting from
                                            // index 0 it stops at index 2.
                                            currentSentenceIndex += 1;
                                        }
                                        // Stage 3 builds the scrambled words for the starting
                                        // sentence before its clip plays.
                                        if (stageNumber == 3) {
                                            ssBtnsRecyclerView.setEnabled(true);
                                            makeSSView();
                                            ssAnswerTextView.setVisibility(View.INVISIBLE);
                                        }
                                        videoPlayer.prepare(sentencesMediaSourceArrayList.get(currentSentenceIndex));
                                        videoPlayer.setPlaybackParameters(new PlaybackParameters(1f));
                                        updateTheProgressTextView();
                                        isInSeperateSentecePlayMode = true;
                                        videoPlayer.setPlayWhenReady(true);
                                    }

                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            }, 2500);
        }
        // These hides run at once, before any delayed step, so no panel from the previous stage
        // stays usable during the banner.
        studyPregressTextView.setVisibility(View.INVISIBLE);
        centerButton.setVisibility(View.INVISIBLE);
        bottomBtnsContainer.setVisibility(View.INVISIBLE);
        upperBtnsContainer.setVisibility(View.INVISIBLE);
        skipExercisesButton.setVisibility(View.INVISIBLE);
        ssBtnsRecyclerView.setVisibility(View.INVISIBLE);
        ssAnswerTextView.setVisibility(View.INVISIBLE);
        recordingSentenceTextview.setVisibility(View.INVISIBLE);
        ssComboTextview.setVisibility(View.INVISIBLE);
        playSpeedContainer.setVisibility(View.INVISIBLE);
        playerView.setUseController(false);
        // Stage 3 loads its three sounds and the shake animation. Stage 4, and every mode other
        // than NEW_LESSON, get a fresh recording buffer and the AudioTrack buffer size, because
        // those are the cases that show the record and play buttons.
        if (studyStage == 3) {
            mySoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            soundIdForCorret = mySoundPool.load(this, R.raw.ss_correct, 1);
            soundIdForWrong = mySoundPool.load(this, R.raw.ss_wrong, 1);
            soundIdForComplete = mySoundPool.load(this, R.raw.ss_complete, 1);
            animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        } else if (studyStage == 4 || studyMode != StudyMode.NEW_LESSON) {
            byteArrayOutputStream = new ByteArrayOutputStream();
            minBufferSizeForAudioTrack = AudioTrack.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        }
        // Saves the stage under the video id, for new lessons only, so startLesson can resume
        // there.
        saveStudyStageNumber();
        // Difficult-sentence mode plays at once, with no banner, starting at the first sentence
        // whose text contains the "sentenceToPlay" extra. With no match, the index keeps its
        // current value.
        if (studyMode == StudyMode.DIFFICULT_SENTENCE_HISTORY) {
            centerText.setVisibility(View.INVISIBLE);
            String sentenceToPlay = getIntent().getExtras().getString("sentenceToPlay", "");
            //Find the index of the sentence to play
            for (int p = 0; p < sentencesArrayList.size(); p++) {
                if (sentencesArrayList.get(p).contains(sentenceToPlay)) {
                    currentSentenceIndex = p;
                    break;
                }
            }
            updateTheProgressTextView();
            videoPlayer.prepare(sentencesMediaSourceArrayList.get(currentSentenceIndex));
            isInSeperateSentecePlayMode = true;
            videoPlayer.setPlayWhenReady(true);
        } else if (studyMode == StudyMode.PLAY_ALL){
            playAllSpinner = findViewById(R.id.video_play_all_spinner);
            ArrayList<PlayAllVideosItem> data = PlayAllVideosDataHolder.getInstance().getData();
            List<String> dataset = new ArrayList<>();
            for (PlayAllVideosItem item : data){
                dataset.add(item.getTitle());
            }

            playAllSpinner.attachDataSource(dataset);
            playAllSpinner.setSelectedIndex(PlayAllVideosDataHolder.getInstance().getIndex());
            playAllSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    PlayAllVideosDataHolder.getInstance().setIndex(position);
                    recreate();
                }
            });
        }
        // The interstitial is prepared only for stage 5 or reviews, only when the "donatedBefore"
        // preference is false, and only once. Closing the ad finishes the activity, so the done
        // buttons only have to show it.
        if ((studyStage == 5 || studyMode == StudyMode.REVIEW_LESSON) && !pref.getBoolean("donatedBefore", false) && mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        }
    }

    /**
     * Builds the banner text. It is a step or review label followed by one line from a string
     * array chosen by mode and stage, rotated daily by the "cntDays" preference. In play-all the
     * banner is the current video's title.
     */
    private String getCenterText() {
        Resources r = getResources();
        String[] stepSentences = null;
        String text = null;
        if (studyMode == StudyMode.NEW_LESSON) {
            if (studyStage == 1) {
                stepSentences = r.getStringArray(R.array.step_one_sentences);
                text = "STEP 1 - ";
            } else if (studyStage == 2) {
                stepSentences = r.getStringArray(R.array.step_two_sentences);
                text = "STEP 2 - ";
            } else if (studyStage == 3) {
                stepSentences = r.getStringArray(R.array.step_three_sentences);
                text = "STEP 3 - ";
            } else if (studyStage == 4) {
                stepSentences = r.getStringArray(R.array.step_four_sentences);
                text = "STEP 4 - ";
            } else if (studyStage == 5) {
                stepSentences = r.getStringArray(R.array.step_five_sentences);
                text = "STEP 5 - ";
            }
        } else if (studyMode == StudyMode.REVIEW_LESSON) {
            stepSentences = r.getStringArray(R.array.step_review_sentences);
            text = "REVIEW - ";
        } else if (studyMode == StudyMode.STUDY_HISTORY) {
            stepSentences = r.getStringArray(R.array.step_review_from_sth_sentences);
            text = "REVIEW - ";
        }
        if (studyMode != StudyMode.PLAY_ALL){
            // The line index is (cntDays - 1) modulo the array length, so cntDays 8 with 5 lines
            // picks index 2. DIFFICULT_SENTENCE_HISTORY matches no branch, but startStage never
            // calls this method in that mode.
            text += stepSentences[(pref.getInt("cntDays", 1) - 1) % stepSentences.length];
        } else{
            text = PlayAllVideosDataHolder.getInstance().getData().get(PlayAllVideosDataHolder.getInstance().getIndex()).getTitle();
        }

        return text;
    }

    //using recursion as changing the text of the center text view to make users know that lesson is loading
    private void changingLoadingTextInCenter() {
        // This re-posts itself every 200 ms for as long as the center text still reads NOW
        // LOADING and the activity is not finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String shownText = centerText.getText().toString();
                if (shownText.contains("NOW LOADING") && !isFinishing()) {
                    isShowingStudyStatusMessages = true;
                    String loadingText = "";
                    // The percentage is currentBytes / totalBytes * 100, truncated. For example,
                    // 2,500,000 of 10,000,000 bytes shows "NOW LOADING (25%)".
                    if (currentBytes != 0) {
                        loadingText = "NOW LOADING (" + (int) ((double) currentBytes / totalBytes * 100) + "%)";
                    }
                    else{
                        loadingText = "NOW LOADING";
                    }
                    centerText.setText(loadingText);
                    // Keeps the center button hidden on every tick, so it cannot be used while
                    // loading.
                    centerButton.setVisibility(View.INVISIBLE);
                    changingLoadingTextInCenter();
                }
            }
        }, 200);
    }

    /**
     * First step of loading. It checks for a network, then requests the subtitle file and decodes
     * it on a worker thread, which fills the sentence list, the count and the skip flags before
     * calling getStudyFile. Each failure shows a message and finishes the activity.
     */
    private void getSRTFile(String vidId) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        // Without a network the activity finishes after 4000 ms and nothing is requested, so
        // startLesson never runs.
        if (!isConnected){
            Toast.makeText(this, "인터넷 연결에 문제가 있어요. 확인해 주세요!", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 4000);
            return;
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getSRTFile(vidId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Decoding happens on its own thread, and any UI work from it goes through
                // runOnUiThread.
                srtFileThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An error response has no body: the user is told, the activity
                            // finishes and nothing is parsed.
                            if (response.body() == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoActivity.this, "다운로드에 문제가 있어요.\n재시작 해줘용!!", Toast.LENGTH_LONG).show();
                                        Crashlytics.log("getSRTFile : response.body() == null");
                                        finish();
                                    }
                                });
                                return;
                            }
                            SubripDecoder subripDecoder = new SubripDecoder();
                            // The body is read as a string and re-encoded as UTF-8 bytes. The
                            // decoder takes those bytes with their length.
                            byte[] sourcesSrtFileArray = response.body().string().getBytes(Charset.forName("UTF-8"));
                            subripSubtitles = subripDecoder.decode(sourcesSrtFileArray, sourcesSrtFileArray.length, true);
                            subsAllCuesArray = subripSubtitles.getAllCues();
                            // A skip array restored from the instance state takes priority.
                            // Otherwise the JSON saved for this video is used only when its length
                            // equals the sentence count, and in every other case a new all-false
                            // array is made. For example, 24 event times need 12 flags.
                            if (skipExerciseOrNotArray == null) {
                                String skipExcOrNotStr = pref.getString("last_skip_array_" + youtubeId, "");
                                if (skipExcOrNotStr.equals("")) {
                                    skipExerciseOrNotArray = new boolean[subripSubtitles.getEventTimeCount() / 2];
                                } else {
                                    boolean[] skipExerciseOrNotArrayTemp = new Gson().fromJson(skipExcOrNotStr, boolean[].class);
                                    if (skipExerciseOrNotArrayTemp != null && skipExerciseOrNotArrayTemp.length == subripSubtitles.getEventTimeCount() / 2) {
                                        skipExerciseOrNotArray = skipExerciseOrNotArrayTemp;
                                    } else {
                                        skipExerciseOrNotArray = new boolean[subripSubtitles.getEventTimeCount() / 2];
                                    }
                                }
                            }
                            // Each sentence has two event times, so 24 event times give "12".
                            numOfAllSentences = (subripSubtitles.getEventTimeCount() / 2) + "";
                            if (subsAllCuesArray == null || subsAllCuesArray.length == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoActivity.this, "다운로드에 문제가 있어요.\n재시작 해줘용!!", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            }
                            // Only even-indexed cues become sentences, matching the start/end
                            // pairing used for the clips.
                            for (int i = 0; i < subsAllCuesArray.length; i += 2) {
                                sentencesArrayList.add(subsAllCuesArray[i].text.toString());
                            }
                            totalSentenceCount = sentencesArrayList.size();
                            // The explanation request is chained from this worker thread, so it
                            // starts only after the sentences exist.
                            getStudyFile(youtubeId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VideoActivity.this, "다운로드에 문제가 있어요.\n재시작 해줘용!!", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        }
                    }
                }, "SRT File Thread");

                srtFileThread.start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // An SSL handshake failure gets a message about the device clock, and other
                // failures are logged. Both cases finish the activity.
                if (t.toString().contains("SSLHandshakeException")) {
                    Toast.makeText(VideoActivity.this, "기기의 시간이 잘못되어 있어요. 확인해 주세요!", Toast.LENGTH_LONG).show();
                } else {
                    Crashlytics.logException(t);
                }
                finish();
            }
        });
    }

    /**
     * Requests the explanation list, one string per sentence in subtitle order. It then starts the
     * lesson from a cached video or hands the video id to the extractor.
     */
    private void getStudyFile(String vidId) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<String>> call = apiService.getStudyFile(vidId);
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, final Response<List<String>> response) {
                studyFileThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty list finishes the activity. Otherwise the strings are
                            // appended in order, so explanation i belongs to sentence i.
                            if (response.body() != null && response.body().isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoActivity.this, "다운로드에 문제가 있어요.\n재시작 해줘용!!", Toast.LENGTH_LONG).show();
                                        Crashlytics.log("getStudyFile : response.body() != null && response.body().isEmpty()");
                                        finish();
                                    }
                                });
                            }
                            for (String str : response.body()) {
                                explanationArrayList.add(str);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                        // This check runs after the try block, whether or not the list was read.
                        File videoFile = new File(getCacheDir().getAbsolutePath() + "/video" + "/" + youtubeId);
                        //A cached file larger than 1MB is used instead of downloading again
                        if (videoFile.exists() && videoFile.length() > 1000000) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startLesson();
                                }
                            });

                        } else {
                            // Extraction starts from the base URL plus the video id. Its callback
                            // downloads the file and then calls startLesson.
                            myYouTubeExtractor.extract(GlobalData.baseYoutubeURL + youtubeId, false, false);
                        }
                    }
                }, "Study File Thread");

                studyFileThread.start();
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                if (t.toString().contains("SSLHandshakeException")) {
                    Toast.makeText(VideoActivity.this, "사용하시는 기기의 시간이 잘못되어 있어요.", Toast.LENGTH_LONG).show();
                } else {
                    Crashlytics.logException(t);
                }
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Start of the current foreground span. onPause adds the elapsed whole seconds to
        // "cntRuntimeInSec".
        studyStartTime = SystemClock.elapsedRealtime();
        Log.v(tag, "onResume - cntRuntimeInSec : " + pref.getLong("cntRuntimeInSec", 0));
    }

    long studyStartTime;

    /**
     * Pauses playback unless the lesson is being saved. If no panel is showing, it brings back the
     * current stage's controls, so the user returns to a paused screen they can use. It then adds
     * the foreground time to the running total.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer.getPlaybackState() != Player.STATE_ENDED) {
            if (!hasItStartedToSaveStudyData) {
                videoPlayer.setPlayWhenReady(false);
            }
            // Both containers are hidden only while a sentence or the video is playing, which is
            // the case that needs controls restored.
            if (bottomBtnsContainer.getVisibility() == View.INVISIBLE && studyContainer.getVisibility() == View.INVISIBLE) {
                studyPregressTextView.setVisibility(View.VISIBLE);
                // Sentence stages and every mode other than NEW_LESSON get the bottom and speed
                // buttons. Stage 2 adds the skip button, stage 3 swaps the speed buttons for the
                // word exercise, and the others add record, play and the sentence text. Repeat
                // mode is turned off because playback is now paused.
                if (studyStage == 2 || studyStage == 3 || studyStage == 4 || studyMode != StudyMode.NEW_LESSON){
                    playSpeedContainer.setVisibility(View.VISIBLE);
                    bottomBtnsContainer.setVisibility(View.VISIBLE);
                    if (studyStage == 2) {
                        skipExercisesButton.setVisibility(View.VISIBLE);
                    } else if (studyStage == 3) {
                        playSpeedContainer.setVisibility(View.INVISIBLE);
                        ssAnswerTextView.setVisibility(View.VISIBLE);
                        ssBtnsRecyclerView.setVisibility(View.VISIBLE);
                        ssComboTextview.setVisibility(View.VISIBLE);
                    } else {
                        upperBtnsContainer.setVisibility(View.VISIBLE);
                        recordingSentenceTextview.setVisibility(View.VISIBLE);
                    }
                    if (repeatPlayOffButton.getVisibility() == View.VISIBLE){
                        repeatButtonPressed = false;
                        repeatPlayOffButton.setVisibility(View.INVISIBLE);
                    }
                } else if (studyStage == 1 || studyStage == 5) {
                    centerButton.setVisibility(View.VISIBLE);
                }
            }
        }
        long studyPauseTime = SystemClock.elapsedRealtime();
        // Whole seconds since onResume: 125,900 ms gives 125. Spans of one second or less are not
        // added.
        long cntRuntimeInSec = (studyPauseTime - studyStartTime) / 1000;
        if (cntRuntimeInSec > 1){
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putLong("cntRuntimeInSec", pref.getLong("cntRuntimeInSec", 0) +  cntRuntimeInSec);
            preferencesEditor.apply();
        }

    }

    @Override
    protected void onDestroy() {
        // Frees the player and the SoundPool. Exceptions are caught because the done buttons or
        // the back handler may already have stopped and released the player.
        try {
            if (videoPlayer != null) {
                videoPlayer.stop();
                videoPlayer.release();
            }
            if (mySoundPool != null) {
                mySoundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returns the explanation with spans added. Every run of letters, hyphens and apostrophes
     * anywhere in the text becomes a white, 1.1x clickable word that opens the dictionary page for
     * its lower-cased form, and the first line is drawn 1.036x and yellow. The text must contain a
     * newline, because the first line is cut at indexOf('\n').
     */
    private SpannableStringBuilder makeEnglishWordsClickableInFirstLine(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        final String firstLine = text.substring(0, text.indexOf('\n'));
        Pattern pattern = Pattern.compile("[a-zA-Z-']+");
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            final String foundWord = m.group().toLowerCase();
            // A lone hyphen, such as the dash starting a list line, is not treated as a word.
            if (foundWord.equals("-")) {
                continue;
            }
            ssb.setSpan(new MyClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The lower-cased word fills the dictionary format string, and the
                                // page opens in the WebView over the study panel.
                                String webURL = String.format(userSelectedDictionaryURLString, foundWord);
                                videoStudyWebview.loadUrl(webURL);
                                videoStudyWebview.setVisibility(View.VISIBLE);
                                studyWebviewContainer.setVisibility(View.VISIBLE);
                                studyWebviewCloseButton.setVisibility(View.VISIBLE);
                                // Each word is counted once per lesson. The check matches a whole
                                // word of the space-separated list.
                                if (!(" " + searchedWords).contains(" " + foundWord + " ")) {
                                    // For example, with searchedWords "go home ", the word "home"
                                    // is found in " go home " and not counted again, while "ho" is
                                    // not found and is added.
                                    searchedWords += foundWord + " ";
                                    countOfSearchedWords += 1;
                                }
                            }
                        },
                    m.start(), m.end(),
                    0);
            ssb.setSpan(new RelativeSizeSpan(1.1f),
                    m.start(), m.end(),
                    0);
        }
        ssb.setSpan(new RelativeSizeSpan(1.036f),
                0, firstLine.length(),
                0);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorYellow)),
                0, firstLine.length(),
                0);
        return ssb;
    }

    /**
     * Base for the explanation word spans. It draws clickable words in white instead of the
     * default link colour, and anonymous subclasses supply onClick.
     */
    class MyClickableSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
        }
    }

    /**
     * Same as MyClickableSpan but drawn yellow. It is used for the words of the guessing view.
     */
    class MyClickableSpanYellow extends ClickableSpan {

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorYellow));
        }
    }

    /**
     * Prepares stage 3 for the current sentence. It splits the sentence on single spaces, joins
     * each determiner or possessive with the following word, keeps that order as the answer and
     * shows a shuffled copy as buttons.
     */
    void makeSSView() {
        String subTitleText = sentencesArrayList.get(currentSentenceIndex);
        List<String> pieces = new ArrayList<>(Arrays.asList(subTitleText.split(" ")));
        for (int h = 0; h < pieces.size(); h++) {
            //arrayForDeterminerAndPossessiveWords contains "a", "an", "my" etc. Such a word is joined with the word that follows it.
            for (int t = 0; t < arrayForDeterminerAndPossessiveWords.length; t++) {
                if (pieces.get(h).toLowerCase().equals(arrayForDeterminerAndPossessiveWords[t])) {
                    if (h + 1 < pieces.size()) {
                        pieces.add(h, pieces.get(h) + " " + pieces.get(h + 1));
                        pieces.remove(h + 1);
                        pieces.remove(h + 1);
                    }
                    break;
                }
            }
        }
        // Six or more pieces are laid out in two horizontal rows, and fewer pieces in a single
        // row.
        if (pieces.size() >= 6) {
            ssBtnsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        } else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            ssBtnsRecyclerView.setLayoutManager(mLayoutManager);
        }
        ssCurrentSubtitleSplitedWordsArray = pieces.toArray(new String[pieces.size()]);
        // Only the displayed copy is shuffled. onRowClicked compares taps against the unshuffled
        // ssCurrentSubtitleSplitedWordsArray.
        String[] randomStrings = StringHelper.randomize(ssCurrentSubtitleSplitedWordsArray);
        ssCurrentSubtitleWordsIndex = 0;
        ssCurrentSubtitleWordsCount = randomStrings.length;
        ssWordsArrayList.clear();
        for (String str : randomStrings) {
            ssWordsArrayList.add(str);
        }
        ssButtonsAdapter.notifyDataSetChanged();
        // Resets the last tapped position to 100, so the first tap on the new sentence is not
        // dropped as a repeat of the previous sentence's last tap.
        lastClickedSSPosition = 100;
    }

    /**
     * Replays whatever source is prepared from its start. For a clip that is the sentence, and for
     * the full video it is the whole video.
     */
    void playCurrentSentenceOnce() {
        videoPlayer.seekTo(0);
        videoPlayer.setPlayWhenReady(true);
    }

    /**
     * Drives the lesson from the player's ended event. Depending on mode and stage it loops the
     * video, replays a sentence, brings back the controls or moves on to the next video.
     */
    Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // An ended event within 1000 ms of the last handled one is ignored. Nothing is done
            // once the lesson is being saved.
            if (playbackState == Player.STATE_ENDED && SystemClock.elapsedRealtime() - lastPlayerStateEndedTime >= 1000 && !hasItStartedToSaveStudyData) {
                lastPlayerStateEndedTime = SystemClock.elapsedRealtime();
                if (studyMode == StudyMode.NEW_LESSON) {
                    // Stage 1 loops the whole video and shows the button that leads to stage 2.
                    // The hint toast appears at most 3 times across lessons, counted in a
                    // preference.
                    if (studyStage == 1) {
                        currentSentenceIndex = 0;
                        videoPlayer.seekTo(0);
                        videoPlayer.setPlayWhenReady(true);
                        int numOfToastAboutStep2Button = pref.getInt("numOfToastAboutStep2Button", 0);
                        if (numOfToastAboutStep2Button < 3) {
                            Toast.makeText(VideoActivity.this, "원하는 만큼 반복 후 NEXT 버튼을 클릭!", Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor preferencesEditor = pref.edit();
                            preferencesEditor.putInt("numOfToastAboutStep2Button", numOfToastAboutStep2Button + 1);
                            preferencesEditor.apply();
                        }
                        goStep2Button.setVisibility(View.VISIBLE);
                    } else if (studyStage == 2 || studyStage == 3 || studyStage == 4) {
                        // In repeat mode the sentence plays again after repeatPauseTime and the
                        // controls stay hidden.
                        if (repeatButtonPressed) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playCurrentSentenceOnce();
                                }
                            }, repeatPauseTime);
                            return;
                        }
                        // After the study panel's one-time replay, the panel comes back instead of
                        // the controls.
                        if (isItFromStudyGuessRepeatOnceButton) {
                            isItFromStudyGuessRepeatOnceButton = false;
                            studyContainer.setVisibility(View.VISIBLE);
                            return;
                        }
                        videoPlayer.setPlaybackParameters(new PlaybackParameters(1f));
                        studyPregressTextView.setVisibility(View.VISIBLE);
                        bottomBtnsContainer.setVisibility(View.VISIBLE);
                        if (isItFromStudyGuessRepeatOnceButton) {
                            isItFromStudyGuessRepeatOnceButton = false;
                            studyContainer.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Stage 3 never shows the speed buttons. In the other sentence stages the
                        // slow button is hidden while repeat is on.
                        if (studyStage != 3) {
                            if (repeatButtonPressed) {
                                slowPlayButton.setVisibility(View.INVISIBLE);
                            } else {
                                slowPlayButton.setVisibility(View.VISIBLE);
                                playSpeedContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        if (studyStage == 2) {
                            skipExercisesButton.setVisibility(View.VISIBLE);
                            // The skip button shows whether the current sentence is already
                            // flagged.
                            if (skipExerciseOrNotArray[currentSentenceIndex]) {
                                skipExercisesButton.setImageResource(R.mipmap.ic_skip_exercises_pressed);
                                skipExercisesButton.setBackgroundResource(R.drawable.bg_red_rect);
                            } else {
                                skipExercisesButton.setImageResource(R.mipmap.ic_skip_exercises_normal);
                                skipExercisesButton.setBackgroundResource(R.drawable.ic_inner_red2_bg_red_rect);
                            }
                        }
                        if (studyStage == 3) {
                            // The answer line is shown only when the user has already placed
                            // words.
                            if (ssAnswerTextView.getText().equals("")) {
                                ssAnswerTextView.setVisibility(View.INVISIBLE);
                            } else {
                                ssAnswerTextView.setVisibility(View.VISIBLE);
                            }
                            ssBtnsRecyclerView.setVisibility(View.VISIBLE);
                            if (combo != 0) {
                                ssComboTextview.setVisibility(View.VISIBLE);
                            }
                        } else if (studyStage == 4) {
                            upperBtnsContainer.setVisibility(View.VISIBLE);
                            // In stage 4 this puts the current sentence's text above the record
                            // and play buttons.
                            String sentence = studyStage == 4 || !recordingSentenceTextview.getText().equals("??") ? sentencesArrayList.get(currentSentenceIndex) : "??";
                            recordingSentenceTextview.setText(sentence);
                            recordingSentenceTextview.setVisibility(View.VISIBLE);
                        }
                        playerView.setEnabled(true);
                    } else if (studyStage == 5) {
                        currentSentenceIndex = 0;
                        videoPlayer.seekTo(0);
                        videoPlayer.setPlayWhenReady(true);
                        int numOfToastAboutLessonDoneButton = pref.getInt("numOfToastAboutLessonDoneButton", 0);
                        if (numOfToastAboutLessonDoneButton < 3) {
                            Toast.makeText(VideoActivity.this, "원하는 만큼 반복 후 OK 버튼을 클릭!", Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor preferencesEditor = pref.edit();
                            preferencesEditor.putInt("numOfToastAboutLessonDoneButton", numOfToastAboutLessonDoneButton + 1);
                            preferencesEditor.apply();
                        }
                        lessonDoneButton.setVisibility(View.VISIBLE);
                    }
                } else if (isInSeperateSentecePlayMode) {
                    if (repeatButtonPressed) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playCurrentSentenceOnce();
                            }
                        }, repeatPauseTime);
                        return;
                    }
                    PlaybackParameters param = new PlaybackParameters(studyMode == StudyMode.REVIEW_LESSON ? 1.1f : 1f);
                    videoPlayer.setPlaybackParameters(param);
                    studyPregressTextView.setVisibility(View.VISIBLE);
                    bottomBtnsContainer.setVisibility(View.VISIBLE);
                    upperBtnsContainer.setVisibility(View.VISIBLE);
                    playSpeedContainer.setVisibility(View.VISIBLE);
                    String sentence = !recordingSentenceTextview.getText().equals("??") ? sentencesArrayList.get(currentSentenceIndex) : "??";
                    recordingSentenceTextview.setText(sentence);
                    recordingSentenceTextview.setVisibility(View.VISIBLE);
                    playerView.setEnabled(true);
                } else if (studyMode == StudyMode.REVIEW_LESSON) {
                    videoPlayer.seekTo(0);
                    videoPlayer.setPlayWhenReady(true);
                    int numOfToastAboutReviewButton = pref.getInt("numOfToastAboutReviewButton", 0);
                    if (numOfToastAboutReviewButton < 3) {
                        Toast.makeText(VideoActivity.this, "복습이 다 끝나면 OK 버튼을 클릭!", Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor preferencesEditor = pref.edit();
                        preferencesEditor.putInt("numOfToastAboutReviewButton", numOfToastAboutReviewButton + 1);
                        preferencesEditor.apply();
                    }
                    reviewDone = true;
                    reviewDoneButton.setVisibility(View.VISIBLE);
                } else if (studyMode == StudyMode.STUDY_HISTORY || studyMode == StudyMode.DIFFICULT_SENTENCE_HISTORY) {
                    videoPlayer.seekTo(0);
                    videoPlayer.setPlayWhenReady(true);
                    Toast.makeText(VideoActivity.this, "다시 처음부터!", Toast.LENGTH_SHORT).show();
                } else if (studyMode == StudyMode.PLAY_ALL) {
                    int size = PlayAllVideosDataHolder.getInstance().getData().size();
                    int nextIndex = (PlayAllVideosDataHolder.getInstance().getIndex() + 1) % size;
                    PlayAllVideosDataHolder.getInstance().setIndex(nextIndex);
                    recreate();
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }
    };

    /**
     * Sets 1.5x speed and replays the sentence through the replay button. That button's own 1200
     * ms debounce on nextPrevClickTIme still applies.
     */
    View.OnClickListener fastPlayButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            PlaybackParameters param = new PlaybackParameters(1.5f);
            videoPlayer.setPlaybackParameters(param);
            playSpeedContainer.setVisibility(View.INVISIBLE);
            rightButton.performClick();
        }
    };

    View.OnClickListener slowPlayButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            // Slow speed is 0.8x in reviews and 0.5x elsewhere. The replay that follows uses it
            // until the ended handler resets the speed.
            PlaybackParameters param = studyMode == StudyMode.REVIEW_LESSON ? new PlaybackParameters(0.8f) : new PlaybackParameters(0.5f);
            videoPlayer.setPlaybackParameters(param);
            playSpeedContainer.setVisibility(View.INVISIBLE);
            rightButton.performClick();
        }
    };


    /**
     * The on and off buttons share this listener. Turning repeat on also replays the sentence at
     * once, and the ended handler keeps replaying until repeat is turned off.
     */
    View.OnClickListener repeatPlayButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (repeatButtonPressed) {
                repeatButtonPressed = false;
                repeatPlayOffButton.setVisibility(View.INVISIBLE);
            } else {
                repeatButtonPressed = true;
                repeatPlayOffButton.setVisibility(View.VISIBLE);
                rightButton.performClick();
            }
        }
    };


    /**
     * Ends a review. It releases the player and shows two closing messages a second apart, then
     * shows the loaded interstitial or finishes. Meanwhile it clears this video's resume keys and
     * writes the total study time to Firebase.
     */
    View.OnClickListener reviewDoneButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            bottomBtnsContainer.setVisibility(View.INVISIBLE);
            upperBtnsContainer.setVisibility(View.INVISIBLE);
            recordingSentenceTextview.setVisibility(View.INVISIBLE);
            studyPregressTextView.setVisibility(View.INVISIBLE);
            reviewDoneButton.setVisibility(View.INVISIBLE);
            playSpeedContainer.setVisibility(View.INVISIBLE);
            videoPlayer.stop();
            videoPlayer.release();
            blackBgView.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.VISIBLE);
            centerText.setText("복습 끝! 아자!");
            centerButton.setImageDrawable(null);
            centerButton.setBackgroundColor(Color.TRANSPARENT);
            centerButton.setVisibility(View.INVISIBLE);
            isShowingStudyStatusMessages = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerText.setText("GOOD JOB!!");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShowingStudyStatusMessages = false;
                            // The caller receives RESULT_OK together with the intent that started
                            // this activity.
                            setResult(RESULT_OK, getIntent());
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                // The ad is shown 10 ms later. The ad's close listener finishes
                                // the activity.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mInterstitialAd.show();
                                        centerButton.setVisibility(View.INVISIBLE);
                                    }
                                }, 10);
                            } else {
                                finish();
                            }
                        }
                    }, 1000);
                }
            }, 1000);
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.remove("last_stage_" + youtubeId);
            preferencesEditor.remove("last_sentence_index_" + youtubeId);
            preferencesEditor.remove("last_searched_words_" + youtubeId);
            preferencesEditor.remove("last_searched_words_count_" + youtubeId);
            preferencesEditor.apply();
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            final DatabaseReference mStudyHistoryReference = firebaseDatabase.getReference("users_basic_info/" + firebaseAuth.getCurrentUser().getUid());
            // The stored time is the saved total plus the seconds of the current foreground span,
            // which onPause has not added yet.
            mStudyHistoryReference.child("count_of_studied_time").setValue(pref.getLong("cntRuntimeInSec", 0) + ((SystemClock.elapsedRealtime() - studyStartTime) / 1000));
        }
    };

    /**
     * Leaves stage 1. It pauses, resets to the first sentence and starts stage 2's countdown.
     */
    View.OnClickListener goStep2ButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            videoPlayer.setPlayWhenReady(false);
            currentSentenceIndex = 0;
            goStep2Button.setVisibility(View.INVISIBLE);
            startStage(2);
        }
    };

    View.OnClickListener lessonDoneButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A 3000 ms debounce and the hasItStartedToSaveStudyData flag make the save run only
            // once. The flag also keeps the ended handler and onPause away from the released
            // player.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 3000 || hasItStartedToSaveStudyData)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            lessonDoneButton.setVisibility(View.INVISIBLE);
            hasItStartedToSaveStudyData = true;
            centerButton.setImageDrawable(null);
            centerButton.setBackgroundColor(Color.TRANSPARENT);
            studyPregressTextView.setVisibility(View.INVISIBLE);
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.stop();
            videoPlayer.release();
            blackBgView.setVisibility(View.VISIBLE);
            centerText.setVisibility(View.VISIBLE);
            centerText.setText("모든 스텝 돌파!");
            isShowingStudyStatusMessages = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerText.setText("GOOD JOB!!");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, getIntent());
                            isShowingStudyStatusMessages = false;
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mInterstitialAd.show();
                                        centerButton.setVisibility(View.INVISIBLE);
                                    }
                                }, 10);
                            } else {
                                finish();
                            }
                        }
                    }, 1000);
                }
            }, 2000);
            try {
                if (studyMode == StudyMode.NEW_LESSON) {
                    FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
                    String refString = "users_study_history/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
                    final DatabaseReference mStudyHistoryReference = mFirebaseInstance.getReference(refString);
                    final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                    // Reads the history list once, since its size decides the day count written
                    // back.
                    mStudyHistoryReference.orderByChild("study_date").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            SharedPreferences.Editor preferencesEditor = pref.edit();
                            // The day count is the number of history entries plus 2, so 4 entries
                            // give 6. Sentences add this video's explanation count, and words add
                            // the looked-up count.
                            int cntDays = (int) (dataSnapshot.getChildrenCount() + 2);
                            int cntSentences = pref.getInt("cntSentences", 0) + explanationArrayList.size();
                            int cntWords = pref.getInt("cntWords", 0) + countOfSearchedWords;
                            preferencesEditor.putInt("cntDays", cntDays);
                            preferencesEditor.putLong("lastStudiedTime", System.currentTimeMillis());
                            preferencesEditor.putInt("cntSentences", cntSentences);
                            preferencesEditor.putInt("cntWords", cntWords);
                            preferencesEditor.remove("last_stage_" + youtubeId);
                            preferencesEditor.remove("last_sentence_index_" + youtubeId);
                            preferencesEditor.remove("last_searched_words_" + youtubeId);
                            preferencesEditor.remove("last_searched_words_count_" + youtubeId);
                            // Every resume key of this video, skip flags included, is cleared, so
                            // the video starts fresh next time.
                            preferencesEditor.remove("last_skip_array_" + youtubeId);
                            preferencesEditor.apply();
                            // The new history entry holds the intent's "dbKey" and "title", the
                            // video id, the current time and the looked-up words with their count.
                            mStudyHistoryReference.push().setValue(new StudyHistoryItem(getIntent().getExtras().getString("dbKey"), youtubeId, getIntent().getExtras().getString("title"), System.currentTimeMillis(), searchedWords, countOfSearchedWords));
                            DatabaseReference mCntDaysReference = mFirebaseInstance.getReference("users_basic_info/" + firebaseAuth.getCurrentUser().getUid());
                            mCntDaysReference.child("days_of_continuous_studying").setValue(cntDays);
                            mCntDaysReference.child("count_of_studied_sentences").setValue(cntSentences);
                            mCntDaysReference.child("count_of_studied_words").setValue(cntWords);
                            mCntDaysReference.child("count_of_studied_time").setValue(pref.getLong("cntRuntimeInSec", 0) + ((SystemClock.elapsedRealtime() - studyStartTime) / 1000));
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Crashlytics.logException(databaseError.toException());
                        }
                    });
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };


    View.OnClickListener videoStudyWebviewCloseButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            studyWebviewContainer.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Handles taps on the video. DOWN and MOVE are consumed so that only UP acts. Outside new
     * lessons, a tap on the playing video pauses it and loads the current sentence's clip, and a
     * tap while the controls show returns to the whole video at that sentence. In stages 1 and 5 a
     * tap pauses playback and shows the controller.
     */
    View.OnTouchListener playerViewClicked = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (studyMode != StudyMode.NEW_LESSON) {
                    // Taps are ignored while banners or closing messages are on screen.
                    if (isShowingStudyStatusMessages) {
                        return true;
                    }
                    if (bottomBtnsContainer.getVisibility() == View.INVISIBLE && studyContainer.getVisibility() == View.INVISIBLE && videoPlayer.getPlayWhenReady()) {
                        videoPlayer.setPlayWhenReady(false);
                        bottomBtnsContainer.setVisibility(View.VISIBLE);
                        upperBtnsContainer.setVisibility(View.VISIBLE);
                        //this is how, we know that users are watching the whole video rather than single sentence mode
                        if (!isInSeperateSentecePlayMode) {
                            // The player position in ms is turned into microseconds to find the
                            // subtitle event index, and an odd index is moved to the even start of
                            // its pair. For example, index 7 becomes 6, which is sentence 3, shown
                            // as "REVIEW - 4 / n".
                            int eventTimeIndex = subripSubtitles.getIndex(videoPlayer.getCurrentPosition() * 1000L);
                            if (eventTimeIndex % 2 == 1) {
                                eventTimeIndex -= 1;
                            }
                            // Past the last start pair the index is set to that pair, so dividing
                            // by 2 gives the last sentence.
                            if (eventTimeIndex > subripSubtitles.getEventTimeCount() - 2) {
                                eventTimeIndex = subripSubtitles.getEventTimeCount() - 2;
                            }
                            currentSentenceIndex = eventTimeIndex / 2;
                        }
                        studyPregressTextView.setText("REVIEW - " + (currentSentenceIndex + 1) + " / " + numOfAllSentences);
                        studyPregressTextView.setVisibility(View.VISIBLE);
                        if (studyMode == StudyMode.PLAY_ALL){
                            playAllSpinner.setVisibility(View.VISIBLE);
                        }
                        String sentence;
                        // A "review_sentence_type" preference of 0 hides the sentence as "??"
                        // until it is tapped. Any other value shows the text.
                        int savedReviewSentenceType = pref.getInt("review_sentence_type", 0);
                        if (savedReviewSentenceType == 0) {
                            sentence = "??";
                        } else {
                            sentence = sentencesArrayList.get(currentSentenceIndex);
                        }
                        recordingSentenceTextview.setText(sentence);
                        recordingSentenceTextview.setVisibility(View.VISIBLE);
                        playSpeedContainer.setVisibility(View.VISIBLE);
                        // Prepares the sentence clip but does not start it. Playback waits for a
                        // button.
                        videoPlayer.prepare(sentencesMediaSourceArrayList.get(currentSentenceIndex));
                    } else if (bottomBtnsContainer.getVisibility() == View.VISIBLE && studyContainer.getVisibility() == View.INVISIBLE) {
                        isInSeperateSentecePlayMode = false;
                        bottomBtnsContainer.setVisibility(View.INVISIBLE);
                        studyPregressTextView.setVisibility(View.INVISIBLE);
                        upperBtnsContainer.setVisibility(View.INVISIBLE);
                        recordingSentenceTextview.setVisibility(View.INVISIBLE);
                        playSpeedContainer.setVisibility(View.INVISIBLE);
                        if (studyMode == StudyMode.PLAY_ALL){
                            playAllSpinner.setVisibility(View.INVISIBLE);
                        }
                        videoPlayer.prepare(videoSource);
                        // Seeks to the current sentence's start time, converted from microseconds
                        // to ms.
                        videoPlayer.seekTo(subripSubtitles.getEventTime((currentSentenceIndex * 2)) / 1000L);
                        PlaybackParameters param = studyMode == StudyMode.REVIEW_LESSON ? new PlaybackParameters(1.1f) : new PlaybackParameters(1f);
                        videoPlayer.setPlaybackParameters(param);
                        videoPlayer.setPlayWhenReady(true);
                    }
                } else {
                    if (studyStage == 1 || studyStage == 5) {
                        if (isShowingStudyStatusMessages) {
                            return true;
                        }
                        if (videoPlayer.getPlayWhenReady()) {
                            videoPlayer.setPlayWhenReady(false);
                            centerButton.setVisibility(View.VISIBLE);
                            playerView.setUseController(true);
                            playerView.showController();
                            // The odd index drops to even and then steps one pair forward, capped
                            // at the event count, so the number shown counts sentences reached
                            // rather than index + 1. With 20 event times, index 5 goes 4, 6,
                            // giving "3 / 10", and index 19 goes 18, 20, giving "10 / 10".
                            int eventTimeIndex = subripSubtitles.getIndex(videoPlayer.getCurrentPosition() * 1000L);
                            if (eventTimeIndex % 2 == 1) {
                                eventTimeIndex -= 1;
                            }
                            if (eventTimeIndex + 2 > subripSubtitles.getEventTimeCount() - 2) {
                                eventTimeIndex = subripSubtitles.getEventTimeCount();
                            } else {
                                eventTimeIndex += 2;
                            }
                            currentSentenceIndex = eventTimeIndex / 2;
                            String stage = "STEP " + studyStage + " - ";
                            studyPregressTextView.setText(stage + currentSentenceIndex + " / " + numOfAllSentences);
                            studyPregressTextView.setVisibility(View.VISIBLE);
                            if (studyStage == 1) {
                                int toastCount = pref.getInt("numOfToastAboutStepOne", 0);
                                if (toastCount < 4) {
                                    // Four different hints are shown in turn over the first four
                                    // such taps, tracked by the "numOfToastAboutStepOne" counter.
                                    String toastStr = toastCount == 0 ? "일단 끝까지 한번 들어보세용!" : toastCount == 1 ? "안 들려도 끝까지 최선을 다해봐요!!" : toastCount == 2 ? "욕심내지말죠! 들리는 부분만 듣는 거에요!" : "아래 탐색바를 움직이면 여러번 들을 수 있어요!";
                                    Toast.makeText(VideoActivity.this, toastStr, Toast.LENGTH_LONG).show();
                                    SharedPreferences.Editor preferencesEditor = pref.edit();
                                    preferencesEditor.putInt("numOfToastAboutStepOne", toastCount + 1);
                                    preferencesEditor.apply();
                                }
                            }
                        }
                    }
                }
                // UP is always consumed. Any other action returns false.
                return true;
            }
            return false;
        }
    };

    /**
     * Tapping the hidden "??" sentence reveals its text. A sentence already shown is left as it
     * is.
     */
    View.OnClickListener recordingSentenceTextviewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (recordingSentenceTextview.getText().toString().contains("??")) {
                recordingSentenceTextview.setText(sentencesArrayList.get(currentSentenceIndex));
            }
        }
    };

    /**
     * Toggles the current sentence's skip flag and the button's look. The first two times a flag
     * is set, a toast explains it.
     */
    View.OnClickListener skipExerciseButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (skipExerciseOrNotArray[currentSentenceIndex]) {
                skipExercisesButton.setImageResource(R.mipmap.ic_skip_exercises_normal);
                skipExercisesButton.setBackgroundResource(R.drawable.ic_inner_red2_bg_red_rect);
                skipExerciseOrNotArray[currentSentenceIndex] = false;
            } else {
                skipExercisesButton.setImageResource(R.mipmap.ic_skip_exercises_pressed);
                skipExercisesButton.setBackgroundResource(R.drawable.bg_red_rect);
                skipExerciseOrNotArray[currentSentenceIndex] = true;
                int numOfToastAboutSkipButton = pref.getInt("numOfToastAboutSkipButton", 0);
                if (numOfToastAboutSkipButton < 2) {
                    String message = "";
                    if (numOfToastAboutSkipButton == 0) {
                        message = "한번에 들린 문장은 이걸 눌러 놓으세요~";
                    } else {
                        message = "이걸 누르면 스텝 3, 4에 나오지 않아요~";
                    }
                    Toast.makeText(VideoActivity.this, message, Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor preferencesEditor = pref.edit();
                    preferencesEditor.putInt("numOfToastAboutSkipButton", numOfToastAboutSkipButton + 1);
                    preferencesEditor.apply();
                }
            }
        }
    };

    /**
     * Plays back the recording. It disables itself and hides the other controls, and with nothing
     * recorded it shows a toast and restores everything. Otherwise it starts playingAudioData on
     * its own thread, and the marker callback there restores the buttons.
     */
    View.OnClickListener upperRightButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            //This is for play function
            if (!isPlayingVoice) {
                upperRightButton.setEnabled(false);
                playerView.setEnabled(false);
                bottomBtnsContainer.setVisibility(View.INVISIBLE);
                upperLeftButton.setVisibility(View.INVISIBLE);
                playSpeedContainer.setVisibility(View.INVISIBLE);
                if (byteArrayOutputStream.size() == 0) {
                    Toast.makeText(VideoActivity.this, "왼쪽에 마이크 버튼을 눌러서 녹음 먼저 하세요~", Toast.LENGTH_SHORT).show();
                    upperRightButton.setEnabled(true);
                    playerView.setEnabled(true);
                    bottomBtnsContainer.setVisibility(View.VISIBLE);
                    upperLeftButton.setVisibility(View.VISIBLE);
                    playSpeedContainer.setVisibility(View.VISIBLE);
                } else {
                    // The recorded bytes are copied once per recording and reused on later
                    // playbacks.
                    if (loadedRecordedData == null) {
                        loadedRecordedData = byteArrayOutputStream.toByteArray();
                    }
                    threadToPlayVoice = new Thread(new Runnable() {
                        public void run() {
                            playingAudioData();
                        }
                    }, "AudioTrack Playing Thread");
                    threadToPlayVoice.start();
                    studyPregressTextView.setVisibility(View.INVISIBLE);
                    upperRightButton.setImageResource(R.mipmap.ic_recording_hearing_stop);
                    upperRightButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_stop_record));
                }
            }
        }
    };

    /**
     * Toggles recording. Starting opens a mono 16-bit 44100 Hz AudioRecord with a one-second
     * buffer, empties the byte buffer and starts the reader thread. Stopping clears the flag,
     * stops the recorder, waits for the thread and then releases the recorder.
     */
    View.OnClickListener upperLeftButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (!isRecordingVoice) {
                playerView.setEnabled(false);
                bottomBtnsContainer.setVisibility(View.INVISIBLE);
                upperRightButton.setVisibility(View.INVISIBLE);
                playSpeedContainer.setVisibility(View.INVISIBLE);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSizeForRecorder);
                recorder.startRecording();
                recordStartedTime = System.currentTimeMillis();
                byteArrayOutputStream.reset();
                isRecordingVoice = true;
                // Clearing the cached copy makes the next playback take the new recording.
                loadedRecordedData = null;
                recordingThread = new Thread(new Runnable() {
                    public void run() {
                        writeAudioDataToMemory();
                    }
                }, "AudioRecorder Thread");

                recordingThread.start();
                upperLeftButton.setImageResource(R.mipmap.ic_recording_hearing_stop);
                studyPregressTextView.setVisibility(View.INVISIBLE);
                upperLeftButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_stop_record));
                playerView.setEnabled(true);
            } else {
                // The flag is cleared before stop() so the reader loop ends after its current
                // read. The join comes before release(), so the reader has finished its last chunk
                // before the recorder is freed.
                isRecordingVoice = false;
                if (null != recorder) {
                    recorder.stop();
                }
                try {
                    recordingThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                recordingThread.interrupt();
                recorder.release();

                recorder = null;
                recordingThread = null;

                try {
                    byteArrayOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                bottomBtnsContainer.setVisibility(View.VISIBLE);
                playSpeedContainer.setVisibility(View.VISIBLE);
                upperRightButton.setVisibility(View.VISIBLE);
                studyPregressTextView.setVisibility(View.VISIBLE);
                upperLeftButton.setImageResource(R.mipmap.ic_recording);
                upperLeftButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_inner_red2_bg_dark_rect));
            }
        }
    };

    /**
     * Replays the current sentence. It hides the current stage's controls and enters
     * single-sentence mode, with a 1200 ms debounce on nextPrevClickTIme.
     */
    View.OnClickListener rightButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - nextPrevClickTIme < 1200)
                return;
            nextPrevClickTIme = SystemClock.elapsedRealtime();
            playerView.setEnabled(false);
            bottomBtnsContainer.setVisibility(View.INVISIBLE);
            studyPregressTextView.setVisibility(View.INVISIBLE);
            playSpeedContainer.setVisibility(View.INVISIBLE);
            if (studyStage == 2) {
                skipExercisesButton.setVisibility(View.INVISIBLE);
            } else if (studyStage == 3) {
                ssBtnsRecyclerView.setVisibility(View.INVISIBLE);
                ssAnswerTextView.setVisibility(View.INVISIBLE);
                ssComboTextview.setVisibility(View.INVISIBLE);
            } else {
                if (studyStage == 4 || studyMode != StudyMode.NEW_LESSON) {
                    upperBtnsContainer.setVisibility(View.INVISIBLE);
                }
            }
            isInSeperateSentecePlayMode = true;
            playCurrentSentenceOnce();
        }
    };


    /**
     * Opens the study panel with the current sentence's explanation. A marked translation part is
     * cut out into liberalTranslation, and the button that brings it back is shown.
     */
    View.OnClickListener leftButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            playerView.setEnabled(false);
            bottomBtnsContainer.setVisibility(View.INVISIBLE);
            studyPregressTextView.setVisibility(View.INVISIBLE);
            if (studyStage != 3) {
                playSpeedContainer.setVisibility(View.INVISIBLE);
            }
            studyContainer.setVisibility(View.VISIBLE);
            studyKorButton.setVisibility(View.INVISIBLE);
            studySentenceAddButton.setVisibility(View.VISIBLE);
            studyGuessHintsButton.setVisibility(View.INVISIBLE);
            String explanation = explanationArrayList.get(currentSentenceIndex);
            liberalTranslation = "";
            if (explanation.contains("\n- 의역:")) {
                // In the four-newline form, everything after the 10-character marker is the
                // translation and is removed from the shown text. Otherwise the 7-character
                // single-newline marker starts a one-line translation that runs to the next
                // newline or to the end, and only that line is removed.
                if (explanation.contains("\n\n\n\n- 의역: ")) {
                    int liberalIndex = explanation.indexOf("\n\n\n\n- 의역: ");
                    liberalTranslation = explanation.substring(liberalIndex + 10);
                    explanation = explanation.substring(0, liberalIndex);
                } else {
                    int liberalIndex = explanation.indexOf("\n- 의역: ");
                    int liberalEndIndex = explanation.indexOf('\n', liberalIndex + 7);
                    if (liberalEndIndex >= 0) {
                        liberalTranslation = explanation.substring(liberalIndex + 7, liberalEndIndex);
                        explanation = explanation.substring(0, liberalIndex) + explanation.substring(liberalEndIndex);
                    } else {
                        liberalTranslation = explanation.substring(liberalIndex + 7);
                        explanation = explanation.substring(0, liberalIndex);
                    }


                }
                studyKorButton.setVisibility(View.VISIBLE);
            }
            videoStudyTextview.setText(makeEnglishWordsClickableInFirstLine(explanation), TextView.BufferType.SPANNABLE);
            videoStudyTextview.scrollTo(0, 0);
            if (studyStage == 2) {
                skipExercisesButton.setVisibility(View.INVISIBLE);
            } else if (studyStage != 4 && studyMode == StudyMode.NEW_LESSON) {
                if (studyStage == 3) {
                    ssAnswerTextView.setVisibility(View.INVISIBLE);
                    ssBtnsRecyclerView.setVisibility(View.INVISIBLE);
                    ssComboTextview.setVisibility(View.INVISIBLE);
                }
            } else {
                recordingSentenceTextview.setVisibility(View.INVISIBLE);
                upperBtnsContainer.setVisibility(View.INVISIBLE);
                if (studyMode == StudyMode.REVIEW_LESSON) {
                    reviewDoneButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private long studyViewCloseBtnLastClickTime = 0;

    /**
     * Closes the study panel and restores the current stage's controls. In reviews the done button
     * returns only once reviewDone is set. The hint counter is reset, so the next guessing view
     * starts again from fully masked words.
     */
    View.OnClickListener videoStudyViewCloseButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - studyViewCloseBtnLastClickTime < 500)
                return;
            studyViewCloseBtnLastClickTime = SystemClock.elapsedRealtime();
            studyPregressTextView.setVisibility(View.VISIBLE);
            bottomBtnsContainer.setVisibility(View.VISIBLE);
            if (studyStage != 3){
                playSpeedContainer.setVisibility(View.VISIBLE);
            }
            studyContainer.setVisibility(View.INVISIBLE);
            if (studyStage != 4 && studyMode == StudyMode.NEW_LESSON) {
                if (studyStage == 3) {
                    if (!ssAnswerTextView.getText().equals("")) {
                        ssAnswerTextView.setVisibility(View.VISIBLE);
                    }
                    ssBtnsRecyclerView.setVisibility(View.VISIBLE);
                    if (combo != 0) {
                        ssComboTextview.setVisibility(View.VISIBLE);
                    }
                } else if (studyStage == 2) {
                    skipExercisesButton.setVisibility(View.VISIBLE);
                }
            } else {
                recordingSentenceTextview.setVisibility(View.VISIBLE);
                upperBtnsContainer.setVisibility(View.VISIBLE);
                if (studyMode == StudyMode.REVIEW_LESSON && reviewDone) {
                    reviewDoneButton.setVisibility(View.VISIBLE);
                }
            }
            countOfStudyGuessHintsButtonClicked = 0;
            playerView.setEnabled(true);
        }
    };

    /**
     * Toggles play and pause 100 ms after the tap. Pausing shows this button again. Playing hides
     * it along with the progress text and the controller.
     */
    View.OnClickListener centerButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer.getPlayWhenReady()) {
                        videoPlayer.setPlayWhenReady(false);
                        centerButton.setVisibility(View.VISIBLE);
                    } else {
                        videoPlayer.setPlayWhenReady(true);
                        studyPregressTextView.setVisibility(View.INVISIBLE);
                        centerButton.setVisibility(View.INVISIBLE);
                        playerView.hideController();
                    }
                }
            }, 100);
        }
    };

    /**
     * Goes to the previous sentence, staying at 0 on the first. It clears stage 3's answer and
     * rebuilds its words, then plays the clip.
     */
    View.OnClickListener centerLeftButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - nextPrevClickTIme < 1000)
                return;
            nextPrevClickTIme = SystemClock.elapsedRealtime();
            playerView.setEnabled(false);
            bottomBtnsContainer.setVisibility(View.INVISIBLE);
            studyPregressTextView.setVisibility(View.INVISIBLE);
            if (studyStage != 3) {
                playSpeedContainer.setVisibility(View.INVISIBLE);
            }
            if (studyStage == 2) {
                skipExercisesButton.setVisibility(View.INVISIBLE);
            } else if (studyStage == 3) {
                ssAnswerTextView.setText("");
                ssAnswerTextView.setVisibility(View.INVISIBLE);
                ssBtnsRecyclerView.setVisibility(View.INVISIBLE);
                ssComboTextview.setVisibility(View.INVISIBLE);
            } else {
                if (studyStage == 4 || studyMode != StudyMode.NEW_LESSON) {
                    upperBtnsContainer.setVisibility(View.INVISIBLE);
                    recordingSentenceTextview.setVisibility(View.INVISIBLE);
                }
            }
            currentSentenceIndex = currentSentenceIndex - 1 >= 0 ? currentSentenceIndex - 1 : 0;
            videoPlayer.prepare(sentencesMediaSourceArrayList.get(currentSentenceIndex));
            updateTheProgressTextView();
            PlaybackParameters param = studyMode == StudyMode.REVIEW_LESSON ? new PlaybackParameters(1.1f) : new PlaybackParameters(1f);
            videoPlayer.setPlaybackParameters(param);
            isInSeperateSentecePlayMode = true;
            if (studyStage == 3) {
                makeSSView();
            }
            videoPlayer.setPlayWhenReady(true);
        }
    };

    /**
     * Goes to the next sentence, or at the end moves to the next stage or wraps around. In stages
     * 3 and 4 it passes over flagged sentences.
     */
    View.OnClickListener centerRightButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - nextPrevClickTIme < 1000)
                return;
            nextPrevClickTIme = SystemClock.elapsedRealtime();
            playerView.setEnabled(false);
            bottomBtnsContainer.setVisibility(View.INVISIBLE);
            studyPregressTextView.setVisibility(View.INVISIBLE);
            if (studyStage != 3) {
                playSpeedContainer.setVisibility(View.INVISIBLE);
            }
            if (studyStage == 2) {
                skipExercisesButton.setVisibility(View.INVISIBLE);
            } else if (studyStage == 3) {
                ssAnswerTextView.setText("");
                ssAnswerTextView.setVisibility(View.INVISIBLE);
                ssBtnsRecyclerView.setVisibility(View.INVISIBLE);
                ssComboTextview.setVisibility(View.INVISIBLE);
            } else {
                if (studyStage == 4 || studyMode != StudyMode.NEW_LESSON) {
                    upperBtnsContainer.setVisibility(View.INVISIBLE);
                    recordingSentenceTextview.setVisibility(View.INVISIBLE);
                }
            }
            // At the last sentence, a new lesson moves on one stage (2 to 3, 3 to 4, 4 to 5) and
            // returns with index 0. Other modes wrap to the first sentence, and a review also
            // unlocks its done button.
            if (currentSentenceIndex + 1 >= totalSentenceCount) {
                if (studyStage == 2) {
                    startStage(3);
                } else if (studyStage == 3) {
                    startStage(4);
                } else if (studyStage == 4) {
                    startStage(5);
                }
                if (studyMode == StudyMode.NEW_LESSON) {
                    currentSentenceIndex = 0;
                    return;
                }
                currentSentenceIndex = -1; //The increment below wraps around to the first sentence.
                if (studyMode == StudyMode.REVIEW_LESSON) {
                    Toast.makeText(VideoActivity.this, "복습이 끝나면 OK 버튼을 클릭!", Toast.LENGTH_SHORT).show();
                    reviewDone = true;
                    reviewDoneButton.setVisibility(View.VISIBLE);
                }
            }
            //if it's Step 3 and Step 4
            if (studyStage == 3 || studyStage == 4) {
                // When every remaining sentence is flagged, the next stage starts. For example,
                // with 5 sentences, index 1 and flags [F, F, T, T, F], the loop moves to 3 and the
                // increment lands on 4.
                while (skipExerciseOrNotArray[currentSentenceIndex + 1]) {
                    if (currentSentenceIndex + 2 < totalSentenceCount) {
                        currentSentenceIndex += 1;
                    } else if (currentSentenceIndex + 2 >= totalSentenceCount) {
                        if (studyStage == 3) {
                            startStage(4);
                        } else {
                            startStage(5);
                        }
                        currentSentenceIndex = 0;
                        return;
                    }
                }
            }
            currentSentenceIndex += 1;
            videoPlayer.prepare(sentencesMediaSourceArrayList.get(currentSentenceIndex));
            updateTheProgressTextView();
            PlaybackParameters param = studyMode == StudyMode.REVIEW_LESSON ? new PlaybackParameters(1.1f) : new PlaybackParameters(1f);
            videoPlayer.setPlaybackParameters(param);
            isInSeperateSentecePlayMode = true;
            if (studyStage == 3) {
                makeSSView();
            }
            videoPlayer.setPlayWhenReady(true);
        }
    };

    /**
     * Shows "STEP n" or "REVIEW" with the one-based sentence number. Index 4 in stage 3 of a
     * 12-sentence video shows "STEP 3 - 5 / 12".
     */
    private void updateTheProgressTextView() {
        String stageStr;
        if (studyMode == StudyMode.NEW_LESSON) {
            stageStr = "STEP " + studyStage;
        } else {
            stageStr = "REVIEW";
        }
        studyPregressTextView.setText(stageStr + " - " + (currentSentenceIndex + 1) + " / " + numOfAllSentences);
    }

    private void saveStudyStageNumber() {
        if (studyMode != StudyMode.NEW_LESSON) {
            return;
        }
        SharedPreferences.Editor preferencesEditor = pref.edit();
        preferencesEditor.putInt("last_stage_" + youtubeId, studyStage);
        preferencesEditor.apply();
    }

    /**
     * Stores the sentence index for lessons and reviews. New lessons also store the looked-up
     * words, their count and the skip flags as JSON, which startLesson and the subtitle thread
     * read back.
     */
    private void saveStudyProgressData() {
        if (studyMode == StudyMode.NEW_LESSON || studyMode == StudyMode.REVIEW_LESSON) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putInt("last_sentence_index_" + youtubeId, currentSentenceIndex);
            if (studyMode == StudyMode.NEW_LESSON) {
                preferencesEditor.putString("last_searched_words_" + youtubeId, searchedWords);
                preferencesEditor.putString("last_skip_array_" + youtubeId, new Gson().toJson(skipExerciseOrNotArray));
                preferencesEditor.putInt("last_searched_words_count_" + youtubeId, countOfSearchedWords);
            }
            preferencesEditor.apply();
        }
    }

    /**
     * Back first closes the dictionary page, then the study panel. Outside lessons and reviews it
     * finishes at once. In lessons and reviews a first press shows a toast, and a second press
     * within 2000 ms saves progress, releases the player and finishes.
     */
    @Override
    public void onBackPressed() {
        if (studyWebviewContainer.getVisibility() == View.VISIBLE) {
            studyWebviewCloseButton.performClick();
            return;
        }
        if (studyContainer.getVisibility() == View.VISIBLE) {
            studyViewCloseButton.performClick();
            return;
        }
        if (studyMode != StudyMode.NEW_LESSON && studyMode != StudyMode.REVIEW_LESSON){
            finish();
            return;
        }
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            closeToast.show();
        } else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            closeToast.cancel();
            saveStudyStageNumber();
            saveStudyProgressData();
            try {
                if (videoPlayer != null) {
                    videoPlayer.stop();
                    videoPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Returns true when write permission is already held or the API level is below 23. Otherwise
     * it requests the permission with request code 1 and returns false, and the answer arrives
     * later in the permission result callback.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Position of the last tapped word button, compared in onRowClicked to drop repeated taps on
     * the same button.
     */
    private int lastClickedSSPosition = 100;

    @Override
    public void onRowClicked(int position, SSButtonsAdapter.MyViewHolder holder) {
        // Taps within 300 ms of the previous click are dropped, and a tap on the same position as
        // the last one is dropped however late it comes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300)
            return;
        //Ignores a second click on the same button
        if (lastClickedSSPosition == position) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        lastClickedSSPosition = position;
        if (ssCurrentSubtitleSplitedWordsArray == null) {
            Crashlytics.logException(new Exception("ssCurrentSubtitleSplitedWordsArray == null"));
            return;
        }
        if (ssCurrentSubtitleWordsIndex >= ssCurrentSubtitleSplitedWordsArray.length) {
            Toast.makeText(VideoActivity.this, "Something's wrong. I will fix it soon.", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Exception("ssCurrentSubtitleWordsIndex >= ssCurrentSubtitleSplitedWordsArray.length"));
            return;
        }
        // A tap is right when its word equals the next answer word as a string, so either copy of
        // a repeated word counts.
        if (ssCurrentSubtitleSplitedWordsArray[ssCurrentSubtitleWordsIndex].equals(ssWordsArrayList.get(position))) {
            ssAnswerTextView.setVisibility(View.VISIBLE);
            // The first right word clears the previous sentence's answer line.
            if (ssCurrentSubtitleWordsIndex == 0) {
                ssAnswerTextView.setText("");
            }
            ssAnswerTextView.setText(ssAnswerTextView.getText() + ssCurrentSubtitleSplitedWordsArray[ssCurrentSubtitleWordsIndex] + " ");
            ssCurrentSubtitleWordsIndex += 1;
            holder.txtView.setVisibility(View.INVISIBLE);
            ssComboTextview.setVisibility(View.VISIBLE);
            combo += 1;
            ssComboTextview.setText("COMBO " + combo);
            // The last word hides the exercise, resets the counters, plays the completion sound
            // and replays the sentence. The ended handler then brings the controls back.
            if (ssCurrentSubtitleWordsIndex == ssCurrentSubtitleWordsCount) {
                bottomBtnsContainer.setVisibility(View.INVISIBLE);
                ssBtnsRecyclerView.setVisibility(View.INVISIBLE);
                studyPregressTextView.setVisibility(View.INVISIBLE);
                ssComboTextview.setVisibility(View.INVISIBLE);
                ssCurrentSubtitleWordsIndex = 0;
                ssCurrentSubtitleWordsCount = 0;
                ssCurrentSubtitleSplitedWordsArray = null;
                if (step3SoundEffect) {
                    mySoundPool.play(soundIdForComplete, .8f, .8f, 0, 0, 1f);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playCurrentSentenceOnce();
                    }
                });
            } else {
                if (step3SoundEffect) {
                    mySoundPool.play(soundIdForCorret, .8f, .8f, 0, 0, 1f);
                }
                YoYo.with(Techniques.Bounce)
                        .duration(300)
                        .playOn(ssComboTextview);
            }
        } else {
            // A wrong tap shakes the button. The combo is kept when either word contains a period,
            // comma, hyphen or double quote, so confusing pieces that carry punctuation does not
            // break it.
            ssBtnsRecyclerView.getLayoutManager().findViewByPosition(position).startAnimation(animShake);
            if (!ssCurrentSubtitleSplitedWordsArray[ssCurrentSubtitleWordsIndex].contains(".") && !ssWordsArrayList.get(position).contains(".")
                    && !ssCurrentSubtitleSplitedWordsArray[ssCurrentSubtitleWordsIndex].contains(",") && !ssWordsArrayList.get(position).contains(",")
                    && !ssCurrentSubtitleSplitedWordsArray[ssCurrentSubtitleWordsIndex].contains("-") && !ssWordsArrayList.get(position).contains("-")
                    && !ssCurrentSubtitleSplitedWordsArray[ssCurrentSubtitleWordsIndex].contains("\"") && !ssWordsArrayList.get(position).contains("\"")) {
                if (combo != 0) {
                    YoYo.with(Techniques.Hinge)
                            .duration(300)
                            .playOn(ssComboTextview);
                }
                combo = 0;
            }
            if (step3SoundEffect) {
                mySoundPool.play(soundIdForWrong, .9f, .9f, 0, 0, 1f);
            }
        }
    }

    @Override
    public void onRowLongClicked(int position) {
    }


    /**
     * Reader loop. Each read takes up to 88200 bytes, about one second. The chunk is scaled so its
     * loudest positive sample reaches 30000 and then appended to byteArrayOutputStream, until the
     * flag clears or a read returns 0.
     */
    private void writeAudioDataToMemory() {
        while (isRecordingVoice) {
            byte audioData[] = new byte[bufferSizeForRecorder];
            AudioRecord audioRecord = recorder;
            if (audioRecord == null){
                break;
            }
            int bytesRead = audioRecord.read(audioData, 0, bufferSizeForRecorder);
            if (bytesRead == 0) {
                break;
            } else {
                float maxVolume = 0;
                int i;
                for (i = 0; i < bytesRead; i += 2) {
                    // Samples are little-endian 16-bit. The low byte is masked to unsigned and the
                    // high byte keeps its sign.
                    float signed = audioData[i] & 0xff | audioData[i + 1] << 8;
                    if (signed > maxVolume)
                        maxVolume = signed;
                }
                // Normalizes the volume of this chunk
                if (maxVolume > 300 && maxVolume < 30000) {
                    float bgain = 30000.0f / maxVolume;

                    for (i = 0; i < bytesRead; i += 2) {
                        float sampleg = ((audioData[i] & 0xff) | audioData[i + 1] << 8) * bgain;
                        if (sampleg >= 32767) {
                            audioData[i] = (byte) (0xff);
                            audioData[i + 1] = 127;
                        } else if (sampleg <= -32768) {
                            audioData[i] = 0;
                            audioData[i + 1] = (byte) (0x80);
                        } else {
                            int sample = (int) (sampleg + 0.5f);
                            audioData[i] = (byte) (sample & 0xff);
                            audioData[i + 1] = (byte) ((sample >> 8) & 0xff);
                        }
                    }
                }
                // i is where the loop stopped, which is bytesRead rounded up to an even count.
                byteArrayOutputStream.write(audioData, 0, i);
                // After 20000 ms the stop is triggered on the UI thread by clicking the record
                // button again, and a toast explains the limit.
                if (System.currentTimeMillis() - recordStartedTime > 20000) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upperLeftButton.performClick();
                            Toast.makeText(VideoActivity.this, "20초 이상은 녹음할 수 없어용~", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }


    /**
     * Writes the whole recording into a new stream-mode AudioTrack and sets a marker at its last
     * frame to learn when playback ends. The marker callback releases the track and restores the
     * buttons.
     */
    private void playingAudioData() {
        if (!isPlayingVoice) {
            isPlayingVoice = true;
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSizeForAudioTrack, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
            mAudioTrack.write(loadedRecordedData, 0, loadedRecordedData.length);
            // For example, 88200 bytes put the marker at frame 44100, one second at 44100 Hz.
            mAudioTrack.setNotificationMarkerPosition(loadedRecordedData.length / 2);//1 short(16bit) = 2 bytes
            mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onPeriodicNotification(AudioTrack track) {

                }

                @Override
                public void onMarkerReached(AudioTrack track) {
                    // Clears the flag first, so the play button can start a new playback, then
                    // frees the track.
                    isPlayingVoice = false;
                    if (mAudioTrack != null) {
                        mAudioTrack.stop();
                        mAudioTrack.release();
                        mAudioTrack = null;
                    }
                    bottomBtnsContainer.setVisibility(View.VISIBLE);
                    playSpeedContainer.setVisibility(View.VISIBLE);
                    upperLeftButton.setVisibility(View.VISIBLE);
                    studyPregressTextView.setVisibility(View.VISIBLE);
                    upperRightButton.setImageResource(R.mipmap.ic_hearing);
                    upperRightButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_inner_red2_bg_dark_rect));
                    if (threadToPlayVoice != null) {
                        threadToPlayVoice.interrupt();
                        threadToPlayVoice = null;
                    }
                    upperRightButton.setEnabled(true);
                    playerView.setEnabled(true);
                }
            });
        }
    }


    /**
     * Stores the stage, sentence index, looked-up words, skip flags and mode for onCreate, and
     * also writes progress to the preferences.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("lastStepBeforeRecreated", studyStage);
        savedInstanceState.putInt("lastSubtitleIndexBeforeRecreated", currentSentenceIndex);
        savedInstanceState.putInt("countOfSearchedWordsBeforeRecreated", countOfSearchedWords);
        savedInstanceState.putString("searchedWordsBeforeRecreated", searchedWords);
        savedInstanceState.putBooleanArray("skipExcOrNotArrayBeforeRecreated", skipExerciseOrNotArray);
        savedInstanceState.putSerializable("studyModeBeforeRecreated", studyMode);
        saveStudyProgressData();
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Hint presses for the current guessing view. Each press reveals one more leading letter of
     * every word.
     */
    int countOfStudyGuessHintsButtonClicked = 0;
    /**
     * Opens the panel in guessing mode. It shows the explanation's first two lines with every
     * Latin letter replaced by *, and each word can be tapped to reveal it.
     */
    View.OnClickListener studyGuessButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            playerView.setEnabled(false);
            bottomBtnsContainer.setVisibility(View.INVISIBLE);
            studyPregressTextView.setVisibility(View.INVISIBLE);
            if (studyStage != 3) {
                playSpeedContainer.setVisibility(View.INVISIBLE);
            }
            studyContainer.setVisibility(View.VISIBLE);
            studySentenceAddButton.setVisibility(View.INVISIBLE);
            studyKorButton.setVisibility(View.INVISIBLE);
            studyGuessHintsButton.setVisibility(View.VISIBLE);
            String explanation = explanationArrayList.get(currentSentenceIndex);
            int newlineIndex = explanation.indexOf('\n');  //the first newline; the line below moves it to the second
            newlineIndex = explanation.indexOf('\n', newlineIndex + 1);
            if (newlineIndex == -1) {
                newlineIndex = explanation.length();
            }
            String firstTwoLines = explanation.substring(0, newlineIndex);
            // Masking keeps every length, so offsets in the original line are also offsets in the
            // shown text.
            String maskedFirstTwoLines = firstTwoLines.replaceAll("[a-zA-Z]", "*");
            makeStudyGuessEnglishWordsClickable(firstTwoLines, maskedFirstTwoLines);
            videoStudyTextview.scrollTo(0, 0);
            if (studyStage == 2) {
                skipExercisesButton.setVisibility(View.INVISIBLE);
            } else if (studyStage != 4 && studyMode == StudyMode.NEW_LESSON) {
                if (studyStage == 3) {
                    ssAnswerTextView.setVisibility(View.INVISIBLE);
                    ssBtnsRecyclerView.setVisibility(View.INVISIBLE);
                    ssComboTextview.setVisibility(View.INVISIBLE);
                }
            } else {
                recordingSentenceTextview.setVisibility(View.INVISIBLE);
                upperBtnsContainer.setVisibility(View.INVISIBLE);
                if (studyMode == StudyMode.REVIEW_LESSON) {
                    reviewDoneButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private void makeStudyGuessEnglishWordsClickable(final String originalText, String shownText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(shownText);
        int firstLineEnd = originalText.indexOf('\n');
        if (firstLineEnd == -1) {
            firstLineEnd = originalText.length();
        }
        String originalFirstLine = originalText.substring(0, firstLineEnd);
        String[] clickedSentenceWords = originalFirstLine.split(" ");
        int clickedStringStartIdx = 0, clickedStringEndIdx = 0;
        for (int i = 0; i < clickedSentenceWords.length; i++) {
            clickedStringEndIdx = clickedStringStartIdx + clickedSentenceWords[i].length();
            final int fClickedStringStartIdx = clickedStringStartIdx;
            final int fClickedStringEndIdx = clickedStringEndIdx;
            final String fClickedString = originalFirstLine.substring(clickedStringStartIdx, clickedStringEndIdx);
            // Clicking a masked word reveals it
            ssb.setSpan(new MyClickableSpanYellow() {
                            @Override
                            public void onClick(View widget) {
                                String currentText = videoStudyTextview.getText().toString();
                                String revealedText = currentText.substring(0, fClickedStringStartIdx)
                                        + fClickedString
                                        + currentText.substring(fClickedStringEndIdx);
                                makeStudyGuessEnglishWordsClickable(originalText, revealedText);
                            }
                        }
                    , clickedStringStartIdx, clickedStringEndIdx, 0);
            ssb.setSpan(new RelativeSizeSpan(1.14f), clickedStringStartIdx, clickedStringEndIdx, 0);
            clickedStringStartIdx += clickedSentenceWords[i].length() + 1;
        }
        videoStudyTextview.setText(ssb, TextView.BufferType.SPANNABLE);
    }


    /**
     * Saves the current sentence with the video id, time and title to the user's
     * difficult-sentence collection in Firestore. The button hides at once and comes back only if
     * the write fails.
     */
    View.OnClickListener studySentenceAddButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            Map<String, Object> data = new HashMap<>();
            data.put("youtube_video_id", youtubeId);
            data.put("added_date", System.currentTimeMillis());
            data.put("sentence", sentencesArrayList.get(currentSentenceIndex));
            // Play-all takes the title from the holder's current video, and other modes from the
            // "title" extra.
            data.put("title", studyMode == StudyMode.PLAY_ALL ? videoTitle : getIntent().getExtras().getString("title"));
            Toast.makeText(VideoActivity.this, "어려운 문장에 추가했어용!", Toast.LENGTH_SHORT).show();
            studySentenceAddButton.setVisibility(View.INVISIBLE);
            db.collection("users").document("users_diffuclt_sentences").collection(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .add(data)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(VideoActivity.this, "어려운 문장에 추가하지 못했어요. 다시 해 주세요!", Toast.LENGTH_SHORT).show();
                            studySentenceAddButton.setVisibility(View.VISIBLE);
                        }
                    });

        }
    };

    /**
     * Hides the panel and replays the sentence. The flag makes the ended handler reopen the panel
     * afterwards.
     */
    View.OnClickListener studyGuessRepeatOnceButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            isItFromStudyGuessRepeatOnceButton = true;
            studyContainer.setVisibility(View.INVISIBLE);
            playCurrentSentenceOnce();
        }
    };

    /**
     * Inserts "KO: " plus the translation as a new third line, or appends it when the text has
     * only one newline. It then rebuilds the clickable words, makes the new line italic and hides
     * its button. For example, "A\nB\nC" becomes "A\nB\nKO: t\nC", with the italic span starting
     * at 4.
     */
    View.OnClickListener studyKorButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (!liberalTranslation.equals("")) {
                String shownText = videoStudyTextview.getText().toString();
                String koIntro = "KO: ";
                int firstNewline = shownText.indexOf('\n');
                int koLineStart = 0;
                String textWithKorean = null;
                if (firstNewline >= 0) {
                    koLineStart = shownText.indexOf('\n', firstNewline + 1);
                    if (koLineStart >= 0) {
                        koLineStart += 1;
                        textWithKorean = shownText.substring(0, koLineStart) + koIntro + liberalTranslation + "\n" + shownText.substring(koLineStart);
                    } else {
                        koLineStart = shownText.length() + 1;
                        textWithKorean = shownText + "\n" + koIntro + liberalTranslation;
                    }
                }
                SpannableStringBuilder ssb = makeEnglishWordsClickableInFirstLine(textWithKorean);
                ssb.setSpan(new StyleSpan(Typeface.ITALIC), koLineStart, koLineStart + koIntro.length() + liberalTranslation.length(), 0);
                videoStudyTextview.setText(ssb, TextView.BufferType.SPANNABLE);
                studyKorButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener studyGuessHintsButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            countOfStudyGuessHintsButtonClicked += 1;

            String explanation = explanationArrayList.get(currentSentenceIndex);
            int firstNewline = explanation.indexOf('\n');
            int secondNewline = explanation.indexOf('\n', firstNewline + 1);
            if (secondNewline == -1) {
                secondNewline = explanation.length();
            }
            // answerString starts at the first newline and holds the second line, so the rebuilt
            // text keeps both lines.
            String answerString = explanation.substring(firstNewline, secondNewline);
            String originalFirstLine = explanation.substring(0, firstNewline);
            String shownText = videoStudyTextview.getText().toString();
            String shownFirstLine = shownText.substring(0, shownText.indexOf('\n'));
            StringBuilder hintedWord = new StringBuilder();
            String[] originalSentenceStringArray = originalFirstLine.split(" ");
            String[] shownWords = shownFirstLine.split(" ");
            // Each click reveals one more leading letter of every word
            for (int i = 0; i < shownWords.length; i++) {
                char[] shownChars = shownWords[i].toCharArray();
                char[] originalChars = originalSentenceStringArray[i].toCharArray();
                int j = 0;
                for (; j < shownChars.length; j++) {
                    if (j < countOfStudyGuessHintsButtonClicked) {
                        shownChars[j] = originalChars[j];
                    } else {
                        break;
                    }
                }
                hintedWord.append(shownChars);
                hintedWord.append(' ');
            }

            makeStudyGuessEnglishWordsClickable(originalFirstLine + answerString, hintedWord.toString().trim() + answerString);
        }
    };

    /**
     * Removes every WebView cookie, through CookieManager alone on API 22 and above and through
     * CookieSyncManager on older versions.
     */
    private void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

}
