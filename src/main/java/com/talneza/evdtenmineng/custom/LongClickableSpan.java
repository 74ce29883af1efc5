/*
 * A ClickableSpan with a long-press callback, which LongClickLinkMovementMethod calls.
 */
package com.talneza.evdtenmineng.custom;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class LongClickableSpan extends ClickableSpan {
    public abstract void onLongClick(View widget);
}
