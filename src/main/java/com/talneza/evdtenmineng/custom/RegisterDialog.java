/*
 * Collects a nickname, email and password plus agreement to the terms, checks them in onClick, and
 * then turns the account already signed in to MainActivity's FirebaseAuth into an
 * email-and-password account. The conversion is a chain of asynchronous Firebase tasks:
 * reauthenticate with the credentials kept in the shared preferences, update the email, update the
 * password, then set the display name. Each step starts only after the previous one succeeds. The
 * preferences are rewritten with whatever Firebase has accepted so far, so they keep matching the
 * server account even when a later step fails.
 */
package com.talneza.evdtenmineng.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.UserProfileChangeRequest;

import dmax.dialog.SpotsDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterDialog extends Dialog implements View.OnClickListener{
    private EditText nicknameEdTxt;
    private EditText emailEdTxt;
    private EditText pwdEdTxt;
    private EditText pwdCfEdTxt;
    private CheckBox termsAgreeChkbox;
    private TextView termsAgreeTxtView;
    /**
     * Opened in onCreate; it supplies the stored email and Base64 password for reauthentication
     * and later receives the new email, password, nickname and login flag.
     */
    private SharedPreferences pref;
    private Button createAccountBtn;
    /**
     * Host context; editCurrentAccountData casts it to MainActivity, so the dialog must be created
     * from that activity.
     */
    private Context context;
    private final String tag = "RegisterDialog";

    public RegisterDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register);

        /* 프로필 이름, 이메일, 비밀번호, 비밀번호 확인 EditText */
        nicknameEdTxt = findViewById(R.id.dlg_register_nickname_editText);
        emailEdTxt = findViewById(R.id.dlg_register_email_editText);
        pwdEdTxt = findViewById(R.id.dlg_register_pwd_editText);
        pwdCfEdTxt = findViewById(R.id.dlg_register_pwd_confirm_editText);

        /* 하단 "계정만들기" 버튼 */
        createAccountBtn = findViewById(R.id.dlg_register_btn);

        /* 이용약관, 개인정보 수집에 동의 체크박스, TextView (text를 클릭하면 해당 정책 페이지를 연다)*/
        termsAgreeChkbox = findViewById(R.id.dlg_register_terms_agree_chkbox);
        termsAgreeTxtView = findViewById(R.id.dlg_register_terms_agree_txtView);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans
        // attached below, so tapping the policy text would do nothing.
        termsAgreeTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        termsAgreeChkbox = findViewById(R.id.dlg_register_terms_agree_chkbox);
        SpannableStringBuilder ssb = new SpannableStringBuilder("이용 약관, 개인정보 수집ㆍ이용에 동의");

        // The span from 0 to 5 covers the first five characters, the terms-of-use words, and opens
        // the first policy page in whatever app handles ACTION_VIEW.
        ssb.setSpan(new MyClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://policies.example/terms"));
                context.startActivity(webIntent);
            }
        }, 0, 5, 0);

        // The span from 7 to 17 skips the comma and space at indexes 5 and 6 and covers the next
        // ten characters, the privacy-collection phrase, opening the second policy page.
        ssb.setSpan(new MyClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://policies.example/privacy"));
                context.startActivity(webIntent);
            }
        }, 7, 17, 0);
        // BufferType.SPANNABLE keeps the text as a Spannable, so the clickable spans stay
        // attached.
        termsAgreeTxtView.setText(ssb, TextView.BufferType.SPANNABLE);

        /* 계정 만들기 버튼 */
        createAccountBtn.setOnClickListener(this);

        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order and stop at the first failure, and each failure shows one
        // toast; editCurrentAccountData runs only when all six pass.
        if(view.getId() == R.id.dlg_register_btn){
            // The nickname must be 2 to 15 characters long, so a length of 1 or 16 falls through
            // to the toast at the bottom.
            if(nicknameEdTxt.getText().length() > 1 && nicknameEdTxt.getText().length() < 16) {
                if (isValidEmail(emailEdTxt.getText())) {
                    // Passwords shorter than six characters are rejected here, before the pattern
                    // check, which on its own would accept four; both failures show the same
                    // toast.
                    if (pwdEdTxt.getText().toString().length() > 5) {
                        if (isValidPassword(pwdEdTxt.getText().toString())) {
                            // The confirmation field must match exactly, including case.
                            if(pwdEdTxt.getText().toString().equals(pwdCfEdTxt.getText().toString())){
                                if(termsAgreeChkbox.isChecked()){
                                    /* 계정 만들기 구현 */
                                    editCurrentAccountData(emailEdTxt.getText().toString(), pwdEdTxt.getText().toString(), nicknameEdTxt.getText().toString());
                                }
                                else
                                    showToast("위에 명시된 약관에 동의해야 해요~");
                            }
                            else
                                showToast("비밀번호 2개가 서로 달라요~");
                        } else
                            showToast("비밀번호는 6글자 이상에 (대문자, 소문자) 각각 1개씩은 포함하고 있어야 해요~");
                    } else
                        showToast("비밀번호는 6글자 이상에 (대문자, 소문자) 각각 1개씩은 포함하고 있어야 해요~");
                } else {
                    showToast("이메일 주소 좀 확인 해보세요~");
                }
            }
            else {
                showToast("닉네임은 2글자 이상, 15글자 이하로 써주세요~");
            }

        }
    }

    /**
     * Long toast centred on the screen instead of the default bottom position.
     */
    private void showToast(String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Precondition: a user is already signed in; with no FirebaseAuth or no current user, only the
     * retry toast is shown. The new values are final because the nested listeners use them after
     * this method has returned.
     */
    private void editCurrentAccountData(final String newEmail, final String newPassword, final String nickname){


        // The cast happens outside the try block, so a context that is not a MainActivity throws
        // ClassCastException to the caller.
        final FirebaseAuth firebaseAuth = ((MainActivity) context).getFirebaseAuth();

        if(firebaseAuth != null && firebaseAuth.getCurrentUser() != null){
            try {
                // This non-cancelable progress dialog stays up until one of the completion
                // branches below dismisses it.
                final AlertDialog dialog = new SpotsDialog.Builder().setContext(context).setTheme(R.style.SpotsDialogCustom).setMessage("Creating an account...").build();
                dialog.setCancelable(false);
                dialog.show();

                // SharedPreferences에 저장된 현재 계정의 이메일, 비밀번호로 재인증
                AuthCredential credential = EmailAuthProvider.getCredential(pref.getString("email", ""), new String(Base64.decode(pref.getString("pwd", ""), Base64.DEFAULT)));
                // Each listener starts the next request only on success, so the four requests
                // never overlap and a failure stops the chain at that step.
                firebaseAuth.getCurrentUser().reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            firebaseAuth.getCurrentUser().updateEmail(newEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful()){
                                        firebaseAuth.getCurrentUser().updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if(task.isSuccessful()){
                                                    firebaseAuth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nickname).build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if(task.isSuccessful()){
                                                                // 이메일, 비밀번호, 닉네임 쉐어드에도 변경사항 적용!
                                                                SharedPreferences.Editor editor = pref.edit();
                                                                editor.putString("email", newEmail);
                                                                editor.putString("pwd", Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT));
                                                                editor.putString("nickname", nickname);
                                                                // isLoggedIn is written only on this full-success
                                                                // path.
                                                                editor.putBoolean("isLoggedIn", true);
                                                                editor.apply();

                                                                // 프로필 화면의 "프로필 이름" 변경
                                                                ((MainActivity) context).setNavHeader();

                                                                if(dialog != null && dialog.isShowing()){
                                                                    dialog.dismiss();
                                                                }

                                                                RegisterDialog.this.dismiss();

                                                                // Handler() binds to the calling thread's looper.
                                                                // Firebase delivers these listeners on the main
                                                                // thread, so the success toast runs there through
                                                                // MainActivity's own method about 10 ms after the
                                                                // dialog closes.
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ((MainActivity) context).showToast("회원 가입 완료!", Toast.LENGTH_LONG);
                                                                    }
                                                                }, 10);
                                                            }
                                                            else{
                                                                // At this point the email and password have already
                                                                // changed on the server. The nickname and isLoggedIn
                                                                // are not written, and the register dialog stays
                                                                // open with no toast.
                                                                Log.v(tag, task.getException().toString());
                                                                // 이메일, 비밀번호는 이미 바뀌었으니 쉐어드에도 적용
                                                                pref.edit().putString("email", newEmail).putString("pwd", Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT)).apply();
                                                                if(dialog != null && dialog.isShowing()){
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                                else{
                                                    // The password step failed, so the stored password
                                                    // stays the old one, which still matches the server;
                                                    // the user gets no message, only a log entry.
                                                    Log.v(tag, task.getException().toString());
                                                    // 이메일은 이미 바뀌었으니 쉐어드에도 적용
                                                    pref.edit().putString("email", newEmail).apply();
                                                    if(dialog != null && dialog.isShowing()){
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    else{
                                        // A collision means another account already owns the new
                                        // email. Any other email failure closes the progress
                                        // dialog with only a log entry. Nothing has changed on the
                                        // server yet, so the preferences are left untouched.
                                        if(task.getException() instanceof FirebaseAuthUserCollisionException){
                                            showToast("입력한 이메일은 이미 누가 사용하고 있어요~");
                                        }
                                        dialog.dismiss();
                                        Log.v(tag, task.getException().toString());
                                    }
                                }
                            });
                        }
                        else{
                            // Reauthentication failed, so no account data changed.
                            Log.v(tag, task.getException().toString());
                            dialog.dismiss();
                            showToast("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~");
                        }
                    }
                });
            }
            catch (Exception e){
                // Only exceptions thrown while setting up the chain land here; the listeners run
                // later and are outside this block.
                e.printStackTrace();
            }
        }
        else{
            showToast("뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~");
        }
    }

    private void createNewAccount(){

    }

    /**
     * Base span whose onClick does nothing. The two anonymous subclasses in onCreate supply the
     * real clicks, and this class gives both the same yellow, underlined look.
     */
    class MyClickableSpan extends ClickableSpan{
        @Override
        public void onClick(View view) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.colorYellow));
            ds.setUnderlineText(true);
        }
    }

    /**
     * The pattern needs at least one digit, at least one lowercase letter, no whitespace anywhere
     * and four or more characters; uppercase is not required. Example: abc123 matches, ABC123
     * fails for lack of a lowercase letter, and ab 12c fails on the space.
     */
    private boolean isValidPassword(String password){
        String passRegExValue = "^(?=.*[0-9])(?=.*[a-z])(?=\\S+$).{4,}$";
        Pattern pattern = Pattern.compile(passRegExValue);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Null or empty input returns false before the platform email pattern is applied.
     */
    private boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
