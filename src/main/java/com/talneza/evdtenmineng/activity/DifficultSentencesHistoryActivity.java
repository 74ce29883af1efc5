/*
 * Shows the signed-in user's saved difficult sentences from Firestore, newest first, and lets the
 * user open or delete them. onCreate builds the list UI and either loads at once or first signs in
 * again with stored credentials, since loading needs a current user. The load fills one list that
 * the adapter shares, removes repeated sentences from both the list and the database, then
 * refreshes the adapter. Tapping a row opens VideoActivity on that sentence. A long press asks for
 * confirmation and deletes the document before removing the row.
 */
package com.talneza.evdtenmineng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.adapter.DifficultSentencesHistoryAdapter;
import com.talneza.evdtenmineng.model.DifficultSentencesItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.List;

public class DifficultSentencesHistoryActivity extends AppCompatActivity
        implements DifficultSentencesHistoryAdapter.DifficultSentencesHistoryAdapterListener  {

    private RecyclerView difficultSentencesHistoryRecyclerView;
    /**
     * The adapter gets this same list in its constructor, so every add or remove here must be
     * followed by an adapter notify call for the screen to match.
     */
    private List<DifficultSentencesItem> difficultSentencesItemList = new ArrayList<>();
    private DifficultSentencesHistoryAdapter difficultSentencesHistoryAdapter;
    private ProgressBar progressBar;
    private TextView noHistoryTxtView;
    private SharedPreferences pref;
    private FirebaseAuth auth;
    private DatabaseReference dbUserStudyHistoryRef;
    private FirebaseDatabase mFirebaseDatabase;
    private int userSelectedDictionary;
    private String tag = "DifficultSentencesHistoryActivity";
    /**
     * Shared by the tap and long-press handlers, so one gesture also blocks the other for a short
     * time.
     */
    private long mLastClickTime = 0;

    /**
     * Toggled from the options menu; each change is followed by a full adapter refresh so every
     * row is rebound under the new state.
     */
    public boolean deleteButtonEnabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_difficult_sentences);

        difficultSentencesHistoryRecyclerView = findViewById(R.id.ds_recycler_view);
        difficultSentencesHistoryAdapter = new DifficultSentencesHistoryAdapter(this, this.difficultSentencesItemList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        difficultSentencesHistoryRecyclerView.setLayoutManager(layoutManager);
        difficultSentencesHistoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        difficultSentencesHistoryRecyclerView.setAdapter(difficultSentencesHistoryAdapter);

        progressBar = findViewById(R.id.ds_progress_bar);
        noHistoryTxtView = findViewById(R.id.ds_no_history_txtView);

        auth = FirebaseAuth.getInstance();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            Log.v(tag, currentUser.getUid());
        }

        // Loading reads getCurrentUser().getUid(), so with no user the load waits until sign-in
        // with the saved email and Base64-decoded password succeeds.
        if(currentUser == null) {
            // Sign in again with the credentials saved at login
            SharedPreferences pref = getSharedPreferences("kkumeyong", MODE_PRIVATE);
            String email = pref.getString("email", "");
            String pwdBase64 = pref.getString("pwd", "");
            String pwd = new String(Base64.decode(pwdBase64, Base64.DEFAULT));
            tryToLogin(email, pwd);
        } else {
            getDifficultSentencesHistoryDataFromDBAndShowThem();
        }

        App.makeStatusNavigationBarBlack(this);

    }

    /**
     * Must only run with a signed-in user, as it dereferences getCurrentUser() directly; both
     * callers ensure this. Documents live under users/users_diffuclt_sentences/{uid}, sorted by
     * added_date descending.
     */
    private void getDifficultSentencesHistoryDataFromDBAndShowThem() {

        progressBar.setVisibility(View.VISIBLE);

        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        db.collection("users").document("users_diffuclt_sentences").collection(uid).orderBy("added_date", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Hidden on both success and failure, so long-press deletes, which are
                        // blocked while it shows, become possible again.
                        progressBar.setVisibility(View.INVISIBLE);
                        if (task.isSuccessful()) {
                            QuerySnapshot result = task.getResult();
                            // An empty result only shows the no-history text and leaves the list
                            // untouched.
                            if(result.isEmpty()) {
                                noHistoryTxtView.setVisibility(View.VISIBLE);
                            } else {
                                for (QueryDocumentSnapshot document : result) {
                                    //map the document to a history item
                                    DifficultSentencesItem item = document.toObject(DifficultSentencesItem.class);
                                    // The document id is kept on the item so later deletes can
                                    // target the exact document.
                                    item.setId(document.getId());
                                    difficultSentencesItemList.add(item);
                                }

                                //Remove duplicated sentences from the list and delete them from the db.
                                WriteBatch batch = db.batch(); //Batched writes. All writes execute atomically.
                                // Because the list is newest first, the first copy of a sentence
                                // is kept and later copies are dropped. Example: [id1 "Hi", id2
                                // "Yo", id3 "Hi"]; at i=0, j=2 matches, so id3 is removed and
                                // queued for deletion, leaving [id1, id2].
                                for(int i=0; i<difficultSentencesItemList.size(); i++) {
                                    DifficultSentencesItem itemA = difficultSentencesItemList.get(i);
                                    // j starts at i, so an item meets itself; the id check skips
                                    // that self-match.
                                    for(int j=i; j<difficultSentencesItemList.size(); j++) {
                                        DifficultSentencesItem itemB = difficultSentencesItemList.get(j);
                                        if(!itemA.getId().equals(itemB.getId()) && itemA.getSentence().equals(itemB.getSentence())) {
                                            difficultSentencesItemList.remove(j);
                                            // Steps back so that, after the loop's increment, the
                                            // item that moved into slot j is still checked.
                                            j-=1;
                                            //documentId = itemB's id
                                            batch.delete(db.collection("users").document("users_diffuclt_sentences")
                                                    .collection(uid)
                                                    .document(itemB.getId()));
                                        }
                                    }
                                }
                                // The list is refreshed before the batch commits, so the screen
                                // does not wait on the deletes.
                                difficultSentencesHistoryAdapter.notifyDataSetChanged();

                                batch.commit(); //Commits all of the writes in this batch as a single atomic unit.

                            }
                        } else {
                            Log.d(tag, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * On success the normal load runs; a failed sign-in is told and leaves the screen without data.
     */
    private void tryToLogin(String email, String pwd) {
        auth.signInWithEmailAndPassword(email, pwd).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    if (task.getException().getMessage().contains("no user record")) {
                    }
                    Toast.makeText(DifficultSentencesHistoryActivity.this, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~", Toast.LENGTH_LONG).show();
                } else {
                    getDifficultSentencesHistoryDataFromDBAndShowThem();
                }
            }
        });
    }


    @Override
    public void onRowClicked(int position) {
        // Ignores taps within 1200 ms of the last tap or long press, so a double tap cannot open
        // two video screens.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1200){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(this, VideoActivity.class);
        // The video id, sentence and title are read from the list by the adapter position, so the
        // list and the adapter must stay in step.
        intent.putExtra("youtubeId", difficultSentencesItemList.get(position).getYoutube_video_id());
        // Tells VideoActivity to play in difficult-sentence-history mode, starting at the given
        // sentence.
        intent.putExtra("studyMode", VideoActivity.StudyMode.DIFFICULT_SENTENCE_HISTORY);

        intent.putExtra("sentenceToPlay", difficultSentencesItemList.get(position).getSentence());
        intent.putExtra("title", difficultSentencesItemList.get(position).getTitle());
        this.startActivity(intent);
    }


    @Override
    public void onRowLongClicked(int position) {
        // A longer 2000 ms window than taps, and no action while a load or delete shows the
        // progress bar, so deletes never overlap.
        if(SystemClock.elapsedRealtime() - mLastClickTime < 2000L) {
            return;
        } else if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        final String sentence = difficultSentencesItemList.get(position).getSentence();

        // The sentence is followed by a question asking whether to delete it; the spans below
        // color and bold only the sentence part, from 0 to its length.
        Spannable deleteMessage = new SpannableString(sentence + "\n\n" + "이 문장을 삭제할까용?");
        deleteMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkGreyText)), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        deleteMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new AlertDialog.Builder(this)
                .setMessage(deleteMessage)
                .setPositiveButton("응", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Shown until the delete finishes; this also blocks more long presses for
                        // that time.
                        progressBar.setVisibility(View.VISIBLE);

                        //delete from firestore
                        FirebaseFirestore.getInstance().collection("users").document("users_diffuclt_sentences").collection(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .document(difficultSentencesItemList.get(position).getId())
                                .delete()
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        //delete from list
                                        difficultSentencesItemList.remove(position);
                                        difficultSentencesHistoryAdapter.notifyItemRemoved(position);
                                        // Rebinds rows from the removed index onward so that rows
                                        // below it pick up their new positions for later clicks.
                                        difficultSentencesHistoryAdapter.notifyItemRangeChanged(position, difficultSentencesItemList.size());
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.w(tag, "Error deleting document", e);
                                        // On failure only the progress bar is hidden; the item
                                        // stays in the list.
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of running the default back handling.
        this.finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dsh_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button also closes the screen and marks the event as handled.
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.dsh_option_delete:
                // Each press switches the flag and swaps the menu icon between its two states;
                // after this the event goes on to the superclass.
                if(deleteButtonEnabled) {
                    item.setIcon(R.mipmap.ic_dsh_delete);
                    deleteButtonEnabled = false;
                    difficultSentencesHistoryAdapter.notifyDataSetChanged();
                } else {
                    item.setIcon(R.mipmap.ic_dsh_cancel);
                    deleteButtonEnabled = true;
                    difficultSentencesHistoryAdapter.notifyDataSetChanged();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
