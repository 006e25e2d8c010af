/*
 * Joins a NavigationPath's segments with slashes, so segments a and b give a/b.
 */
package app.model

/**
 * Joins path segments with "/" separator.
 * @return Joined string representation of the path, or empty string if path is empty
 */
fun NavigationPath.joinSegments(): String {
    return segments.joinToString(separator = "/")
}
