/*
 * Drives the medical form screens end to end under Robolectric against the web API held in api.
 * Each test first creates surveys and patient records through direct HTTP calls, then works the
 * activities by clicking and typing, and finally reads the results back from the local database,
 * the PDF folders and the web API. The helpers survey, storePatient and answers share questionIds,
 * which maps each question label to the id the API returned, so survey must run before
 * storePatient in a test. Network replies are awaited with waitFor, and OfflineDataSyncService is
 * run on the test thread through sync.
 */
package com.lanlaza.medicalapplite;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Activities.CusSignaturePan;
import com.lanlaza.medicalapplite.Activities.ExistingMedicalForm;
import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.Activities.NewMedicalForm;
import com.lanlaza.medicalapplite.Activities.SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webapi.WebApiStandIn;

/**
 * Robolectric's native graphics mode makes canvases and bitmaps drawn during these tests hold real
 * pixels rather than no-op drawing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicalFormTest extends AppTest {

    /** One question of every type the forms draw: type id, label, choices. */
    private static final String[][] ALL_TYPES = {
            {"2", "Allergies", "Pollen\nPenicillin\nNuts"}, {"1", "Do you smoke", "Daily\nNever"},
            {"17", "Any operations", "Yes\nNo"}, {"18", "Conditions", "Asthma\nDiabetes"},
            {"3", "Occupation", ""}, {"4", "Medications", ""}, {"5", "Other notes", ""},
            {"6", "Weight in kg", ""}, {"7", "Describe your diet", ""}, {"8", "Last check up", ""},
            {"9", "Rank your health", ""}, {"10", "Rate your sleep", ""}};

    /**
     * Maps each question label to the id insertUpdateSurveyQuestion returned; survey fills it and
     * storePatient reads it, and a label used in two surveys keeps only the later id. JUnit 4
     * makes a fresh test instance for each test method, so the map starts empty in every test.
     */
    private final Map<String, Integer> questionIds = new HashMap<>();

    @Test
    public void newFormIsDrawnCheckedSignedQueuedAndSynced() throws Exception {
        // Three surveys are made so the form picker can be checked: the assertion of two items
        // below shows that Empty draft, which has no questions, is not offered.
        int id = survey("Health history", true, ALL_TYPES);
        survey("Dental check", true, new String[][]{{"3", "Last visit", ""}});
        survey("Empty draft", true, new String[0][]);
        storePatient(id, "Tina", "Taken", "01-01-1970", "taken@example.com", "ZZ1 1ZZ", "1 Old Road", "000", "Occupation", "Pilot");
        // Share credentials for user 1 are stored first so that the sync run later can place the
        // finished PDF in SHARE_DIR.
        db().insertUserNetworkCredentials(1, SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD);
        MainActivity main = signedIn();

        main.findViewById(R.id.btnNewForm).performClick();
        ShadowAlertDialog pick = shadowOf(alert("Select a form"));
        assertEquals(2, pick.getItems().length);
        assertEquals("Health history", pick.getItems()[0].toString());
        pick.clickOnItem(0);
        // Clicking the first item opens NewMedicalForm, and loaded waits until its title spinner
        // is filled before anything is checked.
        NewMedicalForm form = loaded(next(main, NewMedicalForm.class));

        assertEquals("Health history", ((TextView) form.findViewById(R.id.tvSurveyTitle)).getText().toString());
        assertEquals("Mr.", ((Spinner) form.findViewById(R.id.osversions)).getAdapter().getItem(0));
        // Each question title is drawn as "Q n: label", with n counting from 1 in survey order;
        // text fails the test if any title is missing.
        for (int i = 0; i < ALL_TYPES.length; i++) {
            text(form, "Q " + (i + 1) + ": " + ALL_TYPES[i][1]);
        }
        // Five check boxes are the three Allergies choices plus the two Conditions choices; four
        // radio buttons are the two choices each of Do you smoke and Any operations.
        assertEquals(5, count(form, CheckBox.class));
        assertEquals(4, count(form, RadioButton.class));
        assertEquals("Add Detail", field(form, "Conditions", EditText.class).getHint().toString());
        assertEquals("Set Date", field(form, "Last check up", EditText.class).getHint().toString());
        // Position 5 of the rating spinner holds "5", so a position equals its stored value; the
        // setSelection(4) below is read back from the API as "4".
        assertEquals("5", field(form, "Rate your sleep", Spinner.class).getAdapter().getItem(5));
        // The representative signature pad stays hidden because survey always posts
        // ENABLE_REPRESENTATIVE_SIGNATURE=false.
        assertEquals(View.GONE, form.findViewById(R.id.rep_sig).getVisibility());

        // Trace of the allergy ticks: Penicillin on, Pollen on, Penicillin off, Nuts on leaves
        // Pollen then Nuts, which the synced answer must show as "Pollen,Nuts".
        text(form, "Penicillin").performClick();
        text(form, "Pollen").performClick();
        text(form, "Penicillin").performClick(); // unticking the first of two leaves no comma in front
        text(form, "Nuts").performClick();
        text(form, "Never").performClick();
        text(form, "Yes").performClick();
        field(form, "Any operations", EditText.class).setText("Appendix");
        text(form, "Asthma").performClick();
        field(form, "Conditions", EditText.class).setText("nulliparous");
        field(form, "Occupation", EditText.class).setText("Teacher");
        field(form, "Weight in kg", EditText.class).setText("70");
        // Clicking the date field opens a DatePickerDialog; its month is zero-based, so (2024, 0,
        // 15) is stored as 15/01/2024.
        field(form, "Last check up", EditText.class).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(form, "Rank your health", Spinner.class).setSelection(4);

        type(form, R.id.etFirstName, "Mary");
        type(form, R.id.etLastName, "Major");
        // A one-digit day is rejected with an error while the zero-padded "05" passes.
        type(form, R.id.etDobDay, "5");
        assertEquals("Invalid day.", ((EditText) form.findViewById(R.id.etDobDay)).getError().toString());
        type(form, R.id.etDobDay, "05");
        type(form, R.id.etDobMonth, "03");
        type(form, R.id.etDobYear, "1990");
        type(form, R.id.etPhone, "0123456789");
        type(form, R.id.etAddress, "1 High Street");
        type(form, R.id.etCode, "AB1 2CD");
        EditText email = form.findViewById(R.id.etEmail);
        // Volley's NetworkDispatcher threads are counted before the two email lookups; a Volley
        // request queue starts four dispatchers by default, so exactly four new threads means both
        // lookups went through one queue.
        long dispatchers = volleyThreads();
        email.setText("taken@example.com");
        // The email check runs as the text changes and shows a progress dialog; waiting for the
        // error and for that dialog to close keeps the assertion from racing the reply.
        waitFor(() -> email.getError() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Email Address Already exists.", email.getError().toString());
        email.setText("mary@example.com");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("one request queue's threads for both lookups", 4, volleyThreads() - dispatchers);

        // This survey was made with customer signature on, so the customer pad is signed before
        // submitting.
        sign(form, R.id.cus_sig, CusSignaturePan.class);
        form.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> String.valueOf(latestMessage()).contains("saved in outbox"));

        // After submit the form sits in the local outbox: one survey row for user 1 with the
        // patient details as JSON in UserInfo, and one PDF row of type medF.
        assertEquals(1, rows(db().getAllMedicalSurveys(1)));
        Cursor record = db().getAllMedicalSurveys(1);
        record.moveToFirst();
        assertEquals("mary@example.com", new JSONObject(record.getString(record.getColumnIndex("UserInfo"))).getString("patientEmail"));
        record.close();
        Cursor pdf = db().getAllPdfFiles(1, "medF");
        assertEquals(1, pdf.getCount());
        pdf.moveToFirst();
        String name = pdf.getString(pdf.getColumnIndex("PdfFileName"));
        pdf.close();
        // The PDF name starts with first and last name, a comma, then the birth date as
        // day-month-year from the typed boxes.
        assertTrue(name.startsWith("Mary Major,05-03-1990"));
        // Only an encrypted copy is kept in the outbox folder; no plain PDF of the same name
        // remains.
        File encrypted = new File(JUtil.root() + FilePaths.encryptedPdfFilePath, name);
        assertTrue(encrypted.exists());
        assertFalse(new File(JUtil.root() + FilePaths.normalPdfFilePath, name).exists());

        // Submitting while online started OfflineDataSyncService; its intent is replayed here
        // through sync so the upload runs inside the test.
        Intent service = shadowOf((Application) app()).getNextStartedService();
        assertEquals(OfflineDataSyncService.class.getName(), service.getComponent().getClassName());
        File shared = new File(SHARE_DIR, name);
        // Any earlier file of the same name on the share is removed, so its presence afterwards
        // proves this sync wrote it.
        shared.delete();
        sync(service);
        // The sync counts as done once the PDF is on the share and both the PDF rows of every type
        // and the survey rows for user 1 are gone.
        waitFor(() -> shared.exists() && rows(db().getAllPdfFiles(1, "all")) == 0 && rows(db().getAllMedicalSurveys(1)) == 0);
        // The shared copy must begin with the PDF header %PDF, so it is a readable PDF file.
        assertEquals("%PDF", new String(Files.readAllBytes(shared.toPath()), UTF_8).substring(0, 4));
        assertFalse(encrypted.exists());
        // The rows read back from the API show where each widget's answer lands: choices in
        // REPLY_CHOICES_SELECTION, text, date and spinner values in REPLY_TEXT_ANSWER, with the
        // patient email on the answer rows.
        Map<String, JSONObject> answers = answers(id, "Mary");
        assertEquals("Pollen,Nuts", answers.get("Allergies").getString("REPLY_CHOICES_SELECTION"));
        assertEquals("Never", answers.get("Do you smoke").getString("REPLY_CHOICES_SELECTION"));
        assertEquals("Appendix", answers.get("Any operations").getString("REPLY_TEXT_ANSWER"));
        assertEquals("nulliparous", answers.get("Conditions").getString("REPLY_TEXT_ANSWER"));
        assertEquals("Teacher", answers.get("Occupation").getString("REPLY_TEXT_ANSWER"));
        assertEquals("15/01/2024", answers.get("Last check up").getString("REPLY_TEXT_ANSWER"));
        assertEquals("4", answers.get("Rank your health").getString("REPLY_TEXT_ANSWER"));
        assertEquals("mary@example.com", answers.get("Occupation").getString("PATIENT_EMAIL"));
    }

    @Test
    public void offlineFormOpensFromDownloadedTemplateAndIsSentOnNextSync() throws Exception {
        // Nuts and Tree Nuts are chosen so that text must match a whole label; a substring match
        // would tick the wrong box.
        String[][] questions = {{"3", "Occupation", ""}, {"2", "Allergies", "Nuts\nTree Nuts"}};
        // Customer signature is off for this survey, so the form is submitted below without
        // signing.
        int id = survey("Health history", false, questions);
        MainActivity main = signedIn();
        main.findViewById(R.id.btnNewForm).performClick();
        NewMedicalForm online = loaded(next(main, NewMedicalForm.class));
        text(online, "Back").performClick();
        main = next(online, MainActivity.class);
        // Downloading the forms from the main menu stores the template that the offline form below
        // is drawn from; the toast marks the download as finished.
        menu(main, R.id.item_download_medical_forms);
        waitFor(() -> "Medical Forms Downloaded".equals(ShadowToast.getTextOfLatestToast()));

        offline();
        api.stop(0); // with no connection the web API cannot be reached either
        main.findViewById(R.id.btnNewForm).performClick();
        NewMedicalForm form = loaded(next(main, NewMedicalForm.class));
        assertEquals("Health history", ((TextView) form.findViewById(R.id.tvSurveyTitle)).getText().toString());
        field(form, "Occupation", EditText.class).setText("Baker");
        // Tree Nuts on, Nuts on, Tree Nuts off leaves only Nuts, which the synced answer must
        // show.
        text(form, "Tree Nuts").performClick();
        text(form, "Nuts").performClick();
        text(form, "Tree Nuts").performClick();
        type(form, R.id.etFirstName, "Olive");
        type(form, R.id.etLastName, "Stone");
        type(form, R.id.etDobDay, "29"); // a leap day
        type(form, R.id.etDobMonth, "02");
        type(form, R.id.etDobYear, "1992");
        type(form, R.id.etPhone, "0777");
        type(form, R.id.etAddress, "2 Low Lane");
        type(form, R.id.etCode, "CD3 4EF");
        type(form, R.id.etEmail, "olive@example.com");
        form.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> String.valueOf(latestMessage()).contains("saved in outbox"));
        // While offline the submit stores the outbox row but starts no sync service.
        assertNull(shadowOf((Application) app()).getNextStartedService());
        assertEquals(1, rows(db().getAllMedicalSurveys(1)));

        // A connected Wi-Fi network is restored on the shadow connectivity manager before syncing.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Back online; the restarted stand-in is empty, so the survey is made again and gets the same id.
        api = WebApiStandIn.start(URI.create(ApiService.getAllForms).getPort());
        assertEquals(id, survey("Health history", false, questions));
        // The sync is started with a plain intent, and the outbox row disappearing marks the
        // upload as finished.
        sync(new Intent(app(), OfflineDataSyncService.class));
        waitFor(() -> rows(db().getAllMedicalSurveys(1)) == 0);
        assertEquals("Baker", answers(id, "Olive").get("Occupation").getString("REPLY_TEXT_ANSWER"));
        assertEquals("Nuts", answers(id, "Olive").get("Allergies").getString("REPLY_CHOICES_SELECTION"));
    }

    @Test
    public void existingFormIsFoundByEachSearchChangedAndStored() throws Exception {
        // Jane and Omar differ in every search field, so each single-criterion search below should
        // return only Jane.
        int id = survey("Health history", true, ALL_TYPES);
        storePatient(id, "Jane", "Doe", "12-04-1985", "jane@example.com", "LS1 4AB", "5 Mill Lane", "0111222333",
                "Occupation", "Teacher", "Do you smoke", "Daily");
        storePatient(id, "Omar", "Reed", "30-11-1970", "omar@example.com", "M2 7CD", "9 Park Road", "0999888777",
                "Occupation", "Driver");
        MainActivity main = signedIn();
        main.findViewById(R.id.btnExist).performClick();
        // 1234 is entered into the dialog that the Existing button opens; answers uses the same
        // value in its searchUser path.
        enter("1234");
        SearchActivity search = next(main, SearchActivity.class);
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please fill atleast one field", ShadowToast.getTextOfLatestToast());

        type(search, R.id.etFirstName, "Zed");
        // A name with no match leaves the grid empty and shows the message view; the next hit
        // hides it again.
        assertEquals(List.of(), search(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.message).getVisibility());
        type(search, R.id.etFirstName, "Jane");
        assertEquals(List.of("Jane Doe"), search(search));
        assertEquals(View.GONE, search.findViewById(R.id.message).getVisibility());
        // Each field is cleared before the next is tried, so every search here runs on a single
        // criterion.
        type(search, R.id.etFirstName, "");
        type(search, R.id.etPostCode, "LS1 4AB");
        assertEquals(List.of("Jane Doe"), search(search));
        type(search, R.id.etPostCode, "");
        // Address, email and phone sit in the advanced search dialog; a new dialog is opened for
        // each, filled with Jane's value and confirmed with its positive button.
        for (int field : new int[]{R.id.etAddress, R.id.etEmail, R.id.etPhone}) {
            search.findViewById(R.id.btnAdvanceSearch).performClick();
            AlertDialog advanced = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) advanced.findViewById(field)).setText(field == R.id.etAddress ? "5 Mill Lane" : field == R.id.etEmail ? "jane@example.com" : "0111222333");
            assertEquals(List.of("Jane Doe"), results(search, () -> advanced.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        }
        // The date picker's month is zero-based, so (1985, 3, 12) is 12 April 1985, Jane's stored
        // 12-04-1985.
        search.findViewById(R.id.etDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 3, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Jane Doe"), search(search));

        GridView grid = search.findViewById(R.id.mygrid);
        // Clicking the first grid cell opens Jane's stored form in ExistingMedicalForm.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ExistingMedicalForm form = loaded(next(search, ExistingMedicalForm.class));
        assertEquals("Doe", ((EditText) form.findViewById(R.id.etLastName)).getText().toString());
        // The stored date 12-04-1985 is split back into the day, month and year boxes; Daily comes
        // back ticked and Medications, never answered, stays empty.
        assertEquals("12", ((EditText) form.findViewById(R.id.etDobDay)).getText().toString());
        assertTrue(((RadioButton) text(form, "Daily")).isChecked());
        EditText occupation = field(form, "Occupation", EditText.class);
        assertEquals("Teacher", occupation.getText().toString());
        assertEquals("", field(form, "Medications", EditText.class).getText().toString());

        occupation.setText("Nurse");
        // Pollen on, Nuts on, Pollen off replaces the stored allergy answer with just Nuts.
        text(form, "Pollen").performClick();
        text(form, "Nuts").performClick();
        text(form, "Pollen").performClick();
        sign(form, R.id.cus_sig, CusSignaturePan.class);
        form.findViewById(R.id.tvSubmit).performClick();
        // An update reports success with the PDF queued, leaving one encrypted medF PDF in the
        // outbox folder.
        waitFor(() -> String.valueOf(latestMessage()).contains("successfully updated\nand PDF file will be uploaded"));
        Cursor pdf = db().getAllPdfFiles(1, "medF");
        assertEquals(1, pdf.getCount());
        pdf.moveToFirst();
        assertTrue(new File(JUtil.root() + FilePaths.encryptedPdfFilePath, pdf.getString(pdf.getColumnIndex("PdfFileName"))).exists());
        pdf.close();
        // A fresh ExistingMedicalForm built from the same intent reloads the form, proving the new
        // occupation reached the API and was not only kept on screen.
        ExistingMedicalForm again = loaded(Robolectric.buildActivity(ExistingMedicalForm.class, form.getIntent()).setup().get());
        assertEquals("Nurse", field(again, "Occupation", EditText.class).getText().toString());
        assertEquals("Nuts", answers(id, "Jane").get("Allergies").getString("REPLY_CHOICES_SELECTION"));
    }

    @Test
    public void formNotStoredWhileOfflineIsReportedNotSaved() throws Exception {
        survey("Health history", false, new String[][]{{"3", "Occupation", ""}});
        MainActivity main = signedIn();
        main.findViewById(R.id.btnNewForm).performClick();
        // The test waits only until the start of NewMedicalForm is requested, so the user id can
        // be cleared before next builds the activity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        prefs().edit().putString("USER_ID", "").commit(); // the form opens with no user id to store the record under
        NewMedicalForm form = loaded(next(main, NewMedicalForm.class));
        // Going offline after the questions are loaded makes the submit take the outbox path.
        offline();
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etDobDay, R.id.etDobMonth, R.id.etDobYear, R.id.etPhone,
                R.id.etAddress, R.id.etCode, R.id.etEmail};
        String[] values = {"Ivy", "Lost", "10", "10", "1970", "0555", "3 Hill Road", "EF5 6GH", "ivy@example.com"};
        for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
        form.findViewById(R.id.tvSubmit).performClick();
        // With no user id the outbox save fails, the not-saved dialog is shown and no survey row
        // is stored.
        dialog("Medical Form not saved in outbox (Offline Mode).");
        assertEquals(0, rows(db().getAllMedicalSurveys(1)));
    }

    @Test
    public void searchKeepsTheTypedNameAndTakesAOneLetterPostcode() throws Exception {
        int id = survey("Health history", true, new String[][]{{"3", "Occupation", ""}});
        storePatient(id, "Jane", "Doe", "12-04-1985", "jane@example.com", "LS1 4AB", "5 Mill Lane", "0111222333", "Occupation", "Teacher");
        storePatient(id, "Janet", "Moss", "02-09-1990", "janet@example.com", "LS2 8QT", "7 Hill Road", "0222333444", "Occupation", "Cook");
        MainActivity main = signedIn();
        main.findViewById(R.id.btnExist).performClick();
        enter("1234");
        SearchActivity search = next(main, SearchActivity.class);
        // A lower-case first name still finds Jane Doe, and Janet Moss is not returned for jane.
        type(search, R.id.etFirstName, "jane");
        assertEquals(List.of("Jane Doe"), search(search));
        type(search, R.id.etFirstName, "");
        // A one-letter postcode returns both patients, whose codes both start with L.
        type(search, R.id.etPostCode, "L");
        assertEquals(List.of("Jane Doe", "Janet Moss"), search(search));
        type(search, R.id.etPostCode, "");
        // The typed first name must stay in its box after a birth date is picked, and the two
        // criteria together return only Jane.
        type(search, R.id.etFirstName, "Jane");
        search.findViewById(R.id.etDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 3, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Jane Doe"), search(search));
    }

    /** Waits until the form has its questions and titles. */
    private <T extends Activity> T loaded(T form) {
        // The title spinner gets its adapter once loading is done, so a non-null adapter is taken
        // as the sign that the form is drawn.
        waitFor(() -> ((Spinner) form.findViewById(R.id.osversions)).getAdapter() != null);
        return form;
    }

    private List<String> search(SearchActivity search) {
        return results(search, () -> search.findViewById(R.id.btnSearch).performClick());
    }

    private List<String> results(SearchActivity search, Runnable start) {
        // The main looper is drained before the click so earlier dialogs settle, and after it so
        // that this search's progress dialog is the latest one captured.
        shadowOf(Looper.getMainLooper()).idle();
        start.run();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Results are read only after that dialog closes; each grid item is the patient's display
        // name string.
        waitFor(() -> !progress.isShowing());
        GridView grid = search.findViewById(R.id.mygrid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add((String) grid.getAdapter().getItem(i));
        return names;
    }

    private static void sync(Intent intent) {
        // create() alone does not handle the intent, so onHandleIntent is called directly and the
        // sync runs to its end on the test thread.
        Robolectric.buildService(OfflineDataSyncService.class, intent).create().get().onHandleIntent(intent);
    }

    private static long volleyThreads() {
        // Counts every live Volley NetworkDispatcher thread in the process, not only those started
        // by the form.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /**
     * Closes the cursor after counting, so callers can pass a fresh query inline.
     */
    private static int rows(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /**
     * Collects the view and all its descendants depth-first, each parent before its children.
     */
    private static List<View> views(View v) {
        List<View> all = new ArrayList<>();
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    private static TextView text(Activity a, String text) {
        // The first view whose whole text equals the string wins, so Nuts never matches Tree Nuts;
        // no match fails the test.
        for (View v : views(a.getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        }
        throw new AssertionError("no view shows " + text);
    }

    private static int count(Activity a, Class<? extends View> type) {
        int n = 0;
        // Only the question area is searched, so widgets in the patient details are never counted.
        for (View v : views(a.findViewById(R.id.layout_questions))) if (type.isInstance(v)) n++;
        return n;
    }

    /** The answer widget of a question, found next to its "Q n: label" title. */
    private static <T extends View> T field(Activity a, String question, Class<T> type) {
        for (View v : views(a.findViewById(R.id.layout_questions))) {
            // A title matches "Q n: " followed by the label; the first view of the wanted type
            // under that title's parent is returned, so an answer widget must share its title's
            // parent.
            if (v instanceof TextView && ((TextView) v).getText().toString().matches("Q \\d+: " + question)) {
                for (View w : views((View) v.getParent())) if (type.isInstance(w)) return type.cast(w);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " for " + question);
    }

    /** Makes a survey through the stand-in's calls that NewMedicalSurvey and MedicalFormQuestionsList use. */
    private int survey(String name, boolean customerSign, String[][] questions) throws Exception {
        // The survey is posted with SURVEY_ID 0, and the id the API answers with is parsed from
        // the response body and returned; spaces in the name become + for form encoding.
        int id = Integer.parseInt(http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded",
                "SURVEY_ID=0&CAT_ID=0&THEME_ID=0&NAME=" + name.replace(' ', '+') + "&DESCRIPTION=&CREATED_BY=1&IS_ARCHIVED=false"
                        + "&COLLECTED_RESPONSES_EMAIL=records%40clinic.example&IS_MEDICAL_HISTORY_FORM=true&ENABLE_CUSTOMER_SIGNATURE="
                        + customerSign + "&ENABLE_REPRESENTATIVE_SIGNATURE=false&AGREEMENT_TEXT="));
        for (String[] q : questions) {
            // Each question is posted with a page whose PAGE_ID is the survey id, and its choices
            // travel as one newline-separated string.
            JSONObject page = new JSONObject().put("PAGE_ID", id).put("BODY_HTML", "").put("SURVEY_ID", id);
            JSONObject question = new JSONObject().put("BODY_HTML", "").put("QUESTION_ID", 0).put("PAGE_ID", id).put("NAME", q[1])
                    .put("QUESTION_TYPE_ID", Integer.parseInt(q[0])).put("DESCRIPTION", "")
                    .put("QUESTION_TYPE_FORMAT", "Display Choices as Buttons (1 column)").put("QUESTION_TYPE_CHOICES", q[2]);
            String body = new JSONObject().put("UserId", 1).put("Page", page).put("Question", question).toString();
            // The returned question id is kept under its label for storePatient.
            questionIds.put(q[1], Integer.parseInt(http(ApiService.insertUpdateSurveyQuestion, "application/json", body)));
        }
        return id;
    }

    /** Stores a patient's answered form as an insertSurvey post does; answers are label, reply pairs. */
    private void storePatient(int surveyId, String first, String last, String dob, String email, String code, String address,
                              String phone, String... answers) throws Exception {
        JSONArray list = new JSONArray();
        // Answers come as label, reply pairs; each reply fills both the text and the choice field
        // so one pair fits either kind of question, and an odd count leaves a label with no reply
        // and throws.
        for (int i = 0; i < answers.length; i += 2) {
            list.put(new JSONObject().put("Question_ID", questionIds.get(answers[i]))
                    .put("Reply_Text_Answer", answers[i + 1]).put("Reply_Choices_Selection", answers[i + 1]));
        }
        // The birth date is passed as a dd-MM-yyyy string, the form the existing-form test reads
        // back as day 12, month 04 and year 1985.
        JSONObject in = new JSONObject().put("surveyId", "" + surveyId).put("patientId", "0").put("titleOfCourtesyId", "1")
                .put("patientFirstName", first).put("patientLastName", last).put("patientDOB", dob).put("patientEmail", email)
                .put("patientZipPostal", code).put("patientAddress", address).put("patientPhone", phone).put("questionList", list);
        http(ApiService.insertSurvey, "application/json", in.toString());
    }

    /** The stand-in's stored answers of the patient with that first name, by question label. */
    private static Map<String, JSONObject> answers(int surveyId, String first) throws Exception {
        // searchUser gets the first name and null for every other search part; exactly one patient
        // must match, and its PATIENT_ID fetches the feedback rows.
        JSONArray found = new JSONArray(http(ApiService.searchUser + "1/" + surveyId + "/1234/" + first + "/null/null/null/null/null/null", null, null));
        assertEquals(1, found.length());
        JSONArray rows = new JSONArray(http(ApiService.getSurveyFeedback + found.getJSONObject(0).getString("PATIENT_ID") + "/" + surveyId + "/0", null, null));
        Map<String, JSONObject> byLabel = new HashMap<>();
        // Rows are keyed by QUESTION_LABEL, so a repeated label keeps its last row; every survey
        // these tests read back has an Occupation question, which is asserted present.
        for (int i = 0; i < rows.length(); i++) byLabel.put(rows.getJSONObject(i).getString("QUESTION_LABEL"), rows.getJSONObject(i));
        assertNotNull(byLabel.get("Occupation"));
        return byLabel;
    }
}
