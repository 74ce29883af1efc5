package com.talneza.evdtenmineng.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.talneza.evdtenmineng.App;
import com.talneza.evdtenmineng.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

/**
 * 시작 화면: 로그인(처음이면 게스트 계정 생성) 후 튜토리얼 또는 메인 화면을 연다.
 * 열린 화면이 RESULT_OK로 돌아오면 앱이 닫히는 것이므로 이 화면도 닫는다.
 */
public class SplashActivity extends AppCompatActivity {

    private final int REQUEST_ACT = 9000;
    private FirebaseAuth auth;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //MyExceptionHandler가 다시 열었으면 예외를 기록
        if (getIntent().hasExtra("exception")) {
            Crashlytics.logException((Throwable) getIntent().getSerializableExtra("exception"));
        }

        pref = getSharedPreferences("kkumeyong", MODE_PRIVATE);
        auth = FirebaseAuth.getInstance();
        String email = pref.getString("email", "");

        if (auth.getCurrentUser() != null) {
            startNextActivity();
        } else if (!email.equals("")) {
            //저장된 이메일, 비밀번호(Base64)로 다시 로그인
            String pwd = new String(Base64.decode(pref.getString("pwd", ""), Base64.DEFAULT));
            auth.signInWithEmailAndPassword(email, pwd).addOnCompleteListener(this, signInCompleted);
        } else {
            //처음 실행: 게스트 계정을 만들고, 만들어진 뒤에만 저장 (회원 가입 전까지 isLoggedIn은 false)
            String guestEmail = "guest" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "@kkumeyong.com";
            String guestPwd = UUID.randomUUID().toString().replace("-", "");
            final SharedPreferences.Editor editor = pref.edit();
            editor.putString("email", guestEmail);
            editor.putString("pwd", Base64.encodeToString(guestPwd.getBytes(), Base64.DEFAULT));
            editor.putBoolean("isLoggedIn", false);
            auth.createUserWithEmailAndPassword(guestEmail, guestPwd).addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    editor.apply();
                }
            }).addOnCompleteListener(this, signInCompleted);
        }

        App.makeStatusNavigationBarBlack(this);
    }

    OnCompleteListener<AuthResult> signInCompleted = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            if (!task.isSuccessful()) {
                //로그인한 사용자가 없으면 다음 화면을 열 수 없으므로 알리고 닫는다
                Crashlytics.logException(task.getException());
                Toast.makeText(SplashActivity.this, "네트워크 상태 확인 후\n재시작 해주세요!", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            startNextActivity();
        }
    };

    /**
     * 튜토리얼을 아직 안 봤으면 튜토리얼, 아니면 메인 화면
     */
    private void startNextActivity() {
        Intent intent;
        if (!pref.getBoolean("isTutorialViewed", false)) {
            pref.edit().putBoolean("isTutorialViewed", true).apply();
            intent = new Intent(this, TutorialActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivityForResult(intent, REQUEST_ACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
