/*
 * Shows the level list, downloads and unpacks level content on demand, and opens the other
 * screens. When online at start, loadLevelInfo fetches the lock tree and stores it with the file
 * server, points and badge count. Every resume re-reads the stored tree, so the list is rebuilt
 * after a lesson saves new unlocks. A tap checks the lock, then whether the level's content file
 * is on disk, and downloads the zip through DownloadLevelTask when it is not. Profile editing
 * chains two requests (profile, then countries) under one progress dialog, and sign-out clears the
 * preferences only after the server answers.
 */
package com.welranor.dynedplus;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.adapter.LevelAdapterWelranor;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.general.ItemGeneral;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.model.profile.Country;
import com.welranor.dynedplus.model.profile.Profile;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.AppUtil;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.OtherUtil;
import com.welranor.dynedplus.util.PointParameter;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home: the list of levels from the stored lock tree (level_info_json), the level content download,
 * and the buttons to every other screen. levels is the in-memory lock tree the level, lesson and
 * media screens read and unlock.
 */
public class HomeActivity extends HeaderWelraNor {
    /**
     * Only replaced whole here, by onResume and loadLevelInfo. Index i here is row i of listLevel,
     * which openLevel, goToLevel and DownloadLevelTask rely on.
     */
    public static List<Level> levels = new ArrayList<>();
    /** Set by LessonActivity when the last lesson of the last level is finished. */
    public static boolean levelCompleted = false;
    /** True while home is in front; GCMIntentService then opens the inbox directly. */
    public static boolean active = false;

