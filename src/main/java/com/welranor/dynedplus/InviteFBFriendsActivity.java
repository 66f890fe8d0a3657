/*
 * Lists the Facebook friends a game request can go to, filters them by name and sends one request
 * to all ticked friends. The ticks live in the static idUser list. The adapter exists only once
 * the Graph reply arrives, so the search box does nothing until then. The request dialog reports
 * through callbackManager, which gets the outcome only because onActivityResult forwards it. A
 * successful send clears every tick.
 */
package com.welranor.dynedplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welranor.dynedplus.adapter.InviteFBFriendsAdapter;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's Facebook friends who can be invited, filters them by name, ticks the chosen
 * ones (idUser) and sends them a game request.
 */
public class InviteFBFriendsActivity extends HeaderWelraNor {
    /** Ids of the ticked friends; InviteFBFriendsAdapter shows a tick for these. */
    public static ArrayList<String> idUser = new ArrayList<>();

    private LinearLayout layout;
    private EditText txtSearch;
    private ListView listFriends;
    private InviteFBFriendsAdapter adapter;
    /**
     * Gets the game request dialog's result only through onActivityResult; without that
     * forwarding, the callback registered in onCreate never runs.
     */
    private CallbackManager callbackManager;
    /**
     * Registered once in onCreate; each Invite press shows it with newly built content.
     */
    private GameRequestDialog requestDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager and dialog are created, since both
        // use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Toast.makeText(InviteFBFriendsActivity.this, "Invitation sent.", Toast.LENGTH_SHORT).show();
                // A sent request clears every tick, and the refresh removes the tick marks from
                // the list.
                idUser.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                Log.d("INVITEFB", "CANCEL");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(InviteFBFriendsActivity.this, "Facebook : " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        super.init(R.layout.activity_invite_fb_friends);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        // A fresh list on each creation, so ticks from an earlier visit do not carry over.
        idUser = new ArrayList<>();
        initToolbar();
        initLayout();
        loadFriends();
    }

    public void initToolbar() {
        setTitle("Invite Friends");
        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitleInCenter();
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.getLayoutParams().height = (int) getBodySize().getHeight() - getStatusBarHeight();
    }

    private void initLayout() {
        txtSearch = (EditText) findViewById(R.id.txtSearchFriend);
        listFriends = (ListView) findViewById(R.id.listInviteFriends);

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the friend reply arrives changes nothing, because there is no
                // adapter yet.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter's getItem returning the friend id as a String.
                String friendId = (String) adapter.getItem(position);
                // A tap toggles the tick, removing a ticked id or adding an unticked one, so an id
                // is never in the list twice.
                if (idUser.contains(friendId)) {
                    idUser.remove(friendId);
                } else {
                    idUser.add(friendId);
                }
                adapter.notifyDataSetChanged();
            }
        });

        ((Button) findViewById(R.id.btnInvite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while no friend is ticked.
                if (idUser.isEmpty()) {
                    Toast.makeText(InviteFBFriendsActivity.this, "Choose the friends to invite.", Toast.LENGTH_SHORT).show();
                    return;
                }
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage("Come learn English with me!")
                        .setTitle("Invite Friends")
                        .setRecipients(new ArrayList<>(idUser))
                        .build();
                requestDialog.show(content);
            }
        });
    }

    /**
     * Reads the friends a game request can go to (their ids are the invite tokens the request
     * dialog takes) with the current Facebook token.
     */
    private void loadFriends() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a Facebook session, a toast shows and the list stays empty.
        if (token == null) {
            Toast.makeText(this, "Please log in to Facebook first.", Toast.LENGTH_SHORT).show();
            return;
        }
        GraphRequest request = GraphRequest.newGraphPathRequest(token, "/me/invitable_friends", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A Graph error ends here with its message, and no adapter is set.
                if (response.getError() != null) {
                    Toast.makeText(InviteFBFriendsActivity.this, "Facebook : " + response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Three parallel arrays where index i is one friend, in the order the reply
                    // lists them.
                    JSONArray data = response.getJSONObject().getJSONArray("data");
                    String[] name = new String[data.length()];
                    String[] avatar = new String[data.length()];
                    String[] id = new String[data.length()];
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject friend = data.getJSONObject(i);
                        name[i] = friend.getString("name");
                        // The picture URL sits at picture.data.url. A friend missing any of the
                        // three fields throws, and the whole list falls to the error toast.
                        avatar[i] = friend.getJSONObject("picture").getJSONObject("data").getString("url");
                        id[i] = friend.getString("id");
                    }
                    // The adapter is built here, not in initLayout, because its arrays come from
                    // this reply.
                    adapter = new InviteFBFriendsAdapter(InviteFBFriendsActivity.this, name, avatar, id);
                    listFriends.setAdapter(adapter);
                } catch (JSONException e) {
                    Toast.makeText(InviteFBFriendsActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only id, name and picture are requested, the three fields read above.
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the game request dialog's callback learns the outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishing first, then overriding the transition, makes the closing animation apply to
        // this exit.
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
