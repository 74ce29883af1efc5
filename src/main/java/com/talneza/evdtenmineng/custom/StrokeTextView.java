/*
 * Text view that can outline its text: when the stroke attribute is true, onDraw paints the text
 * once as a stroked outline in strokeColor, then again filled in the normal colours on top.
 */
package com.talneza.evdtenmineng.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talneza.evdtenmineng.R;

public class StrokeTextView extends AppCompatTextView {

    private boolean stroke = false;
    private int strokeColor;
    private float strokeWidth = 0.0f;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Reads stroke, strokeWidth and strokeColor from XML, with defaults of off, 0 and white. The
     * one-argument constructor skips this, so views created in code never draw an outline.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        stroke = typedArray.getBoolean(R.styleable.StrokeTextView_stroke, false);
        strokeWidth = typedArray.getFloat(R.styleable.StrokeTextView_strokeWidth, 0.0f);
        strokeColor = typedArray.getColor(R.styleable.StrokeTextView_strokeColor, Color.WHITE);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stroke) {
            // Draw the outline first, then restore the fill style and colors
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);

            setTextColor(strokeColor);
            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }
        // The fill pass runs on every draw. With the outline on, it covers the inner half of the
        // stroke, which is centred on the glyph edges, so only the outer half shows.
        super.onDraw(canvas);
    }

}
