// Build helper, run by maven-antrun-plugin: Maven puts no .aar on a classpath, so this unpacks
// each aar's classes (classes.jar, libs/*.jar) into target/classes, its res/ and manifest into
// target/aars/<name>/, then runs aapt once to make R for the app and every library, and the
// resource apk that Robolectric loads. androidx.lifecycle / androidx.arch.core classes are renamed
// to the android.arch names that support library 28 was built against.
// Usage: java -cp <asm-commons> UnpackAars.java <maven classpath> <target dir> <framework-res.apk>

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnpackAars {
    /**
     * Maps slash-separated internal class names by prefix: androidx/lifecycle/ becomes
     * android/arch/lifecycle/ and androidx/arch/core/ becomes android/arch/core/, so
     * androidx/lifecycle/LiveData turns into android/arch/lifecycle/LiveData. Any other name comes
     * back unchanged, so references to other classes are left as they are.
     */
    static final Remapper ARCH_NAMES = new Remapper() {
        @Override
        public String map(String name) {
            if (name.startsWith("androidx/lifecycle/")) {
                return "android/arch/lifecycle/" + name.substring("androidx/lifecycle/".length());
            }
            if (name.startsWith("androidx/arch/core/")) {
                return "android/arch/core/" + name.substring("androidx/arch/core/".length());
            }
            return name;
        }
    };

    /**
     * Needs three arguments: the classpath, the target directory and the framework apk. Every aar
     * is unpacked, a plain jar is unpacked only when its path calls for renaming, and aapt runs
     * once after all entries are seen.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[1]);
        Path classes = target.resolve("classes");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> resDirs = new ArrayList<>();
        // A LinkedHashSet keeps the first-seen order and drops repeats, so --extra-packages names
        // each library package once, in classpath order.
        Set<String> packages = new LinkedHashSet<>();
        for (String entry : args[0].split(File.pathSeparator)) {
            // Renaming is chosen from the entry's path, built with the platform separator. A Maven
            // repository stores the groups androidx.lifecycle and androidx.arch.core under
            // androidx/lifecycle and androidx/arch, and those path segments match here.
            boolean rename = entry.contains("androidx" + File.separator + "lifecycle")
                    || entry.contains("androidx" + File.separator + "arch");
            if (entry.endsWith(".aar")) {
                // Removes ".aar" from the file name to name the folder, so appcompat-v7.aar
                // unpacks into aars/appcompat-v7.
                String name = Paths.get(entry).getFileName().toString().replace(".aar", "");
                Path aarDir = target.resolve("aars").resolve(name);
                unpackAar(Files.readAllBytes(Paths.get(entry)), aarDir, classes, rename);
                // Only an aar that carries res/ adds an -S overlay.
                if (Files.isDirectory(aarDir.resolve("res"))) {
                    resDirs.add(aarDir.resolve("res").toString());
                }
                // Takes the first package="..." attribute from the manifest text. If the aar has
                // no AndroidManifest.xml, this read fails and the build stops. With no match, the
                // library adds no extra package.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                        new String(Files.readAllBytes(aarDir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            } else if (rename && entry.endsWith(".jar")) {
                unpackJar(Files.newInputStream(Paths.get(entry)), classes, true);
            }
        }
        // -f overwrites old output, and -m writes R.java under package folders in -J.
        // --auto-add-overlay lets library -S folders add resources the app lacks. The app's res
        // comes first, so its resources take precedence over the library resources listed after
        // it. The relative paths resolve against the working directory.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        // -I compiles against framework-res.apk. --extra-packages, joined with ':', gives every
        // library its own R with the same ids. -F writes the resource apk.
        aapt.addAll(Arrays.asList("-A", "src/main/assets", "-I", args[2],
                "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt exits. Any
        // non-zero exit code fails the build.
        int rc = new ProcessBuilder(aapt).inheritIO().start().waitFor();
        if (rc != 0) {
            throw new IllegalStateException("aapt failed: " + rc);
        }
    }

    /**
     * Nested jars are read fully into memory before they are handed on. unpackJar closes the
     * stream it gets, and passing the aar's own stream would close it halfway through. The rename
     * flag applies to every nested jar of the aar alike.
     */
    static void unpackAar(byte[] aar, Path aarDir, Path classes, boolean rename) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unpackJar(new ByteArrayInputStream(zip.readAllBytes()), classes, rename);
                } else if (!e.isDirectory() && (name.startsWith("res/") || name.equals("AndroidManifest.xml"))) {
                    // Files.copy reads only the current entry, because a ZipInputStream stops at
                    // the end of each entry. REPLACE_EXISTING lets a rerun overwrite earlier
                    // output.
                    Path out = aarDir.resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Closes the given stream when done. META-INF entries are skipped, so jar manifests and
     * signature files stay out of classes. Other resources are copied byte for byte. An entry
     * whose path is already there overwrites it, since Files.write truncates by default.
     */
    static void unpackJar(InputStream jar, Path classes, boolean rename) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || name.startsWith("META-INF/")) {
                    continue;
                }
                byte[] bytes = zip.readAllBytes();
                if (rename && name.endsWith(".class")) {
                    // Flag 0 recomputes neither frames nor max stack. Renaming changes no
                    // instructions, so the frames the reader copies stay valid.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, ARCH_NAMES), 0);
                    bytes = writer.toByteArray();
                    // The file is moved to its new name too, so androidx/lifecycle/Lifecycle.class
                    // is written as android/arch/lifecycle/Lifecycle.class.
                    name = ARCH_NAMES.map(name.substring(0, name.length() - ".class".length())) + ".class";
                }
                Path out = classes.resolve(name);
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }
}
