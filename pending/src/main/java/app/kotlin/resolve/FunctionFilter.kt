/*
 * Decides for each class whether a function descriptor is kept. AcceptAllFilter keeps every
 * function, while AnnotationFilter drops any function for which annotations.h2 is true with
 * KotlinClassIds.platformDependentClassId.
 */
package app.kotlin.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.s0_2

interface FunctionFilter {
    fun accept(classDescriptor: ClassDescriptor, functionDescriptor: s0_2): Boolean

    object AcceptAllFilter : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: s0_2): Boolean {
            return true
        }
    }

    object AnnotationFilter : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: s0_2): Boolean {
            return !functionDescriptor.annotations.h2(KotlinClassIds.platformDependentClassId)
        }
    }
}
