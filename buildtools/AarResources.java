/*
 * Prepares Android library archives for a resource link with aapt v1, and patches the R sources
 * that link produces. In the unpack mode, main walks the .aar files in name order. For each one,
 * unpack sends its jars through unzip into one shared classes directory and copies its resource
 * files into a folder per archive. It then gathers the macros of all that archive's XML files, so
 * rewrite can inline them while reshaping each file. main ends by writing the -S folders and an
 * --extra-packages list as one line; --patch-r only runs patchR.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper, run with `java buildtools/AarResources.java`.
 *
 *   AarResources <aar dir> <res out dir> <classes dir> <aapt args file>
 *     unpacks every AAR: its classes.jar and libs/*.jar into the classes dir, its res into the res out dir,
 *     rewritten so that Debian's aapt (v1) links it, and writes the -S / --extra-packages arguments.
 *   AarResources --patch-r <generated R dir>
 *     adds the R fields whose attributes aapt v1 does not know.
 */
public class AarResources {
    /**
     * These are always joined into the --extra-packages list, whether or not an unpacked archive
     * names them.
     */
    static final Set<String> OWN_PACKAGES = new TreeSet<>(List.of("com.bramevel.uicomponents", "com.sydalio.android"));

    public static void main(String[] args) throws Exception {
        if (args[0].equals("--patch-r")) { patchR(Paths.get(args[1])); return; }
        Path aars = Paths.get(args[0]), resOut = Paths.get(args[1]), classes = Paths.get(args[2]);
        Files.createDirectories(classes);
        StringBuilder sArgs = new StringBuilder();
        Set<String> packages = new TreeSet<>();
        if (Files.isDirectory(aars)) {
            List<Path> list;
            // Sorting fixes the -S order. It also decides which archive's class files remain when
            // two jars share a path, because each later write replaces the earlier file.
            try (Stream<Path> s = Files.list(aars)) { list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : list) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = resOut.resolve(name);
                boolean hasRes = unpack(aar, dir, classes);
                if (hasRes) sArgs.append(" -S ").append(dir.resolve("res"));
                Path rtxt = dir.resolve("R.txt");
                // Only archives with a non-empty R.txt contribute their manifest package.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        // When the args-file path contains "test", only the -S part is written, and the method
        // returns before the package list is built.
        if (args[3].contains("test")) { Files.writeString(Paths.get(args[3]), sArgs.toString()); return; }
        packages.addAll(OWN_PACKAGES);
        packages.remove("com.bramevel.adidasheadphones");
        // TreeSet keeps the packages sorted. Folders a and b with packages x.b and x.a give " -S
        // out/a/res -S out/b/res --extra-packages x.a:x.b", which is written without its leading
        // space.
        String out = sArgs + (packages.isEmpty() ? "" : " --extra-packages " + String.join(":", packages));
        Files.writeString(Paths.get(args[3]), out.trim());
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package attribute found anywhere in the manifest text; a manifest
        // without one yields an empty string.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    /** Unpacks one AAR; returns whether it has resources. */
    static boolean unpack(Path aar, Path dir, Path classes) throws IOException {
        Files.createDirectories(dir);
        boolean hasRes = false;
        Map<String, String> macros = new HashMap<>();
        List<Path> xmls = new ArrayList<>();
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Every entry is read into memory, so a nested jar can be reopened from its bytes
                // by unzip.
                byte[] data = zin.readAllBytes();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unzip(data, classes);
                } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Files.write(dir.resolve(n), data);
                } else if (n.startsWith("res/")) {
                    String folder = n.split("/")[1];
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                    // A folder qualified for API level 30 or higher, such as values-v31, is
                    // dropped; values-v21 and drawable are kept.
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                    Path target = dir.resolve(n);
                    Files.createDirectories(target.getParent());
                    Files.write(target, data);
                    hasRes = true;
                    if (n.endsWith(".xml")) xmls.add(target);
                }
            }
        }
        // Macros are gathered from every XML file of the archive before any rewrite, so a
        // reference resolves even when its definition is in another file. When a name repeats, the
        // last one read wins.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path x : xmls) {
            Matcher m = macro.matcher(Files.readString(x));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path x : xmls) rewrite(x, macros);
        return hasRes;
    }

    static void unzip(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                // Normalizing and checking the prefix skip any entry whose name would land outside
                // the classes directory, such as one starting with ../.
                Path target = classes.resolve(e.getName()).normalize();
                if (!target.startsWith(classes)) continue;
                Files.createDirectories(target.getParent());
                Files.write(target, zin.readAllBytes());
            }
        }
    }

    /** Rewrites one resource XML into what aapt v1 accepts. */
    static void rewrite(Path x, Map<String, String> macros) throws IOException {
        // o keeps the original text, so the file is written back only when a replacement changed
        // it.
        String s = Files.readString(x, StandardCharsets.UTF_8), o = s;
        boolean values = x.getParent().getFileName().toString().startsWith("values");
        s = s.replaceAll("(?s)<macro name=\"[^\"]+\">[^<]*</macro>", "");
        // A reference is replaced only as a whole attribute value or as element text. With macro m
        // = 16dp, size="@macro/m" becomes size="16dp".
        for (Map.Entry<String, String> m : macros.entrySet()) s = s.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"").replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
        s = s.replaceAll("<id name=", "<item type=\"id\" name=");
        s = s.replaceAll("android:lStar=\"[^\"]*\"", "");
        s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "").replaceAll("<attr format=\"float\" name=\"android:lStar\"\\s*/>", "");
        if (values) {
            s = s.replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
            s = fixStyleables(s);
            // A percentage dimension becomes a fraction item: <dimen name="w">50%</dimen> turns
            // into <item type="dimen" format="fraction" name="w">50%</item>. The next line does
            // the same for the item form.
            s = s.replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            s = s.replaceAll("<item name=\"([^\"]+)\" type=\"dimen\">(-?[0-9.]+%)</item>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        } else {
            // Outside values folders, every plain id reference becomes a declaring one, so an id
            // first used there is still created.
            s = s.replaceAll("\"@id/", "\"@+id/");
        }
        if (!s.equals(o)) Files.writeString(x, s, StandardCharsets.UTF_8);
    }

    /** Inside each declare-styleable: one attr per name; android: attrs without format. */
    static String fixStyleables(String s) {
        // A lazy, dot-all match takes one declare-styleable block at a time; text between the
        // blocks is carried over by appendReplacement and appendTail.
        Matcher m = Pattern.compile("(?s)(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)").matcher(s);
        StringBuilder out = new StringBuilder();
        Pattern attr = Pattern.compile("(?s)<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)");
        while (m.find()) {
            Matcher a = attr.matcher(m.group(2));
            Set<String> seen = new HashSet<>();
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                String whole = a.group(), name = a.group(1);
                // The first attr of each name stays, cut to a bare reference if it is an android:
                // attribute, and every later attr with that name is removed.
                String rep = seen.add(name) ? (name.startsWith("android:") ? "<attr name=\"" + name + "\"/>" : whole) : "";
                a.appendReplacement(body, Matcher.quoteReplacement(rep));
            }
            a.appendTail(body);
            m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(out);
        return out.toString();
    }

    static void patchR(Path gen) throws IOException {
        List<Path> rs;
        try (Stream<Path> s = Files.walk(gen)) { rs = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList()); }
        Pattern lstar = Pattern.compile("public static (final )?int ColorStateListItem_lStar\\s*=\\s*(\\d+);");
        for (Path r : rs) {
            String s = Files.readString(r);
            // A file that already has the android_lStar field is skipped, so repeated runs add the
            // field only once.
            if (s.contains("ColorStateListItem_android_lStar")) continue;
            Matcher m = lstar.matcher(s);
            if (m.find()) {
                // Inserts the new field right after the first lStar match, using the same index.
                // After ColorStateListItem_lStar = 2, it adds ColorStateListItem_android_lStar=2.
                s = s.substring(0, m.end()) + "\n        public static final int ColorStateListItem_android_lStar=" + m.group(2) + ";" + s.substring(m.end());
                Files.writeString(r, s);
            }
        }
    }
}
