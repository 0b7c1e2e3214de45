/*
 * Gives the custom widgets' generated styleable arrays and attribute indexes under one class, for
 * use when the widgets read their XML attributes. Each int[] lists the attribute ids one widget
 * declares and is passed to obtainStyledAttributes; each Widget_attr int is a position in the
 * TypedArray that call returns, meaningful only together with its own widget's array.
 */
package ru.pelraro.channel.presentationlayer;

import ru.pelraro.channel.presentationlayer.R;

/**
 * Holds styleable arrays and attribute indexes as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class StyleableIds {
    /**
     * The array field refers to R's own array object, not a copy, so a write through either name
     * shows through both.
     */
    public static final int[] AdvancedToggleButton = R.styleable.AdvancedToggleButton;
    public static final int AdvancedToggleButton_checked_state = R.styleable.AdvancedToggleButton_checked_state;
    public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;
    public static final int ExpandableTextView_animation_duration = R.styleable.ExpandableTextView_animation_duration;
    public static final int[] FrameWidget = R.styleable.FrameWidget;
    public static final int FrameWidget_radius = R.styleable.FrameWidget_radius;
    public static final int[] PreviewWidget = R.styleable.PreviewWidget;
    public static final int PreviewWidget_preview_load_width = R.styleable.PreviewWidget_preview_load_width;
    /**
     * Read as obtainStyledAttributes(attrs, RatioWidget), then a TypedArray getter at
     * RatioWidget_front or a sibling index; pairing an index with another widget's array reads the
     * wrong attribute.
     */
    public static final int[] RatioWidget = R.styleable.RatioWidget;
    public static final int RatioWidget_front = R.styleable.RatioWidget_front;
    public static final int RatioWidget_ratio_by_height = R.styleable.RatioWidget_ratio_by_height;
    public static final int RatioWidget_ratio_by_width = R.styleable.RatioWidget_ratio_by_width;
    public static final int RatioWidget_strong = R.styleable.RatioWidget_strong;
    public static final int[] ShimmerWidget = R.styleable.ShimmerWidget;
    public static final int ShimmerWidget_col_count = R.styleable.ShimmerWidget_col_count;
    public static final int ShimmerWidget_src = R.styleable.ShimmerWidget_src;
    public static final int ShimmerWidget_tile_mode_x = R.styleable.ShimmerWidget_tile_mode_x;
    public static final int ShimmerWidget_tile_mode_y = R.styleable.ShimmerWidget_tile_mode_y;
}
