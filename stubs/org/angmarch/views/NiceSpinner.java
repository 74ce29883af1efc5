// Stand-in for NiceSpinner (org.angmarch.views, not served here): a text view that shows the
// selected item and, on a tap, offers the list in a dialog; picking an item selects it and calls
// the listener.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private final List<String> items = new ArrayList<>();
    private OnSpinnerItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.isEmpty()) {
                    return;
                }
                new AlertDialog.Builder(getContext())
                        .setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSelectedIndex(which);
                                if (listener != null) {
                                    // The spinner itself is passed as the view, where NiceSpinner
                                    // passes the tapped row's view.
                                    listener.onItemSelected(NiceSpinner.this, NiceSpinner.this, which, which);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        for (T item : list) {
            items.add(String.valueOf(item));
        }
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        // An out-of-range index is ignored here; NiceSpinner throws an IllegalArgumentException.
        if (position >= 0 && position < items.size()) {
            setText(items.get(position));
        }
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener onSpinnerItemSelectedListener) {
        listener = onSpinnerItemSelectedListener;
    }
}
