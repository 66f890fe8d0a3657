/*
 * Shows a list of study tip titles for one level fetched from the server, and opens a detail
 * screen for the tapped tip. onCreate reads the level id from the intent, builds the header and
 * the list, then starts an InternetTask. Its listener shows a progress dialog, parses the reply
 * into listTips and fills the list with the titles. listTips is kept so that a tap on a row can
 * pass the matching tip object, because titles and tips share the same order.
 */
package com.welranor.dynedplus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.adapter.StudyTipsAdapterWelranor;
import com.welranor.dynedplus.model.tips.ListTips;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.URLAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyTipsActivity extends HeaderWelraNor {
    private ListView list;
    private final String title = "Study Tips";
    private ACProgressFlower dialog;
    private LinearLayout layout;
    /**
     * Stays 0 when the intent has no extras, so the request address then ends in 0.
     */
    private int levelId;
    /**
     * Set only in onDone, and rows exist only after that, so item clicks always find it filled.
     */
    private ListTips listTips;
    private StudyTipsAdapterWelranor listAdapter;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_study_tips, false);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            levelId  = bundle.getInt("ValueLevelId");
        }

        initToolBar();
        initLayout();
        getStudyTips();
    }

    private void initLayout() {
        list = (ListView) findViewById(R.id.list);
        layout = (LinearLayout) findViewById(R.id.layout);
        // Forces the list container to the body height reported by the base class, cast to int
        // pixels so any fraction is dropped.
        layout.getLayoutParams().height = (int) getBodySize().getHeight();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToDetailStudyTips(position);
            }
        });
    }

    private void goToDetailStudyTips(int position){
        Intent detail = new Intent(getApplicationContext(), DetailStudyTipsActivity.class);
        // The row index doubles as the tip index because the adapter's titles were built from
        // listTips in the same order, so row 2 gets getListTips().get(2).
        detail.putExtra("ValueTips", (Serializable) listTips.getListTips().get(position));
        startActivity(detail);
    }

    public void getStudyTips() {
        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                // Posts to the Handler created with the activity, so the dialog is built on the
                // main thread whatever thread InternetTask calls onStart from.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new ACProgressFlower.Builder(StudyTipsActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
                        dialog.show();
                    }
                });
            }

            @Override
            public void onConnectionError(String error) {
                dialog.dismiss();
                Toast.makeText(StudyTipsActivity.this, error + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDone(String result) {
                listTips = ListTips.parseToListTips(result);
                List<String> strs = new ArrayList<>();
                // Copies only the titles and keeps the order of listTips, so click positions line
                // up with tips.
                for (int i = 0; i < listTips.getListTips().size(); i++) {
                    strs.add(listTips.getListTips().get(i).getTitle());
                }

                dialog.dismiss();
                setListAdapterStudyTips(strs);

            }
        });

        // The level id is appended straight onto the base address, so level 3 requests
        // URL_STUDY_TIPS followed by 3.
        internetTask.execute(URLAddress.URL_STUDY_TIPS + levelId);
    }

    private void setListAdapterStudyTips(List<String> listString) {
        listAdapter = new StudyTipsAdapterWelranor(StudyTipsActivity.this, listString, null);
        list.setAdapter(listAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition takes effect when called right after finish, so this order
        // gives the scale-out exit instead of the default one.
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    private void initToolBar() {
        setTitle(title);

        // The header's back arrow finishes with the same exit animation as the back key.
        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                    }
                });

        setTitleInCenter();
    }

}
