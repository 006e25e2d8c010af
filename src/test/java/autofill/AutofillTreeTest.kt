/*
 * Checks that AutofillTree.fillNode calls onFill on the node registered under the given id and
 * returns Unit. For an id with no such result, such as -1, it must return null.
 */
package autofill

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@OptIn(ExperimentalComposeUiApi::class)
class AutofillTreeTest {
    @Test
    fun fillsTheNodeWithTheGivenId() {
        var filled = ""
        val tree = AutofillTree()
        val node = AutofillNode(listOf(AutofillType.EmailAddress), onFill = { filled = it })
        tree.addNode(node)
        tree.addNode(AutofillNode(onFill = null))

        assertEquals(Unit, tree.fillNode(node.nodeId, "a@b.example"))
        assertEquals("a@b.example", filled)
        assertNull(tree.fillNode(node.nodeId + 1, "x"))
        assertNull(tree.fillNode(-1, "x"))
    }
}
