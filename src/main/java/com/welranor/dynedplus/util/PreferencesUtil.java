/*
 * Persists the app's session and cached server data as key-value entries in one private
 * SharedPreferences file named "WelraNorPlus", reached through a shared instance created on first
 * use. Callers must obtain the object through getInstance(Context) before using any accessor,
 * because every getter and setter reads the static preferences handle that only getInstance
 * assigns. Each setter opens an editor, writes one key and commits synchronously. Each getter
 * returns a fixed default when its key is absent: false, 0, an empty string, or a role fallback.
 * logout() resets the login flag and identity entries and clears WebView cookies, leaving the
 * other cached entries in place.
 */
package com.welranor.dynedplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

public class PreferencesUtil {
    /**
     * Set by the first getInstance call and then handed to every later caller.
     */
    private static PreferencesUtil instance = null;

    /**
     * Static so that all accessors share the handle bound by the first getInstance call; it stays
     * null until that call has run.
     */
    private static SharedPreferences myPref;
    /**
     * The strings below are the keys under which values live in the preferences file; changing one
     * orphans any data already saved under the old key.
     */
    private final String MEDIA_HINT = "media_hint";
    private final String FB_LOGIN_CLICK = "fb_login_click";
    private final String FB_DATA = "fb_login_click";

    /**
     * Cleared to an empty string by logout, so getAppKey then returns "" just as if it had never
     * been set.
     */
    private final String APP_KEY = "app_key";
    private final String PROFILE_JSON = "profile_json";
    private final String COUNTRY_JSON = "country_json";

    private final String PUSH_TYPE = "push_type";
    private final String DEVICE_TOKEN = "device_token";

    private final String LOGGEN_IN = "logged_in";
    private final String FB_TOKEN = "fb_token";
    private final String FB_ID = "fb_id";
    private final String NAME = "name";
    private final String ROLE = "role";
    private final String ROLE_TITLE = "role_title";
    private final String AVATAR = "avatar";
    private final String NAMEPROFILE = "name_profile";
    private final String STATUS = "status";
    private final String APP_DESC = "app_desc";
    private final String LINK_STORE = "link_store";
    private final String CHINA_LINK_STORE = "china_link_store";
    private final String FILE_SERVER = "file_server";

    private final String POINT = "point";
    private final String TOTAL_BADGE = "total_badge";
    private final String LEVEL_INFO_JSON = "level_info_json";
    private final String ASSESSMENT_DONE = "assessment_done";
    private final String CAN_PLAY_AUDIO = "can_play_audio";
    private final String TIME_ZONE = "time_zone";
    private final String WECHAT_DATA = "wechat_data";
    private final String POINT_PARAMETER = "point_parameter";
    private final String BANNER_JSON = "banner_json";
    private final String ASSESSMENT_JSON = "assessment_json";
    private final String CURRENT_COUNTRY = "current_country";
    private final String BADGES_NOTIF = "badges_notif";

    private final String FACEBOOK_ACCESS = "facebook_access";
    private final String TWITTER_ACCESS = "twitter_access";

    public PreferencesUtil() {
    }

    /**
     * Only the first call uses its context: later calls return the existing instance and ignore
     * the argument, so the file is opened once per process.
     */
    public static PreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesUtil();
            // MODE_PRIVATE limits the file to this app.
            myPref = context.getSharedPreferences("WelraNorPlus", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public boolean isTWITTERACCESS() {
        return myPref.getBoolean(TWITTER_ACCESS, false);
    }

    /**
     * The parameter shadows the key field of the same name, so the key has to be taken as
     * this.TWITTER_ACCESS; the same pattern recurs in several setters below.
     */
    public void setTWITTERACCESS(boolean TWITTER_ACCESS) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(this.TWITTER_ACCESS, TWITTER_ACCESS);
        // commit() writes to disk on the calling thread before returning; its success flag is
        // ignored here and in every other setter.
        editor.commit();
    }

    public boolean isFACEBOOKACCESS() {
        return myPref.getBoolean(FACEBOOK_ACCESS, false);
    }

