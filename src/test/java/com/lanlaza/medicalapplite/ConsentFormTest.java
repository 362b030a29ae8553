/*
 * Drives the consent screens end to end under Robolectric, against the local web API that AppTest
 * starts fresh for each test. The tests cover managing designs in ConsentFormList and
 * CreateConsentForm, filling and signing NewConsentForm, keeping signed or draft consents in the
 * SQLite outbox, and the sync service that uploads them. Each test seeds designs over HTTP with
 * design() and signs in as the doctor. It then checks the result on the screens, in the outbox
 * rows and in user 1's lists read back from the server. Losing the network is simulated through
 * the shadow ConnectivityManager.
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Activities.ConsentFormList;
import com.lanlaza.medicalapplite.Activities.CreateConsentForm;
import com.lanlaza.medicalapplite.Activities.CusSignaturePan;
import com.lanlaza.medicalapplite.Activities.GuardianSignaturePan;
import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.Activities.NewConsentForm;
import com.lanlaza.medicalapplite.Activities.RepSignaturePan;
import com.lanlaza.medicalapplite.Activities.Witness1SignaturePan;
import com.lanlaza.medicalapplite.Activities.Witness2SignaturePan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConsentFormTest extends AppTest {

    @Test
    public void designsAreCreatedEditedAndDeleted() throws Exception {
        MainActivity main = signedIn();
        menu(main, R.id.manage_consent_forms);
        ConsentFormList list = next(main, ConsentFormList.class);
        // The list loads in the background, so the test waits for the toast. With no designs on
        // the server, the list shows this toast and makes tvNoFormFound visible.
        waitFor(() -> "No Consent form".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoFormFound).getVisibility());

        list.findViewById(R.id.btnCreateNewConsentForm).performClick();
        CreateConsentForm create = next(list, CreateConsentForm.class);
        assertEquals("New Consent Form", text(create, R.id.textView1));
        type(create, R.id.etFormName, "Surgery");
        create.findViewById(R.id.tvSubmit).performClick();
        // Submit with only the name filled fails validation and stays on the screen, so nothing is
        // posted yet.
        assertEquals("Please fill the required fields first!!!", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.etConsentText)).setText(Html.fromHtml("I agree to <b>surgery</b>.", 0));
        type(create, R.id.etConsentUndertaking, "I have read the above.");
        type(create, R.id.etProviderTerm, "Patient");
        type(create, R.id.etRequesterTerm, "Surgeon");
        type(create, R.id.etWitness1Term, "Nurse");
        type(create, R.id.etWitness2Term, "Relative");
        type(create, R.id.etGuardiansTerms, "Guardian");
        // performClick toggles the checkbox. Only the provider and witness 1 boxes are ticked, and
        // the asserts below expect the requester and guardian flags to stay false on the server.
        create.findViewById(R.id.cbEnableProviderSignature).performClick();
        create.findViewById(R.id.cbEnableWitness1Signature).performClick();
        // The screen goes off and on before Submit.
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(create), "controller")).pause().stop().restart().start().resume();
        // The device is turned before Submit: the ticked boxes come back ticked.
        create = (CreateConsentForm) controller(create).recreate().get();
        // This is the activity that recreate() returned; the instance from before the rotation is
        // no longer the one on screen.
        create.findViewById(R.id.tvSubmit).performClick();
        // dialog() waits until the success alert is showing. Pressing its positive button is what
        // leads to the ConsentFormList that is awaited next.
        dialog("New Consent Form Created Successfully.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ConsentFormList created = next(create, ConsentFormList.class);
        // The rows appear only after the list finishes downloading. rows() measures and lays out
        // the RecyclerView on every call, so getChildCount reflects the current data.
        waitFor(() -> rows(created).getChildCount() == 1);
        assertEquals("1. Surgery", rowText(created, 0));
        // Reads the design back from the server rather than the screen. The text was set as a
        // Spanned built from HTML, so CONSENT_HTML is expected to keep the bold tag.
        JSONObject design = designs().getJSONObject(0);
        assertTrue(design.getString("CONSENT_HTML").contains("<b>surgery</b>"));
        assertTrue(design.getBoolean("ENABLE_PROVIDER_SIGNATURE") && design.getBoolean("ENABLE_WITNESSES_SIGNATURE"));
        assertTrue(!design.getBoolean("ENABLE_REQUESTER_SIGNATURE") && !design.getBoolean("ENABLE_GUARDIAN_SIGNATURE"));

        // Within a row, the view with id 1 opens the design for editing; the delete step further
        // down uses the view with id 2.
        rows(created).getChildAt(0).findViewById(1).performClick();
        CreateConsentForm edit = next(created, CreateConsentForm.class);
        // The design loads into the form asynchronously, so the test waits until the name field is
        // filled before checking the other fields.
        waitFor(() -> text(edit, R.id.etFormName).equals("Surgery"));
        assertEquals("Update Consent Form", text(edit, R.id.textView1));
        // The field shows the plain text of the stored HTML. trim() drops any whitespace around
        // it, so only the words are compared.
        assertEquals("I agree to surgery.", text(edit, R.id.etConsentText).trim());
        assertTrue(((CheckBox) edit.findViewById(R.id.cbEnableWitness1Signature)).isChecked());
        type(edit, R.id.etFormName, "Knee surgery");
        edit.findViewById(R.id.cbEnableGuardiansSignature).performClick();
        // Submit happens before the pause and resume, so the update request is already running
        // while the screen goes off.
        edit.findViewById(R.id.tvSubmit).performClick();
        // The screen goes off while the update is sent.
        controller(edit).pause().resume();
        dialog("Consent Form updated Successfully.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ConsentFormList edited = next(edit, ConsentFormList.class);
        waitFor(() -> rows(edited).getChildCount() == 1);
        assertEquals("1. Knee surgery", rowText(edited, 0));
        // Editing replaces the design instead of adding one: the server still lists exactly one
        // design, now with the guardian flag set.
        assertEquals(1, designs().length());
        assertTrue(designs().getJSONObject(0).getBoolean("ENABLE_GUARDIAN_SIGNATURE"));

        rows(edited).getChildAt(0).findViewById(2).performClick();
        // Delete first asks for confirmation; the positive button of the "Delete Consent" alert
        // carries out the deletion.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Consent", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Consent form Deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows(edited).getChildCount() == 0);
        // After the deletion, the first entry of the server's list is expected to have a null
        // CONSENT_FORM_ID. The same shape is checked after a failed update in a later test.
        assertTrue(designs().getJSONObject(0).isNull("CONSENT_FORM_ID"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newConsentIsSignedSyncedAndReopenedFromTheSignedList() throws Exception {
        // rep true enables the requester and both witness signatures, and guardian false hides the
        // guardian block, as the visibility asserts below confirm.
        design("Surgery", true, false);
        MainActivity main = signedIn();
        // Stores the share's address and login for user 1, so that the sync can copy the consent
        // PDF into SHARE_DIR.
        db().insertUserNetworkCredentials(1, SHARE_IP, SHARE_FOLDER, SHARE_USER, SHARE_PASSWORD);
        main.findViewById(R.id.btnNewConsentForm).performClick();
        NewConsentForm form = next(main, NewConsentForm.class);
        // The title and the witness list both load asynchronously. The test waits until the
        // witness spinner holds two entries before reading the spinners.
        waitFor(() -> text(form, R.id.tvSurveyTitle).equals("Surgery") && spinner(form, R.id.textWitness1).getCount() == 2);
        assertEquals("I have read the above.", text(form, R.id.tvConsent));
        assertEquals("I agree to surgery.", text(form, R.id.etConsentText).trim());
        assertEquals("Patient", text(form, R.id.tvCustomer));
        assertEquals(View.GONE, form.findViewById(R.id.guardian_sig).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.witness2_sig).getVisibility());
        assertEquals("Nora Bell", spinner(form, R.id.tvRepName).getItemAtPosition(1));
        fill(form, "Ann", "ann.lee@mail.example");
        // Picks the second title entry; when the consent is reopened later, that title shows as
        // "Ms.".
        spinner(form, R.id.osversions).setSelection(1);
        type(form, R.id.etWitness2Name, "Eva Stone");
        // Runs the posted main-looper work, such as spinner callbacks, before the pads are signed.
        shadowOf(Looper.getMainLooper()).idle();
        sign(form, R.id.cus_sig, CusSignaturePan.class);
        sign(form, R.id.rep_sig, RepSignaturePan.class);
        sign(form, R.id.witness1_sig, Witness1SignaturePan.class);
        sign(form, R.id.witness2_sig, Witness2SignaturePan.class);
        // A representative or witness chosen after the pads were signed must sign again.
        spinner(form, R.id.tvRepName).setSelection(1);
        spinner(form, R.id.textWitness1).setSelection(1);
        // Lets the selection callbacks of both spinners run. Their changes are what void the
        // representative and witness 1 signatures made earlier.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_Submit).performClick();
        // The first Submit is refused because the representative must sign again.
        assertEquals("Please provide signature above.", ShadowToast.getTextOfLatestToast());
        sign(form, R.id.rep_sig, RepSignaturePan.class);
        // Both refusals show the same text. Without reset, the next assert could pass on the old
        // toast even if no new one were shown.
        ShadowToast.reset();
        form.findViewById(R.id.btn_Submit).performClick();
        // It is still refused, this time for witness 1, whose choice also changed after signing.
        assertEquals("Please provide signature above.", ShadowToast.getTextOfLatestToast());
        sign(form, R.id.witness1_sig, Witness1SignaturePan.class);
        form.findViewById(R.id.btn_Submit).performClick();
        // The alert is kept but not dismissed yet; its button is pressed only after the sync has
        // been checked.
        AlertDialog saved = dialog("The Consent form is successfully saved in outbox\nand will be uploaded to server shortly.");
        // isPending is stored as the string "false" for a signed consent, and the representative
        // name comes from the spinner choice.
        JSONObject row = consentRows().getJSONObject(0);
        assertEquals("Nora Bell", row.getString("representativeName"));
        assertEquals("false", row.getString("isPending"));
        // The "consF" query lists the consent PDFs waiting in the outbox for user 1. Their file
        // must exist under the app's encrypted PDF folder.
        Cursor pdf = db().getAllPdfFiles(1, "consF");
        assertTrue(pdf.moveToFirst());
        String pdfName = pdf.getString(pdf.getColumnIndex("PdfFileName"));
        assertTrue(new File(JUtil.root() + FilePaths.encryptedPdfFilePath, pdfName).exists());

        sync();
        // The sync is done once the PDF has reached the share and no PDF rows of any kind remain
        // for user 1.
        waitFor(() -> new File(SHARE_DIR, pdfName).exists() && db().getAllPdfFiles(1, "all").getCount() == 0);
        // ISO-8859-1 maps each byte to one char, so substring(0, 4) compares the file's first four
        // bytes with the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(new File(SHARE_DIR, pdfName).toPath()), StandardCharsets.ISO_8859_1).substring(0, 4));
        assertEquals(0, consentRows().length());
        JSONObject signed = saved(true).getJSONObject(0);
        // The server's signed list holds the provider's name split into first and last name. "Lee"
        // comes from fill().
        assertEquals("Ann Lee", signed.getString("CONSENT_PROVIDER_FNAME") + " " + signed.getString("CONSENT_PROVIDER_LNAME"));
        // The second entry of the witness spinner was chosen at the top of this test, and it is
        // sent as witness 1's name.
        assertEquals("Tom Reed", signed.getString("WITNESS_1_NAME"));
        // After the upload, no signature images are left in the local image folder.
        assertEquals(0, new File(JUtil.root() + FilePaths.encryptedImageFilePath).list().length);

        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity back = next(form, MainActivity.class);
        back.findViewById(R.id.btnConsentExist).performClick();
        // Opening a signed consent asks for a PIN. 1111 is refused with this message, and 1234 is
        // accepted further down.
        enter("1111");
        dialog("Invalid pin number. Please enter a valid pin number.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        back.findViewById(R.id.btnConsentExist).performClick();
        enter("1234");
        NewConsentForm reopened = next(back, NewConsentForm.class);
        // The reopened consent is ready once its title has loaded and the title spinner holds all
        // six entries.
        waitFor(() -> text(reopened, R.id.tvSurveyTitle).equals("Surgery") && spinner(reopened, R.id.osversions).getCount() == 6);
        assertEquals("Lee", text(reopened, R.id.etLastName));
        // The month is shown with its leading zero, exactly as it was typed.
        assertEquals("02", text(reopened, R.id.etDobMonth));
        assertEquals("Ms.", spinner(reopened, R.id.osversions).getSelectedItem());
        assertEquals("Nora Bell", text(reopened, R.id.etRepName));
        assertEquals("Tom Reed", text(reopened, R.id.etWitness1Name));
        assertEquals("Eva Stone", text(reopened, R.id.etWitness2Name));

        // back_click is the handler of the back control. It is called directly with no view and
        // returns to MainActivity.
        reopened.back_click(null);
        MainActivity again = next(reopened, MainActivity.class);
        again.findViewById(R.id.btnNewConsentForm).performClick();
        NewConsentForm fresh = next(again, NewConsentForm.class);
        waitFor(() -> spinner(fresh, R.id.osversions).getCount() == 6);
        // A new consent opened after the reopened one starts with the first title and empty name
        // fields, so none of the earlier patient's data carries over.
        assertEquals("Mr.", spinner(fresh, R.id.osversions).getSelectedItem());
        assertEquals("", text(fresh, R.id.etFirstName));
        assertEquals("", text(fresh, R.id.etLastName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draftIsSyncedAsPendingThenSubmittedFromThePendingList() throws Exception {
        design("Surgery", true, false);
        // With more than one design on the server, a new consent first asks which design to use.
        // Designs are listed in the order they were posted.
        design("Vaccination", false, true);
        MainActivity main = signedIn();
        main.findViewById(R.id.btnNewConsentForm).performClick();
        // The design picker is an alert with a list. The test waits until that list exists before
        // reading and clicking its second item.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        assertEquals("Vaccination", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        NewConsentForm form = next(main, NewConsentForm.class);
        waitFor(() -> text(form, R.id.tvSurveyTitle).equals("Vaccination"));
        // This design has no requester signature, so the representative block is hidden and the
        // guardian block is shown with its term.
        assertEquals(View.GONE, form.findViewById(R.id.rep_sig).getVisibility());
        assertEquals("Guardian", text(form, R.id.tvGuardian));
        fill(form, "Bob", "bob.lee@mail.example");
        form.findViewById(R.id.btn_SaveAsDraft).performClick();
        AlertDialog saved = dialog("Consent Form Saved Successfully.");
        // A draft is stored with isPending "true" and an empty representative name, and no PDF is
        // made for it.
        assertEquals("true", consentRows().getJSONObject(0).getString("isPending"));
        assertEquals("", consentRows().getJSONObject(0).getString("representativeName"));
        assertEquals(0, db().getAllPdfFiles(1, "all").getCount());
        sync();
        // The sync sends a draft to the server's pending list (signed false), not to the signed
        // list, and removes it from the outbox.
        waitFor(() -> saved(false).length() == 1 && consentRows().length() == 0);
        assertEquals(0, saved(true).length());

        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity back = next(form, MainActivity.class);
        back.findViewById(R.id.btnPendingConsentForms).performClick();
        // The pending list is also behind the PIN, and 1234 is accepted.
        enter("1234");
        NewConsentForm pending = next(back, NewConsentForm.class);
        waitFor(() -> text(pending, R.id.tvSurveyTitle).equals("Vaccination"));
        assertEquals("Bob", text(pending, R.id.etFirstName));
        assertEquals("bob.lee@mail.example", text(pending, R.id.etEmail));
        // A consent opened from the pending list can no longer be saved as a draft; it can only be
        // submitted.
        assertEquals(View.INVISIBLE, pending.findViewById(R.id.btn_SaveAsDraft).getVisibility());
        sign(pending, R.id.cus_sig, CusSignaturePan.class);
        sign(pending, R.id.guardian_sig, GuardianSignaturePan.class);
        pending.findViewById(R.id.btn_Submit).performClick();
        dialog("The Consent form is successfully saved in outbox\nand will be uploaded to server shortly.");
        // The customer and guardian signature images stay on disk until the sync, which removes
        // both.
        assertEquals(2, new File(JUtil.root() + FilePaths.encryptedImageFilePath).list().length);
        sync();
        waitFor(() -> saved(true).length() == 1 && consentRows().length() == 0);
        assertEquals(0, saved(false).length());
        assertEquals(0, new File(JUtil.root() + FilePaths.encryptedImageFilePath).list().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineNewConsentUsesTheDownloadedDesignsAndWaitsForTheNextSync() throws Exception {
        design("Surgery", false, false);
        MainActivity main = signedIn();
        // Before any consent list is cached, the download has nothing to fetch.
        menu(main, R.id.item_download_consent_forms);
        // Both downloads show the same toast. The reset makes the second wait see a new toast
        // instead of returning at once on the first.
        waitFor(() -> "Consent Forms Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // A new consent online keeps the list of designs that the download then fetches one by one.
        main.findViewById(R.id.btnNewConsentForm).performClick();
        NewConsentForm online = next(main, NewConsentForm.class);
        // Opening a new consent online and backing out again is what leaves the cached design list
        // for the second download to fetch.
        online.back_click(null);
        MainActivity back = next(online, MainActivity.class);
        menu(back, R.id.item_download_consent_forms);
        waitFor(() -> "Consent Forms Downloaded".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info, so that the connection can be restored after the offline
        // part.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        offline();
        back.findViewById(R.id.btnNewConsentForm).performClick();
        NewConsentForm form = next(back, NewConsentForm.class);
        // With no network, the form loads the design from the copy downloaded above.
        waitFor(() -> text(form, R.id.tvSurveyTitle).equals("Surgery"));
        fill(form, "Cat", "cat.lee@mail.example");
        sign(form, R.id.cus_sig, CusSignaturePan.class);
        // The postcode is edited last, so it still has the focus at Submit.
        form.findViewById(R.id.etCode).requestFocus();
        form.findViewById(R.id.btn_Submit).performClick();
        dialog("The Consent form is successfully saved in outbox\nand will be uploaded to server shortly.");
        // While offline, Submit stores the consent in the outbox but starts no sync service.
        assertNull(shadowOf((Application) app()).getNextStartedService());
        assertEquals("Cat", consentRows().getJSONObject(0).getString("patientFirstName"));
        assertEquals(0, saved(true).length());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // sync() waits for a started service, so this connectivity broadcast has to lead to one
        // now that a network is active again.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sync();
        waitFor(() -> saved(true).length() == 1 && consentRows().length() == 0);
    }

    @Test
    public void designDeletedElsewhereBeforeItLoadedIsReportedNotUpdated() throws Exception {
        design("Surgery", false, false);
        MainActivity main = signedIn();
        menu(main, R.id.manage_consent_forms);
        ConsentFormList list = next(main, ConsentFormList.class);
        waitFor(() -> rows(list).getChildCount() == 1);
        // Another device deletes the design; its load then fails and the form stays empty.
        http(ApiService.deleteConsentDesign + designs().getJSONObject(0).getInt("CONSENT_FORM_ID") + "/1", null, null);
        rows(list).getChildAt(0).findViewById(1).performClick();
        CreateConsentForm edit = next(list, CreateConsentForm.class);
        // The edit screen shows a "Loading" alert while it fetches the design. The test waits for
        // that alert to close, because the fetch fails.
        AlertDialog loading = alert("Loading");
        waitFor(() -> !loading.isShowing());
        // The fields are filled by hand, because the failed load left the form empty.
        fillDesign(edit);
        edit.findViewById(R.id.tvSubmit).performClick();
        dialog("Consent Form not updated.Please try again.");
        // The failed update did not bring the deleted design back.
        assertTrue(designs().getJSONObject(0).isNull("CONSENT_FORM_ID"));
    }

    @Test
    public void designAnsweredWithAnErrorPageIsReportedNotCreated() throws Exception {
        MainActivity main = signedIn();
        menu(main, R.id.manage_consent_forms);
        ConsentFormList list = next(main, ConsentFormList.class);
        waitFor(() -> "No Consent form".equals(ShadowToast.getTextOfLatestToast()));
        list.findViewById(R.id.btnCreateNewConsentForm).performClick();
        CreateConsentForm create = next(list, CreateConsentForm.class);
        fillDesign(create);
        // From now on, the create and update path answers with status 200 and a JSON error object
        // instead of a design id.
        api.createContext(URI.create(ApiService.insertUpdateConsentDesign).getPath(), ex -> {
            byte[] page = "{\"Message\":\"An error has occurred.\"}".getBytes(StandardCharsets.UTF_8);
            // The content length is the exact byte count of the page, so the client reads the
            // whole body and the response ends.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        create.findViewById(R.id.tvSubmit).performClick();
        // The error body has to surface as an "Error!!!!" alert rather than as a created design.
        alert("Error!!!!");
    }

    @Test
    public void newConsentOpensWithTheBlankedBirthDateAndTakesTheMonthBeforeTheDay() throws Exception {
        design("Surgery", false, false);
        MainActivity main = signedIn();
        main.findViewById(R.id.btnNewConsentForm).performClick();
        NewConsentForm form = next(main, NewConsentForm.class);
        // The app restarts on this screen: the blanked date is read back from the preferences file.
        prefs().edit().remove("CONSENT_PROVIDER_DOB").commit();
        prefs().edit().putString("CONSENT_PROVIDER_DOB", new String("")).commit();
        // Recreating the activity makes it read the stored empty birth date again.
        NewConsentForm restored = (NewConsentForm) controller(form).recreate().get();
        waitFor(() -> text(restored, R.id.tvSurveyTitle).equals("Surgery"));
        assertEquals("", text(restored, R.id.etDobDay));
        type(restored, R.id.etDobMonth, "02");
        type(restored, R.id.etDobDay, "30");
        // February has no 30th, and the error is reported on the month field even though the day
        // was typed last.
        assertEquals("Invalid month", String.valueOf(((TextView) restored.findViewById(R.id.etDobMonth)).getError()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void consentThatCannotBeStoredOfflineIsReportedNotSaved() throws Exception {
        design("Surgery", false, false);
        MainActivity main = signedIn();
        main.findViewById(R.id.btnNewConsentForm).performClick();
        NewConsentForm form = next(main, NewConsentForm.class);
        // The app restarts on this screen for a user whose id the server gives as text.
        prefs().edit().putString("USER_ID", "doc-1").commit();
        // The recreated screen reads the text user id from the preferences.
        NewConsentForm restored = (NewConsentForm) controller(form).recreate().get();
        waitFor(() -> text(restored, R.id.tvSurveyTitle).equals("Surgery"));
        fill(restored, "Dan", "dan.lee@mail.example");
        sign(restored, R.id.cus_sig, CusSignaturePan.class);
        // Going offline makes Submit take the outbox path, which is what fails in this test.
        offline();
        restored.findViewById(R.id.btn_Submit).performClick();
        dialog("The Consent form could not be saved in outbox.");
        // The failure also shows this toast, and no outbox row is written.
        assertEquals("PDF file cannot be created !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, consentRows().length());
    }

    /**
     * Fills every required design field with fixed text and leaves all signature boxes unticked.
     */
    private void fillDesign(CreateConsentForm form) {
        type(form, R.id.etFormName, "Surgery");
        ((TextView) form.findViewById(R.id.etConsentText)).setText("I agree to surgery.");
        type(form, R.id.etConsentUndertaking, "I have read the above.");
        type(form, R.id.etProviderTerm, "Patient");
        type(form, R.id.etRequesterTerm, "Surgeon");
        type(form, R.id.etWitness1Term, "Nurse");
        type(form, R.id.etWitness2Term, "Relative");
        type(form, R.id.etGuardiansTerms, "Guardian");
    }

    private static ActivityController<?> controller(Activity a) {
        // Reads the private controller field of Robolectric's activity shadow to get the
        // ActivityController that built the activity. The tests use it to pause, resume or
        // recreate the activity.
        return (ActivityController<?>) ReflectionHelpers.getField(shadowOf(a), "controller");
    }

    /** Posts a design as CreateConsentForm does: the customer signs; the representative and both witnesses, and the guardian, as asked. */
    private static void design(String name, boolean rep, boolean guardian) throws Exception {
        // CONSENT_FORM_ID "0" posts a new design. rep sets the requester flag and both witness
        // flags together, while the provider flag is always true.
        JSONObject d = new JSONObject().put("CONSENT_FORM_ID", "0").put("FORM_NAME", name).put("CREATED_BY", "1")
                .put("CONSENT_TEXT", "I agree to surgery.").put("CONSENT_HTML", "<p>I agree to <b>surgery</b>.</p>")
                .put("AGREEMENT_TEXT", "I have read the above.").put("PROVIDER_TERM", "Patient").put("REQUESTER_TERM", "Surgeon")
                .put("WITNESS_1_NAME", "Nurse").put("WITNESS_2_NAME", "Relative").put("GUARDIAN_NAME", "Guardian")
                .put("ENABLE_PROVIDER_SIGNATURE", true).put("ENABLE_REQUESTER_SIGNATURE", rep).put("ENABLE_WITNESSES_SIGNATURE", rep)
                .put("ENABLE_WITNESS_2_SIGNATURE", rep).put("ENABLE_GUARDIAN_SIGNATURE", guardian);
        // http() returns "HTTP code" text when the server refuses. parseInt then throws, and a
        // non-positive id fails the assert, so a failed post stops the test.
        assertTrue(Integer.parseInt(http(ApiService.insertUpdateConsentDesign, "application/json", d.toString())) > 0);
    }

    private void fill(NewConsentForm form, String first, String email) {
        // The last name is always "Lee", which is why the signed consent later reads "Ann Lee".
        type(form, R.id.etFirstName, first);
        type(form, R.id.etLastName, "Lee");
        type(form, R.id.etEmail, email);
        type(form, R.id.etAddr, "1 High Street");
        type(form, R.id.etCode, "AB12");
        type(form, R.id.etPhone, "0123456789");
        type(form, R.id.etDobDay, "29"); // a leap day
        type(form, R.id.etDobMonth, "02");
        // 1992 is a leap year, so 29 February is a valid date. The day is typed before the month.
        type(form, R.id.etDobYear, "1992");
    }

    /** The consents kept in the outbox (SQLite). */
    private JSONArray consentRows() {
        JSONArray rows = new JSONArray();
        // try-with-resources closes the cursor. Each outbox row keeps the consent as JSON text in
        // its UserInfo column.
        try (Cursor c = db().getAllConsents(1)) {
            while (c.moveToNext()) rows.put(new JSONObject(c.getString(c.getColumnIndex("UserInfo"))));
        } catch (JSONException e) {
            // A row that is not valid JSON fails the test unchecked, so callers can use this
            // method inside lambdas.
            throw new RuntimeException(e);
        }
        return rows;
    }

    /** The doctor's signed or pending consents on the stand-in. */
    private static JSONArray saved(boolean signed) {
        try {
            // Builds, for example, getAllSavedConsentForms + "1/true" for user 1's signed
            // consents, the same shape WebApiCaller uses.
            return new JSONArray(http(ApiService.getAllSavedConsentForms + "1/" + signed, null, null));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Spinner spinner(Activity a, int id) {
        // The generic findViewById returns a Spinner from the assignment target, so callers need
        // no cast.
        return a.findViewById(id);
    }

    private RecyclerView rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The RecyclerView gets no real layout pass in these tests. Measuring it at exactly 480 by
        // 800 and laying it out creates the row views, so the child count and child lookups work.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private String rowText(Activity list, int row) {
        // Returns the name label of a laid-out row, for example "1. Surgery" for the first design.
        return ((TextView) rows(list).getChildAt(row).findViewById(R.id.consent_form_name)).getText().toString();
    }

    private static JSONArray designs() throws Exception {
        // The same "user/0/0" path that WebApiCaller.getAllConsentForms builds, here for user 1.
        return new JSONArray(http(ApiService.getAllConsentForms + "1/0/0", null, null));
    }
}
