package com.welranor.dynedplus.model.levelcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lesson of a unit: its page-0 image and audio (files in the level folder), the script lines
 * ("Speaker:text"), the comprehension questions and the grammar questions.
 */
public class DPLesson implements Serializable {
    /**
     * All text fields start as "", so a hand-built lesson has no null fields.
     */
    private String code = "", name = "", image = "", audio = "";
    private List<String> listScript = new ArrayList<>();
    private List<DPComprehension> listComprehension = new ArrayList<>();
    private List<DPGrammar> listGrammar = new ArrayList<>();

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public List<String> getListScript() {
        return listScript;
    }

    public void setListScript(List<String> listScript) {
        this.listScript = listScript;
    }

    public List<DPComprehension> getListComprehension() {
        return listComprehension;
    }

    public void setListComprehension(List<DPComprehension> listComprehension) {
        this.listComprehension = listComprehension;
    }

    public List<DPGrammar> getListGrammar() {
        return listGrammar;
    }

    public void setListGrammar(List<DPGrammar> listGrammar) {
        this.listGrammar = listGrammar;
    }

    /**
     * Takes the lessons array as text. Any missing key or wrong type drops the whole list: it
     * returns empty, not partial.
     */
    public static List<DPLesson> parseListLesson(String lessons){
        List<DPLesson> list;

        try {
            list = new ArrayList<>();
            JSONArray arrData = new JSONArray(lessons);

            for(int i=0;i<arrData.length();i++){
                DPLesson lesson = new DPLesson();
                JSONObject objLesson = arrData.getJSONObject(i);

                lesson.setCode(objLesson.getString("code"));
                lesson.setName(objLesson.getString("name"));
                lesson.setImage(objLesson.getString("image"));
                lesson.setAudio(objLesson.getString("audio"));

                // An ArrayList, because the script screen gets it as a Serializable extra.
                ArrayList<String> script = new ArrayList<>();
                // A lesson without a "script" array throws here and drops every lesson, not only
                // this one.
                JSONArray arrScript = objLesson.getJSONArray("script");
                for(int j=0;j<arrScript.length();j++){
                    script.add(arrScript.getString(j));
                }
                lesson.setListScript(script);

                // Both catch their own errors, so a bad question list gives an empty list and
                // keeps the lesson.
                lesson.setListComprehension(DPComprehension.parseListComprehension(objLesson.getJSONArray("comprehension")));
                // The "comprehension" and "grammar" keys themselves are still read here, so a
                // lesson missing either array throws and empties the whole list.
                lesson.setListGrammar(DPGrammar.parseListGrammar(objLesson.getJSONArray("grammar"), "grammar"));

                // Lessons keep the array order, so index i is the i-th lesson of the unit.
                list.add(lesson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }
}
