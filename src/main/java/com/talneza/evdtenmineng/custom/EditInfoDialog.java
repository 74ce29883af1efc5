/*
 * Lets a signed-in user change nickname, email and password, or delete the account, from a dialog
 * hosted by MainActivity. onCreate fills the fields from the shared preferences file, decoding the
 * stored password from Base64. On the edit button, onClick validates the input and runs
 * editCurrentAccountData. That method reauthenticates with the stored email and password, then
 * chains the Firebase updateEmail, updatePassword and updateProfile calls, each starting only
 * after the previous one succeeds. On the delete button, onClick asks for confirmation and runs
 * deleteAccount, which reauthenticates and deletes the user. After a partial failure the local
 * preferences are updated to match the changes already applied on the server. Both paths cast the
 * context to MainActivity and need its FirebaseAuth.
 */
package com.talneza.evdtenmineng.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.activity.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import dmax.dialog.SpotsDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInfoDialog extends Dialog implements View.OnClickListener {

    private final String tag = "EditInfoDialog";

    private Dialog dialog;
    private Context context;

    private EditText nicknameEdTxt;
    private EditText emailEdTxt;
    private EditText pwdEdTxt;
    private EditText pwdCfEdTxt;
    private Button editAccountBtn;
    private Button deleteAccountBtn;

    private SharedPreferences pref;


    public EditInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_info);

        nicknameEdTxt = findViewById(R.id.dlg_edit_nickname_editText);
        emailEdTxt = findViewById(R.id.dlg_edit_email_editText);
        pwdEdTxt = findViewById(R.id.dlg_edit_pwd_editText);
        pwdCfEdTxt = findViewById(R.id.dlg_edit_pwd_confirm_editText);
        editAccountBtn = findViewById(R.id.dlg_edit_btn);
        deleteAccountBtn = findViewById(R.id.dlg_edit_delete_btn);

        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
        // Reverses the Base64 encoding applied when editCurrentAccountData saves the password.
        String storedPwd = new String(Base64.decode(pref.getString("pwd", ""), Base64.DEFAULT));

        nicknameEdTxt.setText(pref.getString("nickname", ""));
        emailEdTxt.setText(pref.getString("email", ""));
        // Both password fields start with the same stored value, so saving without touching the
        // password passes the match check below.
        pwdEdTxt.setText(storedPwd);
        pwdCfEdTxt.setText(storedPwd);

        editAccountBtn.setOnClickListener(this);
        deleteAccountBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dlg_edit_btn) {
            // Length is counted in chars: 2 to 15 passes, so "ab" is accepted and a 16-char name
            // is rejected.
            if (nicknameEdTxt.getText().length() <= 1 || nicknameEdTxt.getText().length() >= 16) {
                Toast.makeText(context, "닉네임은 2글자 이상, 15글자 이하로 써주세요", Toast.LENGTH_LONG).show();
            } else {
                // Checks run in the order nickname, email, password rule, password match, and only
                // the first failure is reported.
                if (isValidEmail(emailEdTxt.getText())) {
                    // A password passes only if it has at least six characters and also matches
                    // isValidPassword; "abc123" passes, "abcdef" fails for lacking a digit, and
                    // "ab1" fails on length.
                    if (pwdEdTxt.getText().toString().length() <= 5 || !isValidPassword(pwdEdTxt.getText().toString())) {
                        Toast.makeText(context, "비밀번호는 6글자 이상에 대문자ㆍ소문자, 숫자, 특수문자 각각 1개씩은 포함하고 있어야 해요", Toast.LENGTH_LONG).show();
                    } else if (!pwdEdTxt.getText().toString().equals(pwdCfEdTxt.getText().toString())) {
                        Toast.makeText(context, "비밀번호 2개가 서로 달라요", Toast.LENGTH_LONG).show();
                    } else {
                        editCurrentAccountData(emailEdTxt.getText().toString(), pwdEdTxt.getText().toString(), nicknameEdTxt.getText().toString());
                    }
                } else {
                    Toast.makeText(context, "이메일 주소를 확인 해 보세요", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == R.id.dlg_edit_delete_btn) {
            // With setCancelable(false), the confirmation closes only through one of its two
            // buttons.
            new AlertDialog.Builder(context)
                    .setTitle("헉!! 잠깐만!")
                    .setMessage("정말 회원 탈퇴하시려구요? 그럼 지금까지 데이터는 전부 사라질텐데 괜찮으신가요?")
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_alert)
                    .setPositiveButton("응", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteAccount only starts asynchronous work, so this confirmation
                            // closes at once and the progress dialog shown by deleteAccount takes
                            // over.
                            deleteAccount();
                            dialog.dismiss();     //닫기
                        }
                    })
                    .setNegativeButton("아니", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    private void deleteAccount() {
        // Throws ClassCastException unless the dialog was created from MainActivity.
        FirebaseAuth firebaseAuth = ((MainActivity) context).getFirebaseAuth();
        // Without a signed-in user there is nothing to reauthenticate, so only a toast is shown
        // and no progress dialog is opened.
        if (firebaseAuth == null || firebaseAuth.getCurrentUser() == null) {
            Toast.makeText(context, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
        } else {
            // The progress dialog cannot be cancelled by the user, so every outcome below
            // dismisses it itself: the failure branches at once, the success branch after one
            // second.
            final android.app.AlertDialog dialog = new SpotsDialog.Builder().setContext(context).setTheme(R.style.SpotsDialogCustom).setMessage("Deleting your info...").build();
            dialog.setCancelable(false);
            dialog.show();
            // 저장된 비밀번호를 Base64에서 다시 복호화
            AuthCredential userCredential = EmailAuthProvider.getCredential(pref.getString("email", ""), new String(Base64.decode(pref.getString("pwd", ""), Base64.DEFAULT)));
            // 저장된 credential로 사용자 재인증
            firebaseAuth.getCurrentUser().reauthenticate(userCredential)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The user is deleted only after reauthentication with the email and
                            // password stored locally succeeds. If those stored values no longer
                            // match the account, this branch is skipped and the failure toast is
                            // shown.
                            if (task.isSuccessful()) {
                                final FirebaseUser user = firebaseAuth.getCurrentUser();
                                user.delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(context, "그동안 행복했어요... 잘가요.. ㅠㅠ", Toast.LENGTH_LONG).show();
                                                    // Everything in the preferences file is wiped except
                                                    // isTutorialViewed, so the tutorial is not shown
                                                    // again after the account is gone.
                                                    SharedPreferences.Editor edit = pref.edit();
                                                    edit.clear();
                                                    edit.putBoolean("isTutorialViewed", true);
                                                    // commit writes synchronously, so the cleared
                                                    // preferences are stored before MainActivity
                                                    // finishes a second later.
                                                    edit.commit();
                                                    // 1초 후에 MainActivity를 setResult(RESULT_OK)로 종료
                                                    Handler handler = new Handler();
                                                    // The one-second delay keeps the farewell toast on
                                                    // screen before the progress dialog, this dialog and
                                                    // MainActivity close. MainActivity returns RESULT_OK
                                                    // together with its own launch intent.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (dialog != null && dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }
                                                            EditInfoDialog.this.dismiss();
                                                            ((MainActivity) context).setResult(Activity.RESULT_OK, ((MainActivity) context).getIntent());
                                                            ((MainActivity) context).finish();
                                                        }
                                                    }, 1000);


                                                } else {
                                                    Log.v(tag, task.getException().toString());
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    Toast.makeText(context, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            } else {
                                Log.v(tag, task.getException().toString());
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

    }

    /**
     * Edit account
     *
     * @param newEmail
     * @param newPwd
     */
    private void editCurrentAccountData(final String newEmail, final String newPwd, final String nickName) {
        // Has the same MainActivity and FirebaseAuth requirements as deleteAccount.
        FirebaseAuth firebaseAuth = ((MainActivity) context).getFirebaseAuth();
        if (firebaseAuth == null || firebaseAuth.getCurrentUser() == null) {
            Toast.makeText(context, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요", Toast.LENGTH_LONG).show();
        } else {
            // The try covers only the synchronous setup; exceptions thrown later inside the
            // listeners are not caught here.
            try {
                final android.app.AlertDialog dialog = new SpotsDialog.Builder().setContext(context).setTheme(R.style.SpotsDialogCustom).setMessage("Updating your info...").build();
                dialog.setCancelable(false);
                dialog.show();
                // 저장된 비밀번호를 Base64에서 다시 복호화
                AuthCredential userCredential = EmailAuthProvider.getCredential(pref.getString("email", ""), new String(Base64.decode(pref.getString("pwd", ""), Base64.DEFAULT)));
                // 먼저 사용자 credential로 사용자 재인증을 하고
                firebaseAuth.getCurrentUser().reauthenticate(userCredential)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Reauthentication uses the old stored email and password, because
                                // the new values are written to preferences only after the server
                                // accepts them. Each later call starts only when the one before it
                                // succeeded, and this order fixes which changes may already be
                                // applied when a step fails.
                                if (task.isSuccessful()) {
                                    final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                                    // email 수정
                                    firebaseUser.updateEmail(newEmail)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // From here on the email has already changed on the
                                                    // server, so every failure branch below also saves
                                                    // the new email locally.
                                                    if (task.isSuccessful()) {
                                                        // password 수정
                                                        firebaseUser.updatePassword(newPwd)
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // nick name 저장
                                                                            firebaseUser.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nickName).build())
                                                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                        @Override
                                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                                            // Runs only when all three updates succeeded. All
                                                                                            // four keys are then written together, and
                                                                                            // setNavHeader refreshes MainActivity's navigation
                                                                                            // header from the new values.
                                                                                            if (task.isSuccessful()) {
                                                                                                // Local에도 반영해 주자.
                                                                                                SharedPreferences.Editor editPref = pref.edit();
                                                                                                editPref.putString("email", newEmail);
                                                                                                editPref.putString("pwd", Base64.encodeToString(newPwd.getBytes(), Base64.DEFAULT));
                                                                                                editPref.putString("nickname", nickName);
                                                                                                editPref.putBoolean("isLoggedIn", true);
                                                                                                editPref.apply();
                                                                                                ((MainActivity) context).setNavHeader();

                                                                                                if (dialog != null && dialog.isShowing()) {
                                                                                                    dialog.dismiss();
                                                                                                }
                                                                                                // 모든 작업이 정상적으로 이루어졌다면 이 시점에 Dialog를 닫는다.
                                                                                                EditInfoDialog.this.dismiss();
                                                                                                Handler handler = new Handler();
                                                                                                // The confirmation toast goes through MainActivity
                                                                                                // and runs 10 ms after this dialog is dismissed.
                                                                                                handler.postDelayed(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        ((MainActivity) context).showToast("정보 수정 완료!", Toast.LENGTH_LONG);
                                                                                                    }
                                                                                                }, 10);
                                                                                            } else {
                                                                                                // The server still holds the old display name, so
                                                                                                // the nickname key is left unchanged. No toast is
                                                                                                // shown, and the edit dialog stays open for another
                                                                                                // try.
                                                                                                Log.v(tag, task.getException().toString());
                                                                                                // email, password는 이미 바뀌었으니 Local에도 반영
                                                                                                pref.edit().putString("email", newEmail).putString("pwd", Base64.encodeToString(newPwd.getBytes(), Base64.DEFAULT)).apply();
                                                                                                if (dialog != null && dialog.isShowing()) {
                                                                                                    dialog.dismiss();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    });
                                                                        } else {
                                                                            // The password did not change on the server, so the
                                                                            // stored pwd keeps the old value and still matches
                                                                            // the account for the next reauthentication. The
                                                                            // edit dialog stays open and no toast is shown.
                                                                            Log.v(tag, task.getException().toString());
                                                                            // email은 이미 바뀌었으니 Local에도 반영
                                                                            pref.edit().putString("email", newEmail).apply();
                                                                            if (dialog != null && dialog.isShowing()) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        // Nothing has changed on the server or locally at
                                                        // this point. Only an email already used by another
                                                        // account gets a toast; other errors are just logged
                                                        // after the progress dialog closes.
                                                        if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                                            Toast.makeText(context, "입력한 이메일은 이미 누가 사용하고 있어요", Toast.LENGTH_LONG).show();
                                                        }
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                        Log.v(tag, task.getException().toString());
                                                    }
                                                }
                                            });
                                } else {
                                    // Reauthentication failed, so no update was attempted and the
                                    // preferences are unchanged.
                                    Log.v(tag, task.getException().toString());
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidPassword(String password) {
        // Requires at least one digit and one lowercase letter, no whitespace and at least four
        // characters; onClick adds the six-character minimum. "pass12" matches, "Pass 12" fails on
        // the space.
        String ps_reg = "^(?=.*[0-9])(?=.*[a-z])(?=\\S+$).{4,}$";
        Matcher matcher = Pattern.compile(ps_reg).matcher(password);

        return matcher.matches();
    }

    private boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

}
