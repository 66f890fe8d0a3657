/*
 * Lets the user edit a profile passed in the intent extras "countries" and "profile", and send the
 * changes to the server. onCreate fills the form and then takes a snapshot of the shown values
 * with getDataText. When the user leaves, cekEdit compares the form against that snapshot and sets
 * the shared cekEdit flag. When changes are found, submit validates the form and postProfile posts
 * it. After a successful post, getProfile fetches the profile again and stores it in preferences,
 * then either closes the screen (if the flag is set) or takes a new snapshot. The progress dialog
 * is created in postProfile's onStart and dismissed by whichever callback ends the chain.
 */
package com.welranor.dynedplus;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.model.profile.Country;
import com.welranor.dynedplus.model.profile.Profile;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.AppUtil;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends HeaderWelraNor {

    private EditText txtEmail, txtName, txtCity, txtPhone;
    private TextView txtBirthdate, txt_privacy_policy;
    private List<Country> listCountry;
    private Spinner spinnerCountry;
    /**
     * email, name, iGender, birthday, country, city and phone hold the getDataText snapshot used
     * for change detection. birthDay holds the year-month-day string that is posted. gender is
     * recomputed from the spinner before each use.
     */
    private String selectedCountry, country, birthDay, gender, email, name, iGender, birthday, city, phone;
    private FrameLayout layout_save;
    private String[] genderArray = {"Male", "Female"};
    private Profile profile;
    private Spinner spinnerGender;
    private TextView txtDisclaimer, txt_change_pass;
    private LinearLayout layout;
    private ACProgressFlower dialog;
    private Handler handler = new Handler();
    /**
     * True means the pending save was started by a back action, so getProfile finishes the
     * activity on success instead of staying open.
     */
    private boolean cekEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_profile_edit,false);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
        initToolbar();
        getBody().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Treats a root-to-body height gap of more than a third of the root as the soft
                // keyboard being open, and hides the header then. Example: root 1920 and body 1200
                // give a gap of 720, which is over 640, so the header becomes invisible.
                int heightDiff =  getBody().getRootView().getHeight() - getBody().getHeight();
                if (heightDiff > getBody().getRootView().getHeight() / 3) {
                    getHeader().setVisibility(View.INVISIBLE);
                } else {
                    getHeader().setVisibility(View.VISIBLE);
                }
            }
        });

        txtEmail        = (EditText)findViewById(R.id.txtEmail);
        txtName         = (EditText)findViewById(R.id.txtName);
        txtBirthdate    = (TextView) findViewById(R.id.txtBirthdate);
        txtCity         = (EditText)findViewById(R.id.txtCity);
        txtPhone        = (EditText)findViewById(R.id.txtPhone);
        spinnerGender   = (Spinner) findViewById(R.id.spinnerGender);

        listCountry     = (List<Country>) this.getIntent().getSerializableExtra("countries");
        profile         = (Profile) this.getIntent().getSerializableExtra("profile");

        Log.d("PROFILEDATE", "OKEEEEE");
        if (profile != null) {
            // An empty birthdate becomes "0000-00-00" so the split below always yields three parts
            // that parse to 0.
            if (profile.getBirthdate().isEmpty())
                profile.setBirthdate("0000-00-00");
            txtEmail.setText(profile.getEmail());
            txtName.setText(profile.getName());
            setGender();
            birthDay    = profile.getBirthdate();
            Log.d("PROFILEDATE", profile.getBirthdate());
            String [] separated = profile.getBirthdate().split("-");
            // A zero part falls back to a default, so "0000-00-00" displays as 12, month 6 and
            // 1993. birthDay still keeps "0000-00-00" until the user picks a date.
            int mYear   = (Integer.parseInt(separated[0])==0)? 1993:Integer.parseInt(separated[0]);
            int mMonth  = (Integer.parseInt(separated[1])==0)? 6   :Integer.parseInt(separated[1]);
            int mDay    = (Integer.parseInt(separated[2])==0)? 12  :Integer.parseInt(separated[2]);
            txtBirthdate.setText(mDay + " " + AppUtil.getMonthName(mMonth) + " " + mYear);
            setCountry();
            txtCity.setText(profile.getCity());
            txtPhone.setText(profile.getMobileNo());
            // The email can be edited only while it is blank. Once the profile has an email, the
            // field is locked.
            if (txtEmail.getText().toString().trim().isEmpty()) {
                txtEmail.setEnabled(true);
            }
            else {
                txtEmail.setEnabled(false);
            }
        }

        txt_change_pass = (TextView) findViewById(R.id.txt_change_pass);
        txt_change_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToChangePassword();
            }
        });

        txtBirthdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Seeds the picker from the birthdate stored in profile, not from the last date
                // picked, because onDateSet updates only the label and birthDay.
                String [] separated = profile.getBirthdate().split("-");
                int mYear   = (Integer.parseInt(separated[0])==0)? 1993:Integer.parseInt(separated[0]);
                int mMonth  = (Integer.parseInt(separated[1])==0)? 6   :Integer.parseInt(separated[1]);
                int mDay    = (Integer.parseInt(separated[2])==0)? 12  :Integer.parseInt(separated[2]);

                // DatePickerDialog takes 0-based months, so 6 becomes 5 here, and onDateSet adds
                // the 1 back.
                mMonth -=1;

                DatePickerDialog mDatePicker=new DatePickerDialog(ProfileEditActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        txtBirthdate.setText(selectedday + " " + AppUtil.getMonthName(selectedmonth+1) + " " + selectedyear);
                        // No zero padding is applied, so 5 March 1990 is stored as "1990-3-5".
                        birthDay= selectedyear + "-" + (selectedmonth+1) + "-" + selectedday;
                    } }, mYear, mMonth, mDay){

                    @Override
                    public void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        // Makes the dialog window background transparent once the dialog is
                        // created.
                        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                };
                mDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);

                mDatePicker.show();
            }
        });

        layout_save = (FrameLayout) findViewById(R.id.layout_save);
        layout_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!InternetUtil.isOnline(ProfileEditActivity.this)){
                    Toast.makeText(ProfileEditActivity.this, "You must online to save profile", Toast.LENGTH_LONG).show();
                } else {
                    // A save from the button stays open, even after a failed save from back.
                    cekEdit = false;
                    submit();
                }

            }
        });

        txt_privacy_policy=(TextView) findViewById(R.id.txt_privacy_policy);
        txt_privacy_policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToPrivacyPolicy();
            }
        });

        txtDisclaimer=(TextView) findViewById(R.id.txtDisclaimer);
        txtDisclaimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(),DisclaimerActivity.class));
            }
        });
        // getDataText reads spinnerCountry, which is assigned only inside setCountry, and that
        // runs only when a profile extra was present.
        cekEdit = false;
        getDataText();
    }

    private void getDataText(){  // ambil data text awal
        // Spinner position 0 ("Male") maps to "m", and any other position maps to "f".
        gender = (spinnerGender.getSelectedItemPosition()==0)? "m" : "f";
        email = txtEmail.getText().toString();
        name = txtName.getText().toString();
        iGender = gender;
        // The birthday snapshot is the displayed label, such as "12 <month> 1993", not the
        // birthDay value that gets posted.
        birthday = txtBirthdate.getText().toString();
        country = spinnerCountry.getSelectedItem().toString();
        city = txtCity.getText().toString();
        phone = txtPhone.getText().toString();
    }

    /**
     * Only ever sets the flag to true; it is reset to false in onCreate, by the save button and
     * after a save that does not finish the activity. Birthday is compared by its displayed text.
     */
    private void cekEdit(){ // cek perubahan edittext
        // Gender is refreshed first so the comparison sees the current spinner choice. The else-if
        // chain stops at the first field that differs, since a single difference is enough to set
        // the flag.
        gender = (spinnerGender.getSelectedItemPosition()==0)? "m" : "f";
        if(email.compareTo(txtEmail.getText().toString())!=0){
            cekEdit = true;
        }else if (name.compareTo(txtName.getText().toString())!=0) {
            cekEdit = true;
        }else if (iGender.compareTo(gender)!=0) {
            cekEdit = true;
        }else if (birthday.compareTo(txtBirthdate.getText().toString())!=0) {
            cekEdit = true;
        }else if (country.compareTo(spinnerCountry.getSelectedItem().toString())!=0) {
            cekEdit = true;
        }else if (city.compareTo(txtCity.getText().toString())!=0) {
            cekEdit = true;
        }else if (phone.compareTo(txtPhone.getText().toString())!=0) {
            cekEdit = true;
        }
    }

    public void onBackPressed(){

        cekEdit();
        // Saves automatically only when changes exist and the device is online. Otherwise the
        // screen closes and unsaved edits are dropped.
        if(cekEdit && InternetUtil.isOnline(ProfileEditActivity.this)) {
            submit();
        }else{
            finish();
            overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
        }
    }

    private void goToChangePassword() {
        Intent i = new Intent(this, ChangePasswordActivity.class);
        startActivity(i);
    }

    private void goToPrivacyPolicy() {
        Intent i = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(i);
    }

    public void initToolbar() {
        setTitle("Profile");
        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the system back key, this path calls submit on changes without checking
                // connectivity first.
                cekEdit();
                if(cekEdit) {
                    submit();
                }else{
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
                }
            }
        });
        setTitleInCenter();
        layout = (LinearLayout) findViewById(R.id.layout);
        // Sizes the content layout to the body height minus the status bar height.
        layout.getLayoutParams().height = (int) getBodySize().getHeight() - getStatusBarHeight();

    }

    private void setGender() {
        ArrayAdapter spinnerArrayAdapter =
                new ArrayAdapter<>(this, R.layout.spinner_item_country, genderArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_country);
        spinnerGender.setAdapter(spinnerArrayAdapter);

        // Only an exact "m" selects Male. Every other gender value, including an empty one,
        // selects Female.
        if (profile.getGender().equals("m"))
            spinnerGender.setSelection(0);
        else
            spinnerGender.setSelection(1);
    }

    private void setCountry() {
        spinnerCountry =(Spinner) findViewById(R.id.spinnerCountry);

        ArrayList<String> spinnerArray = new ArrayList<String>();
        // If no country matches the profile ISO, index stays 0 and selectedCountry stays null
        // until the spinner reports a selection.
        int index = 0;
        for (int i=0; i<listCountry.size(); i++) {
            spinnerArray.add(listCountry.get(i).getName());

            // Matches the profile ISO against each country code. If several entries match, the
            // last one wins the index.
            if (profile.getCountryIso().equals(listCountry.get(i).getCountryCode())) {
                selectedCountry = profile.getCountryIso();
                index = i;
            }
        }
        ArrayAdapter spinnerArrayAdapter =
                new ArrayAdapter<>(this, R.layout.spinner_item_country, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_country);
        spinnerCountry.setAdapter(spinnerArrayAdapter);
        spinnerCountry.setSelection(index);

        // An empty phone field is prefilled with "+" followed by the dial code of the selected
        // country.
        if (txtPhone.getText().toString().trim().isEmpty())
            txtPhone.setText("+"+listCountry.get(index).getDialCode());

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps selectedCountry in step with the spinner, which lets the null check in
                // submit pass once any selection is reported.
                selectedCountry = listCountry.get(position).getCountryCode();
                // The phone field is replaced only when it holds at most 4 trimmed characters. A
                // lone prefix such as "+44" follows the new country, while a longer typed number
                // is kept.
                if (txtPhone.getText().toString().trim().length()<=4)
                    txtPhone.setText("+" + listCountry.get(position).getDialCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void submit() {
        // Checks run in order, and only the first failure is reported. postProfile is reached only
        // when email, name, birthdate label and country all pass.
        if (txtEmail.getText().toString().isEmpty()) {
            txtEmail.setError(getResources().getString(R.string.email_empty));
        } else if (!AppUtil.isEmailValid(txtEmail.getText().toString())) {
            txtEmail.setError("Please insert valid email address.");
        } else if (txtName.getText().toString().trim().equals("")) {
            txtName.setError("Please fill your name.");
        } else if (txtBirthdate.getText().toString().trim().equals("")) {
            txtBirthdate.setError("Please fill your birthdate.");
        } else if (selectedCountry==null) {
            Toast.makeText(ProfileEditActivity.this, "Please select your country",
                    Toast.LENGTH_SHORT).show();
        } else {
            postProfile();
        }
    }

    private void postProfile() {

        // onStart posts dialog creation to the handler created with the activity. The failure
        // callbacks below dismiss the dialog, while a successful response leaves that job to
        // getProfile.
        PostInternetTask postInternetTask = new PostInternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new ACProgressFlower.Builder(ProfileEditActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog.show();
                    }
                });
            }

            @Override
            public void onDone(String response) {
                System.out.println("response update profile: " + response);
                try {
                    JSONObject obj = new JSONObject(response);

                    // Success is decided by a case-insensitive "success" substring in the message.
                    // The dialog is not dismissed here because getProfile dismisses it after the
                    // refetch.
                    if (obj.getString("message").toLowerCase().contains("success")) {
                        // Stores the trimmed-free name text in preferences before the profile is
                        // fetched again.
                        PreferencesUtil.getInstance(ProfileEditActivity.this).setNameProfile(txtName.getText().toString());
                        getProfile();
                        if (!txtEmail.getText().toString().isEmpty())
                            txtEmail.setEnabled(false);
                        Toast.makeText(ProfileEditActivity.this,obj.getString("message"),Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other message is shown to the user as returned by the server, and
                        // the flag is left as it was.
                        dialog.dismiss();
                        Toast.makeText(ProfileEditActivity.this,obj.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or lacks "message", ends the save with a
                    // generic failure toast.
                    dialog.dismiss();
                    Toast.makeText(ProfileEditActivity.this,
                            "Failed to update your profile. Try again later",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionError(String message) {
                dialog.dismiss();
                Toast.makeText(ProfileEditActivity.this, message + ", try again later.", Toast.LENGTH_SHORT).show();
            }
        });
        gender = (spinnerGender.getSelectedItemPosition()==0)? "m" : "f";
        // Reads the country from the spinner position right before posting, which overrides
        // whatever the listener last stored.
        selectedCountry = listCountry.get(spinnerCountry.getSelectedItemPosition()).getCountryCode();
        postInternetTask.addPair("name", txtName.getText().toString().trim());
        postInternetTask.addPair("email", txtEmail.getText().toString().trim());
        postInternetTask.addPair("gender", gender);
        // Posts birthDay as kept, for example "0000-00-00" when the date was never set, or
        // "1990-3-5" after picking.
        postInternetTask.addPair("birthdate", birthDay);
        postInternetTask.addPair("country_iso", selectedCountry);
        postInternetTask.addPair("city", txtCity.getText().toString());
        postInternetTask.addPair("mobile_no", txtPhone.getText().toString().trim());
        // Sends the device's default locale language code, plus the app key saved in preferences.
        postInternetTask.addPair("language", Locale.getDefault().getLanguage());
        postInternetTask.addPair("app_key", PreferencesUtil.getInstance(this).getAppKey());
        postInternetTask.execute(URLAddress.UPDATE_PROFILE_URL);
    }

    private void getProfile() {
        // Fetches the full profile after a successful update so preferences hold the server's
        // current copy.
        InternetTask internetTask = new InternetTask(this, new InternetConnectionListener() {
            @Override
            public void onStart() {}

            @Override
            public void onConnectionError(String message) {
                Toast.makeText(ProfileEditActivity.this, "Error save profile. Try again later.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }

            @Override
            public void onDone(String response) {
                Log.d("PORFILE", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A response with an "errors" key shows a toast and is not stored, but the
                    // flow still dismisses the dialog and then finishes or re-snapshots below.
                    if (obj.has("errors"))
                        Toast.makeText(ProfileEditActivity.this, "Error save profile. Try again later.", Toast.LENGTH_LONG).show();
                    else
                        PreferencesUtil.getInstance(ProfileEditActivity.this).setProfilJSON(response);

                    dialog.dismiss();

                    // A back-triggered save closes the screen here. Otherwise a new snapshot is
                    // taken, so the next back press compares against the values just saved.
                    if(cekEdit){
                        finish();
                        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
                    }else{
                        getDataText();
                        cekEdit = false;
                    }

                } catch (JSONException e) {
                    // Unparseable profile JSON leaves the stored profile untouched and keeps the
                    // screen open with the flag unchanged.
                    Toast.makeText(ProfileEditActivity.this, "Error save profile. Try again later.", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
        // Runs the fetch against the profile URL. Its callbacks decide whether the activity
        // finishes or stays open.
        internetTask.execute(URLAddress.PROFILE_URL);
    }
}
