/*
 * Renders the full-screen Compose layouts for a required firmware update flow: the prompt to
 * update, the in-progress view, dialogs for resuming or retrying, a no-internet view and a success
 * view. Each public entry point resolves its localized strings, adds 16 dp of horizontal padding
 * and passes plain strings and callbacks to a private layout. This keeps the layouts free of
 * resource lookups, so they can be previewed with literal text. Every layout splits into an upper
 * column weighted to fill the leftover height and a lower column of actions, which pins the
 * actions to the bottom. The screens hold no flow state; the caller chooses which one to show and
 * reacts to the callbacks.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.composelibrary.white
import com.bramevel.adidasheadphones.ui.composelibrary.AdidasProgress
import com.bramevel.adidasheadphones.ui.composelibrary.baseSpacing
import com.bramevel.adidasheadphones.ui.composelibrary.AdidasUnderlineTextButton
import com.bramevel.adidasheadphones.ui.composelibrary.BlackButton
import com.bramevel.adidasheadphones.ui.composelibrary.BodyText
import com.bramevel.adidasheadphones.ui.composelibrary.HeaderText
import com.bramevel.adidasheadphones.ui.composelibrary.MediumBodyText
import com.bramevel.adidasheadphones.ui.composelibrary.VerticalMargin
import com.bramevel.adidasheadphones.ui.composelibrary.WhiteAdidasUnderlineTextButton
import com.bramevel.adidasheadphones.ui.composelibrary.WhiteButton

/**
 * Shows UpdateRequiredScreen with fixed sample text and no-op callbacks, so it can be drawn
 * without resources or a connected device.
 */
@Composable
private fun FirmwareRequiredScreenPreview() {
    UpdateRequiredScreen(
        header = "Firmware Required header",
        description = "FirmwareRequired description",
        continueButtonText = "Update now",
        cancelButtonText = "Cancel",
        onUpdateStart = {},
        onCancelUpdate = {}
    )
}

/**
 * Builds the in-progress view; cancelAction goes straight to the cancel link and is not called
 * anywhere else here.
 */
@Composable
fun FirmwareUpdating(cancelAction: () -> Unit) {
    // Each string prefers the result of Sydalio.E and falls back to the bundled string resource
    // for the same id when that result is null; every public screen below repeats this pattern.
    val header =
        Sydalio.getStringById(R.string.software_update_installing_headline_uc)
            ?: stringResource(R.string.software_update_installing_headline_uc)
    val description =
        Sydalio.getStringById(R.string.software_update_installing_paragraph)
            ?: stringResource(R.string.software_update_installing_paragraph)
    val installing =
        Sydalio.getStringById(R.string.software_update_installing_description)
            ?: stringResource(R.string.software_update_installing_description)
    val cancel =
        Sydalio.getStringById(R.string.software_update_cancel_uc)
            ?: stringResource(R.string.software_update_cancel_uc)
    // Padding is applied here rather than inside the layout, so the previews, which pass no
    // modifier, draw edge to edge.
    FirmwareUpdatingScreen(
        modifier = Modifier.padding(horizontal = 16.dp),
        header = header,
        description = description,
        installingText = installing,
        cancelButtonText = cancel,
        cancelAction = cancelAction
    )
}

/**
 * Puts the header and description at the top, then a centered block near the bottom with the
 * installing label, the progress indicator and the cancel link.
 */
@Composable
private fun FirmwareUpdatingScreen(
    modifier: Modifier = Modifier,
    header: String,
    description: String,
    installingText: String,
    cancelButtonText: String,
    cancelAction: () -> Unit
) {
    val showCancel = remember { mutableStateOf(true) }
    Column(
        modifier = modifier
    ) {
        // weight(1f) gives this column all the height left after the bottom block is measured. For
        // example, in a 700 dp tall area with a 160 dp bottom block, the top column gets 540 dp
        // and the indicator sits at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            VerticalMargin(79.dp)
            ForceOTATopSection(header = header, body = description)
        }
        // The spacers in this column add a fixed 91 dp (36 + 27 + 28) around the label, indicator
        // and link, whatever the screen height.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MediumBodyText(installingText)
            VerticalMargin(36.dp)
            AdidasProgress()
            VerticalMargin(27.dp)
            if (showCancel.value) {
                AdidasUnderlineTextButton(
                    text = cancelButtonText,
                    onClick = cancelAction
                )
            }
            VerticalMargin(28.dp)
        }
    }
}

