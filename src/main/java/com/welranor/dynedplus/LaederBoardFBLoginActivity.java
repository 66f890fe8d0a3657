package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welranor.dynedplus.util.PreferencesUtil;

/**
 * FRIENDS tab content of LeaderBoardActivity while there is no Facebook token. Its button marks
 * the login click and starts the leaderboard again; LeaderBoardActivity then sees fb_login_click,
 * runs the Facebook login (getToken) and swaps this tab for the friends ranking.
 */
public class LaederBoardFBLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board_fb_login);

        ((Button) findViewById(R.id.btnFBLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the restart so the new LeaderBoardActivity finds it in
                // onCreate.
                PreferencesUtil.getInstance(LaederBoardFBLoginActivity.this).setFBLoginClick(true);
                Activity leaderBoard = LeaderBoardActivity.activity;
                // This screen runs as a tab inside LeaderBoardActivity, so the host is restarted
                // rather than this tab. LeaderBoardActivity.activity must be set whenever this tab
                // shows.
                leaderBoard.startActivity(new Intent(leaderBoard, LeaderBoardActivity.class));
                // The old host is finished so only the restarted leaderboard remains.
                leaderBoard.finish();
            }
        });
    }
}
