// Stand-in of the app's server for this project: the course (6 levels x 12 units) generated from
// the seed files, its content JSON per level and the level download (a zip with art and audio).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Course {
    static final int LEVELS = 6, UNITS = 12;

    final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String[]> rows = new HashMap<>();
    private final Map<String, List<String[]>> seed;
    private final List<Map<String, Object>> content = new ArrayList<>();
    private final Map<Integer, byte[]> zips = new HashMap<>();
    private int seq; // ids of lessons, questions and options, unique across the course

    Course() {
        seed = seed("course.txt");
        for (String[] p : seed.get("param")) params.put(p[1], Integer.valueOf(p[2]));
        for (String[] s : seed.get("step")) rows.put(s[1], s);
        for (String[] l : seed.get("lesson")) rows.put(l[1], l);
        for (int l = 0; l < LEVELS; l++) content.add(buildLevel(l));
    }

    /** The lines of a seed file, split at "|", in file order; "#" and "<!--" lines are comments. */
    static List<String[]> lines(String name) {
        List<String[]> list = new ArrayList<>();
        for (String line : new String(resource(name), StandardCharsets.UTF_8).split("\\R")) {
            if (line.isBlank() || line.startsWith("#") || line.startsWith("<!--")) continue;
            list.add(line.split("\\|", -1));
        }
        return list;
    }

    /** The lines of a seed file grouped by their first field (a tag). */
    static Map<String, List<String[]>> seed(String name) {
        Map<String, List<String[]>> m = new HashMap<>();
        for (String[] f : lines(name)) m.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
        return m;
    }

    /** A file of this package's resources (seed files, the support page). */
    static byte[] resource(String name) {
        try (InputStream in = Course.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("resource missing from the classpath: " + name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String code(int level) {
        return "L" + (level + 1);
    }

    String levelName(int level) {
        return seed.get("level").get(level)[1];
    }

    /** Lesson codes of a unit: LA, LB, LC, and LBNS in units 3, 6, 9 and 12. */
    static List<String> lessons(int unit) {
        return unit % 3 == 2 ? Arrays.asList("LA", "LB", "LC", "LBNS") : Arrays.asList("LA", "LB", "LC");
    }

    int levelMin(int level) {
        return level * Integer.parseInt(rows.get("level")[2]);
    }

    int unitMin(int level, int unit) {
        return levelMin(level) + unit * Integer.parseInt(rows.get("unit")[2]);
    }

    private String[] topic(int level, int unit) {
        List<String[]> t = seed.get("topic");
        return t.get((level * 5 + unit) % t.size());
    }

    private Map<String, Object> buildLevel(int l) {
        String date = seed.get("date").get(0)[1];
        List<Object> units = new ArrayList<>();
        for (int u = 0; u < UNITS; u++) {
            String[] topic = topic(l, u);
            String word = topic[1].toLowerCase();
            int unitId = l * UNITS + u + 1;
            List<Object> lessons = new ArrayList<>();
            List<String> codes = lessons(u);
            for (int k = 0; k < codes.size(); k++) {
                int id = ++seq;
                String base = code(l) + "U" + (u + 1) + codes.get(k);
                List<Object> script = new ArrayList<>();
                for (String[] s : seed.get("script")) script.add(s[1] + ":" + String.format(s[2], word));
                List<Object> comprehension = new ArrayList<>();
                List<String[]> comps = seed.get("comp");
                for (int j = 0; j < 3; j++) {
                    String[] q = comps.get((id * 3 + j) % comps.size());
                    comprehension.add(Json.obj("id", ++seq, "order", j + 1, "question", q[2],
                            "audio", q[1].equals("audio") ? base + "_Q" + (j + 1) + ".wav" : "",
                            "options", options(q, 3, word)));
                }
                List<Object> grammar = new ArrayList<>();
                List<String[]> gram = seed.get("grammar");
                for (int j = 0; j < 2; j++) {
                    String[] q = gram.get((id * 2 + j) % gram.size());
                    String right = "";
                    for (String o : Arrays.copyOfRange(q, 2, q.length)) if (o.endsWith("*")) right = o.substring(0, o.length() - 1);
                    grammar.add(Json.obj("id", ++seq, "order", j + 1, "answer", right, "question", q[1],
                            "options", options(q, 2, word)));
                }
                List<String[]> builds = seed.get("build");
                String[] chunks = String.format(builds.get(id % builds.size())[1], word).split("\\s*/\\s*");
                int builderId = ++seq;
                List<Object> pieces = new ArrayList<>();
                for (int c = 0; c < chunks.length; c++) {
                    pieces.add(Json.obj("id", ++seq, "is_correct", 1, "option", chunks[(c + 1) % chunks.length]));
                }
                grammar.add(Json.obj("id", builderId, "order", 3, "answer", String.join(" ", chunks), "question", "",
                        "options", pieces));
                lessons.add(Json.obj("id", id, "order", k + 1, "unit_id", unitId, "code", codes.get(k),
                        "name", String.format(rows.get(codes.get(k))[2], topic[1]), "image", base + ".png",
                        "audio", base + ".wav", "script", script, "comprehension", comprehension, "grammar", grammar));
            }
            units.add(Json.obj("id", unitId, "order", u + 1, "level_id", l + 1, "code", code(l) + "U" + (u + 1),
                    "desc", topic[2], "title", topic[1], "dcrea", date, "dupd", date, "lessons", lessons));
        }
        return Json.obj("id", l + 1, "order", l + 1, "code", code(l), "name", levelName(l), "file", code(l) + ".zip",
                "status", 1, "dcrea", date, "dupd", date, "units", units);
    }

    /** Options of a seed question from field "from" on; "*" marks the right one; rotated so it isn't always first. */
    private List<Object> options(String[] q, int from, String word) {
        List<Object> list = new ArrayList<>();
        int n = q.length - from, shift = seq % n;
        for (int k = 0; k < n; k++) {
            String o = q[from + (k + shift) % n];
            boolean right = o.endsWith("*");
            if (right) o = o.substring(0, o.length() - 1);
            list.add(Json.obj("id", ++seq, "is_correct", right ? 1 : 0, "option", String.format(o, word)));
        }
        return list;
    }

    /** "&lt;code&gt;/&lt;code&gt;.json" of a level: {"level":{...}}. */
    String levelJson(int level) {
        return Json.write(Json.obj("level", content.get(level)));
    }

    /** The level download: the content JSON, unit badges, lesson pictures and audio, under "&lt;code&gt;/". */
    @SuppressWarnings("unchecked")
    synchronized byte[] zip(int level) {
        byte[] done = zips.get(level);
        if (done != null) return done;
        String dir = code(level) + "/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(dir));
            put(zip, dir + code(level) + ".json", levelJson(level).getBytes(StandardCharsets.UTF_8));
            List<Object> units = (List<Object>) content.get(level).get("units");
            for (int u = 0; u < units.size(); u++) {
                put(zip, dir + "unit" + (u + 1) + ".png", Media.circle(200, Media.colour(level * UNITS + u), "" + (u + 1)));
                List<Object> lessons = (List<Object>) ((Map<String, Object>) units.get(u)).get("lessons");
                for (int k = 0; k < lessons.size(); k++) {
                    Map<String, Object> lesson = (Map<String, Object>) lessons.get(k);
                    put(zip, dir + lesson.get("image"), Media.rect(240, 160, Media.colour(100 + u * 4 + k), (String) lesson.get("code")));
                    put(zip, dir + lesson.get("audio"), Media.tone(330 + 55 * k, 1));
                    for (Object q : (List<Object>) lesson.get("comprehension")) {
                        String audio = (String) ((Map<String, Object>) q).get("audio");
                        if (!audio.isEmpty()) put(zip, dir + audio, Media.tone(660, 0.5));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        zips.put(level, bytes.toByteArray());
        return zips.get(level);
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
