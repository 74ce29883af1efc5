/*
 * Shows a dialog where the user picks one lesson level and one lesson category from
 * comma-separated option lists, with the values last saved in shared preferences preselected. Each
 * option becomes a toggle whose view id is its list index, so the groups' change callbacks turn
 * that id straight back into the chosen string. Every change compares the current picks to the
 * saved ones: with no change only pass is enabled, otherwise only apply is. Either button
 * dismisses the dialog and reports to the hosting context: apply sends the picks, pass sends the
 * video id.
 */
package com.talneza.evdtenmineng.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talneza.evdtenmineng.R;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;

import java.util.ArrayList;
import java.util.Arrays;

public class LessonPickerDialog extends Dialog {
    private final String tag = LessonPickerDialog.class.getSimpleName();
    /**
     * Comma-separated option lists; the first entry of each is shown as a non-selectable header
     * rather than a choice.
     */
    private String levelToSelectString;
    private String categoryToSelectString;
    private String youtubeId;

    private Context context;
    private Button applyBtn;
    private Button passBtn;
    private SingleSelectToggleGroup levelSelecter;
    private SingleSelectToggleGroup categorySelecter;

    private SharedPreferences pref;
    /**
     * Read from preferences in onCreate and never changed afterwards, so the button-state check
     * always compares against what was saved when the dialog opened.
     */
    private String initialLevelValue;
    private String initialCategoryValue;
    private String selectedLevelValue;
    private String selectedCategoryValue;
    /**
     * Time of the last accepted apply or pass click, shared by both buttons, so a tap on one also
     * blocks the other for 1200 ms.
     */
    private long mLastClickTime = 0;

    ArrayList<String> levelValuesArray;
    ArrayList<String> categoryValuesArray;

    public LessonPickerDialog(Context context, String levelToSelectString, String categoryToSelectString,
                              String youtubeId) {
        super(context);
        this.context = context;
        // The cast fails at construction unless the context implements OnButtonClickedListener.
        this.onButtonClickedListener = (OnButtonClickedListener)context;
        this.levelToSelectString = levelToSelectString;
        this.categoryToSelectString = categoryToSelectString;
        this.youtubeId = youtubeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lesson_picker);

        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);

        applyBtn = findViewById(R.id.dlg_lesson_picker_apply_btn);
        passBtn = findViewById(R.id.dlg_lesson_picker_pass_btn);
        levelSelecter = findViewById(R.id.dlg_lesson_picker_level_selector);
        categorySelecter = findViewById(R.id.dlg_lesson_picker_category_selector);
        applyBtn.setOnClickListener(applyBtnClicked);
        passBtn.setOnClickListener(passBtnClicked);
        levelSelecter.setOnCheckedChangeListener(levelSelected);
        categorySelecter.setOnCheckedChangeListener(categorySelected);

        // With nothing saved, both fall back to the same literal, which gets checked only if a
        // list entry has exactly that text.
        initialLevelValue = pref.getString("lesson_level", "전체");
        initialCategoryValue = pref.getString("lesson_category", "전체");
        selectedLevelValue = initialLevelValue;
        selectedCategoryValue = initialCategoryValue;
        LabelToggle toggle;
        // split drops trailing empty strings, so "Header,A,B," yields three entries with ids 0, 1
        // and 2, id 0 being the header; an empty input yields one empty entry.
        levelValuesArray = new ArrayList<String>(Arrays.asList(levelToSelectString.split(",")));
        for(int i = 0; i < levelValuesArray.size(); i++) {
            String level = levelValuesArray.get(i);
            toggle = new LabelToggle(context);
            toggle.setText(level);
            // The id doubles as the list index read back in levelSelected; ids need only be unique
            // within this group, since the category toggles reuse 0, 1, 2 and so on.
            toggle.setId(i);
            int markerColor;
            // the first entry is a non-selectable header
            if(i == 0) {
                markerColor = context.getResources().getColor(android.R.color.transparent);
                toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                toggle.setClickable(false);
                toggle.setFocusable(false);
            } else {
                markerColor = context.getResources().getColor(R.color.colorYellow);
            }
            toggle.setMarkerColor(markerColor);

            // Matching is by exact text, so a saved value missing from the list leaves no toggle
            // checked.
            if(level.equals(initialLevelValue)) {
                toggle.setChecked(true);
            }
            levelSelecter.addView(toggle);
        }

        categoryValuesArray = new ArrayList<String>(Arrays.asList(categoryToSelectString.split(",")));
        for(int i = 0; i < categoryValuesArray.size(); i++) {
            String category = categoryValuesArray.get(i);
            toggle = new LabelToggle(context);
            toggle.setText(category);
            toggle.setId(i);
            int markerColor;
            if(i == 0) {
                markerColor = context.getResources().getColor(android.R.color.transparent);
                toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                toggle.setClickable(false);
                toggle.setFocusable(false);
            } else {
                markerColor = context.getResources().getColor(R.color.colorYellow);
            }
            toggle.setMarkerColor(markerColor);

            if(category.equals(initialCategoryValue)) {
                toggle.setChecked(true);
            }
            categorySelecter.addView(toggle);
        }
        // Apply starts disabled because the picks still equal the saved values; pass keeps its
        // layout state until the first change.
        applyBtn.setEnabled(false);
    }

    public interface OnButtonClickedListener {
        void onApplyBtnClicked(String level, String category);

        void onPassBtnClicked(String youtubeId);
    }

    public OnButtonClickedListener onButtonClickedListener;

    SingleSelectToggleGroup.OnCheckedChangeListener levelSelected = new SingleSelectToggleGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SingleSelectToggleGroup group, int checkedResourceId) {
            // checkedResourceId is the toggle id assigned in onCreate, which equals its index in
            // levelValuesArray.
            selectedLevelValue = levelValuesArray.get(checkedResourceId);
            setApplyOrPassButtonsEnabledOrDisabled();
        }
    };

    SingleSelectToggleGroup.OnCheckedChangeListener categorySelected = new SingleSelectToggleGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SingleSelectToggleGroup group, int checkedResourceId) {
            selectedCategoryValue = categoryValuesArray.get(checkedResourceId);
            setApplyOrPassButtonsEnabledOrDisabled();
        }
    };

    View.OnClickListener applyBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // avoid multiple clicked in short interval
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1200) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            dismiss();
            onButtonClickedListener.onApplyBtnClicked(selectedLevelValue, selectedCategoryValue);
        }
    };

    View.OnClickListener passBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // avoid multiple clicked in short interval
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1200) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            dismiss();
            onButtonClickedListener.onPassBtnClicked(youtubeId);
        }
    };

    /**
     * The else-if condition is the exact negation of the first, so one branch always runs: with
     * saved level A and category X, picking level B enables apply and disables pass, and picking A
     * again restores pass.
     */
    void setApplyOrPassButtonsEnabledOrDisabled() {
        if(initialLevelValue.equals(selectedLevelValue) && initialCategoryValue.equals(selectedCategoryValue)) {
            applyBtn.setEnabled(false);
            passBtn.setEnabled(true);
        } else if(!initialLevelValue.equals(selectedLevelValue) || !initialCategoryValue.equals(selectedCategoryValue)){
            applyBtn.setEnabled(true);
            passBtn.setEnabled(false);
        }
    }

}
