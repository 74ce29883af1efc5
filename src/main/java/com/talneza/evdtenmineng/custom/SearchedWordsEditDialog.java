/*
 * Edits one entry of the searched-words history. The item at position in the caller's list is
 * shown in an EditText. Saving writes the new text to that entry's node in Firebase Realtime
 * Database, updates the same list item, refreshes the adapter and closes the dialog. Because the
 * list and adapter are the caller's own objects, the history screen shows the edit without
 * reloading. Saving needs a signed-in Firebase user.
 */
package com.talneza.evdtenmineng.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talneza.evdtenmineng.R;
import com.talneza.evdtenmineng.adapter.SearchedWordsHistoryAdapter;
import com.talneza.evdtenmineng.model.SearchedWordsItem;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchedWordsEditDialog extends Dialog implements View.OnClickListener{

    private List<SearchedWordsItem> list;
    private SearchedWordsHistoryAdapter adapter;
    /**
     * Index into list; it must stay valid while the dialog is open, since onCreate and each save
     * call list.get(position).
     */
    private int position;
    private EditText wordsEdTxt;
    private Button saveBtn, cancelBtn;
    private SharedPreferences pref;

    private final String tag = "SearchedWordsEditDialog";
    /**
     * Elapsed-realtime time of the last accepted click, used to drop repeated taps.
     */
    private long mLastClickTime = 0;
    private Context context;



    public SearchedWordsEditDialog(@NonNull Context context, List<SearchedWordsItem> list, SearchedWordsHistoryAdapter adapter, int position) {
        super(context);
        this.context = context;
        this.list = list;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_searched_words_edit);

        wordsEdTxt = findViewById(R.id.dlg_sw_words_editText);
        saveBtn = findViewById(R.id.dlg_sw_save_btn);
        cancelBtn = findViewById(R.id.dlg_sw_cancel_btn);
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);

        wordsEdTxt.setText(list.get(position).getSearched_words());
    }

    @Override
    public void onClick(View view) {

        // A tap less than 1200 ms after the last accepted one is ignored, for example a second tap
        // 800 ms later. The timestamp is updated only for accepted taps.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1200) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        /* "수정" 버튼 누름 */
        if(view.getId() == R.id.dlg_sw_save_btn){
            String editedText = wordsEdTxt.getText().toString();
            // Unchanged text, compared case-sensitively, shows a toast and keeps the dialog open.
            if(editedText.equals(list.get(position).getSearched_words())){
               Toast.makeText(context, "수정한 것이 없어요~", Toast.LENGTH_SHORT).show();
            }
            else{
                // find() looks for any run of characters outside letters, dash, apostrophe and
                // space. For example, ice cream has none and is saved, abc1 is rejected for the
                // digit, and an empty string has none and is saved.
                Pattern pattern = Pattern.compile("[^a-zA-Z-' ]+");
                Matcher matcher = pattern.matcher(editedText);
                if(!matcher.find()){
                    // The write goes to users_study_history/<uid>/<db_key>/searched_words.
                    // setValue is not awaited, so the local list changes at once whether or not
                    // the write later succeeds.
                    FirebaseDatabase.getInstance().getReference("users_study_history/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+list.get(position).getDb_key()).child("searched_words").setValue(wordsEdTxt.getText().toString());
                    list.get(position).setSearched_words(wordsEdTxt.getText().toString());
                    adapter.notifyDataSetChanged();

                    dismiss();
                }
                else
                    Toast.makeText(context, "알파벳과 대쉬(-), 따옴표(')만 입력할 수 있어요~", Toast.LENGTH_SHORT).show();
        }
        }
        /* "취소" 버튼 누름 */
        else if(view.getId() == R.id.dlg_sw_cancel_btn){
            // Do nothing but dismiss
            dismiss();
        }
    }
}