/**
 * Preview with literal strings; the cancel link appears because showCancel starts as true.
 */
@Composable
private fun FirmwareUpdatingScreenPreview() {
    FirmwareUpdatingScreen(
        header = "Firmware Updating Header",
        description = "Firmware Updating Description",
        installingText = "Installing updates...",
        cancelButtonText = "Cancel update",
        cancelAction = {}
    )
}

/**
 * Dialog for an update that was dropped. Its continue button uses the same update label as
 * ForceOTADialogReadyToContinue, and all three dialog entry points share the cancel label used by
 * FirmwareUpdating.
 */
@Composable
fun ForceOTADialogDropUpdate(continueAction: () -> Unit, cancelAction: () -> Unit) {
    val header =
        Sydalio.getStringById(R.string.force_ota_drop_update_header)
            ?: stringResource(R.string.force_ota_drop_update_header)
    val description =
        Sydalio.getStringById(R.string.force_ota_drop_update_description)
            ?: stringResource(R.string.force_ota_drop_update_description)
    val update =
        Sydalio.getStringById(R.string.force_ota_dialog_update_button)
            ?: stringResource(R.string.force_ota_dialog_update_button)
    val cancel =
        Sydalio.getStringById(R.string.software_update_cancel_uc)
            ?: stringResource(R.string.software_update_cancel_uc)
    // All three dialog entry points feed the same layout, so a change there alters the dropped,
    // failed and ready dialogs together.
    ForceOTADialogScreen(
        modifier = Modifier.padding(horizontal = 16.dp),
        header = header,
        description = description,
        continueText = update,
        cancelButtonText = cancel,
        continueAction = continueAction,
        cancelAction = cancelAction
    )
}

/**
 * Failure dialog whose primary button carries the shared try-again label and calls continueAction,
 * so the caller decides what a retry does.
 */
@Composable
fun ForceOTADialogFailed(continueAction: () -> Unit, cancelAction: () -> Unit) {
    val header =
        Sydalio.getStringById(R.string.software_update_failed_headline_uc)
            ?: stringResource(R.string.software_update_failed_headline_uc)
    val description =
        Sydalio.getStringById(R.string.force_ota_update_failed_description)
            ?: stringResource(R.string.force_ota_update_failed_description)
    val retry =
        Sydalio.getStringById(R.string.appwide_try_again_uc)
            ?: stringResource(R.string.appwide_try_again_uc)
    val cancel =
        Sydalio.getStringById(R.string.software_update_cancel_uc)
            ?: stringResource(R.string.software_update_cancel_uc)
    ForceOTADialogScreen(
        modifier = Modifier.padding(horizontal = 16.dp),
        header = header,
        description = description,
        continueText = retry,
        cancelButtonText = cancel,
        continueAction = continueAction,
        cancelAction = cancelAction
    )
}

/**
 * Dialog for resuming the flow; it differs from ForceOTADialogDropUpdate only in its header and
 * description ids.
 */
@Composable
fun ForceOTADialogReadyToContinue(continueAction: () -> Unit, cancelAction: () -> Unit) {
    val header =
        Sydalio.getStringById(R.string.force_ota_ready_to_continue_header)
            ?: stringResource(R.string.force_ota_ready_to_continue_header)
    val description =
        Sydalio.getStringById(R.string.force_ota_ready_to_continue_description)
            ?: stringResource(R.string.force_ota_ready_to_continue_description)
    val update =
        Sydalio.getStringById(R.string.force_ota_dialog_update_button)
            ?: stringResource(R.string.force_ota_dialog_update_button)
    val cancel =
        Sydalio.getStringById(R.string.software_update_cancel_uc)
            ?: stringResource(R.string.software_update_cancel_uc)
    ForceOTADialogScreen(
        modifier = Modifier.padding(horizontal = 16.dp),
        header = header,
        description = description,
        continueText = update,
        cancelButtonText = cancel,
        continueAction = continueAction,
        cancelAction = cancelAction
    )
}

/**
 * Shared dialog layout. Unlike the other layouts, it uses a larger 128 dp top gap and draws its
 * header and body directly in white. It also uses the white button variants instead
 * of ForceOTATopSection and BlackButton.
 */
