/*
 * Tests the profile editor, the password change screen and the static pages under Robolectric
 * against the server reached with call(). The editor is opened with extras built from the server's
 * profile and country list, then edited through its views. Each save is checked by reading the
 * profile back from /profile/view, and each password change by trying /auth/signin with the old
 * and new passwords. Validation cases check that a field error appears and that no toast or server
 * change follows.
 */
package com.welranor.dynedplus;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welranor.dynedplus.model.profile.Country;
import com.welranor.dynedplus.model.profile.Profile;
import com.welranor.dynedplus.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private static String key() {
        // The app key saved by sign-in, sent as the key on authenticated calls.
        return pref().getAppKey();
    }

    private static JSONObject profile() throws Exception {
        return call("GET", "/profile/view", key()).getJSONObject("profile");
    }

    /** The profile editor opened with the extras HomeActivity gives it (the stand-in's profile and country list). */
    private static ProfileEditActivity openEditor(String countryIso) throws Exception {
        // Builds the extras as the home screen gives them; a non-null code overrides the profile's
        // country, and "" leaves it with no known country.
        Profile profile = Profile.parseProfile(call("GET", "/profile/view", key()).toString());
        if (countryIso != null) {
            profile.setCountryIso(countryIso);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class);
        i.putExtra("profile", profile);
        i.putExtra("countries", Country.parseCountries(call("GET", "/profile/country", null).toString()));
        return start(ProfileEditActivity.class, i);
    }

    private static void pickCountry(ProfileEditActivity a, String code) throws Exception {
        // Relies on the spinner listing countries in the order of this parsed list. If the code is
        // not found, the selection is left unchanged.
        List<Country> countries = Country.parseCountries(call("GET", "/profile/country", null).toString());
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCountryCode().equals(code)) {
                ((Spinner) a.findViewById(R.id.spinnerCountry)).setSelection(i);
            }
        }
        // Lets the spinner's selection listener run before the save reads it.
        idleFor(100);
    }

    private static void save(ProfileEditActivity a) {
        a.findViewById(R.id.layout_save).performClick();
        // The toast marks the server's reply; the extra idle lets the work after the reply run.
        waitUntil(() -> lastToast() != null);
        idleFor(100);
    }

    @Test
    public void profileSaveRefusesAnEmptyNameThenStoresTheEditOnTheServer() throws Exception {
        String email = signedInUser();
        ProfileEditActivity a = openEditor(null);
        assertEquals(email, ((EditText) a.findViewById(R.id.txtEmail)).getText().toString());
        assertFalse(a.findViewById(R.id.txtEmail).isEnabled());
        // a new user has no birthdate: shown as 12 June 1993, and the picker opens on that date
        TextView birth = (TextView) a.findViewById(R.id.txtBirthdate);
        assertEquals("12 June 1993", birth.getText().toString());
        birth.performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals("1993-5-12", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        // DatePicker months start at 0, so June reads as 5 and (2001, 2, 9) is 9 March, which the
        // server later stores as 2001-03-09.
        picker.updateDate(2001, 2, 9);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        EditText name = (EditText) a.findViewById(R.id.txtName);
        // A name of one space is refused on the client: the field gets an error, no toast appears
        // and the server keeps its old name.
        name.setText(" ");
        a.findViewById(R.id.layout_save).performClick();
        idleFor(500);
        assertNotNull(name.getError());
        assertNull(lastToast());
        assertEquals("Test User", profile().getString("name"));

        name.setText("Rina Wijaya");
        ((EditText) a.findViewById(R.id.txtCity)).setText("Tokyo");
        ((Spinner) a.findViewById(R.id.spinnerGender)).setSelection(1);
        pickCountry(a, "jp");
        save(a);
        assertEquals("Update profile success", lastToast());
        JSONObject stored = profile();
        assertEquals("Rina Wijaya f 2001-03-09 Tokyo jp", stored.getString("name") + " " + stored.getString("gender") + " "
                + stored.getString("birthdate") + " " + stored.getString("city") + " " + stored.getString("country_iso"));
        PreferencesUtil pref = PreferencesUtil.getInstance(a);
        assertEquals("Rina Wijaya", pref.getNameProfile());
        // the screen reloads the saved profile into the prefs after the save
        waitUntil(() -> Profile.parseProfile(pref.getProfilJSON()).getCountryIso().equals("jp"));
        // A successful save leaves the editor open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void aProfileWithoutAKnownCountrySavesTheCountryChosenInTheSpinner() throws Exception {
        signedInUser();
        // With no known country the editor still saves the country chosen in the spinner.
        ProfileEditActivity a = openEditor("");
        pickCountry(a, "de");
        save(a);
        assertEquals("Update profile success", lastToast());
        assertEquals("de", profile().getString("country_iso"));
    }

    @Test
    public void privacyPolicyAndDisclaimerLinksOpenTheirPages() throws Exception {
        signedInUser();
        ProfileEditActivity a = openEditor(null);
        // Each link starts its own activity, and nextStarted returns the intents in the order they
        // were started.
        a.findViewById(R.id.txt_privacy_policy).performClick();
        Intent privacy = nextStarted(a);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        a.findViewById(R.id.txtDisclaimer).performClick();
        Intent disclaimer = nextStarted(a);
        assertEquals(DisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());
        a.findViewById(R.id.txt_change_pass).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // Each page is started with the intent it was given, and its body text is then searched
        // for in the view tree.
        PrivacyPolicyActivity p = start(PrivacyPolicyActivity.class, privacy);
        assertTrue(shows(p.getWindow().getDecorView(), p.getString(R.string.privacy_policy_body)));
        DisclaimerActivity d = start(DisclaimerActivity.class, disclaimer);
        assertTrue(shows(d.getWindow().getDecorView(), d.getString(R.string.disclaimer_body)));
    }

    /**
     * Searches the view tree depth first. A TextView matches only if its text equals the string
     * exactly and it is shown; any other view that is not a group never matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().equals(text) && v.isShown();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void changePassword(ChangePasswordActivity a, String old, String nw, String confirm) {
        ((EditText) a.findViewById(R.id.txtOld)).setText(old);
        ((EditText) a.findViewById(R.id.txtNew)).setText(nw);
        ((EditText) a.findViewById(R.id.txtConfirm)).setText(confirm);
        // Tapping save runs the checks, and any request, with the three values typed here.
        a.findViewById(R.id.layout_save).performClick();
        idleFor(100);
    }

    private static boolean signsIn(String email, String password) throws Exception {
        // A sign-in counts as successful when the response carries an app_key.
        return call("POST", "/auth/signin", null, "email", email, "password", password).has("app_key");
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        String email = signedInUser();
        ChangePasswordActivity a = start(ChangePasswordActivity.class, new Intent());
        // The old password given here is the one that signedInUser's account was created with, as
        // the later sign-in checks confirm.
        changePassword(a, "secret1", "newpass9", "newpass9");
        waitUntil(() -> lastToast() != null);
        assertEquals("Success update password", lastToast());
        // After a successful change the old password field is emptied.
        assertEquals("", ((EditText) a.findViewById(R.id.txtOld)).getText().toString());
        assertTrue(signsIn(email, "newpass9"));
        assertFalse(signsIn(email, "secret1"));
    }

    @Test
    public void passwordChangeRefusesAShortOrUnconfirmedNewOneAndAWrongOldOne() throws Exception {
        String email = signedInUser();
        ChangePasswordActivity a = start(ChangePasswordActivity.class, new Intent());
        // A five-letter new password is refused with an error on the new password field.
        changePassword(a, "secret1", "short", "short");
        assertNotNull(((EditText) a.findViewById(R.id.txtNew)).getError());
        // A confirmation that does not match empties the old password field and sends nothing, so
        // no toast appears.
        changePassword(a, "secret1", "newpass9", "newpass8");
        assertEquals("", ((EditText) a.findViewById(R.id.txtOld)).getText().toString());
        assertNull(lastToast());

        // The server refuses a wrong old password, and the account keeps its old password.
        changePassword(a, "wrong12", "newpass9", "newpass9");
        waitUntil(() -> lastToast() != null);
        assertFalse(lastToast().contains("Success"));
        assertTrue(signsIn(email, "secret1"));
        assertFalse(signsIn(email, "newpass9"));

        // Offline, the request fails, the failure toast appears and the progress dialog is closed.
        offline();
        changePassword(a, "secret1", "newpass9", "newpass9");
        waitUntil(() -> lastToast().startsWith("Failed to update"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void supportPageLoadsTheServersSupportUrl() throws Exception {
        SuportActivity a = start(SuportActivity.class, new Intent());
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The support page loads the server domain followed by /file/support/.
        assertEquals(DOMAIN + "/file/support/", shadowOf(web).getLastLoadedUrl());
    }
}
