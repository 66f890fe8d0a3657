/*
 * Singleton that keeps the point-award weights in the "PointParameter" preferences file and adds
 * them to a static running total. parseLevels loads the weights from a JSON "parameter" object.
 * getInstance(Context) seeds the total from PreferencesUtil, while the other two factories reset
 * it to 0. The update methods add weights to the total and return it without saving it.
 */
package com.welranor.dynedplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.lesson.PaketLesson;

import org.json.JSONException;
import org.json.JSONObject;

public class PointParameter {
    private static PointParameter instance = null;

    private static SharedPreferences preferences;
    /**
     * Running total shared by every caller of the singleton; each factory call reseeds or resets
     * it.
     */
    private static int Point = 0;

    /**
     * Keys in the preferences file; every getter returns 0 when its key is absent.
     */
    private String listening_time = "listening_time";
    private String view_script = "view_script";
    private String correct_answer = "correct_answer";
    private String six_out_of_six = "six_out_of_six";
    private String unit_completed = "unit_completed";
    private String level_complted = "level_complted";
    private String socialmedia_share = "socialmedia_share";
    private String invite_friend = "invite_friend";

    /**
     * Reloads Point from PreferencesUtil on every call, so updates start from the stored total.
     * The preferences file is opened only when this call creates the instance.
     */
    public static PointParameter getInstance(Context context){
        Point = PreferencesUtil.getInstance(context).getPoint();
        if (instance == null) {
            instance = new PointParameter();
            preferences = context.getSharedPreferences("PointParameter", context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Returns the same instance and file, but Point restarts at 0, so updates return only the
     * points earned after this call.
     */
    public static PointParameter getInstancePreference(Context context){
        Point =0;
        if (instance == null) {
            instance = new PointParameter();
            preferences = context.getSharedPreferences("PointParameter", context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Also resets Point to 0 but opens no preferences; the getters read the file that a Context
     * factory opened.
     */
    public static PointParameter getInstance(){
        Point =0;
        if (instance == null) {
            instance = new PointParameter();
        }
        return instance;
    }

    /**
     * Adds the current lesson's points to the total. Example: start 100, correct weight 10, and 5
     * correct of 5 attempts gives 150. A six_out_of_six weight of 20 makes 170, a listening time
     * of 3 at weight 2 makes 176, and a viewed script at weight 5 makes 181. Level and unit
     * weights are added only when their flags equal 1.
     */
    public int getPointUpdate(){
        PaketLesson pl = LessonManager.getInstance().getPaketLesson();
        Point = Point + ((pl.getComprehension_correct() + pl.getGrammar_correct()) * this.getCorrect_answer());
        int benar = pl.getComprehension_correct() + pl.getGrammar_correct();
        int soal = pl.getComprehension_attempt() + pl.getGrammar_attempt();
        // Bonus when every attempted question was answered correctly, and at least one was
        if(soal > 0 && benar-soal == 0){
            Point = Point + getSix_out_of_six();
        }

        // The listening product is added and the sum is cast to int, dropping any fraction.
        Point = (int)(Point + pl.getListening_time() * this.getListening_time());

        if(pl.getView_script()>0){
            Point = Point + this.getView_script();
        }

        if(pl.getLevel_completed() == 1){
            Point = Point + this.getLevel_complted();
        }

        if(pl.getUnit_competed() == 1){
            Point = Point + this.getUnit_completed();
        }

        return Point;
    }

    /**
     * Each of these four methods adds one weight to the running total and returns the result
     * without storing it.
     */
    public int levelCompletedUpdatePoint(){
        Point = Point +this.getLevel_complted();
        return Point;
    }

    public int unitCompletedUpdatePoint(){
        Point = Point +this.getUnit_completed();
        return Point;
    }

    public int inviteFriendUpdatePoint(){
        Point = Point +this.getInvite_friend();
        return Point;
    }

    public int shareUpdatePoint(){
        Point = Point +this.getSocialmedia_share();
        return Point;
    }

    public int getListening_time() {
        return this.preferences.getInt(this.listening_time, 0);
    }

    /**
     * Each setter commits synchronously, so the value is written before it returns.
     */
    public void setListening_time(int listening_time) {

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.listening_time, listening_time);
        editor.commit();

    }

    public int getView_script() {
        return this.preferences.getInt(this.view_script, 0);
    }

    public void setView_script(int view_script) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.view_script, view_script);
        editor.commit();
    }

    public int getCorrect_answer() {
        return this.preferences.getInt(this.correct_answer, 0);
    }

    public void setCorrect_answer(int correct_answer) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.correct_answer, correct_answer);
        editor.commit();
    }

    public int getSix_out_of_six() {
        return this.preferences.getInt(this.six_out_of_six, 0);
    }

    public void setSix_out_of_six(int six_out_of_six) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.six_out_of_six, six_out_of_six);
        editor.commit();
    }

    public int getUnit_completed() {
        return this.preferences.getInt(this.unit_completed, 0);
    }

    public void setUnit_completed(int unit_completed) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.unit_completed, unit_completed);
        editor.commit();
    }

    public int getLevel_complted() {
        return this.preferences.getInt(this.level_complted, 0);
    }

    public void setLevel_complted(int level_complted) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.level_complted, level_complted);
        editor.commit();
    }

    public int getSocialmedia_share() {
        return this.preferences.getInt(this.socialmedia_share, 0);
    }

    public void setSocialmedia_share(int socialmedia_share) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.socialmedia_share, socialmedia_share);
        editor.commit();
    }

    public int getInvite_friend() {
        return this.preferences.getInt(this.invite_friend, 0);
    }

    public void setInvite_friend(int invite_friend) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.invite_friend, invite_friend);
        editor.commit();
    }

    /**
     * Reads each weight from the "parameter" object and stores it. The JSON key level_completed is
     * saved under the preference key level_complted. A missing or non-integer key stops the method
     * at that point: weights set before it stay committed, later ones keep their old values, and
     * the error is only logged.
     */
    public void parseLevels(String data) {
        JSONObject jLessonContent;
        try {
            jLessonContent = new JSONObject(data);

            JSONObject obj = jLessonContent.getJSONObject("parameter");

            setListening_time(obj.getInt("listening_time"));
            setView_script(obj.getInt("view_script"));
            setCorrect_answer(obj.getInt("correct_answer"));
            setSix_out_of_six(obj.getInt("six_out_of_six"));
            setUnit_completed(obj.getInt("unit_completed"));
            setSocialmedia_share(obj.getInt("socialmedia_share"));
            setInvite_friend(obj.getInt("invite_friend"));
            setLevel_complted(obj.getInt("level_completed"));

        } catch (JSONException e) {
            Log.d("POINTPARAMETER", e.toString());
        }
    }
}
