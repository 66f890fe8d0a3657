/*
 * Holds a grammar question with its id, order, question and answer text, a type tag and its
 * DPOption list. parseListGrammar builds one object per element of a JSON array. Fields start at
 * 0, empty strings and an empty list, so a new object has no null fields.
 */
package com.welranor.dynedplus.model.levelcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DPGrammar implements Serializable {
    private int id = 0, order = 0;
    private String answer = "", question = "", type = "";
    private List<DPOption> listOptions = new ArrayList<>();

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

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<DPOption> getListOptions() {
        return listOptions;
    }

    public void setListOptions(List<DPOption> listOptions) {
        this.listOptions = listOptions;
    }

    /**
     * type does not come from the JSON; the value passed in is written to every item. A
     * JSONException on any element throws away the items already parsed and returns an empty list,
     * so one bad element empties the whole result.
     */
    public static List<DPGrammar> parseListGrammar(JSONArray arrData, String type){
        List<DPGrammar> list;

        try {
            list =  new ArrayList<>();

            for(int i=0;i<arrData.length();i++){
                DPGrammar data = new DPGrammar();

                data.setId(arrData.getJSONObject(i).getInt("id"));
                data.setOrder(arrData.getJSONObject(i).getInt("order"));
                data.setAnswer(arrData.getJSONObject(i).getString("answer"));
                data.setQuestion(arrData.getJSONObject(i).getString("question"));
                data.setType(type);
                // DPOption.parseListOption catches its own errors and returns an empty list, so
                // bad option data leaves this question with no options instead of failing the
                // loop, while a missing "options" key still throws here.
                data.setListOptions(DPOption.parseListOption(arrData.getJSONObject(i).getJSONArray("options")));


                list.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list =  new ArrayList<>();
        }

        return list;
    }
}
