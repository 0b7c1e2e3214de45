/*
 * Gathers the feedback feature's layout ids, covering the problem rows, the problems list, the
 * confirm and thank-you dialogs, the image attachment and a stub item. The values come straight
 * from R.layout, so renaming or removing one of these layouts stops this class compiling until its
 * field changes too.
 */
package ru.pelraro.channel.features.feedback;

import ru.pelraro.channel.R;

/**
 * Holds the feedback layouts' ids, one field per name; the values are the generated R's.
 */
public final class FeedbackResourceIds {
    public static final int item_content_stub = R.layout.item_content_stub;
    public static final int item_image_attachment = R.layout.item_image_attachment;
    public static final int item_problem = R.layout.item_problem;
    public static final int item_problem_custom = R.layout.item_problem_custom;
    public static final int layout_dialog_problems_list = R.layout.layout_dialog_problems_list;
    public static final int layout_problem_confirm_dialog = R.layout.layout_problem_confirm_dialog;
    public static final int layout_problem_custom_confirm_dialog = R.layout.layout_problem_custom_confirm_dialog;
    public static final int layout_problem_thank_you_dialog = R.layout.layout_problem_thank_you_dialog;
}
