import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin
 * copied to target/aar, puts their classes on the main or test class path, runs Debian's aapt to
 * make R and the resource package, and writes the config through which Robolectric finds them.
 * Arguments: the project folder and framework-res.apk.
 */
public class AndroidPrepare {

    public static void main(String[] args) throws Exception {
        // Made absolute so every path in the aapt command and the properties file is absolute,
        // whatever the working folder.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path testClasses = target.resolve("test-aar-classes");
        // aapt scans -S folders left to right and the first match wins, so the app's own res,
        // listed first, overrides library resources. --auto-add-overlay accepts resources found
        // only in the later folders.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        // Manifest packages of libraries with resources, later joined for --extra-packages so aapt
        // also writes an R class in each.
        List<String> packages = new ArrayList<>();
        // list gives an empty list for a missing folder and sorts the rest. That keeps the -S
        // order fixed, and when two jars hold the same class the later one overwrites it.
        for (Path aar : list(target.resolve("aar/main"))) {
            Path dir = target.resolve("aar/x").resolve(aar.getFileName().toString());
            unzip(Files.newInputStream(aar), dir);
            // classes.jar must exist, or Files.newInputStream throws and the build stops.
            unzip(Files.newInputStream(dir.resolve("classes.jar")), target.resolve("classes"));
            for (Path jar : list(dir.resolve("libs"))) {
                unzip(Files.newInputStream(jar), target.resolve("classes"));
            }
            Path res = dir.resolve("res");
            Path rTxt = dir.resolve("R.txt");
            // An AAR whose R.txt is its only resource file still gets its package in the extra
            // packages, but adds no -S folder.
            if (Files.isDirectory(res) || (Files.exists(rTxt) && Files.size(rTxt) > 0)) {
                // Only the first package="..." attribute counts; a manifest without one
                // contributes no package.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
            // The id declarations in values files are rewritten before aapt reads the folder.
            if (Files.isDirectory(res)) {
                fixIds(res);
                command.add("-S");
                command.add(res.toString());
            }
        }
        // Only classes.jar is taken from test AARs; their libs and resources are ignored.
        for (Path aar : list(target.resolve("aar/test"))) {
            Path dir = target.resolve("aar/x").resolve(aar.getFileName().toString());
            unzip(Files.newInputStream(aar), dir);
            unzip(Files.newInputStream(dir.resolve("classes.jar")), testClasses);
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("app.ap_");
        command.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        // The flag is added only when a library had resources; for example, a.b and c.d give
        // "a.b:c.d".
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit fails the build and reports the full command.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
        // Written inside the test classes so it is found on the test class path under this
        // resource name.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().toList();
        }
    }

    /**
     * Entries whose normalized path leaves dest, such as "../x", are skipped, and so are directory
     * entries, because parent folders are made per file. Closing the ZipInputStream also closes
     * the stream passed in.
     */
    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 rejects {@code <id name="x"/>} in values files; it takes the item form. */
    static void fixIds(Path res) throws IOException {
        // Matches files directly in any folder whose name starts with "values", such as
        // values-v21, and rewrites only files that change.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).toList()) {
                String xml = Files.readString(p, StandardCharsets.UTF_8);
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(xml)) {
                    Files.writeString(p, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }
}
