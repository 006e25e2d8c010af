/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package upgrade;

import android.net.Uri;

/** What to upload: the image's location, the GAIA protocol version (2 or 3), and log flag. */
public final class UploadOptions {
    private final Uri uri;
    private final int gaiaVersion;
    private final boolean logged;

    private UploadOptions(Uri uri, int gaiaVersion, boolean logged) {
        this.uri = uri;
        this.gaiaVersion = gaiaVersion;
        this.logged = logged;
    }

    public static UploadOptions create(Uri uri, int gaiaVersion, boolean logged) {
        return new UploadOptions(uri, gaiaVersion, logged);
    }

    public Uri getUri() { return uri; }

    public int getGaiaVersion() { return gaiaVersion; }

    public boolean isLogged() { return logged; }
}
