// Stand-in of the app's server for this project: one learner's account, points and lock tree, with
// the unlock rules that mirror, in a simple way, what the app's LessonActivity.controlData does.
package standin.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class User {
    final int id;
    String email, password, name, gender = "m", birthdate = "0000-00-00", city = "", mobile = "", country = "id";
    String avatar, facebookId, deviceToken, wechatOpenid, language;
    int points;
    long listening;

    private final Course course;
    private final boolean[] levelOpen = new boolean[Course.LEVELS];
    private final boolean[][] unitOpen = new boolean[Course.LEVELS][Course.UNITS];
    private final boolean[][][] lessonOpen = new boolean[Course.LEVELS][Course.UNITS][4];
    private final Set<String> done = new HashSet<>();

    /** A new learner: level 1, its unit 1 and lesson LA open, the rest locked. */
    User(int id, Course course) {
        this.id = id;
        this.course = course;
        open(0, 0, 0);
    }

    private void open(int level, int unit, int lesson) {
        levelOpen[level] = true;
        unitOpen[level][unit] = true;
        lessonOpen[level][unit][lesson] = true;
    }

    /** Replays the first n lessons of the course as finished (seeded learners). */
    void finishFirst(int n) {
        for (int l = 0; l < Course.LEVELS; l++)
            for (int u = 0; u < Course.UNITS; u++)
                for (int k = 0; k < Course.lessons(u).size(); k++)
                    if (done.size() < n && lessonOpen[l][u][k]) finish(l, u, k);
    }

    /**
     * A finished lesson opens the next lesson of its unit (after LC only the unit's LBNS); then every
     * unit whose LC is finished opens the next unit, or after unit 12 the next level, once the
     * points reach its min_point.
     */
    void finish(int level, int unit, int lesson) {
        done.add(level + "," + unit + "," + lesson);
        if (lesson + 1 < Course.lessons(unit).size()) lessonOpen[level][unit][lesson + 1] = true;
        openEarned();
    }

    void openEarned() {
        for (int l = 0; l < Course.LEVELS; l++) {
            for (int u = 0; u < Course.UNITS; u++) {
                if (!done.contains(l + "," + u + ",2")) continue;
                if (u + 1 < Course.UNITS) {
                    if (!unitOpen[l][u + 1] && points >= course.unitMin(l, u + 1)) open(l, u + 1, 0);
                } else if (l + 1 < Course.LEVELS && !levelOpen[l + 1] && points >= course.levelMin(l + 1)) {
                    open(l + 1, 0, 0);
                }
            }
        }
    }

    /** Opens a level (and its first unit and lesson), as a placement does. */
    void openLevel(int level) {
        if (!levelOpen[level]) open(level, 0, 0);
    }

    /**
     * The lesson the app means by a result row's lesson_id: the app numbers the open lessons of the
     * whole course in order from 1 (LessonActivity.getLessonId). Null when there is no such lesson.
     */
    int[] openLesson(int ordinal) {
        int n = 0;
        for (int l = 0; l < Course.LEVELS; l++)
            for (int u = 0; u < Course.UNITS; u++)
                for (int k = 0; k < Course.lessons(u).size(); k++)
                    if (lessonOpen[l][u][k] && ++n == ordinal) return new int[]{l, u, k};
        return null;
    }

    /** A badge per unit whose LC lesson is finished; level -1 counts the whole course. */
    int badges(int level) {
        int n = 0;
        for (int l = 0; l < Course.LEVELS; l++)
            for (int u = 0; u < Course.UNITS; u++)
                if ((level < 0 || level == l) && done.contains(l + "," + u + ",2")) n++;
        return n;
    }

    /** This learner's lock tree as the app's level_info (lock 0 = open). */
    List<Object> levelInfo() {
        List<Object> levels = new ArrayList<>();
        for (int l = 0; l < Course.LEVELS; l++) {
            List<Object> units = new ArrayList<>();
            for (int u = 0; u < Course.UNITS; u++) {
                List<Object> lessons = new ArrayList<>();
                List<String> codes = Course.lessons(u);
                for (int k = 0; k < codes.size(); k++) {
                    lessons.add(Json.obj("code", codes.get(k), "lock", lessonOpen[l][u][k] ? 0 : 1));
                }
                int min = course.unitMin(l, u);
                units.add(Json.obj("code", Course.code(l) + "U" + (u + 1), "lock", unitOpen[l][u] ? 0 : 1,
                        "min_point", min, "lock_point", min, "lessons", lessons));
            }
            int min = course.levelMin(l);
            levels.add(Json.obj("id", l + 1, "code", Course.code(l), "name", course.levelName(l),
                    "file", Course.code(l) + ".zip", "lock", levelOpen[l] ? 0 : 1, "min_point", min,
                    "lock_point", min, "badge_completed", badges(l), "units", units));
        }
        return levels;
    }

    Map<String, Object> profile(String avatarUrl) {
        return Json.obj("name", name, "email", email == null ? "" : email, "gender", gender, "birthdate", birthdate,
                "city", city, "mobile_no", mobile, "country_iso", country, "avatar", avatarUrl);
    }
}
