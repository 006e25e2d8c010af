/*
 * Contract for music processing: reporting state, checking whether processing is enabled, exposing
 * a publisher, and setting equalizer gains, level and mode.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.MusicState;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.MusicProcessingPublisher;

public interface MusicProcessingListener {
    void notifyMusicState(MusicState state);

    boolean isProcessingEnabled(MusicProcessingInfo musicProcessingInfo);

    MusicProcessingPublisher getMusicProcessingPublisher();

    /**
     * gains is a varargs parameter, so any number of values, including none, can be passed.
     */
    void setEqualizerGains(int type, int value, double... gains);

    void setProcessingLevel(int level);

    void setProcessingMode(int type, int value);
}
