/*
 * Exposes one FqName built once from a fixed string. Because a static getter returns it, every caller
 * receives the same instance.
 */
package app.kotlin.resolve;

import org.jetbrains.annotations.NotNull;

public final class KotlinClassIds {

    @NotNull
    private static final kotlin.reflect.jvm.internal.impl.name.FqName platformDependent = new kotlin.reflect.jvm.internal.impl.name.FqName("kotlin.internal.PlatformDependent");

    @NotNull
    public static final kotlin.reflect.jvm.internal.impl.name.FqName getPlatformDependentClassId() {
        return platformDependent;
    }
}
