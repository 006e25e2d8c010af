/*
 * Unpacks a tar archive, read from an app asset or any input stream, into a destination folder. It
 * writes regular files, creates directories and gunzips entries whose names end in .gz. Every
 * header field and data chunk is read by skipping from the stream's start and then calling
 * reset(), so all offsets are absolute archive positions and the stream must support resetting to
 * its start. parseArchive walks the headers block by block, isWithinDirectory keeps entries inside
 * the destination, and extractEntry copies the data. Failures return false and record a kind in
 * the shared static lastError.
 */
package app.archive;

import util.Logger;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class TarExtractor
{
    /**
     * Tar headers and data are laid out in 512-byte blocks; the offsets below are byte positions
     * inside one header block.
     */
    public static final int BLOCK_SIZE = 512;
    public static final int TYPEFLAG_OFFSET = 156;
    public static final int NAME_OFFSET = 0;
    public static final int MODE_OFFSET = 100;
    public static final int SIZE_OFFSET = 124;
    public static final int SIZE_LENGTH = 12;
    public static final int NAME_LENGTH = 100;
    /**
     * Chunk size for copying and gunzipping: 100 blocks, or 51200 bytes.
     */
    public static final int RECORD_SIZE = 512 * 100;

    /**
     * Shared by all callers; this class writes it only on failure paths and never sets it back to
     * NO_ERROR.
     */
    public static ErrorCode lastError = ErrorCode.NO_ERROR;

    public enum ErrorCode
    {
        NO_MEMORY_LEFT,
        PARSING_ERROR,
        NO_ERROR
    }

    /**
     * Opens the named asset and hands it to extractStream; a missing asset is logged and returns
     * false without touching lastError.
     */
    public static boolean extractFromAssets(Context context, String destDir, String assetName, boolean ignoreExisting)
    {
        InputStream stream;
        try
        {
            AssetManager am = context.getAssets();
            stream = am.open(assetName);
        }
        catch (IOException e)
        {
            Logger.error("Error 108 - Could not find %s file in assets folder!", assetName);
            return false;
        }

        if (null == stream)
        {
            return false;
        }

        return TarExtractor.extractStream(destDir, stream, ignoreExisting);
    }

    public static boolean extractStream(String destDir, InputStream stream, boolean ignoreExisting)
    {
        long fileLength;
        try
        {
            // The header walk stops at this byte count, which is taken before any read.
            fileLength = stream.available();
        }
        catch (IOException e)
        {
            lastError = ErrorCode.PARSING_ERROR;
            Logger.error("Error 101 - File does not exist: %s", e.getLocalizedMessage(), e);
            return false;
        }
        if (fileLength > Integer.MAX_VALUE)
        {
            Logger.error("Error 102 - File Too Big. Max Allowed: %f", (double) Integer.MAX_VALUE / 1024.0);
            return false;
        }
        int fileSize = ((int) fileLength);
        try
        {
            return parseArchive(destDir, stream, fileSize, ignoreExisting);
        }
        catch (Exception e)
        {
            // Keeps NO_MEMORY_LEFT when extractEntry set it after a failed gunzip, so only other
            // failures, including a bad octal size, become PARSING_ERROR.
            if (lastError != ErrorCode.NO_MEMORY_LEFT)
            {
                lastError = ErrorCode.PARSING_ERROR;
            }
            Logger.error("Error 103 - Archive Error: %s", e.getLocalizedMessage(), e);
        }
        return false;
    }

    /**
     * Visits one header per iteration and moves offset past the header and its data, so a wrong
     * size field shifts every later header read.
     */
    public static boolean parseArchive(String destDir, InputStream stream, int fileSize, boolean ignoreExisting) throws IOException, NumberFormatException
    {
        int blocksForSize, offset;

        for (offset = 0; offset < fileSize; offset += blocksForSize * BLOCK_SIZE)
        {
            // The default step of one block covers zero-filled padding blocks, empty files and
            // directory headers, which carry no data blocks here.
            blocksForSize = 1;
            byte typeFlag = readTypeFlag(stream, offset);
            switch (typeFlag)
            {
                case '\0':
                    break;
                case '0':
                    String name = readName(stream, offset);
                    // Removing a leading "./" lets names join cleanly under destDir, e.g.
                    // "./a/b.txt" becomes destDir/a/b.txt.
                    if (name.startsWith("./"))
                    {
                        name = name.substring(2);
                    }

                    String path = destDir + File.separator + name;
                    // For size 1000 the step computed below is 1 + 999/512 + 1 = 3 blocks, which
                    // moves offset by 1536 bytes.
                    int size = readSize(stream, offset);
                    // Empty files are created without the hidden-name and ignoreExisting checks
                    // below; createNewFile leaves an existing file untouched.
                    if (size == 0)
                    {
                        Logger.error("Error 104 - Archive empty_file - %s", path);
                        if (isWithinDirectory(destDir, path))
                        {
                            (new File(path)).getParentFile().mkdirs();
                            (new File(path)).createNewFile();
                        }
                        else
                        {
                            Logger.error("Archive entry outside destination folder - %s", name);
                        }
                        break;
                    }

                    // one header block followed by the data blocks
                    blocksForSize = 1 + ((size - 1) / BLOCK_SIZE) + 1;

                    // hidden entries, and already present files when ignoring existing ones, are skipped
                    boolean skipEntry = true;
                    // With ignoreExisting, only names containing '/' get the existence test;
                    // top-level names fall through to the else branch, where only the hidden-name
                    // rule applies.
                    if (ignoreExisting && name.contains("/"))
                    {
                        boolean exists = (new File(path)).exists();
                        if (path.endsWith(".gz"))
                        {
                            // A .gz entry also counts as present when its unpacked file, the path
                            // minus its last extension, already exists.
                            File f = new File(path.substring(0, path.lastIndexOf(".")));
                            if (f.exists())
                            {
                                exists = true;
                            }
                            // key is the unpacked file's name up to its first dot, e.g. "strings"
                            // for "res/strings.json.gz" and "res/strings.gz"; the entry stays
                            // skipped whenever the translation database already holds that language.
                            String key = f.getName().split("\\.", -1)[0];
                            if (!com.sydalio.android.SydalioCore.get().config.hasLanguage(key))
                            {
                                skipEntry = exists;
                            }
                        }
                        else
                        {
                            skipEntry = exists;
                        }
                    }
                    else if (!name.startsWith("."))
                    {
                        skipEntry = false;
                    }

                    // Containment is checked last, so only entries that would otherwise be written
                    // are tested and logged.
                    if (!skipEntry && !isWithinDirectory(destDir, path))
                    {
                        Logger.error("Archive entry outside destination folder - %s", name);
                        skipEntry = true;
                    }

                    if (!skipEntry)
                    {
                        // The data starts in the block right after the header.
                        extractEntry(stream, offset + BLOCK_SIZE, size, path);
                    }
                    break;
                case 'x':
                    // Skips the header plus exactly one following block of extended-header data.
                    blocksForSize = 2;
                    break;
                case '1':
                case '2':
                case '3':
                case '4':
                case '6':
                case '7':
                case 'g':
                    Logger.error("Error 105 - Archive unsupported block");
                    // Steps over the header and its data without writing anything, e.g. size 0
                    // gives 1 block and size 600 gives 1 + 2 = 3.
                    blocksForSize = (int) (1 + Math.ceil(readSize(stream, offset) / 512.0));
                    break;
                case '5':
                    name = readName(stream, offset);
                    // Entries for the archive root itself are ignored, since destDir already
                    // stands for the root.
                    if (!(name.contentEquals("./") || name.contentEquals(".")))
                    {
                        if (name.startsWith("./"))
                        {
                            name = name.substring(2);
                        }

                        path = destDir + File.separator + name;
                        File f = new File(path);

                        skipEntry = false;
                        if (ignoreExisting && name.contains("/"))
                        {
                            // Existing directories are skipped only under ignoreExisting and only
                            // for nested names.
                            skipEntry = (f.isDirectory() && f.exists());
                        }

                        if (!skipEntry && !isWithinDirectory(destDir, path))
                        {
                            Logger.error("Archive entry outside destination folder - %s", name);
                            skipEntry = true;
                        }

                        if (!skipEntry)
                        {
                            // mkdirs also creates missing parents, so a nested directory entry
                            // works even if its parent's entry comes later.
                            f.mkdirs();
                        }
                    }
                    break;
                default:
                    Logger.error("Error 106 - Archive invalid block type %c", typeFlag);
                    // Any other type flag stops the walk with false; entries already written stay
                    // on disk and lastError is left unchanged.
                    return false;
            }
        }
        return true;
    }

    /**
     * Resolves both paths with getCanonicalPath, so ".." and symbolic links are followed, then
     * requires the target to start with the base plus a separator. For destDir /data/x, the path
     * /data/x/../y/f resolves to /data/y/f and fails, and /data/xy/f fails because the base is
     * /data/x/. The destination itself matches through the equals test.
     */
    private static boolean isWithinDirectory(String destDir, String path) throws IOException
    {
        String base = new File(destDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base += File.separator;
        }
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base) || (target + File.separator).equals(base);
    }

    public static void extractEntry(InputStream stream, int offset, int size, String path) throws IOException
    {
        File f = new File(path);
        // An existing file is deleted first so the entry is written fresh, and missing parent
        // folders are created; if creation still fails, the method returns with no data written
        // and no error.
        if (f.exists())
        {
            f.delete();
        }
        f.getParentFile().mkdirs();

        if (!f.createNewFile())
        {
            return;
        }

        OutputStream fos = new FileOutputStream(f);

        // Copies in RECORD_SIZE chunks, each found by skipping offset from the reset start; 120000
        // bytes are copied as two 51200-byte chunks and a final 17600.
        while (size > RECORD_SIZE)
        {
            byte[] buffer = new byte[RECORD_SIZE];

            stream.skip(offset);
            stream.read(buffer, 0, RECORD_SIZE);
            stream.reset();

            fos.write(buffer);

            offset += RECORD_SIZE;
            size -= RECORD_SIZE;
        }

        byte[] buffer = new byte[size];
        stream.skip(offset);
        stream.read(buffer, 0, size);
        stream.reset();

        fos.write(buffer);
        fos.close();

        // Compressed entries are unpacked beside the .gz file, and the .gz copy is then removed; a
        // gunzip failure sets NO_MEMORY_LEFT before rethrowing and leaves the .gz file in place.
        if (path.endsWith(".gz"))
        {
            try
            {
                gunzip(f);
            }
            catch (IOException e)
            {
                lastError = ErrorCode.NO_MEMORY_LEFT;
                throw e;
            }
            f.delete();
        }
    }

    /**
     * keepFolder applies only to the top path; every child is removed, and a plain file path is
     * deleted unless keepFolder is set.
     */
    public static void deleteRecursively(String path, boolean keepFolder)
    {
        File f = new File(path);
        if (f.isDirectory())
        {
            for (File child : f.listFiles())
            {
                deleteRecursively(child.getAbsolutePath(), false);
            }
        }
        if (!keepFolder)
        {
            f.delete();
        }
    }

    public static void gunzip(File source) throws IOException
    {
        final FileInputStream fis = new FileInputStream(source);
        final GZIPInputStream gis = new GZIPInputStream(fis);
        // The output path drops the last extension, so a/b.json.gz unpacks to a/b.json.
        final String outName = source.getAbsolutePath().substring(0, source.getAbsolutePath().lastIndexOf("."));

        byte[] buf = new byte[RECORD_SIZE];
        int len;
        //noinspection IOResourceOpenedButNotSafelyClosed
        OutputStream fos = new FileOutputStream(outName);
        // Writes only the len bytes that each read returns.
        while ((len = gis.read(buf, 0, RECORD_SIZE)) != -1)
        {
            fos.write(buf, 0, len);
        }
        fos.close();
        gis.close();
    }

    public static String readName(InputStream stream, int offset) throws IOException
    {
        byte[] nameBytes = readBlock(stream, offset + NAME_OFFSET, NAME_LENGTH);
        Charset charset = Charset.forName("UTF-8");

        // Scans the 100-byte name field for its first NUL; a name filling all 100 bytes still ends
        // at the extra zero byte that readBlock appends.
        int el;
        for (el = 0; el < nameBytes.length; el++)
        {
            if (nameBytes[el] == 0x0)
            {
                break;
            }
        }

        return new String(nameBytes, 0, el, charset);
    }

    /**
     * Like every reader here, it leaves the stream reset to its start for the next absolute skip.
     */
    public static byte readTypeFlag(InputStream stream, int offset) throws IOException
    {
        //noinspection ResultOfMethodCallIgnored
        stream.skip(offset + TYPEFLAG_OFFSET);
        byte result = (byte) stream.read();
        stream.reset();
        return result;
    }

    /**
     * The size field is NUL-terminated octal text padded with spaces or zeros, so "00000001750"
     * parses to 1000. Non-octal text throws NumberFormatException, which extractStream turns into
     * PARSING_ERROR.
     */
    public static int readSize(InputStream stream, int offset) throws IOException, NumberFormatException
    {
        byte[] sizeBytes = readBlock(stream, offset + SIZE_OFFSET, SIZE_LENGTH);
        Charset charset = Charset.forName("UTF-8");

        int endLoc;
        for (endLoc = 0; endLoc < sizeBytes.length; endLoc++)
        {
            if (sizeBytes[endLoc] == 0x0)
            {
                break;
            }
        }
        return Integer.parseInt(new String(sizeBytes, 0, endLoc, charset).trim(), 8);
    }

    public static byte[] readBlock(InputStream stream, int offset, int size) throws IOException
    {
        // The extra zero byte past size means the field scans always find a terminator; bytes that
        // read does not fill stay zero.
        byte[] buf = new byte[size + 1];
        Arrays.fill(buf, (byte) 0);
        //noinspection ResultOfMethodCallIgnored
        stream.skip(offset);
        //noinspection ResultOfMethodCallIgnored
        stream.read(buf, 0, size);
        stream.reset();
        return buf;
    }
}
