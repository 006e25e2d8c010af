/*
 * processRegistrar returns a new list in the registrar's order. Each named component is swapped
 * for one whose factory calls runWithTrace, and nameless components are added as they are. The
 * trace therefore spans the original factory's work every time the container creates that
 * component, and nothing is traced when processRegistrar itself runs.
 */
package app.firebase.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes a {@link ComponentRegistrar} so that each named component it registers is created
 * inside a trace section carrying the component's name.
 */
public class TracedComponentRegistrar implements ComponentRegistrarProcessor {

  private static Object runWithTrace(final String name, final Component<?> component, ComponentContainer container) {
    try {
      TraceSection.begin(name);
      return component.getFactory().create(container);
    } finally {
      // This runs even when create throws, so every begin call is matched by an end call.
      TraceSection.end();
    }
  }

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    ArrayList<Component<?>> instrumented = new ArrayList<>();
    for (final Component component : registrar.getComponents()) {
      final Component<?> instrumentedComponent;
      final String name = component.getName();
      if (name != null) {
        // The lambda captures the original component, so runWithTrace calls its unwrapped factory
        // rather than this wrapper, which avoids endless recursion.
        instrumentedComponent =
            component.withFactory(container -> runWithTrace(name, component, container));
      } else {
        instrumentedComponent = component;
      }
      instrumented.add(instrumentedComponent);
    }
    return instrumented;
  }
}
