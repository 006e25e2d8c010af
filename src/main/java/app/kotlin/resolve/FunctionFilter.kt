/*
 * Decides for each class whether a function descriptor is kept. AcceptAllFilter keeps every
 * function, while AnnotationFilter drops any function for which annotations.h2 is true with
 * KotlinClassIds.platformDependentClassId.
 */
package app.kotlin.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

interface FunctionFilter {
    fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean

    object AcceptAllFilter : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean {
            return true
        }
    }

    object AnnotationFilter : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean {
            return !functionDescriptor.annotations.hasAnnotation(KotlinClassIds.getPlatformDependentClassId())
        }
    }
}
