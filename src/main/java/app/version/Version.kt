/*
 * Compares dotted version strings and strips build suffixes. splitVersion normalizes a string into
 * parts. isNewerVersion walks the two part arrays to their first difference, then compares that
 * part as an integer or, if one array runs out first, compares lengths.
 */
package app.version

class Version {
    companion object {
        /**
         * Drops one leading "V" or "v" and any trailing empty parts. Example: "V1.2.0." splits to
         * ["1","2","0",""], which is trimmed to ["1","2","0"]. An all-empty result yields an empty
         * array.
         */
        private fun splitVersion(version: String): Array<String> {
            val stripped = version.takeIf { it.startsWith('V', ignoreCase = true) }?.substring(1) ?: version
            val parts = stripped.split(Regex(VersionPatterns.VERSION_SEPARATOR_REGEX))
            val trimmedSize = parts.indexOfLast { it.isNotEmpty() }
            if (trimmedSize < 0) {
                return emptyArray()
            }
            return parts.take(trimmedSize + 1).toTypedArray()
        }

        fun isNewerVersion(currentVersion: String, newVersion: String): Boolean {
            if (currentVersion.isEmpty() || newVersion.isEmpty() || currentVersion == newVersion) return false

            val currentVersionArray = splitVersion(currentVersion)
            val newVersionArray = splitVersion(newVersion)
            var i = 0
            // After this loop, i is the index of the first differing part, or the shorter array's
            // length.
            while (i < currentVersionArray.size && i < newVersionArray.size) {
                if (currentVersionArray[i] != newVersionArray[i]) {
                    break
                }
                i++
            }

            // Only the first differing part is parsed. "1.10" against "1.9" compares 10 with 9 and
            // returns false. If either part is not numeric, the result is false.
            if (i < currentVersionArray.size && i < newVersionArray.size) {
                val currentNumber = try {
                    Integer.parseInt(currentVersionArray[i])
                } catch (e: NumberFormatException) {
                    return false
                }
                val newNumber = try {
                    Integer.parseInt(newVersionArray[i])
                } catch (e: NumberFormatException) {
                    return false
                }
                return currentNumber < newNumber
            }
            // One version is a prefix of the other, so the longer one counts as newer. "1.2"
            // against "1.2.0" returns true.
            return currentVersionArray.size - newVersionArray.size < 0
        }

        /**
         * Keeps everything before the first "(". For example, "1.2 (34)" becomes "1.2 ", with its
         * trailing space.
         */
        fun stripBuildSuffix(version: String): String {
            return if (version.contains(VersionPatterns.BUILD_SUFFIX_PREFIX)) version.substringBefore(VersionPatterns.BUILD_SUFFIX_PREFIX) else version
        }
    }
}
