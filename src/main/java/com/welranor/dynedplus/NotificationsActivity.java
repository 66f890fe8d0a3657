/*
 * Shows the user's notifications in a pull-to-refresh list backed by a local cache stored in
 * TinyDB under "ARRAYLIST_NOTIFICATION". On creation it shows the cached items and then asks the
 * server for newer ones; with no cache it fetches the latest page behind a progress spinner.
 * Pulling down fetches items newer than min_id and inserts them at the front of the cache, and
 * pulling up fetches items older than max_id and appends them, so both ids must follow every page
 * that is merged. Tapping an item collects the links in its body and offers them in a dialog, and
 * choosing one opens it in an ACTION_VIEW intent.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.adapter.NotificationsAdapter;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.util.HTMLLinkExtractor;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.TinyDB;
import com.welranor.dynedplus.util.URLAddress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends HeaderWelraNor {
    private final String title = "Notifications";
    public static Activity activity;
    private PullToRefreshListView listNotifications;
    private TextView emptyView;

    /**
     * These parallel arrays are filled only by the no-argument loadNotifications, with one slot
     * per item of the response.
     */
    private String[] listType;
    private String[] listTitle;
    private String[] listMissage;
    private String[] listUrl;
    private long[] listDate;
    private LinearLayout layout;
    private ACProgressFlower dialog;
    private ViewPager pager;
    private int currentVisibleItemCount;
    private int currentScrollState;
    private int currentFirstVisibleItem;
    /**
     * Set in onStart and cleared in onDestroy, so it stays true while the activity exists, not
     * just while it is visible.
     */
    public static boolean active = false;
    private Handler handler = new Handler();
    private Dialog dialogLink;
    /**
     * Links for the startup dialog built in dialogLink; it is read once, when that dialog is built
     * in onCreate.
     */
    public static ArrayList<String> itemsLink;
    /**
     * When set before this activity is created, the startup link dialog is shown once and the flag
     * is reset.
     */
    public static boolean isManyUrl = false;
    HTMLLinkExtractor htmlLinkExtractor;
    /**
     * Page size written into the "[limit]" placeholder of every paged request URL.
     */
    private int limit = 10;
    // Ids of the newest and oldest loaded notifications, used for paging
    private String min_id = "", max_id = "";
    View footerView;
    NotificationsAdapter adapter;
    /**
     * True only while the first server load runs with no cache behind it; it decides whether a
     * spinner is shown and dismissed.
     */
    boolean isFirstLoad = false;
    boolean isLoading = false;
    TinyDB tinyDB;
    /**
     * Snapshot of the cache read once in onCreate; later loads read the cache again instead of
     * this list.
     */
    ArrayList<HashMap<String, String>> notificationCache;

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * Clearing the flag here rather than in onStop keeps it true while the screen is in the
     * background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * The order matters: the list and emptyView must be found before either load path sets an
     * adapter on them, and dialogLink must run before isManyUrl can show its dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init(R.layout.activity_notifications);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        listNotifications = (PullToRefreshListView) findViewById(R.id.listNotification);
        emptyView = (TextView) findViewById(R.id.empty_view_notification);

        htmlLinkExtractor = new HTMLLinkExtractor();
        initToolbar();
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_footer_progress, null, false);

        tinyDB = new TinyDB(this);
        // A null result and an empty list are both treated as no cache, and each path then loads
        // the latest page from the server with the spinner.
        notificationCache = tinyDB.getListHashmap("ARRAYLIST_NOTIFICATION");

        if (notificationCache != null) {
            if (notificationCache.size() > 0) {
                Log.d(getClass().getSimpleName(), "load data from storage at first");
                loadNotificationsFromStorage();
            } else {
                Log.d("MainActivity", "load data from server at first");
                isFirstLoad = true;
                loadNotifications(true);
            }
        } else {
            Log.d("MainActivity", "load data from server at first");
            isFirstLoad = true;
            loadNotifications(true);
        }


        // Static reference to the newest instance, replaced each time the activity is created.
        activity = this;

        dialogLink();

        // Opening this screen resets the stored badge count to zero and removes every notification
        // this app has posted.
        PreferencesUtil.getInstance(NotificationsActivity.this).setBADGES_NOTIF(0);
        NotificationManager nMgr = (NotificationManager) NotificationsActivity.this.getSystemService(NotificationsActivity.this.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        if (isManyUrl) {
            dialogLink.show();
            isManyUrl = false;
        }
        // Each pull starts its request one second later; a pull-down always asks for newer items.
        listNotifications.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNotifications(true);
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With nothing loaded yet (the first load failed or was empty) the latest
                        // ones are loaded instead of older ones.
                        loadNotifications(adapter == null);
                    }
                }, 1000);
            }
        });

        listNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its own header row as position 0, so the adapter
                // index is one lower than the list position.
                HashMap<String, String> data = adapter.getItem(position - 1);
                // Wrap plain URLs in anchors so the link extractor can find them
                String htmlStrings = data.get("body").replaceAll(Patterns.WEB_URL + "{0,1}", "<a href=\"$0\">$0</a>");
                final ArrayList<String> urls = htmlLinkExtractor.grabHTMLLinksToString(htmlStrings);
                Log.d("Notif", "Clicked: " + data.get("body") + " | urls: " + urls.size());
                // Bodies with no link do nothing on tap; otherwise a fresh dialog replaces the
                // startup one, and its cancel button only dismisses it.
                if (urls.size() > 0) {
                    dialogLink = new Dialog(NotificationsActivity.this, android.R.style.Theme_Translucent);
                    dialogLink.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                    dialogLink.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogLink.setCancelable(false);

                    dialogLink.setContentView(R.layout.popup_notification);
                    Button btnCancle = (Button) dialogLink.findViewById(R.id.btnCancel);
                    btnCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLink.dismiss();
                        }
                    });
                    final ListView listLink = (ListView) dialogLink.findViewById(R.id.listLink);
                    ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(NotificationsActivity.this, R.layout.adapter_notif, urls);
                    listLink.setAdapter(itemsAdapter);
                    listLink.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            String url = urls.get(position);

                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            i.setData(Uri.parse(url));
                            dialogLink.dismiss();
                            startActivity(i);
                        }
                    });
                    dialogLink.show();
                }
            }
        });
    }

    /**
     * Builds the startup link dialog from itemsLink; the list is bound only when itemsLink is not
     * null, and tapping a link opens it without closing the dialog.
     */
    private void dialogLink() {
        dialogLink = new Dialog(NotificationsActivity.this, android.R.style.Theme_Translucent);
        dialogLink.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialogLink.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLink.setCancelable(false);

        dialogLink.setContentView(R.layout.popup_notification);
        Button btnCancle = (Button) dialogLink.findViewById(R.id.btnCancel);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLink.dismiss();
                itemsLink.clear();
            }
        });
        final ListView listLink = (ListView) dialogLink.findViewById(R.id.listLink);
        if (itemsLink != null) {
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, R.layout.adapter_notif, itemsLink);
            listLink.setAdapter(itemsAdapter);
        }
        listLink.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The link text comes back from the list's adapter, so it is the same itemsLink
                // entry that was displayed.
                String url = listLink.getItemAtPosition(position).toString();

                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                i.setData(Uri.parse(url));

                startActivity(i);

            }
        });
    }

    /**
     * Sizes the main layout to the body height reported by the header base class, sets the centred
     * title, and adds a back button that finishes with the reverse transition.
     */
    public void initToolbar() {
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.getLayoutParams().height = (int) getBodySize().getHeight();
        setTitle(title);

        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

            }
        });
        setTitleInCenter();
    }

    /**
     * Reads the whole cache again and builds a new adapter, so items just inserted at the front
     * become visible.
     */
    private void reinitTimeline() {
        ArrayList<HashMap<String, String>> timelineCache = tinyDB.getListHashmap("ARRAYLIST_NOTIFICATION");
        adapter = new NotificationsAdapter(this, timelineCache);
        listNotifications.setAdapter(adapter);
        listNotifications.setEmptyView(emptyView);
    }


    /**
     * Callers reach this only when the cache holds at least one item, since get(0) and get(size -
     * 1) need a non-empty list; after the ids are set, a newer-items request follows.
     */
    private void loadNotificationsFromStorage() {
        adapter = new NotificationsAdapter(this, notificationCache);
        listNotifications.setAdapter(adapter);
        listNotifications.setEmptyView(emptyView);

        min_id = notificationCache.get(0).get("id");
        max_id = notificationCache.get(notificationCache.size() - 1).get("id");

        loadNotifications(true);
    }

    /**
     * Fetches the full notifications address into the parallel arrays and shows them through a
     * separate adapter constructor; it always shows a spinner, keeps no ids and writes nothing to
     * the cache.
     */
    private void loadNotifications() {
        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new ACProgressFlower.Builder(NotificationsActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog.show();
                    }
                });
            }

            @Override
            public void onDone(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("errors")) {
                        Toast.makeText(NotificationsActivity.this, "Notifications is Empty", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else {
                        Log.d("JSONObj", "" + response);
                        final JSONArray itemArray = obj.getJSONArray("notification");
                        Log.d("itemARRAY", "" + itemArray.toString());
                        listType = new String[itemArray.length()];
                        listTitle = new String[itemArray.length()];
                        listMissage = new String[itemArray.length()];
                        listUrl = new String[itemArray.length()];
                        listDate = new long[itemArray.length()];

                        for (int i = 0; i < itemArray.length(); i++) {
                            listType[i] = itemArray.getJSONObject(i).getString("type").toString();
                            listTitle[i] = itemArray.getJSONObject(i).getString("title").toString();
                            // Newlines in the body become <br> so the text keeps its line breaks
                            // when shown as HTML.
                            listMissage[i] = itemArray.getJSONObject(i).getString("body").toString().replace("\n", "<br>");
                            listUrl[i] = itemArray.getJSONObject(i).getString("url").toString();
                            itemArray.getJSONObject(i).getString("date").toString();
                            // Only the first 19 characters, the "yyyy-MM-dd HH:mm:ss" part, are
                            // parsed, so any suffix after the seconds is ignored.
                            listDate[i] = getDateInMillis(itemArray.getJSONObject(i).getString("date").toString().substring(0, 19));
                        }
                        // This adapter is not kept in the adapter field, so item clicks and
                        // older-page loads do not see it.
                        listNotifications.setAdapter(new NotificationsAdapter(getBaseContext(), listType, listTitle, listMissage, listDate, listUrl));
                        dialog.dismiss();
                        Log.d("NOTIFICATIONS", response);


                    }

                } catch (JSONException e) {
                    dialog.dismiss();
                    Log.d("NOTIFICATIONS CATCH", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(String message) {
                Toast.makeText(NotificationsActivity.this, "Error while preparing data. Try again later.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        internetTask.execute(URLAddress.NOTIFICATIONS);
    }

    /**
     * Loads one page and merges it into the cache; isGetNew chooses between newer and older items,
     * and the response also moves min_id or max_id.
     */
    private void loadNotifications(final boolean isGetNew) {
        Log.d(getClass().getSimpleName(), "loadNofication isGetNew: " + isGetNew);
        isLoading = true;

        // With isGetNew and no min_id yet the latest page is requested; with isGetNew the newer
        // address gets min_id, otherwise the older address gets max_id, e.g. min_id "57" and limit
        // 10 fill "[id]" with 57 and "[limit]" with 10.
        String url = URLAddress.NOTIFICATIONS_LATEST;
        if(isGetNew){
            if(!min_id.equals("")){
                url = URLAddress.NOTIFICATIONS_NEWER;
                url = url.replace("[id]", min_id);
            }
        }else{
            url = URLAddress.NOTIFICATIONS_OLDER;
            url = url.replace("[id]", max_id);
        }
        url = url.replace("[limit]", String.valueOf(limit));
        Log.d(getClass().getSimpleName(), "URL Notif: " + url);

        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                // The spinner is posted to the handler, which was created with the activity and so
                // runs on the main looper.
                if (isFirstLoad) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog = new ACProgressFlower.Builder(NotificationsActivity.this)
                                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                    .themeColor(Color.WHITE)
                                    .fadeColor(Color.DKGRAY).build();
                            dialog.show();
                        }
                    });
                }
            }

            @Override
            public void onDone(String response) {
                isLoading = false;
                // The pull indicator is stopped before parsing, so it also stops when the response
                // turns out to be an error or invalid JSON.
                listNotifications.onRefreshComplete();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("errors")) {
                        Toast.makeText(NotificationsActivity.this, "Notifications is Empty", Toast.LENGTH_LONG).show();
                        // Every end path dismisses the spinner only if it was shown and then
                        // clears isFirstLoad, so the spinner is dismissed only once and later
                        // refreshes run without it.
                        if(isFirstLoad) {
                            dialog.dismiss();
                            isFirstLoad = false;
                        }
                    } else {
                        Log.d("JSONObj", "" + response);
                        final JSONArray itemArray = obj.getJSONArray("notification");
                        Log.d("itemARRAY", "" + itemArray.toString());

                        // An empty page only gets a message when older items were requested; an
                        // empty newer page changes nothing.
                        if(itemArray.length() == 0 && !isGetNew){
                            Toast.makeText(NotificationsActivity.this, "No more data", Toast.LENGTH_LONG).show();
                        }

                        ArrayList<HashMap<String, String>> dataMap = new ArrayList<HashMap<String,String>>();
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject datumObject = itemArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id",datumObject.getString("id"));
                            map.put("title",datumObject.getString("title"));
                            map.put("body",datumObject.getString("body"));
                            // Dates are stored as a millisecond string; a date shorter than 19
                            // characters would throw StringIndexOutOfBoundsException, which the
                            // JSONException handler below does not catch.
                            map.put("date",String.valueOf(getDateInMillis(datumObject.getString("date").substring(0, 19))));
                            map.put("url",datumObject.getString("url"));
                            map.put("type",datumObject.getString("type"));
                            map.put("status",datumObject.getString("status"));

                            dataMap.add(map);

                            // For a newer page the first item becomes min_id, and max_id is taken
                            // from the last item only when it is still empty; if a first response
                            // lists ids 30 down to 21, min_id becomes "30" and max_id "21".
                            if(isGetNew) {
                                if(i == 0)
                                    min_id = datumObject.getString("id");

                                if(max_id.equals("") && i == (itemArray.length() - 1))
                                    max_id = datumObject.getString("id");

                            }else{
                                // For an older page only max_id moves to the last item; after a
                                // page of ids 20 down to 11, max_id is "11".
                                if(i == (itemArray.length() - 1))
                                    max_id = datumObject.getString("id");
                            }
                        }

                        // Walking backwards while inserting at the start keeps the response order:
                        // for 30, 29, 28 the inserts are 28, then 29, then 30, leaving 30, 29, 28
                        // at the front.
                        if(isGetNew){
                            for (int i = dataMap.size() - 1; i >= 0; i--) {
                                tinyDB.addFromStartListHashMap("ARRAYLIST_NOTIFICATION", dataMap.get(i));
                            }

                            reinitTimeline();
                        }else{
                            // Older items are appended to the cache and to the existing adapter;
                            // adapter is set by then, because a pull-up asks for the latest page
                            // while it is null.
                            for (int i = 0; i < dataMap.size(); i++) {
                                tinyDB.addListHashMap("ARRAYLIST_NOTIFICATION", dataMap.get(i));
                            }

                            adapter.addItems(dataMap);
                        }

                        if(isFirstLoad) {
                            dialog.dismiss();
                            isFirstLoad = false;
                        }
                        Log.d("NOTIFICATIONS", response);
                    }
                } catch (JSONException e) {
                    // Invalid JSON still ends the first load so its spinner does not stay on
                    // screen; the list is left as it was.
                    if(isFirstLoad) {
                        dialog.dismiss();
                        isFirstLoad = false;
                    }
                    Log.d("NOTIFICATIONS CATCH", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(String message) {
                Toast.makeText(NotificationsActivity.this, "Error while preparing data. Try again later.", Toast.LENGTH_SHORT).show();
                // A failed connection also stops the pull indicator, and the ids stay unchanged,
                // so the next pull asks for the same page again.
                listNotifications.onRefreshComplete();
                if(isFirstLoad) {
                    dialog.dismiss();
                    isFirstLoad = false;
                }
            }
        });
        internetTask.execute(url);

    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC and returns epoch milliseconds, e.g.
     * "1970-01-01 00:00:10" gives 10000.
     */
    private long getDateInMillis(String srcDate) {
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        long desiredDate = 0;
        SimpleDateFormat desiredFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        desiredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date parsedDate;
        try {
            parsedDate = desiredFormat.parse(srcDate);
            Log.d("MILISECOND", "Exception while parsing date." + srcDate);
            Log.d("MILISECOND", "Exception while parsing date." + parsedDate.getTime());
            // The absolute value is stored, so a date before 1970 comes back as a positive count.
            desiredDate = Math.abs(parsedDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("MILISECOND", "Exception while parsing date." + e.getMessage());
        }

        // On a parse failure the exception is only logged and 0 is returned.
        return desiredDate;
    }

    /**
     * The value goes through a Calendar and comes back as the same millisecond count it was given.
     */
    public static long getDate(final long milliSeconds, final String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(milliSeconds);

        return (calendar.getTime()).getTime();

    }

    /**
     * Finishes with the same reverse transition as the header's back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
