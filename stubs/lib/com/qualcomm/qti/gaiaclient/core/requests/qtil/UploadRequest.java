/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import upgrade.UploadOptions;

/** Reads the image the options point at and starts the upgrade with it. */
public class UploadRequest extends Request<Void, Void, Void> {
    private final UploadOptions options;

    public UploadRequest(UploadOptions options, RequestListener<Void, Void, Void> listener) {
        super(listener);
        this.options = options;
    }

    @Override
    public void run(Context context) {
        GaiaManager gaia = GaiaManager.current();
        byte[] image;
        try (InputStream in = "file".equals(options.getUri().getScheme())
                ? new FileInputStream(options.getUri().getPath())
                : context.getContentResolver().openInputStream(options.getUri())) {
            image = in.readAllBytes();
        } catch (IOException | NullPointerException e) {
            onError(null);
            return;
        }
        if (gaia == null || !gaia.getUpgrader().start(image, options.getGaiaVersion(), this)) onError(null);
    }

    /** Called by the upgrader when the device reports the upgrade complete. */
    public void complete() {
        onSuccess(null);
    }
}
