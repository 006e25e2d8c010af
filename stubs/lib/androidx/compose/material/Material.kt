/*
 * Stands in for androidx.compose.material (not served at the versions tried): MaterialTheme with
 * its Typography, Text, Button, TextButton, ButtonDefaults.buttonColors and
 * CircularProgressIndicator — the members the app's compose library calls — built on compose
 * foundation and ui.
 */
package androidx.compose.material

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Offers MaterialTheme typography, Text, buttons and a progress ring drawn with compose
 * foundation; the theme holds typography only, without Material's colors and shapes.
 */
@Immutable
class Typography(
    defaultFontFamily: FontFamily = FontFamily.Default,
    h1: TextStyle = TextStyle(fontWeight = FontWeight.Light, fontSize = 96.sp),
    body1: TextStyle = TextStyle(fontSize = 16.sp),
    body2: TextStyle = TextStyle(fontSize = 14.sp),
    button: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 14.sp),
) {
    private fun TextStyle.withFamily(family: FontFamily) = if (fontFamily != null) this else copy(fontFamily = family)
    val h1 = h1.withFamily(defaultFontFamily)
    val body1 = body1.withFamily(defaultFontFamily)
    val body2 = body2.withFamily(defaultFontFamily)
    val button = button.withFamily(defaultFontFamily)
}

private val LocalTypography = staticCompositionLocalOf { Typography() }

/** The colour text and icons take inside a button. */
val LocalContentColor = compositionLocalOf { Color.Black }

object MaterialTheme {
    val typography: Typography
        @Composable get() = LocalTypography.current
}

@Composable
fun MaterialTheme(typography: Typography = MaterialTheme.typography, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalTypography provides typography, content = content)
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = TextStyle.Default,
    textAlign: TextAlign? = null,
) {
    // Unlike Material's Text, the style is not merged with LocalTextStyle, and no content alpha is
    // applied to LocalContentColor.
    val textColor = when {
        color != Color.Unspecified -> color
        style.color != Color.Unspecified -> style.color
        else -> LocalContentColor.current
    }
    BasicText(text, modifier, style.merge(TextStyle(color = textColor, textAlign = textAlign ?: style.textAlign)))
}

interface ButtonColors {
    fun backgroundColor(enabled: Boolean): Color
    fun contentColor(enabled: Boolean): Color
}

object ButtonDefaults {
    fun buttonColors(
        backgroundColor: Color,
        contentColor: Color,
        disabledBackgroundColor: Color,
        disabledContentColor: Color,
    ): ButtonColors = object : ButtonColors {
        override fun backgroundColor(enabled: Boolean) = if (enabled) backgroundColor else disabledBackgroundColor
        override fun contentColor(enabled: Boolean) = if (enabled) contentColor else disabledContentColor
    }
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: ButtonColors,
    content: @Composable RowScope.() -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides colors.contentColor(enabled)) {
        // Unlike Material's Button, this has no rounded shape, elevation, ripple or 64dp minimum
        // width, and gives its content no button text style.
        Row(
            modifier
                .defaultMinSize(minHeight = 36.dp)
                .background(colors.backgroundColor(enabled))
                .clickable(interactionSource, null, enabled, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

@Composable
fun TextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors,
    content: @Composable RowScope.() -> Unit,
) = Button(onClick, modifier, enabled, remember { MutableInteractionSource() }, colors, content)

/** A fixed three-quarter ring: the waiting sign. */
@Composable
fun CircularProgressIndicator(modifier: Modifier = Modifier, color: Color = LocalContentColor.current) {
    // The ring is drawn once and does not spin, unlike Material's indeterminate indicator.
    Canvas(modifier.size(40.dp)) {
        drawArc(color, -90f, 270f, false, style = Stroke(width = 4.dp.toPx()))
    }
}
