/*
 * Contract for upgrades whose default methods delegate to the object returned by getUpgrader, so
 * an implementation only has to supply getUpgrader.
 */
package app.listeners;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import upgrade.UploadOptions;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

public interface UpgradeController {
    /**
     * getUpgrader is called on each use, so it must return a usable upgrader whenever a
     * confirmation arrives.
     */
    default void confirmUpgrade(UpgradeConfirmation confirmation, @NonNull ConfirmationOptions options) {
        getUpgrader().confirm(confirmation, options);
    }

    @NonNull
    com.qualcomm.qti.gaiaclient.core.upgrade.Upgrader getUpgrader();

    @Deprecated
    default void startUpgrade(Context context, Uri uri, @NonNull UploadOptions updateOptions) {
        throw new RuntimeException("Use startUpgrade(Context, UploadOptions) instead. The file location is now contained within the UploadOptions object.");
    }

    default void startUpgrade(Context context, @NonNull UploadOptions updateOptions) {
        getUpgrader().start(context, updateOptions);
    }
}
