import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Unpacks every AAR of a folder (Maven's dependency plugin has no 'aar' archiver) into
 * OUT/<name>/ and merges the classes of all AARs and plain jars into OUT/classes.jar, the one
 * jar that the app module puts on its class path (with the .kotlin_module files that let Kotlin
 * see the -ktx libraries' top-level functions). Usage: UnpackAars IN OUT [IN2 OUT2 ...]
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i += 2) unpack(Path.of(args[i]), Path.of(args[i + 1]));
    }

    static void unpack(Path in, Path out) throws IOException {
        Files.createDirectories(out);
        List<Path> jars = new ArrayList<>();
        List<Path> files;
        try (var s = Files.list(in)) { files = s.sorted().toList(); }
        for (Path f : files) {
            String name = f.getFileName().toString();
            if (name.endsWith(".jar")) { jars.add(f); continue; }
            if (!name.endsWith(".aar")) continue;
            Path dir = out.resolve(name.substring(0, name.length() - 4));
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(f.toFile()))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    Path dest = dir.resolve(e.getName()).normalize();
                    if (!dest.startsWith(dir) || e.isDirectory()) continue;
                    Files.createDirectories(dest.getParent());
                    Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (var s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
            }
        }
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream merged = new ZipOutputStream(new FileOutputStream(out.resolve("classes.jar").toFile()))) {
            for (Path jar : jars) {
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(jar.toFile()))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                                && !n.endsWith(".kotlin_module")
                                || !seen.add(n)) continue;
                        merged.putNextEntry(new ZipEntry(n));
                        zip.transferTo(merged);
                        merged.closeEntry();
                    }
                }
            }
        }
    }
}