@Composable
private fun ForceOTADialogScreen(
    modifier: Modifier = Modifier,
    header: String,
    description: String,
    continueText: String,
    cancelButtonText: String,
    continueAction: () -> Unit,
    cancelAction: () -> Unit
) {
    Column(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            VerticalMargin(128.dp)
            HeaderText(header, white)
            VerticalMargin(10.dp)
            BodyText(description, white)
        }
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            WhiteButton(text = continueText, onClick = continueAction)
            // The gaps between and below the buttons use baseSpacing rather than
            // a fixed dp value, so they follow the shared design spacing.
            VerticalMargin(baseSpacing)
            WhiteAdidasUnderlineTextButton(cancelButtonText, onClick = cancelAction)
            VerticalMargin(baseSpacing)
        }
    }
}

/**
 * Preview of the dialog layout with sample text and no-op actions.
 */
@Composable
private fun ForceOTADialogScreenPreview() {
    ForceOTADialogScreen(
        header = "Dialog Header",
        description = "Dialog Description",
        continueText = "Update Now",
        cancelButtonText = "Cancel Update",
        continueAction = {},
        cancelAction = {},
    )
}

/**
 * Stacks a header and body with a 10 dp gap in default colors; the updating, update-required and
 * success layouts reuse it so their top text matches.
 */
@Composable
private fun ForceOTATopSection(
    header: String,
    body: String
) {
    Column {
        HeaderText(text = header)
        VerticalMargin(10.dp)
        BodyText(text = body)
    }
}

/**
 * Preview of the top section on its own.
 */
@Composable
private fun ForceOTATopSectionPreview() {
    ForceOTATopSection(
        header = "Top section Header",
        body = "Top section description"
    )
}

/**
 * No-internet view; tryAgainAction is wired to the primary button and cancelAction to the link,
 * and the cancel label matches the other force update screens.
 */
@Composable
fun MissingInternet(tryAgainAction: () -> Unit, cancelAction: () -> Unit) {
    val header =
        Sydalio.getStringById(R.string.force_ota_no_internet_header)
            ?: stringResource(R.string.force_ota_no_internet_header)
    val description =
        Sydalio.getStringById(R.string.force_ota_no_internet_description)
            ?: stringResource(R.string.force_ota_no_internet_description)
    val tryAgain =
        Sydalio.getStringById(R.string.appwide_try_again_uc)
            ?: stringResource(R.string.appwide_try_again_uc)
    val cancel =
        Sydalio.getStringById(R.string.software_update_cancel_uc)
            ?: stringResource(R.string.software_update_cancel_uc)
    MissingInternetScreen(
        modifier = Modifier.padding(horizontal = 16.dp),
        header = header,
        description = description,
        continueButtonText = tryAgain,
        cancelButtonText = cancel,
        tryAgainAction = tryAgainAction,
        cancelAction = cancelAction
    )
}

/**
 * Preview only; its description literal is sample text and is not read by MissingInternet.
 */
@Composable
private fun MissingInternetPreview() {
    MissingInternetScreen(
        header = "Internet required",
        description = "Please ensure you are connected to the internet, and the device has at least 50% battery",
        continueButtonText = "Try again",
        cancelButtonText = "Cancel update",
        tryAgainAction = {},
        cancelAction = {})
}

/**
 * Layout for the no-internet case; unlike the others, it has no fixed top margin and centers its
 * text vertically.
 */
@Composable
private fun MissingInternetScreen(
    modifier: Modifier = Modifier,
    header: String,
    description: String,
    continueButtonText: String,
    cancelButtonText: String,
    tryAgainAction: () -> Unit,
    cancelAction: () -> Unit
) {
    Column(
        modifier = modifier
    ) {
        // Arrangement.Center places the header and body in the middle of the weighted area, so the
        // text moves with screen height instead of starting 79 dp from the top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            HeaderText(text = header)
            VerticalMargin(10.dp)
            BodyText(text = description)
        }
        // The button column takes only the height it needs and keeps the default start alignment,
        // unlike the centered block in the updating layout.
        Column {
            BlackButton(text = continueButtonText, onClick = tryAgainAction)
            VerticalMargin(baseSpacing)
            AdidasUnderlineTextButton(cancelButtonText, onClick = cancelAction)
            VerticalMargin(baseSpacing)
        }
    }
}

