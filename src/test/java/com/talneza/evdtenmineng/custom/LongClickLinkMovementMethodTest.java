/*
 * Checks that LongClickLinkMovementMethod tells a tap from a held press on a LongClickableSpan.
 * The span covers the whole text of a measured and laid-out 400×100 TextView, and `calls` records
 * each callback in order. A quick press gives onClick, a 1050 ms hold moved 3 px gives
 * onLongClick, and a 1050 ms hold moved 30 px gives neither.
 */
package com.talneza.evdtenmineng.custom;

import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talneza.evdtenmineng.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LongClickLinkMovementMethodTest extends AppTestBase {

    /**
     * Accumulates over all presses, so each assertion checks the full sequence so far.
     */
    private final StringBuilder calls = new StringBuilder();
    private TextView textView;

    /** The method times the hold with System.currentTimeMillis(), which Robolectric leaves on the real clock: a real sleep. */
    private void press(long holdMs, int moveX) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        textView.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
        Thread.sleep(holdMs);
        // The up event keeps the down event's downTime and moves only in x.
        textView.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2 + moveX, 2, 0));
    }

    @Test
    public void aTapClicksAHeldPressLongClicksAndMovingCancelsTheLongClick() throws Exception {
        textView = new TextView(context());
        SpannableString text = new SpannableString("hello world");
        // Covering the whole text means a touch at (2, 2) lands on the span.
        text.setSpan(new LongClickableSpan() {
            @Override
            public void onClick(View widget) {
                calls.append("click;");
            }

            @Override
            public void onLongClick(View widget) {
                calls.append("long;");
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        textView.setMovementMethod(LongClickLinkMovementMethod.getInstance());
        // Measuring and laying out give the TextView a Layout, which touch coordinates need in
        // order to map to a text offset and its span.
        textView.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        textView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, 400, 100);

        press(0, 0);
        assertEquals("click;", calls.toString());
        press(1050, 3);
        assertEquals("click;long;", calls.toString());
        // A 30 px move cancels the long click, and no click is sent either.
        press(1050, 30);
        assertEquals("click;long;", calls.toString());
    }
}
