/*
 * Lets a caller replace the type computed for a class id; IdentityTypeTransformer ignores the id
 * and returns the computed type unchanged.
 */
package app.kotlin.resolve

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.SimpleType

interface TypeTransformer {
    fun transform(classId: ClassId, computedType: SimpleType): SimpleType

    object IdentityTypeTransformer : TypeTransformer {
        override fun transform(classId: ClassId, computedType: SimpleType): SimpleType {
            return computedType
        }
    }
}
