/*
 * A frame that stacks a progress bar below a full-size ImageView, with a public URL field that
 * ImageLoadCallback compares against to reject stale downloads. Each constructor builds the same
 * two children in the same order: the progress bar is inflated from a layout resource, and the
 * image view is created in code and receives the container's attributes. ImageLoadCallback sets
 * the bitmap and both visibilities directly through the public fields.
 */
package ru.pelraro.libnotify.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.drawable.Layouts;

public class NotifyImageView extends FrameLayout {
    public ProgressBarWithDelay progressBar;
    public ImageView imageView;
    public String imageUrl = null; // url of the image expected by the load callback

    public NotifyImageView(@NonNull Context context) {
        super(context);
        // Inflating with this view as parent but not attaching it resolves its XML layout params
        // for a FrameLayout. addView then adds it first, so it sits below the image view.
        this.progressBar = (ProgressBarWithDelay) LayoutInflater.from(context).inflate(Layouts.view_progressbar_with_delay, this, false);
        addView(progressBar);
        this.imageView = new ImageView(context, null, 0);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imageView);
    }

    public NotifyImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.progressBar = (ProgressBarWithDelay) LayoutInflater.from(context).inflate(Layouts.view_progressbar_with_delay, this, false);
        addView(progressBar);
        // Passing the container's attribute set lets ImageView attributes written on this tag,
        // such as scaleType, configure the inner image view.
        this.imageView = new ImageView(context, attrs, 0);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imageView);
    }

    public NotifyImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progressBar = (ProgressBarWithDelay) LayoutInflater.from(context).inflate(Layouts.view_progressbar_with_delay, this, false);
        addView(progressBar);
        this.imageView = new ImageView(context, attrs, defStyleAttr);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imageView);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NotifyImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, String imageUrl, ImageView imageView) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.progressBar = (ProgressBarWithDelay) LayoutInflater.from(context).inflate(Layouts.view_progressbar_with_delay, this, false);
        addView(progressBar);
        this.imageView = new ImageView(context, attrs, defStyleAttr);
        this.imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(this.imageView);
        // Only this constructor presets the URL; the others leave it null until a caller assigns
        // it.
        this.imageUrl = imageUrl;
    }
}
