/*
 * Declares lookups that supply members for a class descriptor: functions by name, constructors,
 * supertypes and nested class names. NoMembersProvider answers every lookup with an empty list, so
 * a caller that should add nothing can pass it in place of a real provider without any null
 * checks.
 */
package app.kotlin.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import kotlin.reflect.jvm.internal.impl.name.f_2
import kotlin.reflect.jvm.internal.impl.types.b0_2

interface ClassMembersProvider {
    fun getFunctions(name: f_2, classDescriptor: ClassDescriptor): Collection<s0_2>
    fun getConstructors(classDescriptor: ClassDescriptor): Collection<c_2>
    fun getSupertypes(classDescriptor: ClassDescriptor): Collection<b0_2>
    fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<f_2>

    /**
     * Stateless singleton; every method ignores its arguments and returns a read-only empty list.
     */
    object NoMembersProvider : ClassMembersProvider {
        override fun getFunctions(name: f_2, classDescriptor: ClassDescriptor): Collection<s0_2> {
            return emptyList()
        }

        override fun getConstructors(classDescriptor: ClassDescriptor): Collection<c_2> {
            return emptyList()
        }

        override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<b0_2> {
            return emptyList()
        }

        override fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<f_2> {
            return emptyList()
        }
    }
}
