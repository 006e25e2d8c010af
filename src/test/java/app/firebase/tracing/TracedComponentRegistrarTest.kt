/*
 * Checks that TracedComponentRegistrar.processRegistrar makes a named component's factory run
 * inside a trace section named after the component, and passes a nameless component through.
 */
package app.firebase.tracing

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentRegistrar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class TracedComponentRegistrarTest {
    @Test
    fun createsNamedComponentsInsideATraceSection() {
        // The factory returns the trace sections open while it runs, so its result shows whether
        // it was traced.
        val named = Component<String>("fire-analytics") { ShadowTrace.getCurrentSections().joinToString() }
        val nameless = Component<String>(null) { "plain" }
        val processed = TracedComponentRegistrar().processRegistrar(ComponentRegistrar { listOf(named, nameless) })

        val container = object : ComponentContainer {}
        // the sections the app's start traced (its start-up provider) go first
        ShadowTrace.reset()
        assertEquals("fire-analytics", processed[0].factory.create(container))
        assertEquals(listOf("fire-analytics"), ShadowTrace.getPreviousSections().toList())
        // assertSame means the component with a null name comes back as the very same instance,
        // not a wrapped copy.
        assertSame(nameless, processed[1])
    }
}
