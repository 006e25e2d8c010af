/*
 * Lists the kinds of action-button behaviour: noise-control cycles, equalizer, voice assistant,
 * app-specific actions, volume, and media or call handling.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

enum class ABActionType {
    NONE,
    NOISE_CONTROL_OFF_TRA,
    NOISE_CONTROL_OFF_ANC_TRA,
    NOISE_CONTROL_ANC_TRA,
    NOISE_CONTROL_OFF_ANC,
    EQUALIZER,
    DEFAULT_VOICE_ASSISTANT,
    ADIDAS_GENERIC,
    ADIDAS_RUNNING_START_STOP,
    ADIDAS_RUNNING_PAUSE_RESUME,
    SPOTIFY_GENERIC,
    SPOTIFY_PLAYLIST,
    SPOTIFY_ARTIST,
    SPOTIFY_ALBUM,
    VOLUME_UP,
    VOLUME_DOWN,
    SPOTIFY_TAP_GO,
    PLAY_PAUSE_ANSWER_END_CALL,
    SKIP_FORWARD_REJECT_CALL,
    SKIP_BACK,
    REJECT_CALL,
}
