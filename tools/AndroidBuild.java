import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The Android build steps that Maven has no plugin for. A single-file source program (JDK only, nothing CPU-specific),
 * run by exec-maven-plugin as {@code java tools/AndroidBuild.java <command> --key value ...}:
 * <dl>
 *   <dt>classes (module android-libs, generate-resources)</dt>
 *   <dd>extracts classes.jar and libs/*.jar of every AAR into a class directory: the compile/runtime AARs into
 *       android-libs/target/classes, the test-only AARs (androidx.test:monitor via Robolectric) into
 *       android-libs/target/test-classes; the app depends on that module (jar + test-jar), because Maven puts no AAR
 *       on a class path. The support library's names left in those classes point at androidx (see jetify).</dd>
 *   <dt>sources (module app, generate-sources)</dt>
 *   <dd>links every source file under the --roots (separated by ':') into --out, except the files named in --left-out
 *       (one path a line, relative to --base; '#' starts a comment; a folder path leaves out all below it). The
 *       compilers read --out: the sources stay where they are.</dd>
 *   <dt>resources (module app, generate-sources)</dt>
 *   <dd>unshades the kotlin-android-extensions compiler plugin (published for kotlin-compiler-embeddable, with
 *       IntelliJ classes relocated under org.jetbrains.kotlin.com.intellij) so that kotlin-maven-plugin, which runs
 *       the unshaded kotlin-compiler, can load it with -Xplugin; copies each AAR's res/ (rewriting the few
 *       aapt2-only constructs that Debian's aapt rejects); runs aapt once to write R.java for the app package and
 *       the extra packages (--extra-packages) and the binary resource APK that Robolectric loads; then writes R.java
 *       for every AAR package whose R.txt is not empty, holding that R.txt's symbols with the app's ids
 *       (--library-r full: aapt writes those too, the whole table in each). A package whose R.java the sources
 *       already hold is never generated.</dd>
 * </dl>
 */
