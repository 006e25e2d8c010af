/*
 * Contract for upgrades whose default methods delegate to the object returned by getUpgrader, so
 * an implementation only has to supply getUpgrader.
 */
package app.listeners;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.n0_2;

import app.upgrade.UpdateOptions;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

public interface UpgradeController {
    /**
     * getUpgrader is called on each use, so it must return a usable upgrader whenever a
     * confirmation arrives.
     */
    default void confirmUpgrade(UpgradeConfirmation confirmation, @n0_2 ConfirmationOptions options) {
        getUpgrader().b(confirmation, options);
    }

    @n0_2
    com.qualcomm.qti.gaiaclient.core.upgrade.a_2 getUpgrader();

    @Deprecated
    default void startUpgrade(Context context, Uri uri, @n0_2 UpdateOptions updateOptions) {
        throw new RuntimeException("Use startUpgrade(Context, UpdateOptions) instead. The file location is now contained within the UpdateOptions object.");
    }

    default void startUpgrade(Context context, @n0_2 UpdateOptions updateOptions) {
        getUpgrader().a(context, updateOptions);
    }
}
