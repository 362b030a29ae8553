/*
 * Tests for survey reports and the answer filter. The helpers post a survey design, two questions
 * and filled forms to the ApiService endpoints through http. The analyze menu item and the PIN
 * then open the report screen, and the test checks its WebView URL and the page that URL serves.
 * The filter screen is built directly after its question is put in preferences, and its radio
 * buttons or checkboxes write the chosen answer to QuestionAns.
 */
package com.lanlaza.medicalapplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Activities.AnalyzeReport;
import com.lanlaza.medicalapplite.Activities.MainActivity;
import com.lanlaza.medicalapplite.Activities.ManageAnalyzeFilter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

public class ReportTest extends AppTest {

    /** Posts a survey of user 1 with a one-answer and a many-answer question, and the filled forms; returns its id. */
    private String survey(String name, String[]... answers) throws Exception {
        StringBuilder form = new StringBuilder();
        String[][] fields = {{"SURVEY_ID", "0"}, {"CAT_ID", "1"}, {"THEME_ID", "0"}, {"NAME", name}, {"DESCRIPTION", ""},
                {"CREATED_BY", "1"}, {"IS_ARCHIVED", "false"}, {"COLLECTED_RESPONSES_EMAIL", ""}, {"IS_MEDICAL_HISTORY_FORM", "true"},
                {"ENABLE_CUSTOMER_SIGNATURE", "false"}, {"ENABLE_REPRESENTATIVE_SIGNATURE", "false"}, {"AGREEMENT_TEXT", ""}};
        // Each value is URL-encoded and pairs are joined with '&', which is added only once the
        // form is non-empty, so no pair starts with one.
        for (String[] f : fields) form.append(form.length() > 0 ? "&" : "").append(f[0]).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
        // The response body is taken as the new survey's id.
        String id = http(ApiService.insertUpdateSurveyDesign, "application/x-www-form-urlencoded", form.toString());
        // Type 1 takes one choice and type 2 several; answer[0] goes to the first question and
        // answer[1] to the second, and answer[0] also becomes the patient's last name.
        String[] questionIds = {question(id, "Smoker?", 1, "Yes,No"), question(id, "Allergies", 2, "Dust,Pollen,Nuts")};
        for (String[] answer : answers) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < 2; i++) {
                // Question ids come back as text and are sent as numbers.
                list.put(new JSONObject().put("Question_ID", Integer.parseInt(questionIds[i])).put("Reply_Choices_Selection", answer[i]));
            }
            JSONObject filled = new JSONObject().put("surveyId", id).put("patientId", "0").put("patientFirstName", "Pat")
                    .put("patientLastName", answer[0]).put("questionList", list);
            assertEquals("Medical form submitted successfully", http(ApiService.insertSurvey, "application/json", filled.toString()));
        }
        return id;
    }

    private String question(String surveyId, String name, int type, String choices) throws Exception {
        JSONObject page = new JSONObject().put("PAGE_ID", 0).put("BODY_HTML", "").put("SURVEY_ID", surveyId);
        JSONObject q = new JSONObject().put("BODY_HTML", "").put("QUESTION_ID", 0).put("PAGE_ID", 0).put("NAME", name)
                .put("QUESTION_TYPE_ID", type).put("DESCRIPTION", "").put("QUESTION_TYPE_FORMAT", "").put("QUESTION_TYPE_CHOICES", choices);
        return http(ApiService.insertUpdateSurveyQuestion, "application/json",
                new JSONObject().put("UserId", 1).put("Page", page).put("Question", q).toString());
    }

    /** Popup "Analyze report", then the PIN dialog. */
    private void analyze(MainActivity main, String pin) {
        menu(main, R.id.item_analyze_report);
        enter(pin);
    }

    private String reportUrl(String surveyId, String token) {
        return ApiService.UrlSurveyReports + "?id=" + surveyId + "&userId=1&token=" + token;
    }

    @Test
    public void analyzeReportShowsTheAnswerCountsOfTheChosenSurvey() throws Exception {
        MainActivity main = signedIn();
        // The report URL carries the token saved after sign-in, so the test waits until it is
        // stored.
        waitFor(() -> prefs().contains("TOKEN"));
        // An empty PIN gives a toast; a survey with no filled forms then gives "There are no
        // reports".
        analyze(main, "");
        waitFor(() -> "Please enter pin code".equals(ShadowToast.getTextOfLatestToast()));
        survey("Empty");
        analyze(main, "1234");
        waitFor(() -> "There are no reports".equals(ShadowToast.getTextOfLatestToast()));

        // Worked counts for these three forms: Smoker? Yes 2, No 1; Allergies Dust 2 (first and
        // second form), Pollen 1, Nuts 1, which the tables below check in that order.
        String intake = survey("Intake", new String[]{"Yes", "Dust,Nuts"}, new String[]{"No", "Dust"}, new String[]{"Yes", "Pollen"});
        analyze(main, "1234");
        AnalyzeReport report = next(main, AnalyzeReport.class);
        String url = shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(reportUrl(intake, "token-doctor-7f3a"), url);
        String page = http(url, null, null);
        assertTrue(page, page.contains("<h3>Smoker?</h3><table border=\"1\"><tr><td>Yes</td><td>2</td></tr><tr><td>No</td><td>1</td></tr></table>"));
        assertTrue(page, page.contains("<h3>Allergies</h3><table border=\"1\"><tr><td>Dust</td><td>2</td></tr>"
                + "<tr><td>Pollen</td><td>1</td></tr><tr><td>Nuts</td><td>1</td></tr></table>"));
        // The same report URL with the other token is refused with HTTP 403.
        assertEquals("HTTP 403", http(reportUrl(intake, "token-nurse-91c2"), null, null));

        // Once two surveys have forms a chooser opens; the survey with no forms is not listed, and
        // choosing index 1 opens the second survey's report.
        String followUp = survey("Follow-up", new String[]{"No", "Pollen"});
        analyze(main, "1234");
        ShadowAlertDialog choice = shadowOf(alert("Select a form for Analyze"));
        assertEquals("Intake", choice.getItems()[0].toString());
        assertEquals("Follow-up", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        report = next(main, AnalyzeReport.class);
        assertEquals(reportUrl(followUp, "token-doctor-7f3a"), shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private ManageAnalyzeFilter filter(String type, String choices) {
        // commit makes the question settings visible before the activity is built and reads them.
        prefs().edit().putString("QuestionName", "Smoker?").putString("QuestionType", type).putString("QuestionChoices", choices).commit();
        return Robolectric.buildActivity(ManageAnalyzeFilter.class).setup().get();
    }

    @Test
    public void filterUncheckingAChoiceDropsItFromTheAnswer() {
        // Child 0 is the question label and children 1 to 3 are the checkboxes; checking Dust and
        // Pollen and then unchecking Dust leaves "Pollen", and checking Nuts gives "Pollen,Nuts".
        LinearLayout list = filter("2", "Dust,Pollen,Nuts").findViewById(R.id.linearLayout1);
        ((CheckBox) list.getChildAt(1)).performClick();
        ((CheckBox) list.getChildAt(2)).performClick();
        ((CheckBox) list.getChildAt(1)).performClick();
        assertEquals("Pollen", prefs().getString("QuestionAns", ""));
        ((CheckBox) list.getChildAt(3)).performClick();
        assertEquals("Pollen,Nuts", prefs().getString("QuestionAns", ""));
    }

    @Test
    public void filterShowsTheQuestionAndKeepsTheChoice() {
        // The spaces around the comma in "Yes , No" are trimmed from the radio labels.
        ManageAnalyzeFilter single = filter("1", "Yes , No");
        ViewGroup group = (ViewGroup) ((LinearLayout) single.findViewById(R.id.linearLayout1)).getChildAt(0);
        assertEquals("Q: Smoker?", ((TextView) group.getChildAt(0)).getText().toString());
        RadioGroup radios = (RadioGroup) group.getChildAt(1);
        assertEquals("Yes", ((RadioButton) radios.getChildAt(0)).getText().toString());
        ((RadioButton) radios.getChildAt(1)).performClick();
        assertEquals("No", prefs().getString("QuestionAns", ""));
        // Both the Ok button and going back lead on to the report screen.
        single.findViewById(R.id.btnOk).performClick();
        next(single, AnalyzeReport.class);

        ManageAnalyzeFilter many = filter("2", "Dust,Pollen,Nuts");
        LinearLayout list = many.findViewById(R.id.linearLayout1);
        assertEquals("Q: Smoker?", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(4, list.getChildCount());
        ((CheckBox) list.getChildAt(1)).performClick();
        ((CheckBox) list.getChildAt(3)).performClick();
        assertEquals("Dust,Nuts", prefs().getString("QuestionAns", ""));
        many.onBackPressed();
        next(many, AnalyzeReport.class);

        // Type 17 labels the question "Q : " and adds an input with the hint "Add Detail" after
        // the radio group.
        ManageAnalyzeFilter detail = filter("17", "Yes,No");
        group = (ViewGroup) ((LinearLayout) detail.findViewById(R.id.linearLayout1)).getChildAt(0);
        assertEquals("Q : Smoker?", ((TextView) group.getChildAt(0)).getText().toString());
        radios = (RadioGroup) group.getChildAt(1);
        ((RadioButton) radios.getChildAt(0)).performClick();
        assertEquals("Yes", prefs().getString("QuestionAns", ""));
        assertEquals("Add Detail", ((EditText) group.getChildAt(2)).getHint().toString());
    }
}