public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) throw new IllegalArgumentException("usage: AndroidBuild classes|resources --key value ...");
        Map<String, String> o = new LinkedHashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--")) throw new IllegalArgumentException("expected --key, got " + args[i]);
            o.put(args[i].substring(2), args[i + 1]);
        }
        long t0 = System.nanoTime();
        switch (args[0]) {
            case "classes": {
                List<Path> mainAars = readPathList(Paths.get(o.get("main-aars")));
                List<Path> testAars = readPathList(Paths.get(o.get("test-aars")));
                int n = extractClasses(mainAars, Paths.get(o.get("classes")));
                int m = extractClasses(testAars, Paths.get(o.get("test-classes")));
                log("extracted " + n + " files of " + mainAars.size() + " main AARs and " + m + " files of "
                        + testAars.size() + " test AARs");
                break;
            }
            case "sources":
                sources(o);
                break;
            case "resources":
                if (o.containsKey("kotlin-plugin-in")) {
                    unshade(Paths.get(o.get("kotlin-plugin-in")), Paths.get(o.get("kotlin-plugin-out")));
                }
                resources(o, readPathList(Paths.get(o.get("aars"))));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + args[0]);
        }
        log(String.format("%s done in %.1f s", args[0], (System.nanoTime() - t0) / 1e9));
    }

    static void log(String s) {
        System.out.println("[android-build] " + s);
    }

    /** dependency:build-classpath output: one line, entries separated by the path separator. */
    static List<Path> readPathList(Path file) throws IOException {
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(java.io.File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static String aarName(Path aar) {
        return aar.getFileName().toString().replaceFirst("\\.aar$", "");
    }

    // ---------------------------------------------------------------- sources

    static void sources(Map<String, String> o) throws IOException {
        Path base = Paths.get(o.get("base")).toAbsolutePath().normalize();
        Path out = Paths.get(o.get("out"));
        Set<String> leftOut = new LinkedHashSet<>();
        for (String line : Files.readAllLines(Paths.get(o.get("left-out")))) {
            String l = line.replaceFirst("#.*", "").trim();
            if (!l.isEmpty()) leftOut.add(l.replaceFirst("/$", ""));
        }
        deleteTree(out);
        Files.createDirectories(out);
        int linked = 0, skipped = 0;
        for (String r : o.get("roots").split(":")) {
            Path root = base.resolve(r);
            if (!Files.isDirectory(root)) continue;
            List<Path> files;
            try (Stream<Path> w = Files.walk(root)) {
                files = w.filter(Files::isRegularFile).filter(p -> p.toString().matches(".*\\.(java|kt)$"))
                        .collect(Collectors.toList());
            }
            for (Path f : files) {
                String rel = base.relativize(f).toString();
                boolean out1 = false;
                for (String l : leftOut) if (rel.equals(l) || rel.startsWith(l + "/")) { out1 = true; break; }
                if (out1) { skipped++; continue; }
                Path target = out.resolve(root.relativize(f));
                Files.createDirectories(target.getParent());
                Files.createSymbolicLink(target, f);
                linked++;
            }
        }
        log("sources: " + linked + " linked, " + skipped + " left out");
    }

    // ---------------------------------------------------------------- classes

    static int extractClasses(List<Path> aars, Path out) throws IOException {
        int count = 0;
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            count += unzipClasses(jar, out);
                        }
                    }
                }
            }
        }
        return count;
    }

    static int unzipClasses(ZipInputStream jar, Path out) throws IOException {
        int count = 0;
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.startsWith("META-INF/")
                    && (name.endsWith(".SF") || name.endsWith(".RSA") || name.endsWith(".DSA"))) continue;
            Path target = out.resolve(name).normalize();
            if (!target.startsWith(out)) throw new IOException("bad entry " + name);
            Files.createDirectories(target.getParent());
            if (name.endsWith(".class")) Files.write(target, remapClass(jar.readAllBytes(), AndroidBuild::jetify));
            else Files.copy(jar, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            count++;
        }
        return count;
    }

    // ---------------------------------------------------------------- resources

    static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static void resources(Map<String, String> o, List<Path> aars) throws Exception {
        Path work = Paths.get(o.get("work"));
        Path resCopies = work.resolve("aar-res");
        deleteTree(resCopies);
        Files.createDirectories(resCopies);
        Path sources = Paths.get(o.get("source-root"));

        List<String> resDirs = new ArrayList<>();
        Path appRes = Paths.get(o.get("res"));
        if (Files.isDirectory(appRes)) resDirs.add(appRes.toString()); // first -S wins: the app overrides its libraries
        // App-side packages get aapt's full R (they use any resource of the shared res set).
        Set<String> packages = new LinkedHashSet<>();
        for (String p : o.getOrDefault("extra-packages", "").split(":")) if (!p.isBlank()) packages.add(p.trim());
        // Library packages: "full" = aapt's full R in each (aapt --extra-packages); "slim" = an R holding only the
        // symbols of the library's own R.txt, with the app's ids (what the Android Gradle plugin does): same ids,
        // far less to compile.
        boolean slim = !"full".equals(o.getOrDefault("library-r", "slim"));
        Map<String, String> libraryRTxt = new LinkedHashMap<>();
        List<String> skipped = new ArrayList<>();

        for (Path aar : aars) {
            String name = aarName(aar);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                String pkg = null;
                if (manifest != null) {
                    Matcher mm = PACKAGE.matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                    if (mm.find()) pkg = mm.group(1);
                }
                ZipEntry rtxt = zip.getEntry("R.txt");
                String symbols = rtxt == null ? null : new String(zip.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8);
                boolean hasSymbols = symbols == null || !symbols.isBlank();
                boolean hasRes = false;
                Path dir = resCopies.resolve(name);
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    hasRes = true;
                    Path target = dir.resolve(e.getName()).normalize();
                    if (!target.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                    Files.createDirectories(target.getParent());
                    byte[] bytes = zip.getInputStream(e).readAllBytes();
                    if (e.getName().endsWith(".xml")) bytes = fixForAapt(e.getName(), bytes);
                    Files.write(target, bytes);
                }
                if (hasRes) resDirs.add(dir.resolve("res").toString());
                if (pkg != null && hasSymbols) {
                    // A package whose R.java the sources already hold (hand-written R) must not be generated too.
                    if (Files.exists(sources.resolve(pkg.replace('.', '/')).resolve("R.java"))) skipped.add(pkg);
                    else if (slim && symbols != null) libraryRTxt.putIfAbsent(pkg, symbols);
                    else packages.add(pkg);
                }
            }
        }
        String appPackage = appPackage(Paths.get(o.get("manifest")));
        packages.remove(appPackage);
        libraryRTxt.keySet().removeAll(packages);
        libraryRTxt.remove(appPackage);
        for (String p : new ArrayList<>(packages)) {
            if (Files.exists(sources.resolve(p.replace('.', '/')).resolve("R.java"))) {
                packages.remove(p);
                if (!skipped.contains(p)) skipped.add(p);
            }
        }
        if (!skipped.isEmpty()) log("not generating R for " + skipped + ": the sources hold their R.java");

        Path gen = Paths.get(o.get("r-out"));
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = Paths.get(o.get("apk-out"));
        Files.createDirectories(apk.getParent());
        Files.deleteIfExists(apk);

        List<String> cmd = new ArrayList<>(List.of(o.getOrDefault("aapt", "aapt"), "package", "-f", "--no-crunch",
                "--auto-add-overlay", "-m", "-J", gen.toString(), "-M", o.get("manifest"), "-I", o.get("framework-res"),
                "-F", apk.toString(), "--output-text-symbols", work.toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        Path assets = o.containsKey("assets") ? Paths.get(o.get("assets")) : null;
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        log("running: " + String.join(" ", cmd));
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (!output.isBlank()) System.out.print(output);
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
        log("aapt wrote R.java for " + appPackage + " and " + packages.size() + " extra packages, and " + apk
                + " (" + Files.size(apk) + " bytes)");
        if (!libraryRTxt.isEmpty()) {
            Map<String, String> appSymbols = readSymbols(Files.readString(work.resolve("R.txt")));
            int missing = 0;
            for (Map.Entry<String, String> lib : libraryRTxt.entrySet()) {
                missing += writeLibraryR(gen, lib.getKey(), lib.getValue(), appSymbols);
            }
            log("wrote R.java from R.txt for " + libraryRTxt.size() + " library packages"
                    + (missing > 0 ? " (" + missing + " symbols not in the app's table were left out)" : ""));
        }
    }

    /** R.txt lines: "int type name value" or "int[] styleable name { v, ... }" -> "type name" -> "int[]|int value". */
    static Map<String, String> readSymbols(String rTxt) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : rTxt.split("\n")) {
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4) m.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        return m;
    }

    static int writeLibraryR(Path gen, String pkg, String libRTxt, Map<String, String> appSymbols) throws IOException {
        Map<String, StringBuilder> types = new java.util.TreeMap<>();
        int missing = 0;
        for (String key : readSymbols(libRTxt).keySet()) {
            String value = appSymbols.get(key);
            if (value == null) { missing++; continue; }
            String type = key.substring(0, key.indexOf(' '));
            String name = key.substring(key.indexOf(' ') + 1);
            StringBuilder b = types.computeIfAbsent(type, t -> new StringBuilder());
            if (value.startsWith("int[] ")) {
                b.append("        public static final int[] ").append(name).append(" = ")
                        .append(value.substring(6)).append(";\n");
            } else {
                b.append("        public static final int ").append(name).append(" = ")
                        .append(value.substring(4)).append(";\n");
            }
        }
        StringBuilder src = new StringBuilder("/* Written by tools/AndroidBuild.java from the library's R.txt with the app's resource ids. */\n");
        src.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("\n    public static final class ").append(t.getKey()).append(" {\n        private ")
                    .append(t.getKey()).append("() {}\n").append(t.getValue()).append("    }\n");
        }
        src.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
        return missing;
    }

    static String appPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package attribute in " + manifest);
        return m.group(1);
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern ANDROID_ATTR_FORMAT_1 = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
    static final Pattern ANDROID_ATTR_FORMAT_2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");

    /**
     * AARs are built with aapt2, which accepts a few things Debian's aapt (1) does not. Each rewrite keeps the meaning:
     * <id name="x"/> becomes <item type="id" name="x"/>; a format on a framework attr inside a styleable is dropped
     * (the framework defines it); a forward reference @id/x in a layout becomes @+id/x (creates the id if it is not
     * yet known, the same id either way); a percentage in <dimen> becomes an <item type="dimen" format="fraction">.
     */
    static byte[] fixForAapt(String entry, byte[] bytes) {
        String s = new String(bytes, StandardCharsets.UTF_8);
        String t = s;
        if (entry.startsWith("res/values")) {
            t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
            t = ANDROID_ATTR_FORMAT_1.matcher(t).replaceAll("<attr name=\"$1\"");
            t = ANDROID_ATTR_FORMAT_2.matcher(t).replaceAll("<attr name=\"$1\"");
            t = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        } else {
            t = t.replace("\"@id/", "\"@+id/");
        }
        return t.equals(s) ? bytes : t.getBytes(StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted((a, b) -> b.getNameCount() - a.getNameCount()).collect(Collectors.toList())) {
                Files.delete(f);
            }
        }
    }

    // ---------------------------------------------------------------- unshade

    static final String SHADED = "org/jetbrains/kotlin/com/intellij/";
    static final String SHADED_DOTS = "org.jetbrains.kotlin.com.intellij.";

    static void unshade(Path in, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        int changed = 0;
        try (ZipFile zip = new ZipFile(in.toFile());
             OutputStream fos = Files.newOutputStream(out);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                byte[] bytes;
                try (InputStream is = zip.getInputStream(e)) { bytes = is.readAllBytes(); }
                if (e.getName().endsWith(".class")) {
                    byte[] b = remapClass(bytes, AndroidBuild::unshadeName);
                    if (b != bytes) changed++;
                    bytes = b;
                }
                zos.putNextEntry(new ZipEntry(e.getName()));
                zos.write(bytes);
                zos.closeEntry();
            }
        }
        log("unshaded " + changed + " classes of " + in.getFileName() + " into " + out);
    }

    static String unshadeName(String s) {
        return s.replace(SHADED, "com/intellij/").replace(SHADED_DOTS, "com.intellij.");
    }

    /**
     * What Jetifier does in an Android build: the support library's classes that the AARs still name (ARouter 1.5.2
     * starts activities through ActivityCompat and hands fragment routes their arguments as support Fragments) are
     * androidx's.
     */
    static String jetify(String s) {
        return s.replace("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment")
                .replace("android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat");
    }

    /** Rewrites the CONSTANT_Utf8 entries of a class file's constant pool; the rest is copied as is. */
    static byte[] remapClass(byte[] b, java.util.function.UnaryOperator<String> map) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    String s = in.readUTF();
                    String r = map.apply(s);
                    changed |= !r.equals(s);
                    out.writeUTF(r);
                    break;
                }
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt()); break;
                case 5: case 6:
                    out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort()); break;
                case 15:
                    out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        if (!changed) return b;
        in.transferTo(out);
        out.flush();
        return bos.toByteArray();
    }
}
