/*
 * Reads the committed R.java line by line into a sorted map of R class name to field name to hex
 * id, then walks each res folder given after the first two arguments to collect the resource names
 * it defines per type. Folder files are named by their folder and file name, while values files
 * are scanned with regular expressions in values(), which adds to the same map main fills. The
 * output declares each R.id name and gives each defined name that R.java also knows a public entry
 * with its id. Both maps are TreeMaps, so the entries come out sorted and the same inputs always
 * give the same file.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes a values/public.xml that pins every resource the given res/ folders define to the id the
 * committed R.java gives it, and defines every id of R.java, so that aapt makes the same ids as R.java.
 * Usage: java build/PublicIds.java R.java out/values/public.xml res [res...]
 */
public class PublicIds {
    /**
     * Takes the name of a class header such as "public static final class string {"; every later
     * field belongs to that class until the next header.
     */
    private static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    /**
     * Only int fields set to an 8-digit hex literal match, such as int app_name = 0x7f0b0001;
     * int[] arrays and small decimal index fields do not.
     */
    private static final Pattern FIELD = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]{8})\\s*;");
    /**
     * Matches opening tags only, since closing tags start with </; group 2 is the attribute text
     * up to the first >.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|attr|array|string-array|integer-array|integer|bool|plurals|drawable|item)\\b([^>]*)>");
    private static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern TYPE = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // type -> R field name -> id
        Map<String, Map<String, String>> ids = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
            }
            Matcher f = FIELD.matcher(line);
            // type != null skips fields before the first class header, and the while loop takes
            // every field on the line.
            while (type != null && f.find()) {
                ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2));
            }
        }
        // type -> resource names that res/ defines
        Map<String, Set<String>> defined = new TreeMap<>();
        for (int i = 2; i < args.length; i++) {
            try (Stream<Path> files = Files.walk(Path.of(args[i]))) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    // The resource type is the folder name up to its first dash, so
                    // drawable-hdpi/a.png counts as drawable and values-zh/strings.xml as values.
                    String dir = file.getParent().getFileName().toString().split("-")[0];
                    if (dir.equals("values")) {
                        values(Files.readString(file, StandardCharsets.UTF_8), defined);
                    } else {
                        // Drops everything from the first dot, so bg.9.png gives bg.
                        String name = file.getFileName().toString().replaceFirst("\\..*$", "");
                        defined.computeIfAbsent(dir, k -> new TreeSet<>()).add(name);
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Declares every R.id name as an id resource; the next line adds the same names to defined
        // so each also gets a public entry below.
        ids.getOrDefault("id", Map.of()).keySet()
                .forEach(name -> out.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n"));
        defined.computeIfAbsent("id", k -> new TreeSet<>()).addAll(ids.getOrDefault("id", Map.of()).keySet());
        for (Map.Entry<String, Set<String>> entry : defined.entrySet()) {
            Map<String, String> known = ids.getOrDefault(entry.getKey(), Map.of());
            for (String name : entry.getValue()) {
                // R.java writes dots in resource names as underscores, so the style Theme.App is
                // looked up as Theme_App; names that R.java lacks get no entry.
                String id = known.get(name.replace('.', '_'));
                if (id != null) {
                    out.append("    <public type=\"").append(entry.getKey()).append("\" name=\"").append(name)
                            .append("\" id=\"").append(id).append("\"/>\n");
                }
            }
        }
        out.append("</resources>\n");
        Path target = Path.of(args[1]);
        Files.createDirectories(target.getParent());
        Files.writeString(target, out, StandardCharsets.UTF_8);
    }

    private static void values(String xml, Map<String, Set<String>> defined) {
        // Comments are removed first, non-greedily and across lines, so resources inside <!-- -->
        // are not counted.
        Matcher m = VALUE.matcher(xml.replaceAll("(?s)<!--.*?-->", ""));
        while (m.find()) {
            Matcher name = NAME.matcher(m.group(2));
            // Tags without a name are skipped, and so are framework names such as
            // android:textColor on style items.
            if (!name.find() || name.group(1).contains(":")) {
                continue;
            }
            String type = m.group(1);
            // A plain item tag counts only with a type attribute, as in <item type="id"
            // name="x"/>; style items have a name but no type and are skipped here.
            if (type.equals("item")) {
                Matcher t = TYPE.matcher(m.group(2));
                if (!t.find()) {
                    continue;
                }
                type = t.group(1);
            } else if (type.endsWith("-array")) {
                type = "array";
            }
            defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name.group(1));
        }
    }
}
