/*
 * Walks the survey designer screens under Robolectric: creating a survey, adding, editing and
 * deleting its questions, editing the survey's details and deleting it, and what the user sees
 * when the network is cut or the API answers with an error page. Most tests first seed a survey
 * through the http helper so they can start at the screen under check. Afterwards they read
 * questions or surveys back through http to confirm what the server stored. The private helpers
 * open screens, pick a question type, wait for a given dialog, fetch a row and turn a row into the
 * text a user sees.
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Activities.AddSurveyQuestions;
import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.Activities.ManageSurvey;
import com.lanlaza.medicalapplite.Activities.MedicalFormQuestionsList;
import com.lanlaza.medicalapplite.Activities.NewMedicalForm;
import com.lanlaza.medicalapplite.Activities.NewMedicalSurvey;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;

public class SurveyDesignerTest extends AppTest {

    @Test
    public void newSurveyGetsQuestionsAndIsOfferedForANewForm() throws Exception {
        MainActivity main = signedIn();
        ManageSurvey manage = manageSurveys(main);
        // A new user has no surveys, so the empty-list label must show before a survey is created.
        waitFor(() -> manage.findViewById(R.id.tvNoFormFound).getVisibility() == View.VISIBLE);
        clickText(manage, "Create New Medical Survey");
        NewMedicalSurvey nms = next(manage, NewMedicalSurvey.class);
        assertEquals("New Medical Survey", text(nms.findViewById(R.id.textView1)));
        // Creating opens the form titled New Medical Survey with an empty name, unlike the edit
        // path in the next test.
        assertEquals("", text(nms.findViewById(R.id.etFormName)));
        type(nms, R.id.etFormName, "Allergy check");
        type(nms, R.id.etDescription, "Before treatment");
        type(nms, R.id.etEmail, "anna.grey@clinic.example");
        // The first submit lacks the undertaking and is refused with a toast, and once
        // etUndertaking is filled the survey is saved.
        nms.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please fill the required fields first!!!", ShadowToast.getTextOfLatestToast());
        type(nms, R.id.etUndertaking, "I answered truthfully.");
        nms.findViewById(R.id.tvSubmit).performClick();
        dialog("New Medical Survey Submitted Successfully.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MedicalFormQuestionsList empty = next(nms, MedicalFormQuestionsList.class);
        // The new survey has no questions, so the list shows its questionId view and toasts No
        // questions.
        waitFor(() -> empty.findViewById(R.id.questionId).getVisibility() == View.VISIBLE);
        assertEquals("No questions", ShadowToast.getTextOfLatestToast());
        // Three types are added. Choices split by newlines and choices split by commas both show
        // as separate words, and null leaves the options box alone for the text question.
        MedicalFormQuestionsList list = addQuestion(empty, "Do you smoke?", "Multiple Choice (Only One Answer)", false, "Yes\nNo");
        list = addQuestion(list, "Which allergies?", "Multiple Choice (Multiple Answers)", true, "Pollen,Nuts");
        list = addQuestion(list, "Current medication", "Single Textbox", false, null);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // Rows are compared through shown, where a details box or text answer appears as
        // [EditText], as on question 2 with its box checked.
        assertEquals("Q 1. Do you smoke? Yes No", shown(row(rows, 0)));
        assertEquals("Q 2. Which allergies? Pollen Nuts [EditText]", shown(row(rows, 1)));
        assertEquals("Q 3. Current medication [EditText]", shown(row(rows, 2)));

        // Inside a question row, child id 1 is the edit button and id 2 the delete button, the two
        // ids that shown leaves out.
        row(rows, 0).findViewById(1).performClick();
        // The dialog's btnCreate now reads Edit, and etQuestionTxt holds the stored question.
        AlertDialog edit = dialogWith(R.id.btnCreate);
        assertEquals("Edit", text(edit.findViewById(R.id.btnCreate)));
        assertEquals("Do you smoke?", text(edit.findViewById(R.id.etQuestionTxt)));
        ((EditText) edit.findViewById(R.id.etQuestionTxt)).setText("Do you smoke daily?");
        edit.findViewById(R.id.btnCreate).performClick();
        dialog("Question Updated successfully.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is recreated after the success dialog, so its RecyclerView is looked up again
        // on the returned instance.
        list = recreated(list);
        RecyclerView edited = list.findViewById(R.id.recycler_view);
        waitFor(() -> edited.getAdapter().getItemCount() == 3);
        assertEquals("Q 1. Do you smoke daily? Yes No", shown(row(edited, 0)));

        // Deleting the first question moves the others up and renumbers them from Q 1.
        row(edited, 0).findViewById(2).performClick();
        dialog("Are your sure, you want to delete this question? ").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Question Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // No recreate happens after the delete, so the count is read from the same adapter.
        assertEquals(2, edited.getAdapter().getItemCount());
        assertEquals("Q 1. Which allergies? Pollen Nuts [EditText]", shown(row(edited, 0)));
        assertEquals("Q 2. Current medication [EditText]", shown(row(edited, 1)));
        // The server keeps two questions for survey 1, and the first is now the multiple-answer
        // one with its details box, stored under type 18.
        JSONArray stored = new JSONArray(http(ApiService.getSurveyQuestions + "1", null, null));
        assertEquals(2, stored.length());
        assertEquals(18, stored.getJSONObject(0).getInt("QUESTION_TYPE_ID"));

        // The Back label leads to ManageSurvey, whose one row opens the question list again
        // through its id 1 view.
        clickText(list, "Back");
        ManageSurvey back = next(list, ManageSurvey.class);
        RecyclerView surveys = back.findViewById(R.id.recycler_view);
        waitFor(() -> surveys.getChildCount() == 1);
        surveys.getChildAt(0).findViewById(1).performClick();
        MedicalFormQuestionsList questions = next(back, MedicalFormQuestionsList.class);
        waitFor(() -> questions.<RecyclerView>findViewById(R.id.recycler_view).getChildCount() == 2);
        // The system back key must also return to ManageSurvey.
        questions.onBackPressed();
        ManageSurvey last = next(questions, ManageSurvey.class);
        clickText(last, "Back");
        MainActivity again = next(last, MainActivity.class);
        // A new form started now records survey id 1 as SURVEY_ID in prefs, showing the survey is
        // offered for it.
        again.findViewById(R.id.btnNewForm).performClick();
        next(again, NewMedicalForm.class);
        assertEquals("1", prefs().getString("SURVEY_ID", ""));
    }

    @Test
    public void editSurveyInfoKeepsSignatureSettingsThenDeleteSurvey() throws Exception {
        // The survey is seeded with category 4, customer signature on and representative signature
        // off, so the edit below can be checked to carry all three.
        assertEquals("1", http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded",
                "SURVEY_ID=0&CAT_ID=4&THEME_ID=0&NAME=Intake&DESCRIPTION=First+visit&CREATED_BY=1"
                + "&IS_ARCHIVED=false&COLLECTED_RESPONSES_EMAIL=anna.grey%40clinic.example&IS_MEDICAL_HISTORY_FORM=true"
                + "&ENABLE_CUSTOMER_SIGNATURE=true&ENABLE_REPRESENTATIVE_SIGNATURE=false&AGREEMENT_TEXT=Signed"));
        ManageSurvey manage = manageSurveys(signedIn());
        RecyclerView rows = manage.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Intake", text(rows.getChildAt(0).findViewById(R.id.title)));

        // In a survey row, child id 2 opens the survey for editing and id 3 deletes it.
        rows.getChildAt(0).findViewById(2).performClick();
        NewMedicalSurvey nms = next(manage, NewMedicalSurvey.class);
        // Edit mode shows in the title and in the seeded description and signature boxes being
        // filled in.
        assertEquals("Edit Medical Survey", text(nms.findViewById(R.id.textView1)));
        assertEquals("First visit", text(nms.findViewById(R.id.etDescription)));
        assertTrue(((CheckBox) nms.findViewById(R.id.cbCusSign)).isChecked());
        assertFalse(((CheckBox) nms.findViewById(R.id.cbRepSign)).isChecked());
        // Only the name is changed, and the stored survey is then read back to confirm the flags
        // and CAT_ID stayed as seeded.
        type(nms, R.id.etFormName, "Intake 2024");
        nms.findViewById(R.id.tvSubmit).performClick();
        dialog("Medical Survey edited Successfully.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ManageSurvey list = next(nms, ManageSurvey.class);
        RecyclerView after = list.findViewById(R.id.recycler_view);
        waitFor(() -> after.getChildCount() == 1);
        assertEquals("Intake 2024", text(after.getChildAt(0).findViewById(R.id.title)));
        JSONObject stored = new JSONArray(http(ApiService.getAllForms + "1", null, null)).getJSONObject(0);
        assertEquals("true", stored.getString("ENABLE_CUSTOMER_SIGNATURE"));
        assertEquals("false", stored.getString("ENABLE_REPRESENTATIVE_SIGNATURE"));
        assertEquals("4", stored.getString("CAT_ID"));

        // After the confirmed delete the empty label shows, no rows remain and the server lists
        // nothing for user 1.
        after.getChildAt(0).findViewById(3).performClick();
        dialog("This step would delete all associated data and is not reversible, proceed to permanently delete survey and its data? ")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.findViewById(R.id.tvNoFormFound).getVisibility() == View.VISIBLE);
        assertEquals("Survey Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, after.getChildCount());
        assertEquals("[]", http(ApiService.getAllForms + "1", null, null));
    }

    @Test
    public void addSurveyQuestionsAddsAQuestionToTheGivenSurvey() throws Exception {
        // A body with only SURVEY_ID 0, NAME and CREATED_BY is enough to create survey 1, and
        // AddSurveyQuestions is then opened directly with that id as a string extra.
        assertEquals("1", http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded", "SURVEY_ID=0&NAME=Intake&CREATED_BY=1"));
        signedIn();
        AddSurveyQuestions add = Robolectric.buildActivity(AddSurveyQuestions.class,
                new Intent(app(), AddSurveyQuestions.class).putExtra("SURVEY_ID", "1")).setup().get();
        add.findViewById(R.id.btnAddQuestion).performClick();
        AlertDialog dialog = dialogWith(R.id.btnCreate);
        pickType(dialog, "Multiple Choice (Only One Answer)");
        ((EditText) dialog.findViewById(R.id.etQuestionTxt)).setText("Any surgery?");
        ((EditText) dialog.findViewById(R.id.etAnsOptions)).setText("Yes,No");
        dialog.findViewById(R.id.btnCreate).performClick();
        // The success dialog offers to add more, and the negative button declines.
        dialog("New Question added successfully.\nDo you want to add more?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The choices come back as typed, and the type title comes back as the server names the
        // picked type.
        JSONObject stored = new JSONArray(http(ApiService.getSurveyQuestions + "1", null, null)).getJSONObject(0);
        assertEquals("Any surgery?", stored.getString("QUESTION_TITLE"));
        assertEquals("MULTIPLE_CHOICE_ONLY_ONE_ANSWER", stored.getString("QUESTION_TYPE_TITLE"));
        assertEquals("Yes,No", stored.getString("QUESTION_TYPE_CHOICES"));
    }

    /**
     * Seed body used by the tests below, the same survey the edit test posts inline.
     */
    private static final String INTAKE = "SURVEY_ID=0&CAT_ID=4&THEME_ID=0&NAME=Intake&DESCRIPTION=First+visit&CREATED_BY=1"
            + "&IS_ARCHIVED=false&COLLECTED_RESPONSES_EMAIL=anna.grey%40clinic.example&IS_MEDICAL_HISTORY_FORM=true"
            + "&ENABLE_CUSTOMER_SIGNATURE=true&ENABLE_REPRESENTATIVE_SIGNATURE=false&AGREEMENT_TEXT=Signed";

    @Test
    public void addSurveyQuestionsSaysSoWhenTheConnectionDropsBeforeCreate() throws Exception {
        assertEquals("1", http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded", INTAKE));
        signedIn();
        AddSurveyQuestions add = Robolectric.buildActivity(AddSurveyQuestions.class,
                new Intent(app(), AddSurveyQuestions.class).putExtra("SURVEY_ID", "1")).setup().get();
        add.findViewById(R.id.btnAddQuestion).performClick();
        AlertDialog dialog = dialogWith(R.id.btnCreate);
        ((EditText) dialog.findViewById(R.id.etQuestionTxt)).setText("Any surgery?");
        ((EditText) dialog.findViewById(R.id.etAnsOptions)).setText("Yes,No");
        // The network is cut only after the dialog is open and filled, so the create call itself
        // meets the lost connection.
        offline();
        dialog.findViewById(R.id.btnCreate).performClick();
        dialog("Please check your network connection and try again.");
    }

    @Test
    public void questionDialogOpensWithoutTheTypesAndAnOfflineCreateSaysSo() throws Exception {
        assertEquals("1", http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded", INTAKE));
        MedicalFormQuestionsList list = questions(signedIn());
        waitFor(() -> list.findViewById(R.id.questionId).getVisibility() == View.VISIBLE);
        // Stopping the API before the dialog opens leaves the question types unloaded, and the
        // dialog must still open with its Create button.
        api.stop(0);
        list.findViewById(R.id.btnAddQuestion).performClick();
        AlertDialog add = dialogWith(R.id.btnCreate);
        assertEquals("Create", text(add.findViewById(R.id.btnCreate)));
        ((EditText) add.findViewById(R.id.etQuestionTxt)).setText("Any surgery?");
        // Cutting the network as well then makes the create click show the network message.
        offline();
        add.findViewById(R.id.btnCreate).performClick();
        dialog("Please check your network connection and try again.");
    }

    @Test
    public void editKeepsTheFormatAndAnUncheckedDetailsBoxKeepsTheType() throws Exception {
        assertEquals("1", http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded", INTAKE));
        // The seeded question carries a QUESTION_TYPE_FORMAT, posted in the Page and Question
        // shape with the user id, so the edit below can be checked to keep it.
        JSONObject q = new JSONObject().put("QUESTION_ID", 0).put("NAME", "Allergies?").put("QUESTION_TYPE_ID", 2)
                .put("QUESTION_TYPE_FORMAT", "Display Choices as Buttons (2 column)").put("QUESTION_TYPE_CHOICES", "Dust,Pollen");
        http(ApiService.insertUpdateSurveyQuestion, "application/json", new JSONObject().put("UserId", 1)
                .put("Page", new JSONObject().put("PAGE_ID", 0).put("SURVEY_ID", "1")).put("Question", q).toString());
        MedicalFormQuestionsList list = questions(signedIn());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(1).performClick();
        AlertDialog edit = dialogWith(R.id.btnCreate);
        ((EditText) edit.findViewById(R.id.etQuestionTxt)).setText("Which allergies?");
        edit.findViewById(R.id.btnCreate).performClick();
        dialog("Question Updated successfully.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONArray stored = new JSONArray(http(ApiService.getSurveyQuestions + "1", null, null));
        assertEquals("Which allergies?", stored.getJSONObject(0).getString("QUESTION_TITLE"));
        assertEquals("Display Choices as Buttons (2 column)", stored.getJSONObject(0).getString("QUESTION_TYPE_FORMAT"));

        list = recreated(list);
        list.findViewById(R.id.btnAddQuestion).performClick();
        AlertDialog add = dialogWith(R.id.etAnsOptions);
        pickType(add, "Multiple Choice (Only One Answer)");
        // The details box is clicked twice, which leaves it unchecked, and the new question must
        // keep type 1 as if the box was never touched.
        add.findViewById(R.id.cbAddDetailsTextArea).performClick();
        add.findViewById(R.id.cbAddDetailsTextArea).performClick();
        ((EditText) add.findViewById(R.id.etQuestionTxt)).setText("Pregnant?");
        ((EditText) add.findViewById(R.id.etAnsOptions)).setText("Yes,No");
        add.findViewById(R.id.btnCreate).performClick();
        dialog("New Question added successfully.");
        stored = new JSONArray(http(ApiService.getSurveyQuestions + "1", null, null));
        // Index 1 is the question just added, after the seeded one.
        assertEquals(1, stored.getJSONObject(1).getInt("QUESTION_TYPE_ID"));
    }

    @Test
    public void anErrorPageOnEditOffersARetryOfTheSameSurvey() throws Exception {
        assertEquals("1", http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded", INTAKE));
        ManageSurvey manage = manageSurveys(signedIn());
        RecyclerView rows = manage.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(2).performClick();
        NewMedicalSurvey nms = next(manage, NewMedicalSurvey.class);
        // The web API is down behind a proxy, which answers with its own page.
        api.stop(0);
        // The new server listens on the port ApiService uses, so the app's URLs reach it
        // unchanged, and it answers every path with 503 and an HTML page instead of JSON.
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(ApiService.getAllForms).getPort()), 0);
        api.createContext("/", ex -> {
            byte[] page = "<html><body>Service Unavailable</body></html>".getBytes();
            ex.sendResponseHeaders(503, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        api.start();
        // The failed submit offers a retry whose OK reopens NewMedicalSurvey, still in edit mode
        // and with the survey's name.
        nms.findViewById(R.id.tvSubmit).performClick();
        dialog("New Medical Survey not submitted.Please try again").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NewMedicalSurvey again = next(nms, NewMedicalSurvey.class);
        assertEquals("Edit Medical Survey", text(again.findViewById(R.id.textView1)));
        assertEquals("Intake", text(again.findViewById(R.id.etFormName)));
    }

    /** Opens the question list of the user's only survey from its row in the survey list. */
    private MedicalFormQuestionsList questions(MainActivity main) {
        ManageSurvey manage = manageSurveys(main);
        RecyclerView surveys = manage.findViewById(R.id.recycler_view);
        // waitFor covers the list filling after the screen is shown.
        waitFor(() -> surveys.getChildCount() == 1);
        surveys.getChildAt(0).findViewById(1).performClick();
        return next(manage, MedicalFormQuestionsList.class);
    }

    private ManageSurvey manageSurveys(MainActivity main) {
        menu(main, R.id.my_medical_surveys);
        return next(main, ManageSurvey.class);
    }

    /** Adds a question through the list's dialog and returns the list as recreated after the success message. */
    private MedicalFormQuestionsList addQuestion(MedicalFormQuestionsList list, String question, String type, boolean details, String choices) {
        list.findViewById(R.id.btnAddQuestion).performClick();
        AlertDialog dialog = dialogWith(R.id.btnCreate);
        pickType(dialog, type);
        // The details box is clicked only when asked, as each click toggles it.
        if (details) dialog.findViewById(R.id.cbAddDetailsTextArea).performClick();
        ((EditText) dialog.findViewById(R.id.etQuestionTxt)).setText(question);
        // Null choices leave etAnsOptions as it is, for types without choices.
        if (choices != null) ((EditText) dialog.findViewById(R.id.etAnsOptions)).setText(choices);
        dialog.findViewById(R.id.btnCreate).performClick();
        dialog("New Question added successfully.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Callers must go on with the returned activity, since the one passed in may have been
        // replaced.
        return recreated(list);
    }

    /**
     * Selects the spinner entry whose text equals type, or the last one if several match. It then
     * idles the main looper so callbacks posted by the selection run before the dialog is filled.
     * With no match the selection stays as it was and the assert fails.
     */
    private void pickType(AlertDialog dialog, String type) {
        Spinner types = dialog.findViewById(R.id.osversions);
        for (int i = 0; i < types.getCount(); i++) if (type.equals(types.getItemAtPosition(i))) types.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, types.getSelectedItem());
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T recreated(T a) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ActivityController<T>) ReflectionHelpers.getField(shadowOf(a), "controller")).get();
    }

    /**
     * Waits for the latest AlertDialog to be showing and to hold the view with this id, which
     * tells the question dialog apart from message dialogs shown before it.
     */
    private AlertDialog dialogWith(int id) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the first view in the window whose text contains label, ignoring case.
     * findViewsWithText matches substrings, and with no match get(0) throws.
     */
    private static void clickText(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Scrolls to the row and idles the main looper so the scroll takes effect.
     * findViewHolderForAdapterPosition gives null for a row that is not bound, which would throw
     * here.
     */
    private static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a user sees in a row, an edit box as [EditText], without the row buttons. */
    private static String shown(View v) {
        // Hidden views and the row buttons with ids 1 and 2 give nothing. Each text adds a leading
        // space, so children A and B give ' A B', trimmed to 'A B' only at the row root, whose
        // parent is the RecyclerView.
        if (v.getVisibility() != View.VISIBLE || v.getId() == 1 || v.getId() == 2) return "";
        // EditText is tested inside the TextView branch because it extends TextView, and its
        // content is never shown, only the marker.
        if (v instanceof TextView) return v instanceof EditText ? " [EditText]" : " " + text(v);
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
        return v.getParent() instanceof RecyclerView ? s.trim() : s;
    }

    /**
     * Any view that is not a TextView throws ClassCastException here.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