    public void setFACEBOOKACCESS(boolean FACEBOOK_ACCESS) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(this.FACEBOOK_ACCESS, FACEBOOK_ACCESS);
        editor.commit();
    }

    public boolean isCanPlayAudio() {
        return myPref.getBoolean(CAN_PLAY_AUDIO, false);
    }

    public void setCanPlayAudio(boolean CAN_PLAY_AUDIO) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(this.CAN_PLAY_AUDIO, CAN_PLAY_AUDIO);
        editor.commit();
    }

    /**
     * The badge notification count is a plain int that defaults to 0 when never stored.
     */
    public int getBADGES_NOTIF() {
        return myPref.getInt(BADGES_NOTIF, 0);
    }

    public void setBADGES_NOTIF(int BADGES_NOTIF) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putInt(this.BADGES_NOTIF, BADGES_NOTIF);
        editor.commit();
    }

    /**
     * Cached JSON getters return an empty string when nothing was cached, which is not valid JSON,
     * so callers that parse the result must check for it first.
     */
    public String getASSESSMENT_JSON() {
        return myPref.getString(ASSESSMENT_JSON, "");
    }

    /**
     * Here the shadowing matters at runtime: writing the key without this. would use the JSON text
     * itself as the key.
     */
    public void setASSESSMENT_JSON(String ASSESSMENT_JSON) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.ASSESSMENT_JSON, ASSESSMENT_JSON);
        editor.commit();
    }

    public String getCURRENT_COUNTRY() {
        return myPref.getString(CURRENT_COUNTRY, "");
    }

    public void setCURRENT_COUNTRY(String CURRENT_COUNTRY) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.CURRENT_COUNTRY, CURRENT_COUNTRY);
        editor.commit();
    }

    public String getBANNER_JSON() {
        return myPref.getString(BANNER_JSON, "");
    }

    public void setBANNER_JSON(String BANNER_JSON) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.BANNER_JSON, BANNER_JSON);
        editor.commit();
    }

    public String getPOINT_PARAMETER() {
        return myPref.getString(POINT_PARAMETER, "");
    }

    public void setPOINT_PARAMETER(String POINT_PARAMETER) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.POINT_PARAMETER, POINT_PARAMETER);
        editor.commit();
    }

    public String getWECHAT_DATA() {
        return myPref.getString(WECHAT_DATA, "");
    }

    public void setWECHAT_DATA(String WECHAT_DATA) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.WECHAT_DATA, WECHAT_DATA);
        editor.commit();
    }

    public String getTIME_ZONE() {
        return myPref.getString(TIME_ZONE, "");
    }

    public void setTIME_ZONE(String TIME_ZONE) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.TIME_ZONE, TIME_ZONE);
        editor.commit();
    }

    public String getCountryJSON() {
        return myPref.getString(COUNTRY_JSON, "");
    }

    public void setCountryJSON(String COUNTRY_JSON) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.COUNTRY_JSON, COUNTRY_JSON);
        editor.commit();
    }

    public String getProfilJSON(){
        return myPref.getString(PROFILE_JSON,"");
    }
    public void setProfilJSON(String PROFILE_JSON){
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(this.PROFILE_JSON, PROFILE_JSON);
        editor.commit();
    }

    public String getPushType(){
        return myPref.getString(PUSH_TYPE,"");
    }
    public void setPushType(String PushType){
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(PUSH_TYPE, PushType);
        editor.commit();
    }

    /**
     * The caller's level string is used directly as the key, so it shares one namespace with the
     * fixed keys; a level named "name" would read the stored user name.
     */
    public String getJSONLevel(String Level){
        return myPref.getString(Level,"");
    }
    /**
     * Stores the JSON under the caller's level key; passing null for JSON removes the entry, per
     * the SharedPreferences editor contract.
     */
    public void setJSONLevel(String Level,String JSON){
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(Level, JSON);
        editor.commit();
    }

    public void setMediaHint(boolean hint) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(MEDIA_HINT, hint);
        editor.commit();
    }

    public void setFBLoginClick(boolean FB_DATA) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(FB_LOGIN_CLICK, FB_DATA);
        editor.commit();
    }

    /**
     * Returns false until setFBLoginClick(true) has run.
     */
    public boolean isFBLoginClick() {
        return myPref.getBoolean(FB_LOGIN_CLICK, false);
    }

    public void setAppDescription(String desc) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(APP_DESC, desc);
        editor.commit();
    }

    public void setLinkStore(String link) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(LINK_STORE, link);
        editor.commit();
    }

    public void setChinaLinkStore(String link) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(CHINA_LINK_STORE, link);
        editor.commit();
    }

    public String getAppDesc() {
        return myPref.getString(APP_DESC, "");
    }

    public String getLinkStore() {
        return myPref.getString(LINK_STORE, "");
    }

    public String getChinaLinkStore() {
        return myPref.getString(CHINA_LINK_STORE, "");
    }

    public void setLoggedIn(boolean isLoggedIn) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(LOGGEN_IN, isLoggedIn);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return myPref.getBoolean(LOGGEN_IN, false);
    }

    public void setName(String name) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(NAME, name);
        editor.commit();
    }

    public String getname() {
        return myPref.getString(NAME, "");
    }

    public void setRoleKey(String role) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(ROLE, role);
        editor.commit();
    }

    /**
     * Falls back to "general_user" both when the key was never written and when an empty string
     * was stored; for example, after logout() writes "", this returns "general_user" rather than
     * "".
     */
    public String getRoleKey() {
        String roleKey = myPref.getString(ROLE, "general_user");
        if (roleKey.isEmpty()) {
            roleKey = "general_user";
        }
        return roleKey;
    }

    public void setRoleTitle(String role) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(ROLE_TITLE, role);
        editor.commit();
    }

    /**
     * As with getRoleKey, an absent or empty title yields "General User", so the blank value
     * written by logout never reaches callers.
     */
    public String getRoleTitle() {
        String title = myPref.getString(ROLE_TITLE, "General User");
        if (title.isEmpty()) {
            title = "General User";
        }
        return title;
    }

    public void setAvatar(String image_url) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(AVATAR, image_url);
        editor.commit();
    }

    /**
     * Empty when never set or after logout; no default avatar is substituted here.
     */
    public String getAvatar() {
        return myPref.getString(AVATAR, "");
    }

    public void setNameProfile(String name) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(NAMEPROFILE, name);
        editor.commit();
    }

    public String getNameProfile() {
        return myPref.getString(NAMEPROFILE, "");
    }

    public void setFileServer(String fileServer) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(FILE_SERVER, fileServer);
        editor.commit();
    }

    public String getFileServer() {
        return myPref.getString(FILE_SERVER, "");
    }

    public void setStatus(String status) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(STATUS, status);
        editor.commit();
    }

    public String getStatus() {
        return myPref.getString(STATUS, "");
    }

    /**
     * Points and the badge total are overwritten on each call, not added to; readers get 0 until a
     * value is stored.
     */
    public void setPoint(int point) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putInt(POINT, point);
        editor.commit();
    }

    public int getPoint() {
        return myPref.getInt(POINT, 0);
    }

    public void setTotalBadge(int total) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putInt(TOTAL_BADGE, total);
        editor.commit();
    }

    public int getTotalBadge() {
        return myPref.getInt(TOTAL_BADGE, 0);
    }

    public boolean getMediaHint() {
        return myPref.getBoolean(MEDIA_HINT, false);
    }


    public void setAppKey(String appkey) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(APP_KEY, appkey);
        editor.commit();
    }

    public void setLevelInfoJson(String levelInfo) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(LEVEL_INFO_JSON, levelInfo);
        editor.commit();
    }

    public void setAssessmentDone(boolean done) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(ASSESSMENT_DONE, done);
        editor.commit();
    }

    public boolean isAssessmentDone() {
        return myPref.getBoolean(ASSESSMENT_DONE, false);
    }

    public String getLevelInfoJson() {
        return myPref.getString(LEVEL_INFO_JSON, "");
    }

    public void setDEVICE_TOKEN(String id) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(DEVICE_TOKEN, id);
        editor.commit();
    }


    public String getAppKey() {
        return myPref.getString(APP_KEY, "");
    }

    public String getDEVICE_TOKEN() {
        return myPref.getString(DEVICE_TOKEN, "");
    }

    public void setFBToken(String token) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(FB_TOKEN, token);
        editor.commit();
    }

    public String getFBToken() {
        return myPref.getString(FB_TOKEN, "");
    }

    public void setFBId(String id) {
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(FB_ID, id);
        editor.commit();
    }

    public String getFBId() {
        return myPref.getString(FB_ID, "");
    }

    /**
     * Resets the login flag, app key, avatar, name, role and role title in six separate commits;
     * the Facebook token and id, device token, profile name, status, points, badges and cached
     * JSON entries are kept.
     */
    public void logout() {
        setLoggedIn(false);
        setAppKey("");
        setAvatar("");
        setName("");
        setRoleKey("");
        setRoleTitle("");
        // Clears every cookie in the process-wide WebView cookie store, not only those set by the
        // app's server.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
