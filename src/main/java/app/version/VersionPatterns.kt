/*
 * Constants Version uses: a regex matching a literal dot, and the character that opens a build
 * suffix.
 */
package app.version

object VersionPatterns {
    const val VERSION_SEPARATOR_REGEX = "\\."
    const val BUILD_SUFFIX_PREFIX = "("
}
