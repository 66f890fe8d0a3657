/*
 * Holds one comprehension question from a lesson's JSON, with its answer options built by
 * DPOption.parseListOption. It is Serializable so the question can travel with its lesson.
 */
package com.welranor.dynedplus.model.levelcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One comprehension question with its options; audio is a file in the level folder, "" when the
 * question has none.
 */
public class DPComprehension implements Serializable {
    private int id = 0;
    private String question = "", audio = "";
    private List<DPOption> listOptions = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public List<DPOption> getListOptions() {
        return listOptions;
    }

    public void setListOptions(List<DPOption> listOptions) {
        this.listOptions = listOptions;
    }

    /**
     * Reads id, question, audio and options from each element. A missing key or wrong type in any
     * element throws, and the catch then replaces the list. The result is therefore empty, not
     * partial, and never null, so DPLesson keeps the lesson.
     */
    public static List<DPComprehension> parseListComprehension(JSONArray arrData){
        List<DPComprehension> list;

        try {
            list = new ArrayList<>();

            for(int i=0;i<arrData.length();i++){
                DPComprehension data = new DPComprehension();

                data.setId(arrData.getJSONObject(i).getInt("id"));
                data.setQuestion(arrData.getJSONObject(i).getString("question"));
                // getString throws when the key is absent, so a question without audio must still
                // carry the key.
                data.setAudio(arrData.getJSONObject(i).getString("audio"));
                data.setListOptions(DPOption.parseListOption(arrData.getJSONObject(i).getJSONArray("options")));

                list.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }
}
