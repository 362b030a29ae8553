/*
 * Lets a user add questions to an existing survey, one at a time, through a dialog. onCreate reads
 * the user id from shared preferences and the survey id from the launching intent. Tapping the
 * add-question button while online runs ShowQuestionDialog, which fetches the question types from
 * the web API in the background and then shows a dialog with question text, answer options, and
 * type and display-format spinners. Create validates the two text fields and starts
 * SubmissionTask, which posts the question as JSON and reads back a reply that is treated as the
 * new id. The spinner listeners store their picks in fields that SubmissionTask reads later, so
 * those fields carry state from the dialog to the request.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.Models.Question;
import com.lanlaza.medicalapplite.Models.QuestionTypeModel;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;
import com.lanlaza.medicalapplite.WebApiCaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of btnAddQuestion in onCreate; onClick below handles only that
 * id.
 */
public class AddSurveyQuestions extends Activity implements View.OnClickListener {

	TextView title;
	EditText etFormName, etDesc, etEnterYourQuestion, etAnswerOptions,
			etUndertakingText, etEmail;
	TextView tvRep, tvCus, tvMsg, tvSurveyTitle;
	CheckBox cbAddDetailsTextArea;
	private CheckBox cbCusSign, cbRepSign;
	Button btnAddQuestion, btnCreate, btSubmit;
	Spinner spinnerOsVersions, spnrQuestionType, spnrQuestionFormat;
	TextView dateCusSign, dateRepSign;
	ImageView sig_cus, sig_rep;
	TextView tvUndertaking;

	SharedPreferences prefs;
	String UserId;

	String html_string = "";
	String cus_sig = "", rep_sig = "";
	String SURVEY_RESPONSE_COLLECTION_EMAIL_ID = "";
	String SURVEY_TITLE = "QA Test";
	String file_name = "";

	String fileSaved = "false";
	String surveyId;
	String patientId;
	String pinCode;
	int no_of_ques;
	SQLiteWrapper wrapper;
	SharedPreferences.Editor edit;

	String selected_title_id = "1", selected_title = " ";

	String peerPassword = "", peerName = "", peerIP = "", foldername = "";

	boolean customer_signed = false, rep_signed = false, isEnableCusSign = false,
			isEnableRepSign = false;

	String formStatus;

	ConnectionDetector detect;
	AlertDialog alert;

	int SURVEY_ID = 0, FEEDBACK_PROVIDED_BY_USER_ID = 0, PAGE_ID = 1, sr_no = 0;
	Bitmap BITMAP_Cus_Model = null, BITMAP_Rep_Model = null;
	List<String> titles = null;
	List<String> titles_ids = null;

	/**
	 * Indexed by the id of a text field's parent layout in CustomTextWatcher, so it must have an
	 * entry for every such id.
	 */
	Question[] questions;
	String quesDetails;
	String questionName, questionTypeChoice;

	/**
	 * Filled in onCreate; the label text itself, not its position, is what gets sent as
	 * QUESTION_TYPE_FORMAT.
	 */
	private String[] arrayDisplayFormat;
	String quesType;
	String quesTypeFormat;
	Integer quesTypeId;

	/**
	 * These three lists are filled in the same loop from the same JSON entries, so one spinner
	 * position indexes all of them.
	 */
	ArrayList<QuestionTypeModel> questionTypeList;
	ArrayList<String> questionTypeSpinnerList;
	ArrayList<Integer> questionTypeId;

	String jsonDataForQuestionType;
	JSONArray jsonArrayQuestionType;
	JSONObject jsonObjectQuestionType;

	Boolean isValidFName = true;
	Boolean isValidLName = true;
	Boolean isValidDOBDay = true;
	Boolean isValidDOBMonth = true;
	Boolean isValidDOBYear = true;
	Boolean isValidPCode = true;
	Boolean isValidEmail = true;
	Boolean enableCusSign = false;
	Boolean enableRepSign = false;

	JSONObject model, modelQuestions, modelSignatures, modelUserInfo;
	String surveyFeedbackMasterId;
	HttpPost request;
	ArrayList<NameValuePair> nameValuePairs;
	String params;
	ProgressDialog pd;
	SimpleDateFormat sdf;

