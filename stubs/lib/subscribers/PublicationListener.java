/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package subscribers;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;

import upgrade.UpgradeError;
import upgrade.UpgradeProgress;

/** Upgrade publications. */
public interface PublicationListener {
    void onChunkSize(ChunkSizeType type, int size);

    void onProgress(UpgradeProgress progress);

    void onError(UpgradeError error);
}
