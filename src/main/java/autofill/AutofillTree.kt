/*
 * Keeps autofill nodes in a mutable map keyed by nodeId so a manual fill can be routed by id;
 * adding a node whose id is already present replaces the earlier entry.
 */
package autofill

import androidx.compose.ui.ExperimentalComposeUiApi

/**
 * Stores a map from node id to node where every node represents a layout that was autofillable.
 */
@ExperimentalComposeUiApi
class AutofillTree {

    val nodes: MutableMap<Int, AutofillNode> = mutableMapOf()

    /**
     * Adds a node to the map with id [AutofillNode.nodeId].
     */
    fun addNode(autofillNode: AutofillNode) {
        nodes[autofillNode.nodeId] = autofillNode
    }

    /**
     * Manually fills the node with the given [id] with [value].
     * Returns null if there is no such node or it has no onFill callback.
     */
    fun fillNode(
        id: Int,
        value: String
    ): Unit? {
        // Unit means the callback ran; null means the id is unknown or the node has no onFill.
        return nodes[id]?.onFill?.invoke(value)
    }
}