/**
 * Entry prompt for the required update. The cancel label comes from a forget-device string id, so
 * editing that string also changes this screen.
 */
@Composable
fun UpdateRequired(continueAction: () -> Unit, cancelAction: () -> Unit) {
    val header =
        Sydalio.getStringById(R.string.force_ota_header)
            ?: stringResource(R.string.force_ota_header)
    val description =
        Sydalio.getStringById(R.string.force_ota_description)
            ?: stringResource(R.string.force_ota_description)
    val continueButton =
        Sydalio.getStringById(R.string.software_update_available_button_1_title_uc)
            ?: stringResource(R.string.software_update_available_button_1_title_uc)
    val cancelButton =
        Sydalio.getStringById(R.string.forget_device_cancel_button_label)
            ?: stringResource(R.string.forget_device_cancel_button_label)
    // Both callbacks are renamed to onUpdateStart and onCancelUpdate as they pass into the layout.
    UpdateRequiredScreen(
        modifier = Modifier.padding(horizontal = 16.dp),
        header = header,
        description = description,
        continueButtonText = continueButton,
        cancelButtonText = cancelButton,
        onUpdateStart = continueAction,
        onCancelUpdate = cancelAction
    )
}

/**
 * Starts with a 79 dp gap and the shared top section, like the updating layout, with a black
 * primary button and an underlined cancel link below.
 */
@Composable
private fun UpdateRequiredScreen(
    modifier: Modifier = Modifier,
    header: String,
    description: String,
    continueButtonText: String,
    cancelButtonText: String,
    onUpdateStart: () -> Unit,
    onCancelUpdate: () -> Unit
) {
    Column(
        modifier = modifier
    ) {
        // Fills the remaining height so the two buttons stay at the bottom however short the
        // description is.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            VerticalMargin(79.dp)
            ForceOTATopSection(header = header, body = description)
        }
        // Primary action first, then the cancel link, each followed by baseSpacing, so the link
        // never touches the bottom edge.
        Column {
            BlackButton(
                text = continueButtonText,
                onClick = onUpdateStart
            )
            VerticalMargin(baseSpacing)
            AdidasUnderlineTextButton(
                text = cancelButtonText,
                onClick = onCancelUpdate
            )
            VerticalMargin(baseSpacing)
        }
    }
}

/**
 * Final view after a successful update, with one continue button and no cancel option.
 */
@Composable
fun UpdateSuccess(continueAction: () -> Unit) {
    val header =
        Sydalio.getStringById(R.string.software_update_up_to_date_headline_uc)
            ?: stringResource(R.string.software_update_up_to_date_headline_uc)
    val description =
        Sydalio.getStringById(R.string.oftware_update_up_to_date_paragraph)
            ?: stringResource(R.string.oftware_update_up_to_date_paragraph)
    val continueButton =
        Sydalio.getStringById(R.string.force_ota_continue)
            ?: stringResource(R.string.force_ota_continue)
    UpdateSuccessScreen(
        modifier = Modifier.padding(horizontal = 16.dp),
        header = header,
        description = description,
        continueButtonText = continueButton,
        continueAction = continueAction
    )
}

/**
 * Public, unlike the other layouts, so it can be called with custom text; without a modifier it
 * gets no horizontal padding.
 */
@Composable
fun UpdateSuccessScreen(
    modifier: Modifier = Modifier,
    header: String,
    description: String,
    continueButtonText: String,
    continueAction: () -> Unit
) {
    Column(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            VerticalMargin(79.dp)
            ForceOTATopSection(header = header, body = description)
        }
        // With only one button, a fixed 28 dp bottom gap replaces the two baseSpacing gaps used
        // elsewhere.
        Column {
            BlackButton(text = continueButtonText, onClick = continueAction)
            VerticalMargin(28.dp)
        }
    }
}

/**
 * Preview of the success layout with sample strings and a no-op action.
 */
@Composable
private fun UpdateSuccessScreenPreview() {
    UpdateSuccessScreen(
        header = "Update Success Header",
        description = "Update Success Description",
        continueButtonText = "Continue",
        continueAction = {}
    )
}
