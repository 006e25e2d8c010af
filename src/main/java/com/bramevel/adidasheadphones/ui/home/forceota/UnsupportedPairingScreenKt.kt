/*
 * Shows a screen with a header, a list of instruction lines, a settings button and a cancel
 * button. The public entry resolves seven localized strings and passes them, along with the
 * caller's two callbacks, to a private layout that holds no state. That layout puts the header and
 * a scrolling step list in a weighted column so the two buttons stay at the bottom. Each step line
 * is drawn by PairingStep.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.composelibrary.BlackButton
import com.bramevel.adidasheadphones.ui.composelibrary.AdidasUnderlineTextButton
import com.bramevel.adidasheadphones.ui.composelibrary.BodyText
import com.bramevel.adidasheadphones.ui.composelibrary.HeaderText
import com.bramevel.adidasheadphones.ui.composelibrary.VerticalMargin

/**
 * Resolves the header, the four step lines and both button labels. It then adds 16 dp of
 * horizontal padding around the whole layout, so the texts and buttons share the same side insets.
 */
@Composable
fun UnsupportedPairingScreen(
    settingsAction: () -> Unit,
    cancelAction: () -> Unit,
) {
    // Each text is taken from Sydalio when it has one, otherwise from the bundled resources
    UnsupportedPairingContent(
        Sydalio.getStringById(R.string.unsupported_pairing_header)
            ?: stringResource(R.string.unsupported_pairing_header),
        listOf(
            Sydalio.getStringById(R.string.unsupported_pairing_description_1)
                ?: stringResource(R.string.unsupported_pairing_description_1),
            Sydalio.getStringById(R.string.unsupported_pairing_description_2)
                ?: stringResource(R.string.unsupported_pairing_description_2),
            Sydalio.getStringById(R.string.unsupported_pairing_description_3)
                ?: stringResource(R.string.unsupported_pairing_description_3),
            Sydalio.getStringById(R.string.unsupported_pairing_description_4)
                ?: stringResource(R.string.unsupported_pairing_description_4),
        ),
        Sydalio.getStringById(R.string.pairing_settings_button_uc)
            ?: stringResource(R.string.pairing_settings_button_uc),
        Sydalio.getStringById(R.string.appwide_cancel_uc)
            ?: stringResource(R.string.appwide_cancel_uc),
        settingsAction,
        cancelAction,
        Modifier.padding(horizontal = 16.dp),
    )
}

/**
 * Draws only what it is given. Both actions run only when their button is tapped.
 */
@Composable
private fun UnsupportedPairingContent(
    header: String,
    pairingSteps: List<String>,
    settingsText: String,
    cancelText: String,
    settingsAction: () -> Unit,
    cancelAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        // Weight 1f gives this column all the height that the buttons and margins below it leave
        // free. This keeps the buttons at the bottom and leaves the steps room to scroll when they
        // don't fit.
        Column(Modifier.weight(1f)) {
            VerticalMargin(128.dp)
            HeaderText(header)
            VerticalMargin(9.dp)
            // Steps appear in list order. With an empty list, only the header and margins show
            // above the buttons.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                items(pairingSteps) { step ->
                    PairingStep(step)
                }
            }
        }
        // The buttons sit outside the weighted column, so a long step list can't push them off
        // screen.
        BlackButton(settingsText) { settingsAction() }
        VerticalMargin(8.dp)
        AdidasUnderlineTextButton(cancelText) { cancelAction() }
        VerticalMargin(16.dp)
    }
}

@Composable
private fun ConnectPreviewContent() {
    // Uses fixed texts that already carry their own numbering, plus no-op actions, so the layout
    // renders without string resources.
    UnsupportedPairingContent(
        "Connect your device",
        listOf(
            "1. Place the earbuds in the charging case and keep the lid open.",
            "2. Push and hold the adidas logo on the case until the LED blinks blue.",
            "3. Select adidas Z.N.E. 01 from your iPhone's Bluetooth settings.",
            "4. Return to this app.",
        ),
        "Go to Settings",
        "Cancel",
        {},
        {},
    )
}

/**
 * Every step, the last one included, is followed by a 16 dp gap.
 */
@Composable
fun PairingStep(text: String) {
    Column {
        BodyText(text)
        VerticalMargin(16.dp)
    }
}
