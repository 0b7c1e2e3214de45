/*
 * Shows a ProgressBarWithDelay when run, but only if its pending flag is still set, so a load that
 * finished before the runnable fires leaves the bar hidden.
 */
package ru.pelraro.libnotify.ui.views;

import android.view.View;

public final class VisibilityRunnable implements Runnable {
    final ProgressBarWithDelay progressBar;

    public VisibilityRunnable(ProgressBarWithDelay progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        if (progressBar.visibilityPending) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
