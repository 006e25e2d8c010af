/*
 * Stand-in for com.google.firebase.components.ComponentFactory (firebase-components, not served
 * here): creates a component's instance.
 */
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
