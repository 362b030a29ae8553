/*
 * Robolectric tests for the forms outbox, the shared-folder dialog, photo capture of forms and the
 * upload of waiting PDFs to the share. The helpers at the top read the text that the outbox lists
 * show and open the outbox on a tab behind the PIN. They also raise the preference flags the
 * outbox polls before it reloads its lists. Forms are written straight into the database through
 * db, so each test decides what is waiting; screens are reached with menu, enter and next. Work
 * that touches the network or the database finishes later, so results are awaited with waitFor or
 * by advancing the main looper.
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Activities.Login;
import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.Activities.PhotoCaptureActivity;
import com.lanlaza.medicalapplite.Fragments.FormsOutbox;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class OutboxTest extends AppTest {

    /**
     * The shadow application records the services started and the permissions granted in the app,
     * which the photo and upload tests inspect.
     */
    private ShadowApplication host() {
        return shadowOf((Application) app());
    }

    /** The rows a list shows (their "info" text), or null when the list is hidden. */
    private static List<String> rows(Activity a, int id) {
        // Each row view is built through the adapter's getView and its info text read, so the
        // result is the text the list would draw; a visible list with no adapter yields an empty
        // list rather than null.
        ListView list = a.findViewById(id);
        if (list.getVisibility() != View.VISIBLE) return null;
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.info)).getText().toString());
        }
        return rows;
    }

    private static boolean shows(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Every patient made here has the same date of birth, so row texts below all end in it.
     */
    private static JSONObject patient(String first, String last) throws JSONException {
        return new JSONObject().put("patientFirstName", first).put("patientLastName", last).put("patientDOB", "05-06-1980");
    }

    /** Opens the outbox on a tab and waits until the tab's lists have loaded. */
    private FormsOutbox outbox(int tab, int list) {
        MainActivity main = signedIn();
        menu(main, R.id.item_outbox);
        enter("1234");
        FormsOutbox outbox = next(main, FormsOutbox.class);
        outbox.findViewById(tab).performClick();
        // Tabs without the PDF list pass as soon as their own list exists; tabs that have it also
        // wait until its adapter is set, so rows read right after return are already loaded.
        waitFor(() -> outbox.findViewById(list) != null && (outbox.findViewById(R.id.lv_outboxPDFForms) == null
                || ((ListView) outbox.findViewById(R.id.lv_outboxPDFForms)).getAdapter() != null));
        return outbox;
    }

    /** Raises a list's refresh flag, as a screen that saved a form does, and lets the list's poll run. */
    private void refresh(String flag, long pollMillis) {
        // commit writes synchronously, so the flag is in place before the looper runs the outbox's
        // next poll.
        prefs().edit().putString(flag, "yes").commit();
        // Advancing the main-looper clock by pollMillis runs the poll callbacks due in that time;
        // the screens use different periods, 1000, 3000 and 1200 ms in the tests below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pollMillis));
    }

    @Test
    public void sharedFolderCredentialsAreTestedOnTheShareThenKept() throws Exception {
        MainActivity main = signedIn();
        menu(main, R.id.item_folder);
        enter("1234");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etSharedIp) != null);
        AlertDialog credentials = ShadowAlertDialog.getLatestAlertDialog();
        // The folder name holds a space and the password is wrong, so the dialog's two checks show
        // up one after the other.
        String[] values = {SHARE_IP, "clinic share", SHARE_USER, "wrong"};
        int[] ids = {R.id.etSharedIp, R.id.etSharedFolderName, R.id.etSharedUserName, R.id.etSharedPassword};
        for (int i = 0; i < 4; i++) ((EditText) credentials.findViewById(ids[i])).setText(values[i]);
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText folder = credentials.findViewById(R.id.etSharedFolderName);
        // The space is reported as an error on the folder field itself.
        assertEquals("Space is not allowed.\nPlease remove space.", String.valueOf(folder.getError()));

        folder.setText(SHARE_FOLDER);
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the folder fixed, the wrong password is rejected by the share and nothing is stored
        // for user 1.
        dialog("Network Credentials are wrong.\nPlease enter correct credentials");
        assertEquals(null, JUtil.getNetworkCredentials(app(), 1));

        ((EditText) credentials.findViewById(R.id.etSharedPassword)).setText(SHARE_PASSWORD);
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog stores the credentials, which happens later, hence the
        // wait.
        dialog("Connected to the " + SHARE_IP).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> JUtil.getNetworkCredentials(app(), 1) != null);
        JSONObject saved = JUtil.getNetworkCredentials(app(), 1);
        List<String> share = List.of(SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD);
        assertEquals(share, List.of(saved.getString("IpOrComputerName"), saved.getString("FolderName"),
                saved.getString("UserName"), saved.getString("Password")));
        // The same four values also go to preferences under the SHARED_* keys.
        assertEquals(share, List.of(prefs().getString("SHARED_IP_ADDRESS", ""), prefs().getString("SHARED_FOLDER_NAME", ""),
                prefs().getString("SHARED_USER_NAME", ""), prefs().getString("SHARED_PASSWORD", "")));
    }

    /**
     * Native graphics mode makes Bitmap creation and JPEG compression below work on real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoOfAMedicalFormBecomesAnEncryptedPdfAndTheNextCaptureSkipsThePin() throws Exception {
        // A test activity is registered for the image-capture action with the default category and
        // the camera permission is granted, so the screen can find a camera and start it for a
        // result.
        host().grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);

        MainActivity main = signedIn();
        menu(main, R.id.item_photo_enable);
        enter("1234");
        PhotoCaptureActivity photo = next(main, PhotoCaptureActivity.class);
        assertEquals("Medical History Form", text(photo, R.id.textView1));
        int[] ids = {R.id.etFirstName, R.id.etLastName, R.id.etDobDay, R.id.etDobMonth, R.id.etDobYear, R.id.etPhone,
                R.id.edt_addr, R.id.edt_code, R.id.etEmail};
        // "Lee2" draws an alphabets-only error on the last name, and the take-photo button refuses
        // with a toast until the name is corrected.
        String[] values = {"Ann", "Lee2", "05", "06", "1980", "5550100", "1 Main St", "AB1", "ann@example.com"};
        for (int i = 0; i < ids.length; i++) type(photo, ids[i], values[i]);
        assertEquals("Accept Alphabets Only.", String.valueOf(((EditText) photo.findViewById(R.id.etLastName)).getError()));
        ArrayList<View> takePhoto = new ArrayList<>();
        photo.getWindow().getDecorView().findViewsWithText(takePhoto, "Take photo", View.FIND_VIEWS_WITH_TEXT);
        takePhoto.get(0).performClick();
        assertEquals("Please fill correct info above ...", ShadowToast.getTextOfLatestToast());

        type(photo, R.id.etLastName, "Lee");
        takePhoto.get(0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A 960x1280 JPEG is written to the file named by the capture intent's EXTRA_OUTPUT, under
        // the app's external pictures folder. RESULT_OK is then delivered, after which the screen
        // shows the form image.
        Bitmap picture = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 90, 160));
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photo).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertTrue(shows(photo, R.id.img_form));

        photo.findViewById(R.id.tvSubmit).performClick();
        AlertDialog saved = dialog("Medical Form has been saved successfully!");
        // Submitting stores the PDF as type "CMF" for user 1, named from first and last name, date
        // of birth, fill date and a bracketed number.
        Cursor pdf = db().getAllPdfFiles(1, "CMF");
        assertTrue(pdf.moveToFirst());
        String name = pdf.getString(pdf.getColumnIndex("PdfFileName"));
        pdf.close();
        assertTrue(name, name.matches("MF Ann Lee,05-06-1980 ,Filled on \\d\\d-\\d\\d-\\d{4},\\[1\\]\\.pdf"));
        File encrypted = new File(JUtil.root() + FilePaths.encryptedPdfFilePath, name);
        // ISO-8859-1 maps each byte to one char, so these checks read raw bytes: the stored file
        // must not begin with the PDF header, while its decrypted copy must be a PDF that embeds
        // an image.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(AdvanceEncryptionStandard.decrypt(name, "", ".pdf"));
        byte[] plain = Files.readAllBytes(new File(JUtil.root() + FilePaths.decryptedPdfFilePath, name).toPath());
        assertTrue(new String(plain, "ISO-8859-1").startsWith("%PDF") && new String(plain, "ISO-8859-1").contains("/Subtype/Image"));
        // Saving also starts the offline sync service.
        assertEquals(OfflineDataSyncService.class.getName(), host().getNextStartedService().getComponent().getClassName());

        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the saved dialog returns to the main screen, and the consent capture opened
        // from there is reached without an enter call.
        MainActivity again = next(photo, MainActivity.class);
        menu(again, R.id.item_consentformphoto_enable);
        PhotoCaptureActivity consent = next(again, PhotoCaptureActivity.class);
        assertEquals("Consent Form", text(consent, R.id.textView1));

        // A cancelled camera leaves nothing to submit.
        for (int i = 0; i < ids.length; i++) type(consent, ids[i], values[i]);
        type(consent, R.id.etLastName, "Lee");
        consent.getWindow().getDecorView().findViewsWithText(takePhoto, "Take photo", View.FIND_VIEWS_WITH_TEXT);
        // takePhoto still holds the first screen's button because findViewsWithText appends, so
        // the last element found belongs to the consent screen.
        takePhoto.get(takePhoto.size() - 1).performClick();
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        consent.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please upload a form image ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outboxShowsEachWaitingListOrItsEmptyMessage() throws Exception {
        MainActivity main = signedIn();
        db().insertMedicalSurvey(new JSONObject().put("patientFirstName", "Ann").put("patientLastName", "Lee").put("patientDOB", "05-06-1980"), 1);
        db().insertConsent(new JSONObject().put("patientFirstName", "Bo").put("patientLastName", "Kim").put("patientDOB", "07-08-1990"), 1);
        // Named the way photo capture names its PDFs and stored as type "CMF", so it shows on the
        // captured medical forms tab.
        String photo = "MF Ann Lee,05-06-1980 ,Filled on 01-02-2025,[1].pdf";
        db().insertPdfFile(photo, "CMF", 1);
        menu(main, R.id.item_outbox);
        enter("1234");
        FormsOutbox outbox = next(main, FormsOutbox.class);

        // The medical forms tab opens first; rows read "first last , dob", and the PDF list is
        // hidden while its empty message shows.
        waitFor(() -> rows(outbox, R.id.lv_outboxSimpleMedicalForms).size() == 1);
        assertEquals("Ann Lee , 05-06-1980", rows(outbox, R.id.lv_outboxSimpleMedicalForms).get(0));
        assertEquals("No PDF files waiting to be sent.", shows(outbox, R.id.txtMsgPDF) ? text(outbox, R.id.txtMsgPDF) : null);
        assertEquals(null, rows(outbox, R.id.lv_outboxPDFForms));

        // The consent tab reuses the same list id, so the wait checks the rows it holds, not only
        // that the list exists.
        outbox.findViewById(R.id.btnConsentForms).performClick();
        waitFor(() -> outbox.findViewById(R.id.lv_outboxSimpleMedicalForms) != null
                && List.of("Bo Kim , 07-08-1990").equals(rows(outbox, R.id.lv_outboxSimpleMedicalForms)));
        assertTrue(shows(outbox, R.id.txtMsgPDF));

        outbox.findViewById(R.id.btnCaptureMedicalForms).performClick();
        waitFor(() -> outbox.findViewById(R.id.lv_outboxMedicalForms) != null);
        assertEquals(List.of(photo), rows(outbox, R.id.lv_outboxMedicalForms));

        outbox.findViewById(R.id.btnCaptureConsentForms).performClick();
        waitFor(() -> outbox.findViewById(R.id.lv_outboxConsentForms) != null);
        // No "CCF" PDFs wait, so that list is hidden and its empty message is shown.
        assertEquals(null, rows(outbox, R.id.lv_outboxConsentForms));
        assertTrue(shows(outbox, R.id.txtMsg));
    }

    @Test
    public void medicalFormsSavedAfterTheOutboxOpenedEmptyShowOnItsRefreshAlsoOffline() throws Exception {
        FormsOutbox outbox = outbox(R.id.btnMedicalForms, R.id.lv_outboxSimpleMedicalForms);
        db().insertMedicalSurvey(patient("Ann", "Lee"), 1);
        db().insertPdfFile("MF Ann Lee.pdf", "medF", 1);
        refresh("updatesimplemedicalformfragment", 1000);
        // Rows added by the refresh have no space before the comma, unlike rows shown when the tab
        // first loads; the "medF" PDF appears in the tab's PDF list.
        assertEquals(List.of("Ann Lee, 05-06-1980"), rows(outbox, R.id.lv_outboxSimpleMedicalForms));
        assertEquals(List.of("MF Ann Lee.pdf"), rows(outbox, R.id.lv_outboxPDFForms));
        assertTrue(shows(outbox, R.id.layout_heading) && !shows(outbox, R.id.txtMsg) && !shows(outbox, R.id.txtMsgPDF));

        // A form saved while offline still appears after the next refresh, and it is added after
        // the earlier row.
        offline();
        db().insertMedicalSurvey(patient("Bo", "Kim"), 1);
        refresh("updatesimplemedicalformfragment", 1000);
        assertEquals(List.of("Ann Lee, 05-06-1980", "Bo Kim, 05-06-1980"), rows(outbox, R.id.lv_outboxSimpleMedicalForms));
    }

    @Test
    public void consentFormsSavedAfterTheOutboxOpenedEmptyShowOnceOnItsRefreshAlsoOffline() throws Exception {
        FormsOutbox outbox = outbox(R.id.btnConsentForms, R.id.lv_outboxSimpleMedicalForms);
        db().insertConsent(patient("Ann", "Lee"), 1);
        db().insertPdfFile("CF Ann Lee.pdf", "consF", 1);
        // The consent tab polls every 3000 ms, and after reloading it resets its flag to an empty
        // string.
        refresh("updatesimpleconsentformfragment", 3000);
        assertEquals(List.of("Ann Lee , 05-06-1980"), rows(outbox, R.id.lv_outboxSimpleMedicalForms));
        assertEquals(List.of("CF Ann Lee.pdf"), rows(outbox, R.id.lv_outboxPDFForms));
        assertTrue(shows(outbox, R.id.layout_heading) && !shows(outbox, R.id.txtMsg) && !shows(outbox, R.id.txtMsgPDF));
        assertEquals("", prefs().getString("updatesimpleconsentformfragment", null));

        offline();
        db().insertConsent(patient("Bo", "Kim"), 1);
        refresh("updatesimpleconsentformfragment", 3000);
        assertEquals(List.of("Ann Lee , 05-06-1980", "Bo Kim , 05-06-1980"), rows(outbox, R.id.lv_outboxSimpleMedicalForms));
    }

    @Test
    public void capturedConsentSavedAfterItsTabOpenedEmptyShowsOnItsRefresh() {
        FormsOutbox outbox = outbox(R.id.btnCaptureConsentForms, R.id.lv_outboxConsentForms);
        db().insertPdfFile("CF Ann Lee.pdf", "CCF", 1);
        refresh("updateconsentformfragment", 1200);
        assertEquals(List.of("CF Ann Lee.pdf"), rows(outbox, R.id.lv_outboxConsentForms));
        assertTrue(shows(outbox, R.id.layout_heading) && !shows(outbox, R.id.txtMsg));
    }

    @Test
    public void outboxSkipsAStoredFormItCannotRead() throws Exception {
        // Each form table gets a readable form, a raw row whose UserInfo is not JSON and a form
        // with no name fields; only the first is expected on either tab.
        for (String table : new String[] {"MedicalForm", "ConsentForm"}) {
            ContentValues broken = new ContentValues();
            broken.put("UserInfo", "not json");
            broken.put("UserId", 1);
            JSONObject unnamed = new JSONObject().put("patientDOB", "07-08-1990");
            if (table.equals("MedicalForm")) db().insertMedicalSurvey(patient("Ann", "Lee"), 1); else db().insertConsent(patient("Ann", "Lee"), 1);
            // Inserted through the raw database so the unreadable text reaches the table
            // unchanged.
            db().getWritableDatabase().insert(table, null, broken);
            if (table.equals("MedicalForm")) db().insertMedicalSurvey(unnamed, 1); else db().insertConsent(unnamed, 1);
        }
        FormsOutbox outbox = outbox(R.id.btnMedicalForms, R.id.lv_outboxSimpleMedicalForms);
        assertEquals(List.of("Ann Lee , 05-06-1980"), rows(outbox, R.id.lv_outboxSimpleMedicalForms));
        outbox.findViewById(R.id.btnConsentForms).performClick();
        waitFor(() -> ((ListView) outbox.findViewById(R.id.lv_outboxSimpleMedicalForms)).getAdapter() != null);
        assertEquals(List.of("Ann Lee , 05-06-1980"), rows(outbox, R.id.lv_outboxSimpleMedicalForms));
    }

    @Test
    public void pendingPdfGoesDecryptedToTheShareWhenTheConnectionReturns() throws Exception {
        signedIn();
        db().insertUserNetworkCredentials(1, SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD);
        // The nanoTime in brackets gives each run its own file name, so a file already in the
        // share folder cannot pass the check below.
        String name = "CF Ann Lee,05-06-1980 ,Filled on 01-02-2025,[" + System.nanoTime() + "]";
        File plain = new File(JUtil.root() + FilePaths.normalPdfFilePath, name + ".pdf");
        plain.getParentFile().mkdirs();
        byte[] body = "%PDF-1.4 consent photo".getBytes();
        Files.write(plain.toPath(), body);
        // Encrypting and deleting the plain file leaves only the encrypted copy, the state in
        // which saved forms wait.
        assertTrue(AdvanceEncryptionStandard.encrypt(name, ".pdf", "") && plain.delete());
        db().insertPdfFile(name + ".pdf", "CCF", 1);

        // The connected network info is kept so it can be restored after going offline.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        offline();
        // A failed sign-in while offline must not start the sync service.
        Login login = signIn("doctor", "secret");
        dialog("Invalid Username or Password !");
        assertEquals(null, host().getNextStartedService());

        // Restoring the network and broadcasting the connectivity change starts the upload; sync
        // is called before waiting for its toast.
        shadowOf(cm).setActiveNetworkInfo(connected);
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sync();
        waitFor(() -> "PDF files Synchronized with Database.".equals(ShadowToast.getTextOfLatestToast()));
        // The share receives the decrypted bytes, and afterwards no PDF record remains and both
        // the encrypted and decrypted copies are gone.
        assertArrayEquals(body, Files.readAllBytes(new File(SHARE_DIR, name + ".pdf").toPath()));
        assertEquals(0, db().getAllPdfFiles(1, "all").getCount());
        assertFalse(new File(JUtil.root() + FilePaths.encryptedPdfFilePath, name + ".pdf").exists());
        assertFalse(new File(JUtil.root() + FilePaths.decryptedPdfFilePath, name + ".pdf").exists());
    }
}
