/*
 * main reads R.java line by line into rIds, then walks each folder of res/, sending values files
 * to readValues and every other file to add, along with every @+id found in any XML file. add
 * checks each name against rIds, recording a miss in errors and a hit in found. main writes the
 * output only when errors is empty, so a failing run leaves no new public.xml. The three static
 * maps are filled by one run of main and shared by all three methods.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step: pins every resource of res/ to the id that the committed R.java gives it.
 * Writes OUT/values/public.xml (a resource folder handed to aapt as an overlay) and fails
 * when res/ holds a resource, or a layout an @+id, that R.java does not name.
 * Usage: java PublicXml.java R.java res-folder out-folder
 */
public class PublicXml {

    /**
     * Matches a nested class header in R.java; the group is the resource type, such as string or
     * id.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only hexadecimal int constants are taken; the first group is the field name and the second
     * is the id text, which is copied unchanged into public.xml.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
    /**
     * Matches a new id declared in any XML file: @+id/title gives title.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    /** R.java: type -> field name -> id. */
    private static final Map<String, Map<String, String>> rIds = new TreeMap<>();
    /** res/: type -> field name -> resource name (a style keeps its dots). */
    private static final Map<String, Map<String, String>> found = new TreeMap<>();
    /**
     * A TreeSet, so messages print sorted and a resource reported twice prints once.
     */
    private static final TreeSet<String> errors = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        // The current type carries over from line to line, since fields follow their class header.
        String type = null;
        for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
            }
            Matcher f = FIELD.matcher(line);
            // R.styleable's int fields are indexes into attribute arrays, not resource ids, so
            // they are left out.
            if (f.find() && !"styleable".equals(type)) {
                // LinkedHashMap keeps R.java's order, which sets the order of the item lines
                // written below.
                rIds.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), f.group(2));
            }
        }
        File[] dirs = new File(args[1]).listFiles();
        // listFiles gives null when the path is not a folder; an empty array is used instead, so
        // nothing is checked.
        for (File dir : dirs == null ? new File[0] : dirs) {
            // Qualifiers after the first dash are dropped, so drawable-hdpi and drawable share the
            // type drawable.
            String dirType = dir.getName().split("-")[0];
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if ("values".equals(dirType)) {
                    readValues(file);
                } else {
                    // Everything from the first dot is cut, so a file icon.9.png gives the name
                    // icon.
                    add(dirType, file.getName().replaceFirst("\\..*$", ""), file);
                }
                // Values files are scanned too, so an @+id there is checked as well as the
                // resources they declare.
                if (file.getName().endsWith(".xml")) {
                    Matcher m = NEW_ID.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    while (m.find()) {
                        add("id", m.group(1), file);
                    }
                }
            }
        }
        // All files are checked before failing, so one run reports every missing name, and the
        // exit comes before anything is written.
        if (!errors.isEmpty()) {
            errors.forEach(System.err::println);
            System.exit(1);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each id of R.java gets an item line, which declares it even when no res file creates it
        // with @+id.
        for (String id : rIds.getOrDefault("id", Map.of()).keySet()) {
            xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        // add never stores ids, so the id map is built here from R.java alone, pinning every id it
        // names.
        found.computeIfAbsent("id", k -> new TreeMap<>());
        for (String id : rIds.getOrDefault("id", Map.of()).keySet()) {
            found.get("id").put(id, id);
        }
        for (Map.Entry<String, Map<String, String>> t : found.entrySet()) {
            for (Map.Entry<String, String> r : t.getValue().entrySet()) {
                // r.getKey() is the field name used to look up the id, and r.getValue() is the
                // resource name aapt knows; for a style Theme.App these are Theme_App and
                // Theme.App.
                xml.append("    <public type=\"").append(t.getKey()).append("\" name=\"").append(r.getValue())
                        .append("\" id=\"").append(rIds.get(t.getKey()).get(r.getKey())).append("\"/>\n");
            }
        }
        xml.append("</resources>\n");
        File out = new File(args[2], "values");
        // The values folder is made if missing, so out-folder may start empty.
        out.mkdirs();
        Files.write(new File(out, "public.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The resources that one values file declares. */
    private static void readValues(File file) throws Exception {
        // Only direct children of the root element are looked at, which is where a values file
        // declares its resources.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String tag = e.getTagName();
            String name = e.getAttribute("name");
            if ("declare-styleable".equals(tag)) {
                for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
                    // Names with a colon, such as android:textSize, refer to attributes defined
                    // elsewhere and are not checked.
                    if (a instanceof Element && !((Element) a).getAttribute("name").contains(":")) {
                        add("attr", ((Element) a).getAttribute("name"), file);
                    }
                }
            } else if ("item".equals(tag)) {
                // An item gives its type in its type attribute, e.g. item type="id".
                add(e.getAttribute("type"), name, file);
            } else if (tag.endsWith("array")) {
                add("array", name, file);
            } else if (!"skip".equals(tag) && !"eat-comment".equals(tag)) {
                add(tag, name, file);
            }
        }
    }

    private static void add(String type, String name, File file) throws IOException {
        // R.java field names replace dots with underscores, so style Theme.App is looked up as
        // Theme_App.
        String field = name.replace('.', '_');
        if (!rIds.getOrDefault(type, Map.of()).containsKey(field)) {
            errors.add(file.getPath() + ": " + type + "/" + name + " is not named in R.java");
        } else if (!"id".equals(type)) {
            found.computeIfAbsent(type, k -> new TreeMap<>()).put(field, name);
        }
    }
}
