import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Links the app's res/ with the unpacked AARs' res/ through Debian's aapt (v1), against
 * Debian's framework-res.apk, into resources.ap_ plus R.java for every library package,
 * and writes Robolectric's test_config.properties. The app's own R.java is kept in the source
 * tree (its ids are pinned by res/values/public.xml), so aapt's copy of it is dropped.
 * Usage: AaptLink MANIFEST RES ASSETS AAR_DIR OUT_DIR GEN_DIR TEST_RES_DIR
 */
public class AaptLink {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] a) throws Exception {
        Path manifest = Path.of(a[0]).toAbsolutePath(), res = Path.of(a[1]), assets = Path.of(a[2]);
        Path aars = Path.of(a[3]), out = Path.of(a[4]), gen = Path.of(a[5]), testRes = Path.of(a[6]);
        Path libres = out.resolve("libres");
        Files.createDirectories(libres);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-0", "tflite", "-M", manifest.toString(), "-I", FRAMEWORK,
                "-F", out.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "-A", assets.toString(), "-S", res.toString()));
        Set<String> ids = new TreeSet<>(), pacotes = new TreeSet<>();
        List<Path> dirs;
        try (var s = Files.list(aars)) { dirs = s.filter(Files::isDirectory).sorted().toList(); }
        for (Path aar : dirs) {
            Path rtxt = aar.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                for (String l : Files.readAllLines(rtxt))
                    if (l.startsWith("int id ")) ids.add(l.split(" ")[2]);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                if (m.find()) pacotes.add(m.group(1));
            }
            Path src = aar.resolve("res");
            if (!Files.isDirectory(src)) continue;
            Path dest = libres.resolve(aar.getFileName());
            try (var w = Files.walk(src)) {
                for (Path f : w.filter(Files::isRegularFile).toList()) {
                    Path t = dest.resolve(src.relativize(f).toString());
                    Files.createDirectories(t.getParent());
                    if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
                        Files.writeString(t, sanear(Files.readString(f)));
                    else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            cmd.addAll(List.of("-S", dest.toString()));
        }
        // aapt v1 rejects forward @id references in library layouts: declare every library id.
        StringBuilder xml = new StringBuilder("<resources>\n");
        for (String id : ids) xml.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        Path zz = libres.resolve("zz_ids/values");
        Files.createDirectories(zz);
        Files.writeString(zz.resolve("ids.xml"), xml.append("</resources>\n"));
        cmd.addAll(List.of("-S", libres.resolve("zz_ids").toString(), "--extra-packages", String.join(":", pacotes)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.deleteIfExists(gen.resolve("com/ixnobex/pontoapp/R.java"));
        Path cfg = testRes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk="
                + out.resolve("resources.ap_").toAbsolutePath() + "\nandroid_custom_package=com.ixnobex.pontoapp\n",
                StandardCharsets.UTF_8);
    }

    /** The aapt2 shorthands that aapt v1 does not read. */
    static String sanear(String s) {
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        Matcher m = Pattern.compile("<attr\\b[^>]*name=\"android:[^\"]*\"[^>]*/>").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        return m.appendTail(b).toString();
    }
}
