/*
 * A private function object whose invoke does nothing when called.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

private data object ForceOTADialogScreenPreviewCallback1 : () -> Unit {
    override fun invoke() {
    }
}
