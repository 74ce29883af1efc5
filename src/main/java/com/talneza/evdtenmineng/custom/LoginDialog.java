/*
 * Shows a login form in a dialog, checks the typed email, and then either sends a password-reset
 * email or signs in through the FirebaseAuth held by the hosting MainActivity. After a sign-in
 * succeeds, it reauthenticates with the same credentials and reads the user's record under
 * users_basic_info/<uid> once. It then copies that record into shared preferences, dismisses
 * itself and recreates the activity. Both actions are refused unless that FirebaseAuth already has
 * a current user. onCreate must run before any click, because it binds the views and opens the
 * preferences that the login callback writes to.
 */
package com.talneza.evdtenmineng.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import dmax.dialog.SpotsDialog;

/**
 * Every network path casts the Context to MainActivity, so a click that passes the email check
 * throws ClassCastException if the dialog was built with any other context.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    private final String tag = "LoginDialog";

    private EditText emailEdTxt, pwdEdTxt;
    private Button loginBtn, resetPwdBtn;

    /**
     * Stays null until onCreate opens it; only the login success callback writes through it.
     */
    private SharedPreferences pref;

    private Context context;

    public LoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //No Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Set custom layout
        setContentView(R.layout.dialog_login);
        emailEdTxt = findViewById(R.id.dlg_login_email_editText);
        pwdEdTxt = findViewById(R.id.dlg_login_pwd_editText);
        loginBtn = findViewById(R.id.dlg_login_btn);
        resetPwdBtn = findViewById(R.id.dlg_login_reset_btn);

        //Click Listeners
        loginBtn.setOnClickListener(this);
        resetPwdBtn.setOnClickListener(this);

        // Opened in MODE_PRIVATE, so the file belongs to this app alone; the login success path
        // overwrites its keys for the account that signed in.
        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
    }

    /**
     * Both buttons share the same email check; the password is never checked locally, so an empty
     * password goes straight to Firebase.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.dlg_login_btn) {
            if (isValidEmail(emailEdTxt.getText())) {
                tryToLogin(emailEdTxt.getText().toString(), pwdEdTxt.getText().toString());
            } else {
                showToast("이메일 주소 좀 확인 해보세요~");
            }
        } else if (v.getId() == R.id.dlg_login_reset_btn) {
            if (isValidEmail(emailEdTxt.getText())) {
                resetPassword(emailEdTxt.getText().toString());
            } else {
                showToast("이메일 주소 좀 확인 해보세요~");
            }
        }
    }

    private void showToast(final String text) {
        Toast t = Toast.makeText(context, text, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Completion has three outcomes: success, an unknown account
     * (FirebaseAuthInvalidUserException) with its own message, and any other failure with the
     * generic retry message.
     */
    private void resetPassword(String email) {
        FirebaseAuth auth = ((MainActivity) context).getFirebaseAuth();
        // A reset can be requested only while some user is already signed in; otherwise nothing is
        // sent.
        if (auth == null || auth.getCurrentUser() == null) {
            showToast("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~");
            return;
        }

        auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    showToast("입력하신 이메일로 비밀번호 변경 링크를 보냈어요~");
                } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                    Log.v(tag, task.getException().getMessage());
                    showToast("입력한 이메일 주소가 없어요~");
                } else {
                    showToast("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~");
                }
            }
        });
    }


    /**
     * Runs a chain of callbacks: sign in, then reauthenticate, then a single database read, then
     * write preferences. Each failure branch dismisses the progress dialog, and only the final
     * success step closes this dialog and recreates the activity.
     */
    private void tryToLogin(final String email, final String pwd) {
        final FirebaseAuth auth = ((MainActivity) context).getFirebaseAuth();
        if (auth == null || auth.getCurrentUser() == null) {
            showToast("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~");
            return;
        }

        try {
            // The spinner cannot be cancelled by the user, so it closes only through the explicit
            // dismiss calls in the callbacks below.
            final AlertDialog dialog = new SpotsDialog.Builder()
                    .setContext(context)
                    .setTheme(R.style.SpotsDialogCustom)
                    .setMessage("Trying to login...")
                    .build();
            dialog.setCancelable(false);
            dialog.show();


            // The field text read here matches the email and pwd arguments, because this runs
            // synchronously inside the same click.
            auth.signInWithEmailAndPassword(emailEdTxt.getText().toString(), pwdEdTxt.getText().toString())
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                AuthCredential authCredential = EmailAuthProvider.getCredential(email, pwd);
                                // A second check with the same email and password; if it fails,
                                // the user stays signed in but nothing is read or stored.
                                auth.getCurrentUser().reauthenticate(authCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            // addListenerForSingleValueEvent delivers one snapshot
                                            // and then detaches, so later changes to the record do
                                            // not run this code again.
                                            FirebaseDatabase.getInstance().getReference("users_basic_info/" + auth.getCurrentUser().getUid()).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // These are the defaults used when the record or a
                                                    // child is missing; the day count starts at 1. For
                                                    // example, a record holding only
                                                    // count_of_studied_words = 42 stores cntDays 1,
                                                    // cntWords 42, cntSentences 0 and cntRuntimeInSec 0.
                                                    int cntDay = 1, cntSentences = 0, cntWords = 0;
                                                    long cntRuntimeInSec = 0;
                                                    boolean yesToHorrorPass = false, donatedBefore = false;
                                                    String passedYoutubeVideoIds = "";

                                                    //read the user's stored progress
                                                    if (dataSnapshot.exists()) {
                                                        if (dataSnapshot.child("days_of_continuous_studying").exists()) {
                                                            cntDay = dataSnapshot.child("days_of_continuous_studying").getValue(Integer.class);
                                                        }

                                                        if (dataSnapshot.child("yesToHorrorPass").exists()) {
                                                            yesToHorrorPass = dataSnapshot.child("yesToHorrorPass").getValue(Boolean.class);
                                                        }

                                                        if (dataSnapshot.child("passed_youtube_video_ids").exists()) {
                                                            passedYoutubeVideoIds = dataSnapshot.child("passed_youtube_video_ids").getValue(String.class);
                                                        }

                                                        if (dataSnapshot.child("donatedBefore").exists()) {
                                                            donatedBefore = dataSnapshot.child("donatedBefore").getValue(Boolean.class);
                                                        }

                                                        if (dataSnapshot.child("count_of_studied_sentences").exists()) {
                                                            cntSentences = dataSnapshot.child("count_of_studied_sentences").getValue(Integer.class);
                                                        }

                                                        if (dataSnapshot.child("count_of_studied_words").exists()) {
                                                            cntWords = dataSnapshot.child("count_of_studied_words").getValue(Integer.class);
                                                        }

                                                        if (dataSnapshot.child("count_of_studied_time").exists()) {
                                                            cntRuntimeInSec = dataSnapshot.child("count_of_studied_time").getValue(Long.class);
                                                        }
                                                    }

                                                    Log.v(tag, "cntSentences : " + cntSentences + " cntWords : " + cntWords + " cntRuntimeInSec : " + cntRuntimeInSec);


                                                    String nickname = auth.getCurrentUser().getDisplayName();

                                                    //----Record data locally after checked---//
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    // These keys overwrite any values left by a previous
                                                    // account, so the local progress follows the account
                                                    // that just signed in.
                                                    editor.putBoolean("isTutorialViewed", true);
                                                    editor.putString("email", email);
                                                    // Stored as Base64 with DEFAULT flags, which appends
                                                    // a line break; a reader must call Base64.decode to
                                                    // get back the original bytes.
                                                    editor.putString("pwd", Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT));
                                                    editor.putString("nickname", nickname);
                                                    editor.putBoolean("isLoggedIn", true);

                                                    editor.putBoolean("yesToHorrorPass", yesToHorrorPass);
                                                    editor.putBoolean("donatedBefore", donatedBefore);

                                                    // Reset to 0 on every login, whatever the remote
                                                    // record holds.
                                                    editor.putLong("lastStudiedTime", 0);
                                                    editor.putInt("cntDays", cntDay);
                                                    editor.putInt("cntSentences", cntSentences);
                                                    editor.putInt("cntWords", cntWords);
                                                    editor.putLong("cntRuntimeInSec", cntRuntimeInSec);
                                                    editor.putString("passed_youtube_video_ids", passedYoutubeVideoIds);

                                                    // Removes any cached lesson list, so no list from
                                                    // before this login remains in the file.
                                                    editor.remove("main_lessons_list");
                                                    // apply updates the in-memory preferences at once
                                                    // and writes to disk later, so the recreated
                                                    // activity already reads the new values.
                                                    editor.apply();

                                                    //finally dismiss the dialog after all done
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }

                                                    // This dialog is dismissed before recreate(), so it
                                                    // does not survive into the rebuilt activity.
                                                    LoginDialog.this.dismiss();

                                                    ((MainActivity) context).recreate(); //just simply recreate the parent activity

                                                    // The Handler is bound to the current thread's
                                                    // looper, and the toast is shown through the
                                                    // activity 200 ms after recreate() is requested.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((MainActivity) context).showToast("로그인 완료!", Toast.LENGTH_LONG);
                                                        }
                                                    }, 200);
                                                }

                                                // The database read failed, so no preferences are
                                                // written and the Firebase sign-in stays in place;
                                                // this dialog remains open so the user can retry.
                                                public void onCancelled(DatabaseError databaseError) {
                                                    Log.v(tag, databaseError.toException().toString());
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    showToast("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~");
                                                }
                                            });
                                        } else {
                                            Log.v(tag, task.getException().toString());

                                            //dismiss the progress dialog
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            showToast("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~");
                                        }
                                    }
                                });
                            } else {
                                // Only an unknown account or a wrong password produces a message.
                                // Any other exception, such as a network failure, is logged but
                                // shows no toast.
                                if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                                    Log.v(tag, task.getException().getMessage());
                                    showToast("입력한 계정 정보가 없어요~");
                                }

                                if(task.getException() instanceof FirebaseAuthInvalidCredentialsException){
                                    Log.v(tag, task.getException().getMessage());
                                    showToast("입력한 비밀번호가 잘못 됐어요~");
                                }

                                // Every sign-in failure is logged, including the two cases that
                                // also showed a message.
                                Log.v(tag, task.getException().toString());

                                //dismiss the progress dialog
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    private boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
