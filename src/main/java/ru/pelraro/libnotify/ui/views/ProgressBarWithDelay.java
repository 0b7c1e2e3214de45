/*
 * A progress bar that starts GONE in every constructor. It carries a public delay value and a
 * pending flag that VisibilityRunnable reads and ImageLoadCallback clears.
 */
package ru.pelraro.libnotify.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarWithDelay extends ProgressBar {
    public long showDelayMillis = 3000;
    public boolean visibilityPending = false;

    public ProgressBarWithDelay(Context context) {
        super(context);
        // Because it starts hidden, the bar appears only when other code later makes it visible.
        setVisibility(GONE);
    }

    public ProgressBarWithDelay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public ProgressBarWithDelay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }
}
