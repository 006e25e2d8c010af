/*
 * Checks that buildVector with one materialPath gives a 24 dp icon with a 24-unit viewport whose
 * only node is a path filled solid black.
 */
package icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

class VectorIconsTest {
    @Test
    fun buildsA24dpIconWithOneSolidBlackPath() {
        val icon = buildVector("Filled.Check") {
            materialPath { moveTo(9f, 16f); lineTo(19f, 6f); close() }
        }
        assertEquals(24.dp, icon.defaultWidth)
        assertEquals(24f, icon.viewportHeight)
        val path = icon.root.single() as VectorPath
        assertEquals(SolidColor(Color.Black), path.fill)
        // Three nodes: the moveTo, the lineTo and the close.
        assertEquals(3, path.pathData.size)
    }
}
