/*
 * Builds Compose ImageVector icons on a 24-unit square canvas. buildVector creates a builder whose
 * dp size equals its viewport and lets the caller add paths, for example through materialPath. It
 * then builds whatever builder the block returns. materialPath turns one PathBuilder lambda into a
 * solid black, unstroked path.
 */
package icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/** The default width, height and viewport size of the vectors built here. */
@PublishedApi
internal const val defaultSize: Float = 24.0f

fun buildVector(name: String, block: ImageVector.Builder.() -> ImageVector.Builder): ImageVector {
    // Size in dp equals viewport units, so one path unit is one dp at the default size.
    val builder = ImageVector.Builder(
        name = name,
        defaultWidth = defaultSize.dp,
        defaultHeight = defaultSize.dp,
        viewportWidth = defaultSize,
        viewportHeight = defaultSize,
    )
    // The builder returned by block is the one built, so block must return the builder it added
    // paths to.
    return block(builder).build()
}

fun ImageVector.Builder.materialPath(
    fillAlpha: Float = 1f,
    strokeAlpha: Float = 1f,
    pathFillType: PathFillType = DefaultFillType,
    pathBuilder: PathBuilder.() -> Unit,
): ImageVector.Builder {
    // The lambda records its drawing commands on a fresh PathBuilder; getNodes then passes them to
    // addPath.
    val path = PathBuilder().apply(pathBuilder)
    // The stroke is null, so the stroke width, cap, join, miter and strokeAlpha have no drawn
    // effect; only fill, fillAlpha and fill type shape the result.
    return addPath(
        pathData = path.getNodes(),
        pathFillType = pathFillType,
        name = "",
        fill = SolidColor(Color.Black),
        fillAlpha = fillAlpha,
        stroke = null,
        strokeAlpha = strokeAlpha,
        strokeLineWidth = 1f,
        strokeLineCap = StrokeCap.Butt,
        strokeLineJoin = StrokeJoin.Bevel,
        strokeLineMiter = 1f,
    )
}
