/*
 * Holds one assessment question (id, audio file name, question text, part and its answer options)
 * as a serializable object. parseToAssesments builds a list of them from a JSON text whose
 * top-level "assessment" array holds objects with id, audio_file, question, part and an options
 * array of id/option objects. A JSONException is caught and the list built so far is returned, so
 * the result can be partial or empty and no error reaches the caller.
 */
package com.welranor.dynedplus.model.assessment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assessment implements Serializable {
    private int id;
    private String audio_file;
    private String questions;

    private String part;
    private List<Options> options;

    public Assessment(){

    }

    public Assessment(int id, String audio_file, String questions, String part, List<Options> options) {
        this.id = id;
        this.audio_file = audio_file;
        this.questions = questions;
        this.part = part;
        this.options = options;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudio_file() {
        return audio_file;
    }

    public void setAudio_file(String audio_file) {
        this.audio_file = audio_file;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public List<Options> getOptions() {
        return options;
    }

    public void setOptions(List<Options> options) {
        this.options = options;
    }

    /**
     * Expects input like
     * {"assessment":[{"id":1,"audio_file":"...","question":"...","part":"...","options":[{"id":1,"option":"..."}]}]};
     * a missing key or a text that is not JSON ends parsing at that point.
     */
    public static List<Assessment> parseToAssesments(String json){
        //JSON Variable
        final String ASSESMENT = "assessment";
        // The same "id" key is read both for each assessment and for each of its options.
        final String ID = "id";
        final String AUDIO_FILE = "audio_file";
        final String QUESTION = "question";
        final String PART = "part";
        final String OPTIONS = "options";
        final String OPTION = "option";

        List<Assessment> ass_s = new ArrayList<>();
        try {
            //global object
            JSONObject obj = new JSONObject(json);
            //assessment contains many assessment
            JSONArray arrAss = obj.getJSONArray(ASSESMENT);
            for(int i = 0; i <= arrAss.length(); i++){
                //get each assessment object in asssessment
                JSONObject objAss = arrAss.getJSONObject(i);

                //this variable will fill all information of assessment
                Assessment ass = new Assessment();
                //put id of asssessment
                ass.setId(objAss.getInt(ID));
                //put audio_file name of assessment
                ass.setAudio_file(objAss.getString(AUDIO_FILE));
                //put question of assessment
                ass.setQuestions(objAss.getString(QUESTION));
                //put part of asssessment
                ass.setPart(objAss.getString(PART));
                //put array of options to field option array
                JSONArray arrOption = objAss.getJSONArray(OPTIONS);
                List<Options> options = new ArrayList<>();
                // Options keep the order they have in the JSON array.
                for(int j = 0; j < arrOption.length(); j++){
                    //get each option object
                    JSONObject objOption = arrOption.getJSONObject(j);
                    Options option = new Options();
                    //put id of option
                    option.setId(objOption.getInt(ID));
                    //set string of option
                    option.setOption(objOption.getString(OPTION));
                    options.add(option);
                }

                //put option array to fiel option array
                ass.setOptions(options);
                // An assessment is added only after all of its fields and options have parsed, so
                // an item that fails halfway is never in the list.
                ass_s.add(ass);
            }
        } catch (JSONException e) {
        }

        // Holds every assessment parsed before any exception, which is the whole array only when
        // nothing failed.
        return ass_s;

    }
}
