/*
 * File helpers of the firmware update: unzip extracts a firmware archive into a folder.
 */
package utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(archive: File, targetDir: String) {
        val target = File(targetDir)
        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val out = File(target, entry.name)
                // Canonical paths compared with a trailing separator reject entries such as ../x,
                // and also a sibling folder sharing the prefix, such as /fw2 next to /fw. The
                // exception stops extraction, and entries already written stay on disk.
                if (!(out.canonicalPath + File.separator).startsWith(target.canonicalPath + File.separator)) throw IOException("Entry outside target folder: ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    // Parent folders are created because archives may list files without their
                    // directory entries.
                    out.parentFile?.mkdirs()
                    // copyTo reads only to the end of the current entry.
                    out.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }
}
