package ru.pelraro.notify.core.storage;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Checks the marker file of a verified installation.
 */
public class InstallationHelper {
    public boolean checkInstallation(@NonNull File marker) {
        return marker.isFile();
    }
}
