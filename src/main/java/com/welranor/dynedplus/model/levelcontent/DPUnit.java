/*
 * Holds a unit of a level: its id, order, owning level id, code, desc, title, the dcrea and dupd
 * strings, and its DPLesson list. parseListUnit builds one unit per element of a JSON array and
 * hands each unit's "lessons" value to DPLesson.parseListLesson. Fields start at 0, empty strings
 * and an empty list.
 */
package com.welranor.dynedplus.model.levelcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DPUnit implements Serializable {
    /**
     * levelId is read from the JSON "level_id" key and is not checked against the DPLevel that
     * holds this unit.
     */
    private int id = 0, order = 0, levelId= 0;
    private String code = "", desc = "", title = "", dcrea = "", dupd = "";
    private List<DPLesson> listLesson = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDcrea() {
        return dcrea;
    }

    public void setDcrea(String dcrea) {
        this.dcrea = dcrea;
    }

    public String getDupd() {
        return dupd;
    }

    public void setDupd(String dupd) {
        this.dupd = dupd;
    }

    public List<DPLesson> getListLesson() {
        return listLesson;
    }

    public void setListLesson(List<DPLesson> listLesson) {
        this.listLesson = listLesson;
    }

    /**
     * Catches every Exception, so a failure in any unit, including one thrown from lesson parsing,
     * discards all units parsed so far and returns an empty list.
     */
    public static List<DPUnit> parseListUnit(JSONArray jsonArray) {
        List<DPUnit> list;

        try {
            list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                DPUnit unit = new DPUnit();
                unit.setId(jsonArray.getJSONObject(i).getInt("id"));
                unit.setOrder(jsonArray.getJSONObject(i).getInt("order"));
                unit.setLevelId(jsonArray.getJSONObject(i).getInt("level_id"));
                unit.setCode(jsonArray.getJSONObject(i).getString("code"));
                unit.setDesc(jsonArray.getJSONObject(i).getString("desc"));
                unit.setTitle(jsonArray.getJSONObject(i).getString("title"));
                unit.setDcrea(jsonArray.getJSONObject(i).getString("dcrea"));
                unit.setDupd(jsonArray.getJSONObject(i).getString("dupd"));
                // The "lessons" value is read with getString and passed to
                // DPLesson.parseListLesson as text, not as a JSONArray.
                unit.setListLesson(DPLesson.parseListLesson(jsonArray.getJSONObject(i).getString("lessons")));

                list.add(unit);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }
}
