/*
 * Contract for music processing: reporting state, checking whether processing is enabled, exposing
 * a publisher, and setting equalizer gains, level and mode.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.q_2;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.z0_2;

public interface MusicProcessingListener {
    void notifyMusicState(q_2 state);

    boolean isProcessingEnabled(MusicProcessingInfo musicProcessingInfo);

    z0_2 getMusicProcessingPublisher();

    /**
     * gains is a varargs parameter, so any number of values, including none, can be passed.
     */
    void setEqualizerGains(int type, int value, double... gains);

    void setProcessingLevel(int level);

    void setProcessingMode(int type, int value);
}
