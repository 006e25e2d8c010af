/*
 * Declares lookups that find a ClassDescriptor by a ClassId, list the ClassDescriptor values under
 * an FqName package, and test whether a package holds a given Name. findClass may return null, while the collection is
 * declared non-null.
 */
package app.kotlin.resolve;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.name.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ClassResolver {
    @Nullable
    kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor findClass(@NotNull kotlin.reflect.jvm.internal.impl.name.ClassId classId);

    @NotNull
    Collection<kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor> getClassesInPackage(@NotNull kotlin.reflect.jvm.internal.impl.name.FqName packageName);

    boolean hasClass(@NotNull kotlin.reflect.jvm.internal.impl.name.FqName packageName, @NotNull Name name);
}
