/*
 * An empty final class with no members, state or behavior.
 */
package com.bramevel.adidasheadphones.utils.touchcontrols;

public final class TouchControls {
}
