/*
 * Items whose getName comes from a NameProvider, while toString combines the item's own name field
 * with that provider's name.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

public abstract class NamedItem {
    @NotNull
    private String name;
    @NotNull
    private NameProvider source;

    protected NamedItem(@NotNull String name, @NotNull NameProvider source) {
        this.name = name;
        this.source = source;
    }

    @NotNull
    public NameProvider getSource() {
        return this.source;
    }

    @NotNull
    public String getName() {
        return getSource().getName();
    }

    @Override
    @NotNull
    public String toString() {
        // getName returns the provider's name, not the name field. A non-empty provider name is
        // appended in parentheses, so name Left with provider name Buds gives "Left (Buds)", while
        // an empty provider name gives just "Left".
        String sourceName = getName();
        boolean includeSourceName;
        if (sourceName.length() > 0) {
            includeSourceName = true;
        } else {
            includeSourceName = false;
        }
        if (!includeSourceName) {
            return this.name;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        sb.append(" (");
        sb.append(sourceName);
        sb.append(")");
        return sb.toString();
    }
}
