/*
 * Stand-in for com.google.firebase.components.ComponentContainer (firebase-components, not served
 * here): what a factory creates its component in.
 */
package com.google.firebase.components;

public interface ComponentContainer {
}
