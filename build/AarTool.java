/*
 * Unpacks the class files of every .aar archive found under the target's aar/main and aar/test
 * directories into the main and test class output directories. It also writes a Java R class for
 * each library from the R.txt and manifest package name bundled in the archive. main fixes the
 * directory layout, unpackAll walks the archives in name order and reads each one once, and
 * unpackJar copies the entries of each nested jar. writeR turns R.txt lines into source under
 * generated-sources/aar-r, unless the source tree already holds that R.java. Both passes write
 * into the same generated directory.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the classes of the AARs that dependency:copy-dependencies put in
 * target/aar/main and target/aar/test into target/classes and target/test-classes, and writes
 * each library's R class from its R.txt (the AARs ship none). Usage: AarTool TARGET_DIR SRC_DIR
 */
public class AarTool {
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // Expects two arguments, the build target directory and the source root; with fewer, an
        // ArrayIndexOutOfBoundsException is thrown before anything is written.
        Path target = Paths.get(args[0]);
        Path sources = Paths.get(args[1]);
        Path rDir = target.resolve("generated-sources/aar-r");
        unpackAll(target.resolve("aar/main"), target.resolve("classes"), rDir, sources);
        unpackAll(target.resolve("aar/test"), target.resolve("test-classes"), rDir, sources);
    }

    private static void unpackAll(Path aarDir, Path classes, Path rDir, Path sources) throws IOException {
        // A missing directory is not an error; that pass simply does nothing.
        if (!Files.isDirectory(aarDir)) return;
        List<Path> aars = new ArrayList<>();
        try (var s = Files.list(aarDir)) {
            // Sorted so the unpack order is the same on every run: when two archives carry the
            // same class path, the later name overwrites the earlier one.
            s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        for (Path aar : aars) {
            String manifest = null;
            String rTxt = null;
            // readAllBytes on the zip stream reads only the current entry, so one pass suffices
            // and the manifest and R.txt may appear before or after the jars.
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackJar(zip.readAllBytes(), classes);
                    } else if (name.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    } else if (name.equals("R.txt")) {
                        rTxt = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
            // An R class needs both the package from the manifest and the symbols from R.txt; an
            // archive lacking either, or a manifest with no package attribute, gets none.
            if (manifest != null && rTxt != null) {
                Matcher m = PACKAGE.matcher(manifest);
                if (m.find()) writeR(m.group(1), rTxt, rDir, sources);
            }
        }
    }

    private static void unpackJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                String name = e.getName();
                // Signature and manifest files under META-INF are dropped, but META-INF/services
                // is kept so service-loader registrations still reach the class output.
                if (e.isDirectory() || (name.startsWith("META-INF/") && !name.startsWith("META-INF/services/"))) continue;
                Path out = classes.resolve(name);
                // Entry names can hold subdirectories, so the parent is created first; an existing
                // file of the same name is overwritten.
                Files.createDirectories(out.getParent());
                Files.write(out, zip.readAllBytes());
            }
        }
    }

    /** Writes package.R from R.txt; plain ids get unique made-up values 0x7eTTEEEE. */
    private static void writeR(String pkg, String rTxt, Path rDir, Path sources) throws IOException {
        String rel = pkg.replace('.', '/') + "/R.java";
        if (Files.exists(sources.resolve(rel))) return; // the project commits this one
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        Map<String, Integer> counters = new LinkedHashMap<>();
        for (String line : rTxt.split("\n")) {
            // R.txt lines read 'kind type name value', split into at most four parts so an array
            // value containing spaces stays whole; blank or shorter lines are skipped.
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) continue;
            String kind = parts[0], type = parts[1], name = parts[2], value = parts[3];
            // A type gets its nested class, and its position in first-seen order, the first time
            // it appears, styleable included, so styleable also shifts the index of later types.
            StringBuilder b = types.computeIfAbsent(type, t -> new StringBuilder());
            if (kind.equals("int[]")) {
                b.append("        public static final int[] ").append(name).append(" = ")
                        .append(value.replace("{", "{ ").replace("}", " }")).append(";\n");
            } else if (type.equals("styleable")) {
                b.append("        public static final int ").append(name).append(" = ").append(value).append(";\n");
            } else {
                // Made-up id: 0x7e in the top byte, the type's 1-based first-seen position in the
                // next byte, and a per-type counter starting at 1 in the low 16 bits; e.g. the
                // second entry of the third type seen gets 0x7e030002.
                int typeIndex = new ArrayList<>(types.keySet()).indexOf(type) + 1;
                int entry = counters.merge(type, 1, Integer::sum);
                int id = 0x7e000000 | (typeIndex << 16) | entry;
                b.append("        public static final int ").append(name).append(" = 0x")
                        .append(Integer.toHexString(id)).append(";\n");
            }
        }
        StringBuilder out = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            out.append("    public static final class ").append(t.getKey()).append(" {\n")
                    .append(t.getValue()).append("    }\n");
        }
        out.append("}\n");
        Path file = rDir.resolve(rel);
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }
}
