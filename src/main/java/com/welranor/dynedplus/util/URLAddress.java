/*
 * Collects the server endpoints the app calls as string constants built when the class
 * initializes. Most are absolute URLs formed by appending a path to WELRANOR_DOMAIN, which is read
 * from a system property at that time. A few are bare paths, end in a slash, or carry bracketed
 * placeholders, so the caller must supply a base or fill in values before making a request.
 */
package com.welranor.dynedplus.util;

/**
 * Endpoint constants. Most are absolute under WELRANOR_DOMAIN; a few are bare paths meant to be
 * joined to some other base by the caller.
 */
public class URLAddress {
    /** The app's server; the system property "welranor.domain" points a run at another one. */
    public final static String WELRANOR_DOMAIN = System.getProperty("welranor.domain", "https://api.example/v1");
    /** WeChat's sign-in API; the system property "wechat.api" points a run at another one. */
    public final static String WECHAT_API = System.getProperty("wechat.api", "https://api.weixin.qq.com");
    /**
     * Concatenated at class initialization, so changing the system property afterwards leaves
     * these values unchanged.
     */
    public final static String POINT_PARAMETER = WELRANOR_DOMAIN + "/point/parameter";
    public final static String POINT_SOCMED = WELRANOR_DOMAIN + "/point/socmed";
    public final static String URL_WEISLOGIN = WELRANOR_DOMAIN+"/auth/we-signin";
    public final static String URL_SIGNUP = WELRANOR_DOMAIN+"/auth/signup";
    public final static String URL_LOGIN_WECHAT = WELRANOR_DOMAIN+"/auth/wechat";
    public final static String URL_LOGIN = WELRANOR_DOMAIN+"/auth/signin";
    public final static String URL_ISLOGIN = WELRANOR_DOMAIN+"/auth/is-signin";
    public final static String UPDATE_PROFILE_URL = WELRANOR_DOMAIN+"/profile/update";
    public final static String UPDATE_PROFILE_AVATAR = WELRANOR_DOMAIN+"/profile/update/picture";
   public final static String UPDATE_FB_ID = WELRANOR_DOMAIN+"/profile/update/facebook";
    public final static String PROFILE_URL = WELRANOR_DOMAIN+"/profile/view";
    public final static String UPDATE_PASSWORD_URL = WELRANOR_DOMAIN+"/profile/changepassword";
    public final static String COUNTRY_URL = WELRANOR_DOMAIN+"/profile/country";
    public final static String FORGOT_PASSWORD = WELRANOR_DOMAIN+"/profile/forgotpassword";
    /**
     * Ends with a slash, so a path segment is expected to be appended before the request.
     */
    public final static String URL_MY_RECORD = WELRANOR_DOMAIN+"/myrecord/webview/";
    public final static String URL_STUDY_TIPS = WELRANOR_DOMAIN+"/level/tips/";
    public final static String URL_LEVEL_INFO = WELRANOR_DOMAIN+"/level/info";

    public final static String NOTIFICATIONS = WELRANOR_DOMAIN+"/notification/list";
    /**
     * [limit] and [id] are literal placeholders that must be replaced before the request; for
     * example, limit 20 and id 105 turn the newer-notifications path into
     * /notification/newer/limit/20/id/105.
     */
    public final static String NOTIFICATIONS_LATEST = WELRANOR_DOMAIN+"/notification/latest/limit/[limit]";
    public final static String NOTIFICATIONS_NEWER = WELRANOR_DOMAIN+"/notification/newer/limit/[limit]/id/[id]";
    public final static String NOTIFICATIONS_OLDER = WELRANOR_DOMAIN+"/notification/older/limit/[limit]/id/[id]";

    public final static String LOGOUT = WELRANOR_DOMAIN+"/auth/signout";
    /**
     * These are bare paths with no host, so a base has to be joined in front; URL_SUPPORT, like
     * URL_ASSESSMENT, ends in a slash for an appended segment.
     */
    public final static String URL_ASSESSMENT = "/assessment/question/";
    public final static String URL_ASSESSMENT_ANSWERE = "/assessment/answer";
    public final static String URL_SUPPORT = "/file/support/";
    public final static String DEVICE_TOKEN =WELRANOR_DOMAIN +"/auth/device-token";
    public final static String LEADERBOARD =  WELRANOR_DOMAIN +"/leaderboard/me";
    /**
     * Also a bare path, unlike MULTIPLE_SUBMIT below, which is absolute under WELRANOR_DOMAIN.
     */
    public final static String URL_UPDATE_POINT =  "/point/update/lesson";
    public final static String MULTIPLE_SUBMIT =  WELRANOR_DOMAIN +"/point/update/multiplelesson";
    public final static String URL_ADS = WELRANOR_DOMAIN +"/advertisement/banner";
    /**
     * An absolute URL on a separate host with its query string fixed in place; the welranor.domain
     * property does not affect it.
     */
    public final static String APPLICATION = "http://cms.example/index.php/api/applications/os?id=2&type=DPL";

    /**
     * Hard-coded rather than built from WELRANOR_DOMAIN, so it keeps pointing at the default host
     * when the property redirects the other endpoints.
     */
    public final static String URL_AVATAR_DEFAULT = "https://api.example/v1/profile/picture/profile-user-default.png";
}
