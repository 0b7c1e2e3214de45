/*
 * Caps this layout's height at a fraction of its parent's height. While attached, it listens to
 * its parent's layout changes and on each one shrinks its own layout params if its height exceeds
 * the cap; it never raises the height back.
 */
package ru.pelraro.libnotify.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drawable.Styleables;

public class FrameLayoutWithSizeLimit extends FrameLayout implements View.OnLayoutChangeListener {
    private float maxHeightPercent;

    public FrameLayoutWithSizeLimit(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.FrameLayoutWithSizeLimit, 0, 0);
        // The default of -1, used when the attribute is absent, turns the cap off, since
        // onLayoutChange acts only on values of 0 or more.
        this.maxHeightPercent = typedArray.getFloat(Styleables.FrameLayoutWithSizeLimit_maxHeightPercent, -1f);
        typedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof View) {
            ((View)getParent()).addOnLayoutChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getParent() instanceof View) {
            ((View)getParent()).removeOnLayoutChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = getHeight();
        // The attribute is used as a multiplier, not a percentage: a parent 1000 px tall with 0.5
        // gives a cap of 500, so a current height of 700 becomes 500. The cast truncates any
        // fraction of a pixel.
        int maxHeight = (int) (v.getHeight() * maxHeightPercent);

        if (maxHeightPercent >= 0 && maxHeight < height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = maxHeight;
            setLayoutParams(params);
        }
    }
}
