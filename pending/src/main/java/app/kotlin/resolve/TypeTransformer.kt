/*
 * Lets a caller replace the type computed for a class id; IdentityTypeTransformer ignores the id
 * and returns the computed type unchanged.
 */
package app.kotlin.resolve

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.h0_2

interface TypeTransformer {
    fun transform(classId: ClassId, computedType: h0_2): h0_2

    object IdentityTypeTransformer : TypeTransformer {
        override fun transform(classId: ClassId, computedType: h0_2): h0_2 {
            return computedType
        }
    }
}
