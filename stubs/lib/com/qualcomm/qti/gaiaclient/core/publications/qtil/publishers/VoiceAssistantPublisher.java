/* Placeholder for the GAIA client library type VoiceAssistantPublisher (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

public final class VoiceAssistantPublisher {
}
