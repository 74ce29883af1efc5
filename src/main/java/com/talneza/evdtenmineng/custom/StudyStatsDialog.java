/*
 * Shows a certificate-style summary of study counters read from the shared preferences and lets
 * the user share it as an image. onCreate builds the styled text. The share button draws the
 * certificate layout into a bitmap, saves it as a PNG in app-specific external storage, turns the
 * file into a content URI through FileProvider and passes it to a send intent, then closes the
 * dialog.
 */
package com.talneza.evdtenmineng.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.talneza.evdtenmineng.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class StudyStatsDialog extends Dialog implements View.OnClickListener{

    private Context context;

    private final String tag = "StudyStatsDialog";

    private TextView userIdTxtVw;
    private TextView studyStatsTxtVw;
    private SharedPreferences pref;
    private LinearLayout studyStatsCert;


    public StudyStatsDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_study_stats);

        userIdTxtVw = findViewById(R.id.dialog_study_stats_id);
        studyStatsTxtVw = findViewById(R.id.dialog_study_stats_text);
        Button showOffButton = findViewById(R.id.dialog_study_stats_show_off_button);
        studyStatsCert = findViewById(R.id.dialog_study_stats_certificate);
        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
        // The lesson count is cntDays minus one, so the default of 1 shows 0. Numbers use the
        // device locale's grouping, for example 1234 shows as 1,234 in English locales.
        String lessonCount = String.format(Locale.getDefault(), "%,d", pref.getInt("cntDays", 1) - 1); //레슨
        String sentenceCount = String.format(Locale.getDefault(), "%,d", pref.getInt("cntSentences", 0)); //문장
        String wordCount = String.format(Locale.getDefault(), "%,d", pref.getInt("cntWords", 0)); //단어
        // Runtime is stored in seconds and shown in whole minutes by integer division, for example
        // 125 seconds shows as 2.
        String studyMinutes = String.format(Locale.getDefault(), "%,d", pref.getLong("cntRuntimeInSec", 0) / 60L); //학습 시간(분)
        String message = "레슨 " + lessonCount + "개," + " 문장 " + sentenceCount + "개,\n" +
                "단어 " + wordCount + "개를 "+ studyMinutes + "분 동안";

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("위 학생은 꾸매영 앱을 통해\n");
        ssb.append(message);
        ssb.append("\n빡세게(?) 공부하였음을 증명합니다.");

        // The fixed first line appended above is 16 characters including its newline, so the
        // message starts at index 16. The bold, slightly larger style covers exactly the message,
        // so changing that line's text means changing this number.
        int startIdx = 16;
        int endIdx = message.length() + startIdx;
        ssb.setSpan(new RelativeSizeSpan(1.05f), startIdx, endIdx, 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, 0);

        // Falls back to a guest label when no nickname has been saved.
        userIdTxtVw.setText(pref.getString("nickname", "비회원"));
        studyStatsTxtVw.setText(ssb);

        showOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap takes the certificate's current size, so the layout must already be
                // measured; a zero width or height makes createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(studyStatsCert.getWidth(), studyStatsCert.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                studyStatsCert.draw(canvas);
                Uri bitmapUri = saveImageExternal(bitmap);

                if (bitmapUri == null) {
                    Toast.makeText(context, "뭔가 이상하군요 ㅠㅠ 잠시 후 다시 시도해 주세요~", Toast.LENGTH_LONG).show();
                } else {
                    shareImageUri(bitmapUri);
                }


                // The dialog closes whether the share started or saving failed.
                StudyStatsDialog.this.dismiss();
            }
        });
    }

    private Uri saveImageExternal(Bitmap image) {
        Uri uri = null;
        try {
            // The file name is fixed, so each share overwrites the previous image.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
            // The authority is the package name plus .provider. It must match a declared
            // FileProvider whose paths cover this directory, or getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } catch (IOException e) {
            Log.d(tag, "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return uri;
    }

    private void shareImageUri(Uri uri){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the receiving app temporary read access to the content URI; without it the target
        // could not open the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/png");
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {

    }


}
