/*
 * Loads the worldwide leaderboard from the app's server and shows it in a list.
 * loadLeaderboardGlobal runs an InternetTask on URLAddress.LEADERBOARD; its onStart shows a
 * progress dialog through the handler, and onDone parses the "leaderboard" array into parallel
 * arrays for LeaderboardAdapter or shows the raw reply in a toast. A scroll listener pauses
 * Picasso image loads tagged "Leaderboard" while the list flings.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.adapter.LeaderboardAdapter;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.util.URLAddress;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardGlobalActivity extends Activity {
    private ListView listLeaderboard;
    /**
     * Parallel arrays sized to the leaderboard array in onDone; index i holds one player's fields.
     */
    private String listRank[], listName[], listCountryISO[], listAvatar[], listPoint[], listListenTime[];
    private ACProgressFlower dialog;
    /**
     * Created along with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board_global);

        listLeaderboard = (ListView) findViewById(R.id.listLeaderboard);
        listLeaderboard.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Picasso picasso = Picasso.with(LeaderBoardGlobalActivity.this);
                // Image loading resumes when the list is idle or being dragged and pauses only
                // during a fling.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag("Leaderboard");
                } else {
                    picasso.pauseTag("Leaderboard");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        loadLeaderboardGlobal();
    }

    private void loadLeaderboardGlobal() {
        final InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                // Posting keeps dialog creation on the UI thread, whichever thread calls onStart.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new ACProgressFlower.Builder(LeaderBoardGlobalActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog.show();

                    }
                });
            }

            @Override
            public void onDone(String result) {
                try {
                    // Expects an object holding a "leaderboard" array of objects with rank, name,
                    // country_iso, avatar, total_point and listening_time.
                    JSONObject objectResult = new JSONObject(result);
                    JSONArray itemArray = objectResult.getJSONArray("leaderboard");

                    listRank = new String[itemArray.length()];
                    listName = new String[itemArray.length()];
                    listCountryISO = new String[itemArray.length()];
                    listAvatar = new String[itemArray.length()];
                    listPoint = new String[itemArray.length()];
                    listListenTime = new String[itemArray.length()];

                    // Each field is read with getString, so a missing key throws JSONException and
                    // sends control to the catch block, which shows the raw reply.
                    for (int i = 0; i < itemArray.length(); i++) {
                        listRank[i] = itemArray.getJSONObject(i).getString("rank").toString();
                        listName[i] = itemArray.getJSONObject(i).getString("name").toString();
                        listCountryISO[i] = itemArray.getJSONObject(i).getString("country_iso").toString();
                        listAvatar[i] = itemArray.getJSONObject(i).getString("avatar").toString();
                        listPoint[i] = itemArray.getJSONObject(i).getString("total_point").toString();
                        listListenTime[i] = itemArray.getJSONObject(i).getString("listening_time").toString();
                    }
                    // Country codes fill the country slot and the id slot is null, the reverse of
                    // what the Facebook leaderboard passes.
                    listLeaderboard.setAdapter(new LeaderboardAdapter(getBaseContext(), listRank, listName, listAvatar, listPoint, listCountryISO, null));
                    // The dismiss calls here and in the other callbacks rely on the dialog created
                    // by the runnable posted in onStart.
                    dialog.dismiss();
                    Log.d("NOTIFICATIONS", result);
                } catch (final JSONException e) {
                    // The unparsed server reply itself is shown to the user, then the dialog is
                    // closed.
                    Toast.makeText(LeaderBoardGlobalActivity.this, result, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(String message) {
                // Shows a fixed message; the message argument passed to this callback is not used.
                Toast.makeText(LeaderBoardGlobalActivity.this, "Error while preparing data. Try again later.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        internetTask.execute(URLAddress.LEADERBOARD);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
