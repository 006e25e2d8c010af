/*
 * Robolectric tests of TarExtractor, run on tar streams built in memory by the tar helper, with
 * gzip supplying compressed payloads. Each test extracts into a fresh temporary folder and then
 * checks the returned flag, the files on disk and, in one case, the static TarExtractor.lastError.
 * The tests that expect existing files to survive pass true as the third argument of
 * extractStream.
 */
package app.archive

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class TarExtractorTest {
    /**
     * TemporaryFolder gives each test an empty directory and deletes it afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()

    /** A ustar-like archive: one 512-byte header per entry (name, octal size, type flag), data padded to blocks. */
    private fun tar(vararg entries: Triple<String, Char, ByteArray>): ByteArrayInputStream {
        val out = ByteArrayOutputStream()
        for ((name, type, data) in entries) {
            val header = ByteArray(512)
            // Only three header fields are written: the name at offset 0, an 11-digit octal size
            // at 124 and the type flag at 156.
            name.toByteArray().copyInto(header, 0)
            "%011o".format(data.size).toByteArray().copyInto(header, 124)
            header[156] = type.code.toByte()
            out.write(header)
            out.write(data)
            // Pads the data to a whole block. A 1000-byte file has 1000 % 512 = 488, so 24 zero
            // bytes bring it to 1024; an exact multiple of 512 gets (512 - 0) % 512 = 0 bytes.
            out.write(ByteArray((512 - data.size % 512) % 512))
        }
        // Two zero blocks mark the end of the archive.
        out.write(ByteArray(1024))
        return ByteArrayInputStream(out.toByteArray())
    }

    private fun gzip(text: String) = ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write(text.toByteArray()) } }.toByteArray()

    @Test
    fun extractsDirectoriesFilesAndGzippedEntries() {
        val dest = tmp.newFolder("out")
        val big = "x".repeat(1000)
        // Type '5' is a directory and '0' a regular file, and the names keep a leading ./ prefix.
        val ok = TarExtractor.extractStream(dest.path, tar(
            Triple("./docs/", '5', ByteArray(0)),
            Triple("./docs/big.txt", '0', big.toByteArray()),
            Triple("./docs/strings.json.gz", '0', gzip("{\"a\":1}")),
            Triple("./top.txt", '0', "hello".toByteArray())
        ), false)

        assertTrue(ok)
        assertEquals(big, File(dest, "docs/big.txt").readText())
        // A .gz entry is expected decompressed, saved without the suffix, with no compressed copy
        // left.
        assertEquals("{\"a\":1}", File(dest, "docs/strings.json").readText())
        assertFalse(File(dest, "docs/strings.json.gz").exists())
        assertEquals("hello", File(dest, "top.txt").readText())
    }

    @Test
    fun keepsExistingFilesAndNothingOutsideTheDestination() {
        val dest = tmp.newFolder("out")
        File(dest, "docs").mkdirs()
        File(dest, "docs/readme.txt").writeText("old")

        // dest is tmp.root/out, so docs/../../evil.txt resolves to tmp.root/evil.txt, which the
        // check below looks for. The extraction must still succeed while skipping that entry and
        // keeping the existing readme.
        val ok = TarExtractor.extractStream(dest.path, tar(
            Triple("docs/readme.txt", '0', "new".toByteArray()),
            Triple("docs/../../evil.txt", '0', "x".toByteArray())
        ), true)

        assertTrue(ok)
        assertEquals("old", File(dest, "docs/readme.txt").readText())
        assertFalse(File(tmp.root, "evil.txt").exists())
    }

    @Test
    fun extractsNestedEntriesWithoutFolderHeaders() {
        val dest = tmp.newFolder("out")
        // No directory headers come first, so the extractor must create docs, docs/a and res
        // itself. The empty file has no data block and no padding.
        val ok = TarExtractor.extractStream(dest.path, tar(
            Triple("docs/empty.txt", '0', ByteArray(0)),
            Triple("docs/a/b.txt", '0', "b".toByteArray()),
            Triple("res/strings.gz", '0', gzip("s"))
        ), true)

        assertTrue(ok)
        assertTrue(File(dest, "docs/empty.txt").exists())
        assertEquals("b", File(dest, "docs/a/b.txt").readText())
        // The suffix is stripped from names without a further extension too: strings.gz becomes
        // strings.
        assertEquals("s", File(dest, "res/strings").readText())
    }

    @Test
    fun failsOnBadBlocksSizesAndMissingAssets() {
        val dest = tmp.newFolder("out").path
        // 'Z' is not a type the extractor accepts, so it must report failure.
        assertFalse(TarExtractor.extractStream(dest, tar(Triple("a.txt", 'Z', ByteArray(0))), false))

        // lastError is static and keeps its value from the previous call, so it is reset before
        // the error code is checked.
        TarExtractor.lastError = TarExtractor.ErrorCode.NO_ERROR
        val badSize = tar(Triple("a.txt", '0', "abc".toByteArray())).readBytes()
        // Offset 124 holds the first digit of the octal size "00000000003"; '9' is not an octal
        // digit, which must give PARSING_ERROR.
        badSize[124] = '9'.code.toByte()
        assertFalse(TarExtractor.extractStream(dest, ByteArrayInputStream(badSize), false))
        assertEquals(TarExtractor.ErrorCode.PARSING_ERROR, TarExtractor.lastError)

        // An asset that does not exist must make extractFromAssets return false.
        assertFalse(TarExtractor.extractFromAssets(RuntimeEnvironment.getApplication(), dest, "missing.tar", false))
    }
}
