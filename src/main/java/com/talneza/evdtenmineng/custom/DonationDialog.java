/*
 * Shows a title-less donation dialog with four tappable options and passes each tap to the
 * supplied BillingProcessor as a purchase of the matching product id. The constructor casts the
 * context to Activity, so the dialog must be created from an Activity, which is also the one
 * passed to purchase. onCreate inflates the layout and wires the four views to onClick. When
 * donatedBefore is set in the shared preferences file, it also replaces the layout's title and
 * body text with wording for returning donors.
 */
package com.talneza.evdtenmineng.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.talneza.evdtenmineng.R;

public class DonationDialog extends Dialog implements View.OnClickListener {
    private final String tag = "DonationDialog";

    private Activity activity;
    private BillingProcessor billingProcessor;

    private SharedPreferences pref;
    private Context context;

    private LinearLayout coffee;
    private LinearLayout jjajang;
    private LinearLayout chicken;
    private LinearLayout buffet;
    private TextView titleTextView;
    private TextView contentTextView;

    public DonationDialog(Context context, BillingProcessor billingProcessor) {
        super(context);
        this.context = context;
        // Throws ClassCastException when the context is not an Activity.
        this.activity = (Activity) context;
        this.billingProcessor = billingProcessor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_donation);

        coffee = findViewById(R.id.dlg_donation_coffee);
        jjajang = findViewById(R.id.dlg_donation_jjajang);
        chicken = findViewById(R.id.dlg_donation_chicken);
        buffet = findViewById(R.id.dlg_donation_buffet);

        titleTextView = findViewById(R.id.dlg_donation_title_textview);
        contentTextView = findViewById(R.id.dlg_donation_content_textview);

        coffee.setOnClickListener(this);
        jjajang.setOnClickListener(this);
        chicken.setOnClickListener(this);
        buffet.setOnClickListener(this);

        pref = context.getSharedPreferences("kkumeyong", Context.MODE_PRIVATE);
        boolean donatedBefore = pref.getBoolean("donatedBefore", false);
        // A missing key reads as false, so the layout's default texts stay for users who never
        // donated.
        if (donatedBefore) {
            titleTextView.setText("꾸매영 후원자님의\n위대한 사랑이 필요합니다아~!!");
            contentTextView.setText("사랑하는 후원자님\n개발자와 선생님을 도와주세요~\n더 좋은 앱이 되도록 응원해 주세요!");
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch passes a fixed product id that must match an in-app product known to the
        // billing library; a view id matching none of the four does nothing.
        if (v.getId() == R.id.dlg_donation_coffee) {
            billingProcessor.purchase(activity, "coffee");
        } else if (v.getId() == R.id.dlg_donation_jjajang) {
            billingProcessor.purchase(activity, "jjajang");
        } else if (v.getId() == R.id.dlg_donation_chicken) {
            billingProcessor.purchase(activity, "chicken");
        } else if (v.getId() == R.id.dlg_donation_buffet) {
            billingProcessor.purchase(activity, "buffet");
        }
    }
}
