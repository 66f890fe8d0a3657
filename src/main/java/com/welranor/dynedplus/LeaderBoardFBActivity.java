/*
 * Shows the Facebook friends leaderboard, the logged-in content of the FRIENDS tab. onCreate first
 * posts the locally stored points as the user's Facebook score, and only that post's callback
 * starts getFacebookScores, whatever the post's outcome, so the list is fetched after the score
 * update has been answered. The returned data array is split into parallel string arrays, one
 * index per player, which feed LeaderboardAdapter.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.welranor.dynedplus.adapter.LeaderboardAdapter;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;

public class LeaderBoardFBActivity extends Activity {
    /**
     * Parallel arrays that getFacebookScores sizes to the length of the data array; index i
     * describes one entry, and they stay null until the first successful fetch.
     */
    private String[] Rank;
    private String[] Score;
    private String[] Name;
    private String[] Avatar;
    private String[] listCountryISO;
    private String[] Id;

    PreferencesUtil pref;
    public CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK has to be initialised before the CallbackManager is created and before
        // updateScores reads the current token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_leader_board_fb);
        pref = PreferencesUtil.getInstance(this);

        updateScores();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("RESUME", "OK");
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a current access token, because the path is built from its user id; for example, user
     * id 12345 gives "/12345/scores". The stored points are sent as "score".
     */
    private void updateScores() {
        Bundle params;
        params = new Bundle();
        params.putInt("score", pref.getPoint());

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + AccessToken.getCurrentAccessToken().getUserId() + "/scores",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.i("UPDATE", response.toString());
                        // Runs after every completed post, successful or not, so the list loads
                        // even when the score update fails.
                        getFacebookScores();
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * Requests the score list with empty parameters and a progress callback whose onProgress does
     * nothing.
     */
    private void getFacebookScores() {
        Bundle params = new Bundle();

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/YOUR_FACEBOOK_APP_ID/scores",
                params,
                HttpMethod.GET,
                new GraphRequest.OnProgressCallback() {
                    @Override
                    public void onProgress(long current, long max) {
                    }

                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.i("SCORES", response.hashCode() + "");
                        try {
                            // A response counts as successful when its string form contains "200";
                            // anything else shows the error message from response.getError in a
                            // long toast.
                            if (response.toString().contains("200")) {
                                ListView listFBScore = (ListView) findViewById(R.id.listFacebookFriends);
                                JSONArray jsonArray = response.getJSONObject().getJSONArray("data");

                                Score = new String[jsonArray.length()];
                                Name = new String[jsonArray.length()];
                                Id = new String[jsonArray.length()];
                                Rank = new String[jsonArray.length()];
                                Avatar = new String[jsonArray.length()];
                                listCountryISO = new String[jsonArray.length()];

                                // Rank comes from position, so the list order returned is taken as
                                // the ranking; for example, the third element gets "3". The avatar
                                // URL is built from the user id, and an empty data array gives an
                                // empty list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Rank[i] = (i + 1) + "";
                                    Score[i] = jsonArray.getJSONObject(i).getString("score");
                                    Id[i] = jsonArray.getJSONObject(i).getJSONObject("user").getString("id");
                                    Name[i] = jsonArray.getJSONObject(i).getJSONObject("user").getString("name");
                                    Avatar[i] = "https://graph.facebook.com/" + Id[i] + "/picture";
                                    listCountryISO[i] = jsonArray.getJSONObject(i).getJSONObject("user").getString("name");
                                }

                                // The country slot is passed as null and the id array fills the
                                // last slot, the reverse of what the global leaderboard passes.
                                listFBScore.setAdapter(new LeaderboardAdapter(getBaseContext(), Rank, Name, Avatar, Score, null, Id));
                            } else
                                Toast.makeText(LeaderBoardFBActivity.this, "Facebook : " + response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            // On a JSON error only the stack trace is printed, and the list keeps
                            // whatever adapter it had before.
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }
}
