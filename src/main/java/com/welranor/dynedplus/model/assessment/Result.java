/*
 * Holds an assessment's score and recommendation text, and parseToResult fills them from the
 * "result" object of a JSON text.
 */
package com.welranor.dynedplus.model.assessment;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Serializable {
    private int total_correct;

    private String reccomendation;

    public Result(){}

    public Result(int total_correct, String reccomendation){
        this.total_correct = total_correct;
        this.reccomendation = reccomendation;
    }

    public int getTotal_correct() {
        return total_correct;
    }

    public void setTotal_correct(int total_correct) {
        this.total_correct = total_correct;
    }

    public String getReccomendation() {
        return reccomendation;
    }

    public void setReccomendation(String reccomendation) {
        this.reccomendation = reccomendation;
    }

    /**
     * Fields are set one at a time inside the try, so on a JSONException the Result keeps what was
     * set before the failure. Example: with "total_correct" present but "recommendation" missing,
     * the score is filled in and the recommendation stays null. With no "result" object, it keeps
     * 0 and null.
     */
    public static Result parseToResult(String json){
        Result result = new Result();

        //json keys
        final String RESULT = "result";
        final String TOTALCORRECT = "total_correct";
        final String RECOMENNDATION = "recommendation";

        try {
            //global json object
            JSONObject obj = new JSONObject(json);

            //result object
            JSONObject objResult = obj.getJSONObject(RESULT);
            //put total correct in field
            result.setTotal_correct(objResult.getInt(TOTALCORRECT));
            //put recommendation in field
            result.setReccomendation(objResult.getString(RECOMENNDATION));

        } catch (JSONException e) {
        }

        return result;


    }
}
