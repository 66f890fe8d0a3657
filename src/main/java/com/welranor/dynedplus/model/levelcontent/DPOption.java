/*
 * Answer option in level content, carrying id, is_correct flag and text through the ModelOption
 * setters.
 */
package com.welranor.dynedplus.model.levelcontent;

import com.welranor.dynedplus.model.ModelOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DPOption extends ModelOption {

    /**
     * Catches every Exception, so one malformed element, or a null array through its
     * NullPointerException, discards all options and returns an empty list.
     */
    public static List<DPOption> parseListOption(JSONArray jsonArray){
        List<DPOption> list;

        try {
            list = new ArrayList<>();

            for(int i = 0; i<jsonArray.length();i++){
                DPOption option = new DPOption();

                option.setId(jsonArray.getJSONObject(i).getInt("id"));
                option.setIsCorrect(jsonArray.getJSONObject(i).getInt("is_correct"));
                option.setOption(jsonArray.getJSONObject(i).getString("option"));

                list.add(option);
            }


        }catch (Exception e){
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

}
