package ru.pelraro.notify.core.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns a request into a storable descriptor and back.
 */
public interface RequestActionFactory {
    @Nullable
    ActionDescriptor createDescriptor(@NonNull RequestStorage request);

    @Nullable
    RequestStorage createRequest(@NonNull ActionDescriptor descriptor);
}
