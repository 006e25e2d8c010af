/*
 * Defines a contract for recording name lookups, each with a file path, position, scope name,
 * scope kind and looked-up name. Callers can check isEnabled to skip recording entirely.
 */
package app.tracking

import kotlin.reflect.jvm.internal.impl.incremental.components.Position
import kotlin.reflect.jvm.internal.impl.incremental.components.ScopeKind

interface LookupTracker {
    val isEnabled: Boolean

    fun record(
        filePath: String,
        position: Position,
        scopeFqName: String,
        scopeKind: ScopeKind,
        name: String
    )

    /**
     * Disabled tracker: it reports isEnabled as false and discards every record call.
     */
    object NoOp : LookupTracker {
        override val isEnabled: Boolean
            get() = false

        override fun record(
            filePath: String,
            position: Position,
            scopeFqName: String,
            scopeKind: ScopeKind,
            name: String
        ) {
        }
    }
}