	InputMethodManager mgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_survey_questions);

		// Created once and reused by every SubmissionTask run as its blocking progress indicator.
		pd = new ProgressDialog(this);
		prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		// Appended to the question-types URL and later parsed as an integer for the request body,
		// so it needs to hold digits.
		UserId = prefs.getString("USER_ID", "");
		btnAddQuestion = (Button) findViewById(R.id.btnAddQuestion);
		btnAddQuestion.setOnClickListener(this);
		btSubmit = (Button) findViewById(R.id.tvSubmit);
		btSubmit.setVisibility(View.INVISIBLE);
		detect = new ConnectionDetector(this);
		// The launching intent must supply SURVEY_ID; the trimmed value goes into the page object
		// of every request.
		surveyId = getIntent().getStringExtra("SURVEY_ID").trim();
		// Order matters only for display; the format spinner maps its position straight into this
		// array.
		arrayDisplayFormat = new String[] {
				"Display Choices as Buttons (1 column)",
				"Display Choices as Buttons (2 column)",
				"Display Choices as Buttons (3 column)",
				"Display Choices as Buttons (5 column)",
				"Display Choices as Buttons (7 column)",
				"Display Choices as Horizontal Buttons",
				"Display Choices as Drop-down Menu" };

	}

	/**
	 * Keeps selected_title_id and selected_title in step with the spinner by position, so
	 * titles_ids and titles must have at least position + 1 entries and the same order as the
	 * spinner items.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		spinnerOsVersions.setSelection(position);
		selected_title_id = titles_ids.get(position).toString();
		selected_title = titles.get(position).toString();
		selState = (String) (spinnerOsVersions.getSelectedItem());

	}

	String selState;

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Shows the connection dialog when offline and otherwise does nothing.
	 */
	private void checkConnection() {
		if (!detect.isConnectingToInternet()) {
			alert = detect.netwokErrorDialog(this);
			alert.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Walks every network interface and each of its addresses, and returns the first non-loopback
	 * host address in enumeration order, which may be IPv4 or IPv6; returns null when none is
	 * found or when any exception is thrown.
	 */
	public String getLocalIpAddress() {

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {

						String ip = inetAddress.getHostAddress().toString();
						return ip;
					}
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Takes a View so it can be bound as an XML click handler; CLEAR_TOP drops any activities
	 * above an existing MainActivity before this one finishes.
	 */
	public void back_click(View c) {

		Intent i = new Intent(this, MainActivity.class);

		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public void Is_Valid_Email(EditText edt) {

		if (edt.getText().toString() == null) {
			edt.setError("Invalid Email Address");
			isValidEmail = false;
		} else if (isEmailValid(edt.getText().toString()) == false) {
			edt.setError("Invalid Email Address");
			isValidEmail = false;
		} else {
			isValidEmail = true;
		}

	}

	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The name argument picks which flag is updated: "first" sets isValidFName, "last" sets
	 * isValidLName, and any other value only shows the error. Letters and spaces pass, so "Ann
	 * Lee" is valid and "O'Neil" or an empty field is not.
	 */
	public void Is_Valid_Person_Name(EditText edt, String name)
			throws NumberFormatException {
		if (edt.getText().toString().length() <= 0) {
			edt.setError("Accept Alphabets Only.");
			if (name.equals("first")) {
				isValidFName = false;
			} else if (name.equals("last")) {
				isValidLName = false;
			}
		} else if (!edt.getText().toString().matches("[a-zA-Z ]+")) {
			edt.setError("Accept Alphabets Only.");
			if (name.equals("first")) {
				isValidFName = false;
			} else if (name.equals("last")) {
				isValidLName = false;
			}
		} else {
			if (name.equals("first")) {
				isValidFName = true;
			} else if (name.equals("last")) {
				isValidLName = true;
			}

		}
	}



	@Override
	public void onClick(View v) {
		// Checks connectivity first so the question types are only fetched when online; offline,
		// the shared network dialog is shown instead.
		switch (v.getId()) {
			case R.id.btnAddQuestion:
				if (!detect.isConnectingToInternet()) {
					alert = detect.netwokErrorDialog(AddSurveyQuestions.this);
					alert.show();
				} else {
					new ShowQuestionDialog().execute();
				}
				break;
		}
	}

	/**
	 * Fetches the question types off the UI thread, then builds and shows the add-question dialog
	 * on it.
	 */
	private class ShowQuestionDialog extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// New lists on each run, so reopening the dialog after Yes or Retry does not repeat
			// the entries.
			questionTypeList = new ArrayList<>();
			questionTypeSpinnerList = new ArrayList<>();
			questionTypeId = new ArrayList<>();
			jsonDataForQuestionType = WebApiCaller
					.getAllQuestionTypeApi(ApiService.questionTypes + UserId);
			try {

				// Expects a JSON array of objects that each carry DESCRIPTION and TYPE_ID; if
				// parsing fails partway, the entries read so far are kept and the dialog still
				// opens with them.
				jsonArrayQuestionType = new JSONArray(jsonDataForQuestionType);
				for (int i = 0; i < jsonArrayQuestionType.length(); i++) {
					jsonObjectQuestionType = jsonArrayQuestionType
							.getJSONObject(i);

					QuestionTypeModel spinnerdata = new QuestionTypeModel();
					spinnerdata
							.setDESCRIPTION(jsonObjectQuestionType.getString(
									"DESCRIPTION").toString());
					spinnerdata.setTYPEID(jsonObjectQuestionType
							.getInt("TYPE_ID"));
					questionTypeList.add(spinnerdata);
					questionTypeSpinnerList.add(jsonObjectQuestionType
							.getString("DESCRIPTION"));
					questionTypeId.add(jsonObjectQuestionType
							.getInt("TYPE_ID"));
				}

			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Runs on the UI thread after the fetch, so the lists are complete when the adapters
			// are built from them.
			View questionDialogView = LayoutInflater.from(
					AddSurveyQuestions.this).inflate(R.layout.custom, null);
			final AlertDialog questionDialog = new AlertDialog.Builder(
					AddSurveyQuestions.this).create();
			questionDialog.setView(questionDialogView);
			final ImageView btnClose = (ImageView) questionDialogView
					.findViewById(R.id.btnClose);
			btnCreate = (Button) questionDialogView.findViewById(R.id.btnCreate);
			etEnterYourQuestion = (EditText) questionDialogView
					.findViewById(R.id.etQuestionTxt);
			etEnterYourQuestion.requestFocus();
			etAnswerOptions = (EditText) questionDialogView
					.findViewById(R.id.etAnsOptions);

			Spinner questionTypeSpinner = (Spinner) questionDialogView
					.findViewById(R.id.osversions);
			// Shows the descriptions in the order of questionTypeList, which is what lets the type
			// listener look up the id by position.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					AddSurveyQuestions.this,
					android.R.layout.simple_spinner_dropdown_item,
					questionTypeSpinnerList);
			questionTypeSpinner.setAdapter(dataAdapter);

			final Spinner spnrQuestionFormat = (Spinner) questionDialogView.findViewById(R.id.questionFormat);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddSurveyQuestions.this,
					android.R.layout.simple_spinner_item, arrayDisplayFormat);
			spnrQuestionFormat.setAdapter(adapter);

			// Stores the chosen label in quesTypeFormat for the next request.
			spnrQuestionFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int pos, long id) {
					quesTypeFormat = arrayDisplayFormat[pos].toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					questionDialog.dismiss();
				}
			});

			btnCreate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields are read into activity fields because SubmissionTask reads them
					// from there, not from the views.
					questionName = etEnterYourQuestion.getText().toString();
					questionTypeChoice = etAnswerOptions.getText().toString();

					// Blank or whitespace-only input fails; the question text is checked first, so
					// only one error shows at a time.
					if (questionName.trim().isEmpty() || questionName.trim().length() <= 0) {
						etEnterYourQuestion.setError("Field is required");
					} else if (questionTypeChoice.trim().isEmpty() || questionTypeChoice.trim().length() <= 0) {
						etAnswerOptions.setError("Field is required");
					} else {
						// The dialog is dismissed before the request starts, so a failure leads
						// back through a fresh dialog on Retry.
						questionDialog.dismiss();
						new SubmissionTask().execute();
					}

				}
			});
			questionDialog.show();

			// Attached after show; on each pick it copies the description and TYPE_ID at the same
			// position into quesType and quesTypeId, and the id is what the request sends.
			questionTypeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
												   View view, int pos, long id) {
							quesType = questionTypeList.get(pos).getDESCRIPTION()
									.toString();
							quesTypeId = questionTypeList.get(pos).getTYPEID();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
		}
	}

	/**
	 * Writes an edited answer into questions; only afterTextChanged acts.
	 */
	private class CustomTextWatcher implements TextWatcher {
		private EditText mEditText;

		public CustomTextWatcher(EditText e) {
			mEditText = e;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		/**
		 * The field's parent must be a LinearLayout, or the cast fails.
		 */
		public void afterTextChanged(Editable s) {
			// the parent layout's id is the question's index
			LinearLayout l = (LinearLayout) mEditText.getParent();
			int num = l.getId();
			// The text is trimmed before it is stored, so surrounding spaces are dropped.
			questions[num].setReply_Text_Answer(s.toString().trim());

		}
	}

	/**
	 * Builds a JSON body from the dialog state, posts it, and returns the raw response body, or
	 * null when offline or when any step throws.
	 */
	class SubmissionTask extends AsyncTask<Void, Void, String> {



		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, which keeps the user from starting a second
			// submission while one is pending.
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

			Log.e("jdoe", "in submission task s is:" + s);
			// A null result means no request or a failed one; no dialog is shown in that case.
			if (s != null) {
				String ss = s.trim();
				// A non-numeric body counts as 0, a failure.
				Integer newQuesId = ss.matches("\\d{1,9}") ? Integer.valueOf(ss) : 0;

				// Worked cases: " 42 " trims to "42", which gives 42 and the success dialog; "0",
				// "-1" and the ten-digit "1234567890" all give 0 and the error dialog. The
				// one-to-nine-digit limit keeps Integer.valueOf within int range.
				if (newQuesId > 0) {
					AlertDialog.Builder sub_alertDialog = new AlertDialog.Builder(
							AddSurveyQuestions.this);
					sub_alertDialog.setCancelable(true);
					sub_alertDialog.setTitle("Submission Confirmation");
					sub_alertDialog.setMessage("New Question added successfully.\nDo you want to add more?");
					sub_alertDialog
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Yes starts a new fetch, so the question types are
											// reloaded and the form opens empty.
											new ShowQuestionDialog().execute();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show();
				}else {
					AlertDialog.Builder sub_alertDialog = new AlertDialog.Builder(
							AddSurveyQuestions.this);
					sub_alertDialog.setCancelable(true);
					sub_alertDialog.setTitle("Error");
					sub_alertDialog.setMessage("Question not added.\nDo you want to retry?");
					sub_alertDialog
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Retry also reopens an empty form; the user re-enters
											// the question, and the next Create overwrites the
											// stored fields.
											new ShowQuestionDialog().execute();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... s) {
			String result = null;

			// Each JSON step has its own catch, so a failed put leaves that object partly filled
			// and the request still goes out.
			JSONObject pageObject = new JSONObject();
			try {
				pageObject.put("PAGE_ID", 0);
				pageObject.put("BODY_HTML", "");
				pageObject.put("SURVEY_ID", surveyId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject questionObject = new JSONObject();
			try {
				questionObject.put("BODY_HTML", "");
				questionObject.put("QUESTION_ID", 0);
				questionObject.put("PAGE_ID", 0);
				questionObject.put("NAME", questionName);
				questionObject.put("QUESTION_TYPE_ID", quesTypeId);
				questionObject.put("DESCRIPTION", "");
				// quesTypeFormat and quesTypeId hold whatever the spinners last reported, which
				// may be from an earlier dialog.
				questionObject.put("QUESTION_TYPE_FORMAT", quesTypeFormat);
				questionObject.put("QUESTION_TYPE_CHOICES", questionTypeChoice);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject mainObject = new JSONObject();
			try {
				// UserId is trimmed and parsed here, so stray spaces in the stored value do not
				// matter but non-digits do.
				mainObject.put("UserId", Integer.valueOf(UserId.trim()));
				mainObject.put("Page", pageObject);
				mainObject.put("Question", questionObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// Connectivity is checked again on the worker thread because it may have changed
				// since the button was tapped.
				if (detect.isConnectingToInternet()) {

					Log.e("Main Object Format", "request is:" + mainObject.toString());
					URL url = new URL(ApiService.insertUpdateSurveyQuestion);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					// setDoOutput is needed to write a request body; the headers tell the server
					// that both directions are JSON.
					urlConnection.setDoOutput(true);

					urlConnection.setRequestProperty("Content-Type",
							"application/json");
					urlConnection.setRequestProperty("Accept",
							"application/json");
					urlConnection.setRequestMethod("POST");

					urlConnection.connect();

					// The body is written as UTF-8, and closing the writer flushes it before the
					// response is read.
					String data = mainObject.toString();
					OutputStream outputStream = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(outputStream, "UTF-8"));
					writer.write(data);
					writer.close();
					outputStream.close();

					// getInputStream waits for the server's reply; lines are joined with no
					// separator, so a body "12\n" becomes "12".
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(
									urlConnection.getInputStream(), "UTF-8"));
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;

					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					bufferedReader.close();
					result = stringBuilder.toString();
				} else {
					// doInBackground runs on a worker thread, so the dialog has to be shown
					// through runOnUiThread.
					if (!detect.isConnectingToInternet()) {
						runOnUiThread(new Runnable() {
							public void run() {
								alert = detect.netwokErrorDialog(AddSurveyQuestions.this);
								alert.show();
							}
						});
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
			return result;
		}
	}
}