    private LinearLayout layout;
    private ListView listLevel;
    /**
     * setListLevel clears and refills this list rather than reassigning it, because this instance
     * was handed to the adapter in initLayout.
     */
    private ArrayList<ItemGeneral> items = new ArrayList<>();
    private LevelAdapterWelranor adapter;
    /**
     * Holds the last dialog built by showDialog. Each reply handler dismisses whatever this field
     * points at when its reply arrives.
     */
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_home);
        initToolbar();
        initLayout();
        // Offline, nothing is fetched. onResume, which runs right after, still fills the list from
        // the last stored level_info_json.
        if (InternetUtil.isOnline(this)) {
            loadLevelInfo();
            loadPointParameter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Lessons save their unlocks into level_info_json, so reading it again shows the new locks.
        levels = Level.parseLevels(PreferencesUtil.getInstance(this).getLevelInfoJson());
        setListLevel();
        // The flag is cleared before the toast, so the message shows once per completion.
        if (levelCompleted) {
            levelCompleted = false;
            Toast.makeText(this, "Congratulations! You have completed all levels.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    public void initToolbar() {
        setTitle("Levels");
        setTitleInCenter();
        layout = (LinearLayout) findViewById(R.id.layout);
        // The content layout gets the body height less the status bar, so it fits under the
        // header.
        layout.getLayoutParams().height = (int) getBodySize().getHeight() - getStatusBarHeight();
    }

    private void initLayout() {
        listLevel = (ListView) findViewById(R.id.listLevel);
        adapter = new LevelAdapterWelranor(this, items, getDeviceSize());
        listLevel.setAdapter(adapter);
        listLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openLevel(position);
            }
        });

        setButton(R.id.btnBadges, BadgesActivity.class);
        setButton(R.id.btnLeaderboard, LeaderBoardActivity.class);
        setButton(R.id.btnNotifications, NotificationsActivity.class);
        setButton(R.id.btnAssessment, AssessmentHomeActivity.class);
        setButton(R.id.btnSupport, SuportActivity.class);
        ((Button) findViewById(R.id.btnProfile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile editing needs two server replies, so offline it stops here with a toast.
                if (InternetUtil.isOnline(HomeActivity.this)) {
                    loadProfile();
                } else {
                    Toast.makeText(HomeActivity.this, "You must online to edit profile", Toast.LENGTH_LONG).show();
                }
            }
        });
        ((Button) findViewById(R.id.btnSignOut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
    }

    private void setButton(int id, final Class<?> destination) {
        ((Button) findViewById(id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, destination));
            }
        });
    }

    /**
     * A row's status depends only on whether the content file exists on disk. Running this again
     * after a download turns Download into Downloaded. The row number is 1-based, so levels[0]
     * shows as 1.
     */
    private void setListLevel() {
        items.clear();
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.get(i);
            String status = getContentFile(level).exists() ? "Downloaded" : "Download";
            items.add(new ItemGeneral(level.getName(), status, i + 1, level.getLock()));
        }
        adapter.notifyDataSetChanged();
    }

    private File getContentFile(Level level) {
        // Built by string concatenation: code "L1" gives CONTENT_FILE_PATH + "L1/L1.json".
        // CONTENT_FILE_PATH therefore needs its own trailing separator for the folder to be right.
        return new File(Constant.CONTENT_FILE_PATH + level.getCode() + "/" + level.getCode() + ".json");
    }

    private void openLevel(int position) {
        Level level = levels.get(position);
        // Only a lock value of 1 blocks; any other value lets the level open.
        if (level.getLock() == 1) {
            Toast.makeText(this, level.getName() + " is locked. Finish the level before it first.", Toast.LENGTH_SHORT).show();
        } else if (getContentFile(level).exists()) {
            goToLevel(position);
        } else {
            new DownloadLevelTask(position).execute();
        }
    }

    private void goToLevel(int position) {
        Level level = levels.get(position);
        // On every open, the file's text is copied into preferences under the level code, so a
        // fresh download replaces what was stored before.
        PreferencesUtil.getInstance(this).setJSONLevel(level.getCode(), AppUtil.readTextFile(getContentFile(level)));
        Intent i = new Intent(this, LevelActivity.class);
        // These keys must match the ones the receiving screen reads, spelling included.
        i.putExtra("ValueLevel", level);
        i.putExtra("ValuePositonLevel", position);
        i.putExtra("ValueMaxLevel", levels.size());
        startActivity(i);
    }

    /**
     * Downloads the level's zip from the file server into a temporary file, unpacks it into
     * CONTENT_FILE_PATH (it holds the folder <code>/) and opens the level.
     */
    private class DownloadLevelTask extends AsyncTask<Void, Void, Boolean> {
        private int position;
        /**
         * The level is captured when the task is built, so replacing levels during the download
         * does not change which level is checked or named in the toast.
         */
        private Level level;

        DownloadLevelTask(int position) {
            this.position = position;
            this.level = levels.get(position);
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The temp zip goes in the app cache. createTempFile needs a prefix of at least
                // three characters, and "level_" already gives that.
                File zip = File.createTempFile("level_" + level.getCode(), ".zip", getCacheDir());
                // The URL is the stored file_server value with the level's file name appended
                // directly.
                OtherUtil.uilImageDownload(HomeActivity.this,
                        PreferencesUtil.getInstance(HomeActivity.this).getFileServer() + level.getFileName(),
                        zip.getAbsolutePath());
                // The zip is unpacked into the content root, not a per-level folder. Its entry
                // paths must begin with the level code for getContentFile to find the result.
                unzip(zip, new File(Constant.CONTENT_FILE_PATH));
                zip.delete();
                // Success is judged by the expected file appearing, not by the download call. A
                // zip without <code>/<code>.json therefore reports failure.
                return getContentFile(level).exists();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            dialog.dismiss();
            if (done) {
                // The list is refreshed first, so the row reads Downloaded when the user comes
                // back.
                setListLevel();
                goToLevel(position);
            } else {
                Toast.makeText(HomeActivity.this, "Failed to download " + level.getName() + ", "
                        + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each entry is streamed to destination/<entry name>, and an existing file is overwritten.
     * in.read returns -1 at the end of the current entry, not of the archive, so the inner loop
     * copies exactly one entry.
     */
    private void unzip(File zip, File destination) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                // A directory entry only creates its folder; the next getNextEntry moves past it.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here for files whose directory entry is absent or comes
                // later in the zip.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                // The finally blocks close each output stream and the zip stream even when a read
                // or write throws.
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private void loadLevelInfo() {
        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onDone(String response) {
                dialog.dismiss();
                // A missing file_server, point or total_badge key throws. Keys read before it stay
                // stored, but level_info_json and the list change only when all three are present.
                try {
                    JSONObject obj = new JSONObject(response);
                    PreferencesUtil.getInstance(HomeActivity.this).setFileServer(obj.getString("file_server"));
                    PreferencesUtil.getInstance(HomeActivity.this).setPoint(obj.getInt("point"));
                    PreferencesUtil.getInstance(HomeActivity.this).setTotalBadge(obj.getInt("total_badge"));
                    PreferencesUtil.getInstance(HomeActivity.this).setLevelInfoJson(response);
                    // The list is parsed straight from the reply, so it updates now. Later resumes
                    // read the same text back from preferences.
                    levels = Level.parseLevels(response);
                    setListLevel();
                } catch (JSONException e) {
                    Toast.makeText(HomeActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionError(String message) {
                dialog.dismiss();
                Toast.makeText(HomeActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        });
        internetTask.execute(URLAddress.URL_LEVEL_INFO);
    }

    /**
     * A silent background fetch: no dialog is shown, and errors are ignored, leaving the stored
     * point parameters as they were.
     */
    private void loadPointParameter() {
        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDone(String response) {
                // The reply is kept raw in preferences and also handed to the PointParameter
                // singleton to parse.
                PreferencesUtil.getInstance(HomeActivity.this).setPOINT_PARAMETER(response);
                PointParameter.getInstance(HomeActivity.this).parseLevels(response);
            }

            @Override
            public void onConnectionError(String message) {
            }
        });
        internetTask.execute(URLAddress.POINT_PARAMETER);
    }

    /**
     * Reads the profile, then the country list, keeps both replies in the preferences and opens the
     * profile editor with them.
     */
    private void loadProfile() {
        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onDone(String response) {
                try {
                    // Parsing only checks that a profile object is present; the whole reply is
                    // what gets stored.
                    new JSONObject(response).getJSONObject("profile");
                    PreferencesUtil.getInstance(HomeActivity.this).setProfilJSON(response);
                    // The dialog stays up, because loadCountries dismisses it, so both requests
                    // show as one wait.
                    loadCountries();
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(HomeActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionError(String message) {
                dialog.dismiss();
                Toast.makeText(HomeActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        });
        internetTask.execute(URLAddress.PROFILE_URL);
    }

    private void loadCountries() {
        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDone(String response) {
                // The dialog is closed before parsing, so it goes away on a bad reply as well.
                dialog.dismiss();
                try {
                    // Same shape check: the country array must be present before anything is
                    // stored.
                    new JSONObject(response).getJSONArray("country");
                    PreferencesUtil.getInstance(HomeActivity.this).setCountryJSON(response);
                    // The profile is rebuilt from the reply loadProfile stored just before this
                    // request started.
                    Profile profile = Profile.parseProfile(PreferencesUtil.getInstance(HomeActivity.this).getProfilJSON());
                    ArrayList<Country> countries = Country.parseCountries(response);
                    Intent i = new Intent(HomeActivity.this, ProfileEditActivity.class);
                    i.putExtra("profile", profile);
                    i.putExtra("countries", countries);
                    startActivity(i);
                } catch (JSONException e) {
                    Toast.makeText(HomeActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionError(String message) {
                dialog.dismiss();
                Toast.makeText(HomeActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        });
        internetTask.execute(URLAddress.COUNTRY_URL);
    }

    /**
     * Local sign-out happens only after the server answers; on a connection error the user stays
     * signed in.
     */
    private void signOut() {
        PostInternetTask postInternetTask = new PostInternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onDone(String response) {
                dialog.dismiss();
                PreferencesUtil.getInstance(HomeActivity.this).logout();
                Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the
                // login screen cannot return to a signed-in screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }

            @Override
            public void onConnectionError(String message) {
                dialog.dismiss();
                Toast.makeText(HomeActivity.this, message + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }
        });
        postInternetTask.execute(URLAddress.LOGOUT);
    }

    /**
     * Builds a new spinner on every call and overwrites the field.
     */
    private void showDialog() {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
    }
}
