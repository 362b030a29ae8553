/*
 * Shows the questions of one survey in a list and lets the user add, edit or delete them through a
 * web API. onCreate reads the survey id from the launching intent and the user id from shared
 * preferences. getQuestionFromServer then fills questionListRows through a Volley GET and
 * refreshes the adapter. Tapping a row's delete control sends a delete request and removes the row
 * on a "true" reply; tapping elsewhere in a row, or the add button, runs ShowQuestionDialog, which
 * fetches question types off the UI thread and opens the form. The form's Create/Edit button
 * stores the inputs in activity fields and runs SubmissionTask, which posts them as JSON and
 * recreates the activity on success.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanlaza.medicalapplite.Adapters.QuestionsListAdapter;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.Models.QuestionListRow;
import com.lanlaza.medicalapplite.Models.QuestionTypeModel;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.WebApiCaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalFormQuestionsList  extends Activity implements  View.OnClickListener{
    /**
     * Survey whose questions are listed; taken from the KEY_ID extra, appended to the list request
     * URL and used as SURVEY_ID for new questions.
     */
    public String surveyId;
    /**
     * Read from preferences with "" as default; SubmissionTask parses it with Integer.valueOf, so
     * it must hold a decimal number when a question is submitted.
     */
    String UserId;
    /**
     * jsonDataForQuestionType holds the raw type list from the last fetch; questionTypeChoice is
     * the answer-options text taken when the form is submitted and sent as QUESTION_TYPE_CHOICES.
     */
    String jsonDataForQuestionType,questionTypeChoice;
    JSONObject jsonObjectQuestionType;
    JSONArray jsonArrayQuestionType;
    /**
     * One progress dialog shared by the list load, the delete, the type fetch and the submission;
     * each shows it before its work and dismisses it in its callback.
     */
    ProgressDialog pd;
    Button addQuestions;
    TextView questionId;
    /**
     * Form values reach SubmissionTask through these fields rather than as task arguments:
     * questionName is set on the Create/Edit click, quesTypeFormat by the format spinner and
     * quesType by the type spinner.
     */
    String questionName, quesType, quesTypeFormat,quesDetails;
    /**
     * Type id sent with the question; set by the type spinner listener and replaced with 17 or 18
     * while the details checkbox is checked.
     */
    int quesTypeId;
    Button btSubmit;
    private static String REGISTER_URL;
    CheckBox cbAddDetailsTextArea;
    /**
     * Intent extra key under which the launching screen passes the survey id.
     */
    public static final String KEY_ID = "SURVEY_ID";
    AlertDialog alert;
    ConnectionDetector detect;
    private RecyclerView recyclerView;
    private QuestionsListAdapter mAdapter;
    TextView headerTitle;
    SharedPreferences prefs;
    /**
     * Backing list shared with mAdapter; getQuestionFromServer appends rows and a confirmed delete
     * removes one by position, each followed by notifyDataSetChanged.
     */
    private List<QuestionListRow> questionListRows = new ArrayList<QuestionListRow>();
    EditText etEnterYourQuestion, etAnswerOptions;
    Button btnCreate;
    /**
     * Three parallel lists rebuilt by each ShowQuestionDialog run: index i in each refers to the
     * same question type, so one spinner position indexes all three.
     */
    ArrayList<Integer> questionTypeId;
    ArrayList<String> questionTypeSpinnerList;
    ArrayList<QuestionTypeModel> questionTypeList;
    /**
     * Labels of the display-format spinner; the chosen label itself, not its index, is sent as
     * QUESTION_TYPE_FORMAT and matched back when a question is edited.
     */
    private String[] arrayDisplayFormat;
    /**
     * Wires the views, builds the adapter with a click listener that tells delete from edit, and
     * starts the first load of the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_form_questions_list);
        Intent intent = getIntent();
        // Null when the launching intent has no such extra.
        surveyId = intent.getStringExtra(KEY_ID);

        prefs = getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE);
        // Empty string when no user id has been saved.
        UserId = prefs.getString("USER_ID", "");
        // The order here fixes the spinner positions that the format spinner listener maps back
        // into this array.
        arrayDisplayFormat = new String[]{"Display Choices as Buttons (1 column)","Display Choices as Buttons (2 column)","Display Choices as Buttons (3 column)","Display Choices as Buttons (5 column)","Display Choices as Buttons (7 column)","Display Choices as Horizontal Buttons","Display Choices as Drop-down Menu"};

        headerTitle = (TextView) findViewById(R.id.textView1);
        headerTitle.setText("Questions List");
        btSubmit = (Button) findViewById(R.id.tvSubmit);
        // The submit button stays in the layout but is hidden on this screen.
        btSubmit.setVisibility(View.INVISIBLE);
        addQuestions = (Button) findViewById(R.id.btnAddQuestion);
        addQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detect is assigned further down in onCreate; this listener only runs on a click,
                // after onCreate has finished, so detect is set by then.
                if (!detect.isConnectingToInternet()) {
                    alert = detect.netwokErrorDialog(MedicalFormQuestionsList.this);
                    alert.show();
                }
                else {
                    // No arguments: ShowQuestionDialog takes an empty argument list as a new
                    // question with page and question ids of 0.
                    new ShowQuestionDialog().execute();
                }
            }
        });



        // Configured once here and reused by every request and task in this activity; not
        // cancelable, so the user waits for each reply or error.
        pd = new ProgressDialog(this);
        pd.setTitle("Loading");
        pd.setMessage("Please wait...");
        pd.setCancelable(false);


         recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

         // Every clickable control inside a row reports to this one listener, which works out the
         // row from the clicked view.
         mAdapter = new QuestionsListAdapter(getApplicationContext(), questionListRows, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                View view = v;
                // Walks up from the clicked control until it reaches the row's root, the view
                // whose parent is the RecyclerView, because getChildAdapterPosition needs a direct
                // child of the RecyclerView.
                while (!(view.getParent() instanceof RecyclerView)) {
                    view = (View) view.getParent();
                }
                // Adapter position of that row; it indexes questionListRows directly because the
                // adapter was built on that same list.
                int position = recyclerView.getChildAdapterPosition(view);
                QuestionListRow questionListRow = questionListRows.get(position);
                // Row values are turned into strings so they can travel as AsyncTask String
                // arguments; their order must match the params indices read in
                // ShowQuestionDialog.doInBackground.
                final String PAGE_ID, SURVEY_ID, SORT_ORDER, QUESTION_ID, QUESTION_TYPE_ID, QUESTION_TYPE_TITLE, QUESTION_TITLE, QUESTION_TYPE_FORMAT, QUESTION_TYPE_CHOICES, QUESTION_DESCRIPTION;
                PAGE_ID = String.valueOf(questionListRow.getPAGE_ID());
                SURVEY_ID = String.valueOf(questionListRow.getSURVEY_ID());
                SORT_ORDER = String.valueOf(questionListRow.getSORT_ORDER());
                QUESTION_ID = String.valueOf(questionListRow.getQUESTION_ID());
                QUESTION_TYPE_ID = String.valueOf(questionListRow.getQUESTION_TYPE_ID());
                QUESTION_TYPE_TITLE = questionListRow.getQUESTION_TYPE_TITLE();
                QUESTION_TITLE = questionListRow.getQUESTION_TITLE();
                QUESTION_TYPE_FORMAT = questionListRow.getQUESTION_TYPE_FORMAT();
                QUESTION_TYPE_CHOICES = questionListRow.getQUESTION_TYPE_CHOICES();
                QUESTION_DESCRIPTION = questionListRow.getQUESTION_DESCRIPTION();

                // view id 2 marks the delete control of a row
                if (v.getId() == 2) {


                    // The delete request is sent only after the user confirms here; No closes the
                    // dialog without any request.
                    new AlertDialog.Builder(MedicalFormQuestionsList.this)
                            .setTitle("Delete Survey Question")
                            .setMessage("Are your sure, you want to delete this question? ")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {


                                    pd.show();
                                    // GET with the question id and the user id appended as path
                                    // segments after the delete endpoint.
                                    StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                            ApiService.deleteSurveyQuestion+QUESTION_ID+"/"+UserId,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Log.d("Response", response);
                                                    pd.dismiss();

                                                    // Only a body of exactly true, case ignored, counts
                                                    // as deleted; the row is then removed locally and
                                                    // the list is not fetched again.
                                                    if (response.equalsIgnoreCase("true")) {
                                                        questionListRows.remove(position);
                                                        mAdapter.notifyDataSetChanged();
                                                        Toast.makeText(getApplicationContext(), "Question Deleted", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Question not deleted", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    if (pd.isShowing())
                                                        pd.dismiss();
                                                    // The error is recognised by its string form; any
                                                    // other error, such as no connection, falls through
                                                    // to the toast.
                                                    if (error.toString().equalsIgnoreCase("com.android.volley.TimeoutError")) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(MedicalFormQuestionsList.this);
                                                        builder.setTitle("ERROR !!");
                                                        builder.setMessage("Sorry there was an error getting data from the Internet.\nNetwork Unavailable!");
                                                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                                getQuestionFromServer();

                                                            }
                                                        });
                                                        AlertDialog dialog = builder.create();
                                                        dialog.show();

                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Network Unavailable!", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                    // A new request queue is built for this single request.
                                    RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                                    requestQueue.add(stringRequest);
                                }
                            }).setNegativeButton(android.R.string.no, null).show();


                }
                else {
                    Log.e("QuestionId Edit1:", QUESTION_ID);
                    // Ten values in the order ShowQuestionDialog reads them: page, survey, sort
                    // order, question id, type id, type title, title, format, choices and
                    // description.
                    new ShowQuestionDialog().execute(PAGE_ID, SURVEY_ID, SORT_ORDER, QUESTION_ID, QUESTION_TYPE_ID, QUESTION_TYPE_TITLE, QUESTION_TITLE, QUESTION_TYPE_FORMAT, QUESTION_TYPE_CHOICES, QUESTION_DESCRIPTION);
                }

            }
        });


        // Vertical list layout with default add and remove animations.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Created before getQuestionFromServer runs and before any click listener can use it.
        detect = new ConnectionDetector(this);
        // The load starts before the adapter is attached; its reply arrives later on the main
        // thread and calls notifyDataSetChanged on this same adapter.
        getQuestionFromServer();

        recyclerView.setAdapter(mAdapter);
    }



    /**
     * Fetches the survey's questions as a JSON array and appends one QuestionListRow per element,
     * keeping pd visible until a reply or an error arrives.
     */
    private void getQuestionFromServer() {
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApiService.getSurveyQuestions+surveyId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        pd.cancel();

                        Log.d("Response", response);

                        try {

                            // A body that is not a JSON array, or an empty array, throws
                            // JSONException here; it is only logged and the list stays as it was.
                            JSONArray jArray1 = new JSONArray(response);
                            JSONObject questionObject1 = jArray1.getJSONObject(0);


                            // A survey without questions comes back as a first element whose
                            // QUESTION_ID is JSON null, whose string form is "null"; the
                            // empty-list label is then made visible.
                            if(questionObject1.get("QUESTION_ID").toString().equals("null")){
                                questionId = (TextView) findViewById(R.id.questionId);
                                questionId.setVisibility(View.VISIBLE);

                                Toast.makeText(getApplicationContext(), "No questions", Toast.LENGTH_LONG).show();
                            }
                            // getInt on a missing or null field throws JSONException and ends the
                            // loop; rows added before that element stay in the list. The "no
                            // questions" element therefore adds no row.
                            for(int i=0;i<jArray1.length();i++){
                                JSONObject questionObject = jArray1.getJSONObject(i);
                                QuestionListRow questionListRow = new QuestionListRow(questionObject.getInt("PAGE_ID"),questionObject.getInt("SURVEY_ID") ,questionObject.getInt("SORT_ORDER"),questionObject.getInt("QUESTION_ID"),questionObject.getInt("QUESTION_TYPE_ID"),questionObject.getString("QUESTION_TYPE_TITLE"),questionObject.getString("QUESTION_TITLE"),questionObject.getString("QUESTION_TYPE_FORMAT"),questionObject.getString("QUESTION_TYPE_CHOICES"),questionObject.getString("QUESTION_DESCRIPTION"));

                                questionListRows.add(questionListRow);
                            }

                            Log.d("JSON Response:", response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after both a full parse and a parse failure, so any rows parsed
                        // before an exception are shown.
                        mAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(pd.isShowing()) {
                            pd.dismiss();
                        }

                        if(error.toString().equalsIgnoreCase("com.android.volley.TimeoutError")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MedicalFormQuestionsList.this);
                            builder.setTitle("ERROR !!");
                            builder.setMessage("Sorry there was an error getting data from the Internet.\nNetwork Unavailable!");
                            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    getQuestionFromServer();

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Network Unavailable!", Toast.LENGTH_LONG).show();
                        }

                    }
                });
        // 30 s timeout per attempt with Volley's default retry count and backoff multiplier, so a
        // TimeoutError reaches the error listener only after those retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);


    }

    /**
     * Handles only the tvBack id; a click from any other view does nothing.
     */
    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.tvBack:
                Intent intent = new Intent(this, ManageSurvey.class);
                // CLEAR_TOP brings back an existing ManageSurvey instance from the back stack if
                // there is one, and finish drops this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }

    }
    /**
     * Click handler declared by name from a layout; same navigation as the tvBack case and
     * onBackPressed.
     */
    public void back_click(View v){
        Intent intent =new Intent(this,ManageSurvey.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed(){
        Intent intent =new Intent(this,ManageSurvey.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * Posts one question, new or edited, built from the activity's form fields; the arguments are
     * page id, question id and survey id as strings, in that order.
     */
    class SubmissionTask extends AsyncTask<String,Void,String> {
        /**
         * Parsed from the task arguments in doInBackground and read again in onPostExecute, where
         * QUESTION_ID above 0 marks an edit.
         */
        int PAGE_ID;
        int surveyID;
        int QUESTION_ID;
        @Override
        protected void onPreExecute() {

            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Log.e("alex","in submission task s is:"+s);
            if (s != null) {
                // A value above 0 means the server stored the question. A body that is not a bare
                // integer, optionally padded with whitespace, counts as 0.
                Integer newQuesId = s.trim().matches("\\d{1,9}") ? Integer.valueOf(s.trim()) : 0;
                // For example " 57 " gives 57 and "false" gives 0; the nine-digit limit keeps
                // Integer.valueOf within int range, so a longer number also gives 0.
                if (newQuesId > 0) {
                    AlertDialog.Builder sub_alertDialog = new AlertDialog.Builder(MedicalFormQuestionsList.this);
                    sub_alertDialog.setCancelable(true);
                    // Whether the message says updated or added depends on the question id that
                    // was sent, not on the reply.
                    if (QUESTION_ID > 0) {
                        sub_alertDialog.setTitle("Operation Successful");
                        sub_alertDialog.setMessage("Question Updated successfully.");
                        sub_alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                  // recreate runs onCreate again, which starts with an empty list
                                  // and reloads the questions from the server.
                                  MedicalFormQuestionsList.this.recreate();

                                    }
                                }


                        ).show();
                    }
                    else{
                    sub_alertDialog.setTitle("Submission Confirmation");
                    sub_alertDialog.setMessage("New Question added successfully.");
                    sub_alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MedicalFormQuestionsList.this.recreate();
                        }
                    }).show();
                }

                } else {
                    // Same dialog for both cases except the message, again chosen by the question
                    // id that was sent.
                    AlertDialog.Builder sub_alertDialog = new AlertDialog.Builder(MedicalFormQuestionsList.this);
                    sub_alertDialog.setCancelable(true);
                    sub_alertDialog.setTitle("Error");
                    if (QUESTION_ID > 0) {
                        sub_alertDialog.setMessage("Question not edited.");
                        sub_alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }


                        ).show();
                    }
                    else {
                        sub_alertDialog.setMessage("Question not added.");
                        sub_alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;

            // Each argument must be a decimal integer string, optionally padded with whitespace,
            // for Integer.valueOf to accept it.
            PAGE_ID = Integer.valueOf(args[0].trim());
            QUESTION_ID = Integer.valueOf(args[1].trim());
            surveyID = Integer.valueOf(args[2].trim());




            // Page part of the payload, with BODY_HTML sent as an empty string.
            JSONObject pageObject = new JSONObject();
            try {
                pageObject.put("PAGE_ID",PAGE_ID);
                pageObject.put("BODY_HTML","");
                pageObject.put("SURVEY_ID", surveyID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Question part: name, format and choices come from the activity fields filled by the
            // form, and DESCRIPTION is sent empty.
            JSONObject questionObject = new JSONObject();
            try {
                questionObject.put("BODY_HTML", "");
                questionObject.put("QUESTION_ID",QUESTION_ID);
                questionObject.put("PAGE_ID", PAGE_ID);
                questionObject.put("NAME", questionName);
                // quesTypeId holds whatever the type spinner or the details checkbox stored last.
                questionObject.put("QUESTION_TYPE_ID", quesTypeId);
                questionObject.put("DESCRIPTION","");
                questionObject.put("QUESTION_TYPE_FORMAT",quesTypeFormat);
                questionObject.put("QUESTION_TYPE_CHOICES",questionTypeChoice);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Envelope holding the numeric user id plus the Page and Question objects, serialised
            // as the request body.
            JSONObject mainObject = new JSONObject();
            try {
                mainObject.put("UserId", Integer.valueOf(UserId.trim()));
                mainObject.put("Page",pageObject);
                mainObject.put("Question", questionObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Checked on the background thread just before posting; with no connection no
                // request is made and result stays null.
                if (detect.isConnectingToInternet()) {
                    Log.e("Main Object Format","request is:"+mainObject.toString());
                    String uri = ApiService.insertUpdateSurveyQuestion;
                    String data = mainObject.toString();
                    try {
                        URL url = new URL(uri);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/json");
                        con.setRequestProperty("Accept", "application/json");
                        con.setRequestMethod("POST");
                        con.connect();

                        // The JSON is written as UTF-8 and the stream closed before reading, then
                        // the whole reply is read line by line and joined without line breaks.
                        OutputStream os = con.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(data);
                        writer.close();
                        os.close();

                        // HttpURLConnection throws IOException from getInputStream for HTTP error
                        // statuses, so result then stays null.
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                        StringBuilder sb = new StringBuilder();
                        String line = null;

                        // Read Server Response
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                        result = sb.toString();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!detect.isConnectingToInternet()) {
                        // The network dialog has to be shown on the UI thread, so it is posted
                        // through runOnUiThread from this background thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                alert = detect.netwokErrorDialog(MedicalFormQuestionsList.this);
                                alert.show();
                            }
                        });
                    }
                }
            } catch(Exception e){
            }
            // Non-null only when the POST completed and its reply was read.
            return result;
        }
    }
    /**
     * Loads the question types in the background and then opens the add/edit form; with ten
     * arguments it fills the form from that row, with none it prepares a new question.
     */
    private class ShowQuestionDialog extends AsyncTask<String , Void , Void>
    {String QUESTION_ID,QUESTION_TYPE_TITLE, SORT_ORDER, SURVEY_ID, PAGE_ID, QUESTION_TITLE, QUESTION_TYPE_FORMAT, QUESTION_TYPE_CHOICES, QUESTION_DESCRIPTION,QUESTION_TYPE_ID;
        /**
         * The type spinner and its adapter are kept in fields so the checkbox listener can read
         * the current selection.
         */
        Spinner questionTypeSpinner;
        ArrayAdapter qTypeArrayAdapter;
        @Override
        protected void onPreExecute() {
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Fresh lists on each run, so types from an earlier dialog are not added a second
            // time.
            questionTypeList = new ArrayList<QuestionTypeModel>();
            questionTypeSpinnerList = new ArrayList<String>();
            questionTypeId = new ArrayList<Integer>();
            // Assigned before the fetch, so these fields are set even when no question type is
            // parsed.
            if(params.length > 0) {
                PAGE_ID= params[0];
                SURVEY_ID = params[1];
                SORT_ORDER = params[2];
                QUESTION_ID = params[3];
                QUESTION_TYPE_ID = params[4];
                QUESTION_TYPE_TITLE = params[5];
                QUESTION_TITLE = params[6];
                QUESTION_TYPE_FORMAT = params[7];
                QUESTION_TYPE_CHOICES = params[8];
                QUESTION_DESCRIPTION = params[9];
            }
            else{

                // New question: ids of 0 mark an insert, while SORT_ORDER, the titles, format,
                // choices and type id stay null.
                PAGE_ID= String.valueOf(0);
                QUESTION_ID = String.valueOf(0);
                SURVEY_ID = String.valueOf(surveyId);

            }
            // Synchronous call on this background thread; the request URL ends with the user id.
            jsonDataForQuestionType = WebApiCaller.getAllQuestionTypeApi(ApiService.questionTypes+UserId);
            try {
                // Any parse failure is logged and keeps the types added before it; the dialog
                // still opens, possibly with a shorter or empty type spinner.
                jsonArrayQuestionType = new JSONArray(jsonDataForQuestionType);
                for (int i = 0; i < jsonArrayQuestionType.length(); i++) {
                    jsonObjectQuestionType = jsonArrayQuestionType.getJSONObject(i);
                    QuestionTypeModel spinnerdata = new QuestionTypeModel();
                    spinnerdata.setDESCRIPTION(jsonObjectQuestionType.getString("DESCRIPTION"));
                    spinnerdata.setTYPEID(jsonObjectQuestionType.getInt("TYPE_ID"));
                    questionTypeList.add(spinnerdata);
                    questionTypeSpinnerList.add(jsonObjectQuestionType.getString("DESCRIPTION"));
                    questionTypeId.add(jsonObjectQuestionType.getInt("TYPE_ID"));

                }

            } catch (Exception e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            // Checks that pd is showing before dismissing it, because the dialog is opened only
            // after the types have loaded.
            if (pd != null && pd.isShowing()) {

                pd.dismiss();
            }

            LayoutInflater inflater =LayoutInflater.from(MedicalFormQuestionsList.this);

            // The form is inflated fresh for each dialog; btnCreate, cbAddDetailsTextArea and both
            // EditTexts are kept in activity fields, so the listeners below work on this dialog's
            // views.
            final View addQuestionsInputDialogView = inflater.inflate(R.layout.custom, null);
            final AlertDialog questionDialog = new AlertDialog.Builder(MedicalFormQuestionsList.this).create();
            questionDialog.setView(addQuestionsInputDialogView);

             ImageView btnClose = (ImageView) addQuestionsInputDialogView.findViewById(R.id.btnClose);
             btnCreate = (Button) addQuestionsInputDialogView.findViewById(R.id.btnCreate);
             cbAddDetailsTextArea = (CheckBox) addQuestionsInputDialogView.findViewById(R.id.cbAddDetailsTextArea);

            // QUESTION_ID is "0" for a new question, giving Create; a positive id gives Edit.
            if(Integer.valueOf(QUESTION_ID.trim()) > 0) {
                btnCreate.setText("Edit");
            }
            else{
                btnCreate.setText("Create");
            }

             etEnterYourQuestion = (EditText) addQuestionsInputDialogView.findViewById(R.id.etQuestionTxt);
             etAnswerOptions = (EditText) addQuestionsInputDialogView.findViewById(R.id.etAnsOptions);
            // For a new question QUESTION_TITLE and QUESTION_TYPE_CHOICES are null, which setText
            // shows as empty text.
            if(QUESTION_TITLE != null || etAnswerOptions != null) {

                etEnterYourQuestion.setText(QUESTION_TITLE);
                etAnswerOptions.setText(QUESTION_TYPE_CHOICES);

            }

             questionTypeSpinner = (Spinner) addQuestionsInputDialogView.findViewById(R.id.osversions);
             qTypeArrayAdapter = new ArrayAdapter<String>(MedicalFormQuestionsList.this, android.R.layout.simple_spinner_dropdown_item, questionTypeSpinnerList);
            questionTypeSpinner.setAdapter(qTypeArrayAdapter);
            qTypeArrayAdapter.notifyDataSetChanged();

            // Preselects the saved type by its title; for a new question this is skipped and the
            // spinner starts on its first item.
            if(QUESTION_TYPE_TITLE != null){
                String myString = QUESTION_TYPE_TITLE;
                int spinnerPosition = qTypeArrayAdapter.getPosition(myString);
                questionTypeSpinner.setSelection(spinnerPosition);
            }

            final Spinner spnrQuestionFormat = (Spinner) addQuestionsInputDialogView.findViewById(R.id.questionFormat);

            ArrayAdapter<String> displayFormatArrayAdapter = new ArrayAdapter<String>(MedicalFormQuestionsList.this, android.R.layout.simple_spinner_item, arrayDisplayFormat);

            spnrQuestionFormat.setAdapter(displayFormatArrayAdapter);
            // Preselects only when the saved format is one of the labels; otherwise the spinner
            // stays on its first item.
            if(displayFormatArrayAdapter.getPosition(QUESTION_TYPE_FORMAT) >= 0){
                spnrQuestionFormat.setSelection(displayFormatArrayAdapter.getPosition(QUESTION_TYPE_FORMAT));
            }
            // Runs after the title match, so when both are present the type id decides the
            // selection; indexOf gives -1 when the id is not among the fetched types.
            if(QUESTION_TYPE_ID != null){
                int position = questionTypeId.indexOf(Integer.valueOf(QUESTION_TYPE_ID));
                questionTypeSpinner.setSelection(position);
            }

            spnrQuestionFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Records the label of the chosen format; quesTypeFormat changes only through
                    // this listener.
                    quesTypeFormat = arrayDisplayFormat[position].toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Closing discards the inputs; no request is sent.
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    questionDialog.dismiss();
                }
            });

            // Checks only that the question text is not blank; the other inputs are sent as
            // entered. The values are copied into activity fields before SubmissionTask starts,
            // since the task reads them from there.
            btnCreate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    questionName = etEnterYourQuestion.getText().toString();
                    questionTypeChoice = etAnswerOptions.getText().toString();
                    if (questionName.trim().isEmpty())
                    {
                        etEnterYourQuestion.setError("Field cannot be empty.");
                    }
                    else{

                            questionDialog.dismiss();

                        // Argument order page, question, survey matches what
                        // SubmissionTask.doInBackground parses.
                        new SubmissionTask().execute(PAGE_ID, QUESTION_ID, SURVEY_ID);


                    }
                }
            });

            questionDialog.show();


            // Sets quesType and quesTypeId from the chosen type and enables or disables the answer
            // options, the format spinner and the details checkbox to fit that type.
            questionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {

                    quesType = questionTypeList.get(position).getDESCRIPTION().toString();
                    // Types in this group take no details box and no answer options, except the
                    // two "and TextBox" multiple-choice types, which get their answer options
                    // enabled again just below.
                    if (quesType.equalsIgnoreCase("Multiple Textboxes") || quesType.equalsIgnoreCase("Comment/Essay Box") || quesType.equalsIgnoreCase("Ranking")
                            || quesType.equalsIgnoreCase("Rating Scale") || quesType.equalsIgnoreCase("Numerical Textboxes") || quesType.equalsIgnoreCase("Descriptive Text")
                            || quesType.equalsIgnoreCase("Image") || quesType.equalsIgnoreCase("Demographic Information (U.S.)") || quesType.equalsIgnoreCase("Demographic Information (International)")
                            || quesType.equalsIgnoreCase("Date and/or Time") || quesType.equalsIgnoreCase("Multiple Choice (Only One Answer) and TextBox") || quesType.equalsIgnoreCase("Multiple Choice (Multiple Answers) and TextBox")) {
                        cbAddDetailsTextArea.setEnabled(false);
                        quesTypeId = questionTypeList.get(position).getTYPEID();
                        cbAddDetailsTextArea.setChecked(false);
                        etAnswerOptions.setEnabled(false);
                        spnrQuestionFormat.setEnabled(true);
                        if(quesType.equalsIgnoreCase("Multiple Choice (Only One Answer) and TextBox") || quesType.equalsIgnoreCase("Multiple Choice (Multiple Answers) and TextBox")){
                            etAnswerOptions.setEnabled(true);
                            quesTypeId = questionTypeList.get(position).getTYPEID();
                        }
                    }
                 else if (quesType.equalsIgnoreCase("Multiple Choice (Only One Answer)") || quesType.equalsIgnoreCase("Multiple Choice (Multiple Answers)")) {
                        quesTypeId = questionTypeList.get(position).getTYPEID();
                        cbAddDetailsTextArea.setEnabled(true);
                        etAnswerOptions.setEnabled(true);
                    } else if (quesType.equalsIgnoreCase("Multiple Choice (Only One Answer)") && cbAddDetailsTextArea.isChecked()) {
                        cbAddDetailsTextArea.setEnabled(true);
                        quesTypeId = 17;
                    } else if (quesType.equalsIgnoreCase("Multiple Choice (Multiple Answers)") && cbAddDetailsTextArea.isChecked()) {
                        cbAddDetailsTextArea.setEnabled(true);
                        quesTypeId = 18;
                    } else if (quesType.trim().equalsIgnoreCase("Single Textbox")) {
                        cbAddDetailsTextArea.setEnabled(false);
                        quesTypeId = questionTypeList.get(position).getTYPEID();
                        cbAddDetailsTextArea.setChecked(false);
                        etAnswerOptions.setEnabled(false);
                        etAnswerOptions.setText("");
                        spnrQuestionFormat.setEnabled(false);
                    }
                  else {
                        // Any other type gets answer options and a format but no details box.
                        quesType = questionTypeList.get(position).getDESCRIPTION().toString();
                        quesTypeId = questionTypeList.get(position).getTYPEID();
                     cbAddDetailsTextArea.setEnabled(false);
                     cbAddDetailsTextArea.setChecked(false);
                     spnrQuestionFormat.setEnabled(true);
                     etAnswerOptions.setEnabled(true);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Checking the box sets quesTypeId to 17 for single-answer multiple choice and 18 for
            // any other type. Unchecking gives back the id of the type selected in the spinner.
            cbAddDetailsTextArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b) {
                        if (quesType.equalsIgnoreCase("Multiple Choice (Only One Answer)")) {
                            quesTypeId = 17;
                        } else {
                            quesTypeId = 18;
                        }
                    }
                    else {
                        // Restores the id of the spinner's current position, which indexes
                        // questionTypeList because both were built from the same response.
                        quesTypeId = questionTypeList.get(questionTypeSpinner.getSelectedItemPosition()).getTYPEID();
                    }
                }
            });


        }
    }
}
