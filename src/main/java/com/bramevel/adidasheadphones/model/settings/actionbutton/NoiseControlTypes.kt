/*
 * Three noise-control modes: ANC, TRANSPARENCY and OFF.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

enum class NoiseControlTypes {
    ANC, TRANSPARENCY, OFF
}
