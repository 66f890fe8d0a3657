/*
 * Top of the level-content model: a level holds DPUnit objects, and each unit holds DPLesson
 * objects. parseLevel reads the "level" object of a JSON text into the fields and hands its
 * "units" array to DPUnit.parseListUnit. The fields start at 0, empty strings and an empty list,
 * and a JSONException gives a fresh DPLevel with those defaults in place of a partly filled one.
 * The values stored under dcrea and dupd are kept as plain strings, with no parsing.
 */
package com.welranor.dynedplus.model.levelcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DPLevel implements Serializable {
    private int id  = 0, order  = 0, status = 0;
    private String code  = "", name  = "", file  = "", dcrea  = "", dupd  = "";
    private List<DPUnit> listUnit = new ArrayList<>();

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public List<DPUnit> getListUnit() {
        return listUnit;
    }

    public void setListUnit(List<DPUnit> listUnit) {
        this.listUnit = listUnit;
    }

    /**
     * A missing key, a wrong type or text that is not JSON all end in the catch, and the caller
     * gets a default level with no sign of the failure other than the printed stack trace.
     */
    public static DPLevel parseLevel(String appData){
        DPLevel level;

        try {
            level =  new DPLevel();
            JSONObject obj = new JSONObject(appData);
            JSONObject objlevel = obj.getJSONObject("level");

            level.setId(objlevel.getInt("id"));
            level.setOrder(objlevel.getInt("order"));
            level.setCode(objlevel.getString("code"));
            level.setName(objlevel.getString("name"));
            level.setFile(objlevel.getString("file"));
            level.setStatus(objlevel.getInt("status"));
            level.setDcrea(objlevel.getString("dcrea"));
            level.setDupd(objlevel.getString("dupd"));
            // parseListUnit catches its own exceptions and returns an empty list, so bad unit data
            // leaves the level's own fields set with no units, while a missing "units" key still
            // throws here and resets the whole level.
            level.setListUnit(DPUnit.parseListUnit(objlevel.getJSONArray("units")));

        }catch (JSONException e){
            e.printStackTrace();
            level =  new DPLevel();
        }

        return level;
    }
}
