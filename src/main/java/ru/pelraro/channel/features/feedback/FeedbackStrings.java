package ru.pelraro.channel.features.feedback;

import ru.pelraro.channel.R;

/**
 * Holds string ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class FeedbackStrings {
    public static final int caption_feedback_feedback_pattern = R.string.caption_feedback_feedback_pattern;
    public static final int caption_feedback_review_pattern = R.string.caption_feedback_review_pattern;
    public static final int caption_support_files_loading_message_error = R.string.caption_support_files_loading_message_error;
    public static final int caption_support_files_loading_message_loaded = R.string.caption_support_files_loading_message_loaded;
    public static final int caption_support_files_loading_message_progress = R.string.caption_support_files_loading_message_progress;
    public static final int caption_support_files_repeat_loading_message_repeat = R.string.caption_support_files_repeat_loading_message_repeat;
    public static final int caption_support_service_description_error = R.string.caption_support_service_description_error;
    public static final int caption_support_service_email_error = R.string.caption_support_service_email_error;
    public static final int caption_support_service_error_toast_message = R.string.caption_support_service_error_toast_message;
    public static final int caption_support_service_thank_you_toast_message = R.string.caption_support_service_thank_you_toast_message;
}
