/*
 * Single-method contract that supplies a non-null name, used by NamedItem.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

public interface NameProvider {
    @NotNull
    String getName();
}
