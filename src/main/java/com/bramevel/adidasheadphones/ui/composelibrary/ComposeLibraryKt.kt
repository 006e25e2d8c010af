/*
 * Provides shared composable building blocks: buttons, a progress spinner, vertical spacing and
 * centered text. The filled buttons all go through AdidasButton, which tracks press state with its
 * own interaction source and swaps colors while pressed. The underline text button maps the same
 * color holder onto a TextButton. The text helpers wrap Text with full width, center alignment and
 * a typography slot, and several run inside AdidasTheme before they read MaterialTheme.typography.
 * The preview functions render fixed samples whose click handlers do nothing.
 */
package com.bramevel.adidasheadphones.ui.composelibrary

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign

@Composable
fun AdidasButton(
    text: String,
    colors: AdidasButtonColors,
    enabled: Boolean = true,
    modifier: Modifier =
        Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 52.dp),
    onClick: () -> Unit
): Unit = AdidasTheme {
    // The same remembered source is passed to Button, so the pressed state collected here follows
    // that button's own touches. A new source on each recomposition would lose that state.
    val interactionSource = remember { MutableInteractionSource() }
    // When a press starts or ends, this state recomposes the function, which recomputes the two
    // colors below.
    val isPressed: Boolean by interactionSource.collectIsPressedAsState()
    // While pressed, the pressed colors replace the normal ones
    val buttonBackgroundColor =
        if (isPressed) colors.pressedBackgroundColor
        else colors.backgroundColor
    val buttonContentColor =
        if (isPressed) colors.pressedContentColor
        else colors.contentColor

    // The disabled colors come straight from the holder and are never swapped on press. Button's
    // enabled flag decides which set is shown.
    Button(
        colors = ButtonDefaults.buttonColors(
            backgroundColor = buttonBackgroundColor,
            contentColor = buttonContentColor,
            disabledBackgroundColor = colors.disabledBackgroundColor,
            disabledContentColor = colors.disabledContentColor,
        ),
        enabled = enabled,
        interactionSource = interactionSource,
        modifier = modifier,
        onClick = onClick,
    ) {
        // Labels are always upper-cased before display, so "Next" is shown as "NEXT".
        Text(
            text = text.uppercase(),
            style = MaterialTheme.typography.button,
        )
    }
}

/**
 * This is a fixed 28 by 28 dp black spinner. It is given no progress value, so it spins
 * indefinitely.
 */
@Composable
fun AdidasProgress(): Unit = CircularProgressIndicator(
    modifier = Modifier.height(28.dp).width(28.dp),
    color = black,
)

@Composable
fun AdidasProgressPreview(): Unit = AdidasProgress()

/**
 * The default colors set only the background and content. The disabled colors fall back to
 * whatever AdidasButtonColors supplies for them.
 */
@Composable
fun AdidasUnderlineTextButton(
    text: String,
    style: TextStyle = defaultTextStyle,
    enabled: Boolean = true,
    colors: AdidasButtonColors = AdidasButtonColors(
        backgroundColor = transparent,
        contentColor = black,
    ),
    modifier: Modifier =
        Modifier
            .fillMaxWidth()
            .padding(horizontal = baseSpacing)
            .defaultMinSize(minHeight = 40.dp),
    onClick: () -> Unit
): Unit = TextButton(
    colors = ButtonDefaults.buttonColors(
        backgroundColor = colors.backgroundColor,
        contentColor = colors.contentColor,
        disabledBackgroundColor = colors.disabledBackgroundColor,
        disabledContentColor = colors.disabledContentColor,
    ),
    enabled = enabled,
    modifier = modifier,
    onClick = onClick,
) {
    // Text's own color parameter is left unset, so a color inside style takes precedence over the
    // button's content color. Without one, the content color applies.
    Text(
        text = text.uppercase(),
        style = style,
    )
}

/**
 * The white and black variants share the gray and darkGray disabled colors. Neither passes a
 * modifier, so both get AdidasButton's full-width default with a 52 dp minimum height.
 */
@Composable
fun WhiteButton(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit
): Unit = AdidasButton(
    text = text,
    colors = AdidasButtonColors(
        backgroundColor = white,
        contentColor = black,
        disabledBackgroundColor = gray,
        disabledContentColor = darkGray,
    ),
    enabled = enabled,
    onClick = onClick
)

@Composable
fun WhiteButtonPreview(): Unit = WhiteButton("Example button") {}

@Composable
fun BlackButton(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit
): Unit = AdidasButton(
    text = text,
    colors = AdidasButtonColors(
        backgroundColor = black,
        contentColor = white,
        disabledBackgroundColor = gray,
        disabledContentColor = darkGray,
    ),
    enabled = enabled,
    onClick = onClick
)

@Composable
fun BlackButtonPreview(): Unit = BlackButton("Example Button") {}

@Composable
fun BlackButtonPreviewDisabled(): Unit = BlackButton("Example Button", false) {}

/**
 * The white label is set through the text style rather than colors. This works because a style
 * color overrides the content color in AdidasUnderlineTextButton.
 */
@Composable
fun WhiteAdidasUnderlineTextButton(
    text: String,
    enable: Boolean = true,
    onClick: () -> Unit
): Unit = AdidasUnderlineTextButton(
    text = text,
    style = defaultTextStyle.copy(
        color = white
    ),
    enabled = enable,
    onClick = onClick
)

@Composable
fun WhiteTextButtonPreview() =
 WhiteAdidasUnderlineTextButton("Example button") {}

@Composable
fun TextButtonPreview() = AdidasUnderlineTextButton("Example Button") {}

/**
 * Inserts empty space exactly margin tall, for separating items stacked in a column.
 */
@Composable
fun VerticalMargin(margin: Dp) {
    Spacer(modifier = Modifier.height(margin))
}

/**
 * This helper applies no theme itself, so callers must pass a resolved style. BodyText and
 * MediumBodyText do this by reading body1 or body2 inside AdidasTheme.
 */
@Composable
fun SimpleText(
    text: String, color: Color, textStyle: TextStyle
): Unit = Text(
    text = text,
    modifier = Modifier.fillMaxWidth(),
    color = color,
    style = textStyle,
    textAlign = TextAlign.Center
)

/**
 * Headers are upper-cased and use the h1 slot, read inside AdidasTheme. The default color is
 * black, and the white preview overrides it.
 */
@Composable
fun HeaderText(
    text: String, color: Color = black
): Unit = AdidasTheme {
    Text(
        text = text.uppercase(),
        modifier = Modifier.fillMaxWidth(),
        color = color,
        style = MaterialTheme.typography.h1,
        textAlign = TextAlign.Center,
    )
}

@Composable
fun HeaderTextPreview(): Unit = HeaderText("Example Header")

@Composable
fun WhiteHeaderTextPreview(): Unit = HeaderText("Example Header", white)

@Composable
fun BodyText(
    text: String, color: Color = gray
): Unit = AdidasTheme {
    SimpleText(text, color, MaterialTheme.typography.body1)
}

@Composable
fun BodyTextPreview(): Unit = BodyText("Example Body text, it might be very long.")

/**
 * This matches BodyText except for the body2 slot; both default to gray.
 */
@Composable
fun MediumBodyText(
    text: String,
    color: Color = gray
): Unit = AdidasTheme {
    SimpleText(text, color, MaterialTheme.typography.body2)
}

@Composable
fun MediumBodyTextPreview(): Unit =
    MediumBodyText("Example Medium Body text, it might be very long.")
