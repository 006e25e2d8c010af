/*
 * Stand-in for com.google.firebase.components.ComponentRegistrar (firebase-components, not served
 * here): lists the components a library registers.
 */
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
