/*
 * Declares lookups that supply members for a class descriptor: functions by name, constructors,
 * supertypes and nested class names. NoMembersProvider answers every lookup with an empty list, so
 * a caller that should add nothing can pass it in place of a real provider without any null
 * checks.
 */
package app.kotlin.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

interface ClassMembersProvider {
    fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor>
    fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor>
    fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType>
    fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<Name>

    /**
     * Stateless singleton; every method ignores its arguments and returns a read-only empty list.
     */
    object NoMembersProvider : ClassMembersProvider {
        override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor> {
            return emptyList()
        }

        override fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor> {
            return emptyList()
        }

        override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType> {
            return emptyList()
        }

        override fun getNestedClassNames(classDescriptor: ClassDescriptor): Collection<Name> {
            return emptyList()
        }
    }
}
