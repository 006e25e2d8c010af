/*
 * Builds the app's text styling: spacing and size constants, one font family that maps weights to
 * bundled fonts, a Material Typography, and a standalone label style. Styles only set fontWeight,
 * and Compose picks the font file within the family by that weight. Typography applies
 * defaultFontFamily to its styles, which set no family themselves.
 */
package com.bramevel.adidasheadphones.ui.composelibrary

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.bramevel.adidasheadphones.R

val zeroLetterSpacing = 0.em
val tightLetterSpacing = 0.042.em
/**
 * Em spacing scales with font size; for example, 0.14em at the 14sp button size is about 1.96sp.
 */
val buttonLetterSpacing = 0.14.em
val labelLetterSpacing = 0.17.em

val headlineSize = 26.sp
val titleSize = 24.sp
val displaySize = 32.sp
val subtitleSize = 20.sp
val buttonLargeSize = 20.sp
val bodyLargeSize = 16.sp
val bodySize = 16.sp
val captionSize = 14.sp
val buttonSize = 14.sp
val smallLabelSize = 12.sp

val baseSpacing = 16.dp

private val adidasDinFontFamily = FontFamily(
    listOf(
        Font(R.font.adineue_prott_bold, FontWeight.ExtraBold),
        Font(R.font.adihaus_din_bold, FontWeight.Bold),
        Font(R.font.adihaus_din_medium, FontWeight.Medium),
        Font(R.font.adihaus_din_regular, FontWeight.Normal),
    )
)

/**
 * Line heights reuse the size constants. Here the 26sp text gets displaySize, 32sp, as its line
 * height.
 */
private val headline = TextStyle(
    fontWeight = FontWeight.ExtraBold,
    fontSize = headlineSize,
    letterSpacing = tightLetterSpacing,
    lineHeight = displaySize,
)

private val body1 = TextStyle(
    fontWeight = FontWeight.Normal,
    fontSize = bodySize,
    letterSpacing = zeroLetterSpacing,
    lineHeight = titleSize,
)

private val body2 = TextStyle(
    fontWeight = FontWeight.Normal,
    fontSize = captionSize,
    letterSpacing = zeroLetterSpacing,
    lineHeight = subtitleSize,
)

private val button = TextStyle(
    fontWeight = FontWeight.Bold,
    fontSize = buttonSize,
    letterSpacing = buttonLetterSpacing,
    lineHeight = buttonLargeSize,
)

/**
 * Only h1, body1, body2 and button are replaced; the other slots keep Material's default sizes but
 * still use this family.
 */
val materialTypography = Typography(
    defaultFontFamily = adidasDinFontFamily,
    h1 = headline,
    body1 = body1,
    body2 = body2,
    button = button
)

/**
 * The family is set here explicitly because this style lives outside Typography. It gives 12sp
 * bold black text on a 16sp line.
 */
val defaultTextStyle = TextStyle(
    fontFamily = adidasDinFontFamily,
    fontWeight = FontWeight.Bold,
    color = black,
    fontSize = smallLabelSize,
    letterSpacing = labelLetterSpacing,
    textDecoration = TextDecoration.None,
    lineHeight = bodyLargeSize,
)
