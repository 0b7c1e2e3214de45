/*
 * Checks installation by asking one shared InstallationHelper about a marker file named
 * VERIFY_INSTALLATION in the core storage directory.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

import ru.pelraro.notify.core.utils.CoreUtils;

public abstract class InstallationVerifier {
    protected static final InstallationHelper installationHelper = new InstallationHelper();

    /**
     * Resolves the same path on every call, so all checks for a context point at one file.
     */
    protected static File getVerifyFile(@NonNull Context context) {
        return new File(CoreUtils.getStorageDir(context), "VERIFY_INSTALLATION");
    }

    public static boolean isInstalled(@NonNull Context context) {
        return installationHelper.checkInstallation(getVerifyFile(context));
    }
}
