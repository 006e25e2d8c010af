/*
 * Checks FunctionFilter.AnnotationFilter against descriptors faked with java.lang.reflect.Proxy. A
 * function annotated kotlin.internal.PlatformDependent must be rejected, and one annotated
 * kotlin.Deprecated accepted.
 */
package app.kotlin.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.name.FqName
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy

class FunctionFilterTest {
    /**
     * Every call on the proxy is routed by method name to answer. A null answer for a method with
     * a primitive return type would throw, so answers suit only object-returning methods.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args) } as T

    /** A function descriptor whose annotations hold only [annotation]. */
    private fun function(annotation: String): SimpleFunctionDescriptor {
        // hasAnnotation is true only for the one FqName, and every other method answers null.
        val annotations = proxy<Annotations> { name, args -> if (name == "hasAnnotation") args!![0] == FqName(annotation) else null }
        return proxy { name, _ -> if (name == "getAnnotations") annotations else null }
    }

    @Test
    fun dropsPlatformDependentFunctions() {
        // The owner answers null to everything, so the expected results rest on the function's
        // annotations alone.
        val owner = proxy<ClassDescriptor> { _, _ -> null }
        assertFalse(FunctionFilter.AnnotationFilter.accept(owner, function("kotlin.internal.PlatformDependent")))
        assertTrue(FunctionFilter.AnnotationFilter.accept(owner, function("kotlin.Deprecated")))
    }
}
