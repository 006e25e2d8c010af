/*
 * Contract for exposing the voice assistant publisher, reporting the selected VoiceAssistant,
 * requesting status and resetting.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceAssistant;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.VoiceAssistantPublisher;

public interface VoiceAssistantListener {
    VoiceAssistantPublisher getVoiceAssistantPublisher();

    void notifyVoiceAssistant(VoiceAssistant voiceAssistant);

    void requestStatus();

    void reset();

    @Deprecated
    default void fetchAll() {
        throw new RuntimeException("fetchAll() has been deprecated, please use fetchANCInfo(ANCInfo) instead.");
    }
}
