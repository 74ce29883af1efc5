/*
 * Routes touches on a TextView to LongClickableSpan objects. A press released within one second
 * counts as a click, and a longer press that moved less than 10 pixels on each axis counts as a
 * long click. Touches that miss such a span fall through to LinkMovementMethod, and because one
 * shared instance is handed out, every TextView using it shares the timing and position fields.
 */
package com.talneza.evdtenmineng.custom;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LongClickLinkMovementMethod extends LinkMovementMethod {
    private static LongClickLinkMovementMethod sInstance;

    /**
     * Set on each DOWN over a span and compared on the following UP.
     */
    private Long lastClickTime = 0L;
    private int lastX = 0, lastY = 0;

    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            //distance moved since the previous touch event
            int diffX = Math.abs(x - lastX);
            int diffY = Math.abs(y - lastY);
            // Updated on both DOWN and UP, so at UP the differences measure the movement since the
            // DOWN; a down at (100,40) and an up at (105,44) give 5 and 4.
            lastX = x;
            lastY = y;

            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll, so the character offset is found in the text itself.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            LongClickableSpan[] spans = buffer.getSpans(off, off, LongClickableSpan.class);
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    long clickDuration = System.currentTimeMillis() - lastClickTime;
                    // A press of 1500 ms that moved 3 pixels calls onLongClick; the same press
                    // moving 12 pixels calls neither, but the event is still consumed.
                    if (clickDuration < 1000) {
                        spans[0].onClick(widget);
                    } else if (diffX < 10 && diffY < 10) {
                        spans[0].onLongClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Highlights the span's full range while it is pressed.
                    Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));

                    lastClickTime = System.currentTimeMillis();
                }

                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Lazily creates the single instance on first call and returns it afterwards.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LongClickLinkMovementMethod();
        }

        return sInstance;
    }
}
