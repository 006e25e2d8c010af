/*
 * Names four modal slide events: two collapse variants, and blocking or allowing sliding.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

/**
 * Enum for modal slide states
 */
enum class ModalEvent {
    MODAL_COLLAPSE,
    MODAL_BLOCK_SLIDING,
    MODAL_ALLOW_SLIDING,
    MODAL_COLLAPSE_DISCONNECTED
}
