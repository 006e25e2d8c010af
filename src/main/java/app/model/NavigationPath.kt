/*
 * A navigation path as its ordered segments; joinSegments in PathUtils.kt joins them with "/".
 */
package app.model

data class NavigationPath(val segments: List<String>)
