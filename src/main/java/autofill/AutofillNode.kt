/*
 * Describes one autofillable layout region: the autofill types it serves, its current bounds, and
 * an optional callback that takes a manually supplied value. Every instance draws a sequential id
 * from a shared counter when it is built, yet equality and hashing ignore that id.
 */
package autofill

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.geometry.Rect

/**
 * A node in the autofill tree representing the layout bounds of autofillable composables.
 */
@ExperimentalComposeUiApi
class AutofillNode(
    /**
     * Entities that this node corresponds to.
     */
    val autofillTypes: List<AutofillType> = emptyList(),
    var boundingBox: Rect? = null,
    val onFill: ((String) -> Unit)? // callback for manual autofill
) {
    /**
     * Id that is unique to this node.
     */
    val nodeId: Int = generateId()

    /**
     * Two nodes are equal if they have the same types, the same bounds and the same onFill callback.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AutofillNode) return false

        // Since nodeId is not compared, nodes built separately with equal types, bounds and
        // callback are equal despite having different ids.
        if (autofillTypes != other.autofillTypes) return false
        if (boundingBox != other.boundingBox) return false
        if (onFill != other.onFill) return false

        return true
    }

    override fun hashCode(): Int {
        var result = autofillTypes.hashCode()
        // A null field adds 0, and because boundingBox is a var, reassigning it changes this hash.
        result = 31 * result + (boundingBox?.hashCode() ?: 0)
        result = 31 * result + (onFill?.hashCode() ?: 0)
        return result
    }

    /**
     * Increments happen under a lock on the companion, and the pre-increment makes the first id 1,
     * the second 2.
     */
    companion object {
        /**
         * The last id that was handed out to a node.
         * Incremented each time a new id is generated, so each node gets a unique identifier.
         */
        private var nodeIdCounter: Int = 0

        /**
         * Generates a new id that is unique to the node, so a specific node can be looked up later.
         */
        private fun generateId(): Int = synchronized(this) { ++nodeIdCounter }
    }
}
