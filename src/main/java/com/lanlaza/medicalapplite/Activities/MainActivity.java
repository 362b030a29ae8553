/*
 * Routes each home-screen action to the right form screen. Image buttons and a settings popup each
 * switch on one mode flag. They then either fetch form lists directly (getAllForms, for new
 * medical and consent forms) or ask for a pin or password, which PinValidation checks while it
 * loads the matching list. Lists come from WebApiCaller when online and are cached to files
 * through JUtil so they can be listed offline. Fields (mode flags, lists, pin, isAvailable) and
 * the "MedicalApplication" preferences carry state between steps and on to the next activity, so a
 * flag must be set before its task starts.
 */
package com.lanlaza.medicalapplite.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lanlaza.medicalapplite.ApiService;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.DirectoriesList;
import com.lanlaza.medicalapplite.FileUploading;
import com.lanlaza.medicalapplite.Fragments.EnterPinDialog;
import com.lanlaza.medicalapplite.Fragments.FormsOutbox;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.ConsentForm;
import com.lanlaza.medicalapplite.Models.MedicalForm;
import com.lanlaza.medicalapplite.Models.SignedPendingConsentForms;
import com.lanlaza.medicalapplite.Permissions;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;
import com.lanlaza.medicalapplite.WebApiCaller;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jcifs.smb.SmbFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both click interfaces so that one switch in onClick handles the home-screen buttons
 * and one switch in onMenuItemClick handles the settings popup; both switches start the same
 * AsyncTasks and dialogs declared below.
 */
public class MainActivity extends Activity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	/**
	 * Reopened at the start of most handlers with the same name and mode, so every method reads
	 * and writes the one "MedicalApplication" preference file.
	 */
	SharedPreferences prefs;
	/**
	 * Shared editor. getAllForms.onPostExecute writes SURVEY_ID or CONSENT_FORM_ID through
	 * whichever editor was last assigned here, normally the one created in onClick, so this field
	 * must hold an editor before that task finishes.
	 */
	SharedPreferences.Editor edit;
	/**
	 * Set to null in onPause and onStop, and in onDestroy when showing. Most tasks recreate it
	 * when they find null; getAllForms always makes a new one. Tasks only deliver their results
	 * while it is still showing, so a dialog dismissed by a lifecycle call also drops those
	 * results.
	 */
	ProgressDialog prog_dialog;
	WebApiCaller caller;
	/**
	 * Per-user SQLite access, used here only to load, insert and update stored network-share
	 * credentials.
	 */
	SQLiteWrapper wrapper;
	/**
	 * Holds the rows returned for the current user's network credentials; it is closed after the
	 * first row has been copied into the dialog fields.
	 */
	Cursor cursor;

	ContextThemeWrapper ctw;

	String surveyID = null;

	EditText et;
	AlertDialog.Builder build;

	View view;
	LayoutInflater inflater;
	/**
	 * pin is whatever the user typed in the pin or password dialog. checkPin sends it to the
	 * server, checkPassword compares it with the stored login password, and several flows copy it
	 * into the "PIN" preference for the next activity.
	 */
	String userId, pin, api;

	Button btnLogout, btnSettings, btnSubmit, btnBack;
	/**
	 * Filled by getPendingConsentForms and getSignedConsentForms. Each of the three consent
	 * fetches clears all three consent lists first, so only the list for the current mode holds
	 * data afterwards.
	 */
	List<SignedPendingConsentForms> pendingConsentFormsList;
	List<SignedPendingConsentForms> signedConsentFormsList;
	CharSequence[] medicalFormsItemsCharSequence;
	CharSequence[] consentFormItemsCharSequence;
	CharSequence[] SignedPendingConsentFormsItemsCharSequence;
	CharSequence[] folderItemsCharSequence;
	/**
	 * Forms that already have collected responses (SURVEY_FEEDBACK_COUNT above zero), used by the
	 * existing-form and analyze flows.
	 */
	List<MedicalForm> existingMedicalFormList;
	MedicalForm existingMedicalForm;
	/**
	 * Forms that have at least one question, used by the new-form flow; also rebuilt from the file
	 * cache when offline.
	 */
	List<MedicalForm> newMedicalFormLit;
	List<ConsentForm> newConsentFormsList;
	ConsentForm newConsentForm;
	MedicalForm newMedicalForm;
	SignedPendingConsentForms signedConsentForms, pendingConsentForms;
	/**
	 * apiResult keeps the raw text returned by validatePin. The failure dialogs in PinValidation
	 * inspect it to tell a lookup failure from a wrong pin.
	 */
	String username, password, apiResult;

	String allConsentFormsID = "";
	String savedConsentFormsID = "";
	ImageView btnNew, btnExist, btnConsentExist, btnConsentNew, btnPendingConsentForms;
	/**
	 * Outcome of the latest pin or password check. Menu actions reset it to false before
	 * prompting, so a result left over from an earlier check cannot unlock a new action.
	 */
	Boolean isAvailable = false;
	private boolean isChecked = false;
	/**
	 * Mode flags. Each button handler, and each popup item that prompts, sets one of them true and
	 * the others false before starting work. getAllForms and PinValidation read them on both
	 * threads to choose what to fetch, which list to show and which activity to open.
	 * isFolderDialogShowing is separate: only showFolderDialog sets it.
	 */
	Boolean isNewMedicalForm = false,
			isExistingMedicalForm = false,
			isNewConsentForm = false,
			isSignedConsentForm = false,
			isPendingConsentForm = false,
			isCaptureMedicalForm = false,
			isCaptureConsentForm = false,
			isAnalyzeReport = false,
			isDownloadMedicalForms = false,
			isDownloadConsentForms = false,
			isOutbox = false,
			isNetworkSetting = false,
			isFolderDialogShowing = false;


	Intent intent;
	ConnectionDetector detect;
	String[] folder, array;
	SmbFile[] smbarray;
	/**
	 * folder_name is rebuilt by FetchFolders.onPostExecute and read by showFolderDialog;
	 * folder_path is not read here.
	 */
	List<String> folder_name, folder_path;

	/**
	 * surveyIdd holds the id of the template currently being downloaded by one of the cache tasks;
	 * peer* and foldername hold the network-share settings read from preferences.
	 */
	String surveyIdd, reader, peerName, peerIP, peerPassword, foldername;
	AlertDialog alert;
	JSONObject jObject, jObject2;
	JSONArray object = null, jsonArray = null;

	EnterPinDialog dialog;
	FileUploading fileUploading;

	JSONObject jsonObject = null;
	/**
	 * Parsed copy of a cached template list. It is shared by the offline branches and both cache
	 * tasks, which reset it to null before reparsing.
	 */
	JSONArray offlineForms = null;
	InputStream inputStream;
	/**
	 * Used by checkSession to measure the time since the last successful photo-capture login.
	 */
	Date currentDateTime, lastLoginDateTime;

	private static final int PERMISSION_REQUEST_CODE = 1;

	/**
	 * Number of stored credential rows found when the network dialog opened.
	 * TestNetworkCredentials reads it later to decide between update and insert.
	 */
	int count;

	long timeDifferenceInMills;
	/**
	 * Elapsed time split by checkSession: Hours is whole hours, Mins is the minute part within the
	 * hour.
	 */
	int Hours, Mins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// Same database wrapper for the activity's whole life; showNetworkCredentialsDialog and
		// TestNetworkCredentials both use it.
		wrapper = SQLiteWrapper.getInstance(this);


		// Runtime storage permission exists only from API 23; on older versions the manifest grant
		// applies, so no request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Permissions.checkExternalStoragePermission(this))
				Permissions.requestExternalStoragePermission(this);
		}



		// create file uploading instance
		fileUploading = new FileUploading();
		// pop up
		prog_dialog = new ProgressDialog(this);
		// connection detector
		detect = new ConnectionDetector(this);

		// Lists are created once here and later cleared in place, so dialogs and tasks always see
		// non-null lists, even before any fetch.
		newMedicalFormLit = new ArrayList<MedicalForm>();
		existingMedicalFormList = new ArrayList<MedicalForm>();
		newConsentFormsList = new ArrayList<ConsentForm>();
		signedConsentFormsList = new ArrayList<SignedPendingConsentForms>();
		pendingConsentFormsList = new ArrayList<SignedPendingConsentForms>();


		// Placeholder dialog; checkConnection and other offline paths replace it with the
		// connection detector's error dialog before showing it.
		alert = new AlertDialog.Builder(MainActivity.this).create();

		// Session values saved by the login screen. password is kept so that checkPassword can
		// validate offline without the server.
		prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		userId = prefs.getString("USER_ID", "");
		username = prefs.getString("USERNAME", "");
		password = prefs.getString("PASSWORD", "");
		api = prefs.getString("API", "");

		foldername = prefs.getString("SHARED_FOLDER_NAME", "");

		// Offline start with both the stored user id and username equal to "demo" only shows a
		// notice; nothing else changes.
		if (!detect.isConnectingToInternet() && userId.equals("demo") && username.equals("demo")) {
			Toast.makeText(this, "Signed in as demo..", Toast.LENGTH_SHORT).show();
		}

		btnNew = (ImageView) findViewById(R.id.btnNewForm);
		btnNew.setOnClickListener(this);
		btnExist = (ImageView) findViewById(R.id.btnExist);
		btnExist.setOnClickListener(this);
		btnConsentNew = (ImageView) findViewById(R.id.btnNewConsentForm);
		btnConsentNew.setOnClickListener(this);
		btnConsentExist = (ImageView) findViewById(R.id.btnConsentExist);
		btnConsentExist.setOnClickListener(this);
		btnPendingConsentForms = (ImageView) findViewById(R.id.btnPendingConsentForms);
		btnPendingConsentForms.setOnClickListener(this);
		btnLogout = (Button) findViewById(R.id.bt_logout);
		btnLogout.setOnClickListener(this);
		btnSettings = (Button) findViewById(R.id.bt_settings);
		btnSettings.setOnClickListener(this);

	}

	/**
	 * Returning false keeps the options menu from ever showing; settings are reached through the
	 * popup built in settings_click instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.item_photo_enable);

		return false;
	}

	/**
	 * Also returns false, which keeps the options menu hidden each time Android asks to prepare
	 * it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return false;

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("lena", "vpn name2" + foldername);

	}

	/**
	 * Dismissing and nulling here avoids leaking a visible dialog window. Tasks that later find
	 * the field null create a new dialog, but their onPostExecute only acts while the dialog is
	 * showing.
	 */
	@Override
	protected void onPause() {

		if (prog_dialog != null && prog_dialog.isShowing()) {
			prog_dialog.dismiss();
			prog_dialog = null;
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		if (prog_dialog != null && prog_dialog.isShowing()) {
			prog_dialog.dismiss();
			prog_dialog = null;
		}

		super.onDestroy();
	}

	/**
	 * Unlike onPause, this dismisses even a hidden dialog before dropping it.
	 */
	@Override
	public void onStop() {
		if (prog_dialog != null) {
			prog_dialog.dismiss();
			prog_dialog = null;
		}
		super.onStop();

	}

	/**
	 * Shows the connection detector's error dialog when offline and does nothing when online;
	 * callers use it as the else branch of their own connectivity test.
	 */
	private void checkConnection() {
		if (!detect.isConnectingToInternet()) {
			alert = detect.netwokErrorDialog(MainActivity.this);
			alert.show();
		}
	}

	/**
	 * A fresh editor is taken on every click. For the two new-form buttons,
	 * getAllForms.onPostExecute later writes through this same editor.
	 */
	@Override
	public void onClick(View v) {
		prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		edit = prefs.edit();

		switch (v.getId()) {
			// New medical form needs neither network nor pin: getAllForms lists online forms or
			// falls back to the offline cache.
			case R.id.btnNewForm:
				isNewMedicalForm = true;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;


				new getAllForms().execute();
				break;

			// Existing forms hold collected responses, so the user must be online and pass the pin
			// check. PinValidation then loads the list and shows it.
			case R.id.btnExist:
				isNewMedicalForm = false;
				isExistingMedicalForm = true;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;


				if (detect.isConnectingToInternet()) {
					showPinDialog();
				} else {
					checkConnection();
				}
				break;

			// New consent form skips the pin check. The task starts first, but its onPostExecute
			// runs on this UI thread only after this handler returns, so the reset below is always
			// committed before the chosen form id is written.
			case R.id.btnNewConsentForm:
				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = true;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;
				new getAllForms().execute();
				// The provider detail keys are blanked, and the two id keys set to "0", so the
				// consent screen does not reuse details from an earlier signed or pending form.
				edit.putString("IsNewConsentClick", "yes");
				edit.putString("CONSENT_PROVIDER_FNAME", "");
				edit.putString("CONSENT_PROVIDER_LNAME", "");
				edit.putString("CONSENT_PROVIDER_EMAIL", "");
				edit.putString("CONSENT_PROVIDER_ADDRESS", "");
				edit.putString("CONSENT_PROVIDER_ZIP_POSTAL", "");
				edit.putString("CONSENT_FORM_SIGNED_ID", "0");
				edit.putString("CONSENT_PROVIDER_PRIMARY_PHONE", "");
				edit.putString("CONSENT_PROVIDER_DOB", "");
				edit.putString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", "0");
				edit.commit();

				break;

			// Signed forms are viewed only after a pin check. "IsNewConsentClick" is set to "no"
			// so that later screens can tell this path from a new consent form.
			case R.id.btnConsentExist:
				edit.putString("IsNewConsentClick", "no");
				edit.commit();
				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = true;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;


				if (detect.isConnectingToInternet()) {
					showPinDialog();
				} else {
					checkConnection();
				}
				break;

			// Pending consent forms follow the same pin-guarded path as signed ones; PinValidation
			// picks the pending list because isPendingConsentForm is the flag set here.
			case R.id.btnPendingConsentForms:
				edit.putString("IsNewConsentClick", "no");
				edit.commit();
				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = true;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;
				if (detect.isConnectingToInternet()) {
					showPinDialog();
				} else {
					checkConnection();
				}
				break;

			case R.id.bt_logout:
				Logout_click();
				break;

			case R.id.bt_settings:
				settings_click();
				break;

			default:
				break;
		}

	}

	/**
	 * The popup is anchored to the settings button, and its item clicks go to onMenuItemClick
	 * because this activity is the listener.
	 */
	private void settings_click() {
		PopupMenu popupMenu = new PopupMenu(this, btnSettings);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.inflate(R.menu.popup_menu);
		popupMenu.show();
	}

	/**
	 * Back relaunches this same screen and finishes the current instance instead of leaving it, so
	 * the user stays on the home screen.
	 */
	@Override
	public void onBackPressed() {
		intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Only USER_ID is blanked; username, password and network settings stay in preferences. The
	 * login screen then replaces this one.
	 */
	private void Logout_click() {
		prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		edit = prefs.edit();
		edit.putString("USER_ID", "");
		edit.commit();
		startActivity(new Intent(this, Login.class));
		finish();
	}

	/**
	 * Pin prompt shared by every pin-guarded action. An empty entry only shows a toast and the
	 * dialog closes, so the user must start the action again. A non-empty pin starts
	 * PinValidation, which reads the mode flags to decide what to load. Button text sizes are set
	 * after show() because AlertDialog buttons exist only once the dialog has been created.
	 */
	private void showPinDialog() {
		build = new AlertDialog.Builder(MainActivity.this);
		inflater = getLayoutInflater();
		view = inflater.inflate(R.layout.enterpin, null);
		et = (EditText) view.findViewById(R.id.etPin);
		build.setView(view).setPositiveButton("Enter", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				pin = et.getText().toString();
				if (pin.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter pin code", Toast.LENGTH_LONG).show();
				} else {
					new PinValidation().execute();
				}

			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = build.create();
		ad.show();
		ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
		ad.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);

	}

	/**
	 * Shown instead of the pin prompt when offline for the capture and outbox actions. It stores
	 * the entry in the same pin field. PinValidation then decides by connectivity, not by which
	 * dialog was used, whether to compare it with the saved password or send it to the server.
	 */
	private void showPasswordDialog() {
		build = new AlertDialog.Builder(MainActivity.this);
		inflater = getLayoutInflater();
		view = inflater.inflate(R.layout.enterpassword, null);
		build.setView(view).setPositiveButton("Enter", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The field is looked up inside the click handler, so et points at this dialog's
				// field only after Enter is pressed; PinValidation uses et to hide the keyboard.
				et = (EditText) view.findViewById(R.id.etPin);
				pin = et.getText().toString();
				if (pin.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter pin code", Toast.LENGTH_LONG).show();
				} else {
					new PinValidation().execute();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = build.create();
		ad.show();
		ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
		ad.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);
	}

	// Fetch Folders
	private class FetchFolders extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prog_dialog.setTitle("Connecting to Local Area Network ...");
			prog_dialog.setCancelable(false);
			prog_dialog.show();
		}

		@Override
		protected String[] doInBackground(Void... params) {

			// When the list is null or empty the array is left as it was, so the result may be
			// null; onPostExecute then leaves folder_name empty.
			if (fileUploading.getSharedFoldersList() != null && fileUploading.getSharedFoldersList().size() > 0) {
				folder = new String[fileUploading.getSharedFoldersList().size()];

				for (int i = 0; i < fileUploading.getSharedFoldersList().size(); i++) {
					folder[i] = fileUploading.getSharedFoldersList().get(i);
				}
			}

			return folder;
		}

		@Override
		protected void onPostExecute(String[] result) {

			super.onPostExecute(result);

			folder_name = new ArrayList<String>();

			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					folder_name.add(result[i]);
				}
			}
		}
	}

	/**
	 * Reads the saved share settings from preferences, asks DirectoriesList for the entries under
	 * the shared folder and returns their names, or null when the listing itself is null.
	 */
	private String[] getFolders() {
		Log.e("lena", "in get folders....");
		DirectoriesList obj = new DirectoriesList();

		prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		peerPassword = prefs.getString("SHARED_PASSWORD", "");
		peerName = prefs.getString("SHARED_USER_NAME", "");
		peerIP = prefs.getString("SHARED_IP_ADDRESS", "");
		foldername = prefs.getString("SHARED_FOLDER_NAME", "");
		Log.e("lena", "in get directireos......");
		smbarray = obj.getDirectoriesList(peerName, peerPassword, peerIP, foldername);

		if (smbarray != null) {
			array = new String[smbarray.length];
			for (int i = 0; i < smbarray.length; i++) {
				array[i] = smbarray[i].getName();
			}
			return array;
		} else {
			return null;
		}

	}

	/**
	 * With no folder names an explanation dialog is shown. Otherwise a single-choice list of names
	 * appears, but only the first time: isFolderDialogShowing is set true afterwards and nothing
	 * here resets it. Picking an entry only shows a toast with slashes removed, so a directory
	 * name such as "Scans/" appears as "Scans".
	 */
	private void showFolderDialog() {

		if (folder_name.isEmpty()) {
			build = new AlertDialog.Builder(MainActivity.this);
			build.setTitle("Folder not found");
			build.setMessage("There is no shared folder against these credentials.\nPlease share folder and try again");
			build.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

				}
			});

			build.show();
		} else {

			if (!isFolderDialogShowing) {
				folderItemsCharSequence = folder_name.toArray(new CharSequence[folder_name.size()]);
				ctw = new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogTheme);
				build = new AlertDialog.Builder(ctw);
				build.setTitle("Select a folder");

				build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						prog_dialog.dismiss();
						dialog.dismiss();

					}
				});

				build.setSingleChoiceItems(folderItemsCharSequence, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getApplicationContext(), "Selected Folder:" + folder_name.get(which).replace("/", ""), Toast.LENGTH_LONG).show();

					}
				});

				AlertDialog dialog = build.create();
				dialog.show();
				dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
				dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);
			}
			isFolderDialogShowing = true;
		}
	}

	/**
	 * Offline, only the network error is shown. Online, the titles of forms that have responses
	 * are listed; connectivity is checked again when an item is picked, because it may have
	 * dropped while the dialog was open.
	 */
	private void showFormDialogForAnalyze() {
		if (!detect.isConnectingToInternet()) {
			alert = detect.netwokErrorDialog(MainActivity.this);
			alert.show();
		} else if (detect.isConnectingToInternet()) {
			medicalFormsItemsCharSequence = new CharSequence[existingMedicalFormList.size()];

			for (int i = 0; i < existingMedicalFormList.size(); i++) {
				medicalFormsItemsCharSequence[i] = existingMedicalFormList.get(i).getName();
			}

			ctw = new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogTheme);
			build = new AlertDialog.Builder(ctw);
			build.setTitle("Select a form for Analyze");

			build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}

			});
			build.setSingleChoiceItems(medicalFormsItemsCharSequence, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
					if (!detect.isConnectingToInternet()) {
						alert = detect.netwokErrorDialog(MainActivity.this);
						alert.show();

					} else if (detect.isConnectingToInternet()) {
						SharedPreferences.Editor edit = prefs.edit();

						// AnalyzeReport reads the chosen form from SURVEY_ID in preferences rather
						// than from the intent.
						edit.putString("SURVEY_ID", existingMedicalFormList.get(which).getSurveyId());
						edit.commit();

						intent = new Intent(MainActivity.this, AnalyzeReport.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}
			});
			AlertDialog dialog = build.create();
			dialog.show();
			dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
			dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);
		}
	}

	/**
	 * Shows the form chooser for the current mode. Offline, the new-form list is rebuilt from the
	 * cached "med" template, keeping only entries whose QUESTION_COUNT is above zero. Online, it
	 * uses the lists filled by the last fetch. The dialog appears only when the list for the
	 * active mode has entries; otherwise a toast says none are available.
	 */
	private void showMedicalFormDialog() {
		if (!detect.isConnectingToInternet()) {
			alert = detect.netwokErrorDialog(MainActivity.this);

			reader = JUtil.GetOfflineFormTemplate("med", userId);

			try {

				if (reader != null)
					offlineForms = new JSONArray(reader);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (offlineForms != null) {
				newMedicalFormLit.clear();

				for (int i = 0; i < offlineForms.length(); i++) {

					try {
						jsonObject = offlineForms.getJSONObject(i);

						// Forms without questions are dropped, e.g. three cached entries with
						// counts 4, 0 and 2 leave two choices.
						if (jsonObject.getInt("QUESTION_COUNT") > 0) {
							newMedicalForm = new MedicalForm();
							newMedicalForm.setSurveyId(jsonObject.getString("SURVEY_ID"));
							newMedicalForm.setCAT_ID(jsonObject.getString("CAT_ID"));
							newMedicalForm.setTHEME_ID(jsonObject.getString("THEME_ID"));
							newMedicalForm.setName(jsonObject.getString("NAME"));
							newMedicalForm.setDESCRIPTION(jsonObject.getString("DESCRIPTION"));
							newMedicalForm.setCOLLECTED_RESPONSES_EMAIL(jsonObject.getString("COLLECTED_RESPONSES_EMAIL"));
							newMedicalForm.setFEEDBACK_COLLECTED(jsonObject.getString("FEEDBACK_COLLECTED"));
							newMedicalForm.setSURVEY_FEEDBACK_COUNT(jsonObject.getString("SURVEY_FEEDBACK_COUNT"));
							newMedicalForm.setIS_DEFAULT(jsonObject.getString("IS_DEFAULT"));
							newMedicalForm.setQUESTION_COUNT(jsonObject.getString("QUESTION_COUNT"));

							newMedicalFormLit.add(newMedicalForm);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}
		} else if (detect.isConnectingToInternet()) {

		}


		// New-form mode lists question-bearing forms; any other mode lists forms with collected
		// responses.
		if (isNewMedicalForm) {
			medicalFormsItemsCharSequence = new CharSequence[newMedicalFormLit.size()];

			for (int i = 0; i < newMedicalFormLit.size(); i++) {
				medicalFormsItemsCharSequence[i] = newMedicalFormLit.get(i).getName();
			}
		} else {
			medicalFormsItemsCharSequence = new CharSequence[existingMedicalFormList.size()];

			for (int i = 0; i < existingMedicalFormList.size(); i++) {
				medicalFormsItemsCharSequence[i] = existingMedicalFormList.get(i).getName();
			}
		}

		ctw = new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogTheme);
		build = new AlertDialog.Builder(ctw);
		build.setTitle("Select a form");

		build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();

			}
		});

		build.setSingleChoiceItems(medicalFormsItemsCharSequence, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
				// The first branch covers every case that is not an unlocked existing-form view;
				// inside it only new-form mode acts. Selecting a new form stores its survey id and
				// title for NewMedicalForm. The second branch needs a passed pin and stores the
				// pin with the survey id for SearchActivity.
				if (!isAvailable || !isExistingMedicalForm) {

					if (!isExistingMedicalForm && isNewMedicalForm) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("SURVEY_ID", newMedicalFormLit.get(which).getSurveyId());
						edit.putString("surveyTitle", newMedicalFormLit.get(which).getName());
						edit.commit();
						intent = new Intent(MainActivity.this, NewMedicalForm.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}

				else if (isAvailable && isExistingMedicalForm) {
					edit = prefs.edit();
					edit.putString("PIN", pin);
					edit.putString("SURVEY_ID", existingMedicalFormList.get(which).getSurveyId());
					edit.commit();
					startActivity(new Intent(MainActivity.this, SearchActivity.class));
					dialog.dismiss();
				}
			}
		});
		AlertDialog dialog = build.create();
		// Guards against an empty chooser, e.g. new-form mode with no question-bearing forms
		// cached shows the toast instead.
		if ((isNewMedicalForm && newMedicalFormLit.size() > 0) || (isExistingMedicalForm && existingMedicalFormList.size() > 0)) {
			dialog.show();
			dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
			dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);
		} else {
			Toast.makeText(getApplicationContext(), "No medical forms are available.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * clear() runs first so provider details from an earlier signed or pending form do not reach
	 * NewConsentForm. With several forms a chooser is shown, with exactly one the form opens
	 * directly, and with none a toast is shown. The form id, pin and the provider and requester
	 * terms go to preferences; isPending false marks the form as new.
	 */
	private void showConsentFormDialog() {
		clear();

		consentFormItemsCharSequence = new CharSequence[newConsentFormsList.size()];

		if (newConsentFormsList.size() > 1) {
			for (int i = 0; i < newConsentFormsList.size(); i++) {
				consentFormItemsCharSequence[i] = newConsentFormsList.get(i).getFORMNAME();
			}

			ctw = new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogTheme);
			build = new AlertDialog.Builder(ctw);
			build.setTitle("Select a form");

			build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}

			});

			build.setSingleChoiceItems(consentFormItemsCharSequence, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
					if (isNewConsentForm) {
						edit = prefs.edit();
						edit.putString("CONSENT_FORM_ID", newConsentFormsList.get(which).getCONSENTFORMID().toString());
						edit.putString("PIN", pin);
						// CONSENT_Customer takes the provider term and CONSENT_Representative the
						// requester term, so the next screen can label both parties.
						edit.putString("CONSENT_Customer", newConsentFormsList.get(which).getPROVIDERTERM());
						edit.putString("CONSENT_Representative", newConsentFormsList.get(which).getREQUESTERTERM());
						edit.commit();
						intent = new Intent(MainActivity.this, NewConsentForm.class);
						intent.putExtra("isPending", false);
						startActivity(intent);
						dialog.dismiss();
					}

				}
			});
			AlertDialog dialog = build.create();

			dialog.show();
			dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
			dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);

		} else if (newConsentFormsList.size() == 1) {
			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			if (isNewConsentForm) {
				edit = prefs.edit();
				edit.putString("CONSENT_FORM_ID", newConsentFormsList.get(0).getCONSENTFORMID().toString());
				edit.putString("PIN", pin);
				edit.putString("CONSENT_Customer", newConsentFormsList.get(0).getPROVIDERTERM());
				edit.putString("CONSENT_Representative", newConsentFormsList.get(0).getREQUESTERTERM());
				edit.commit();
				intent = new Intent(MainActivity.this, NewConsentForm.class);
				intent.putExtra("isPending", false);
				startActivity(intent);
			}
		} else if (newConsentFormsList.size() <= 0) {
			Toast.makeText(MainActivity.this, "No Consent Forms available..", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Same chooser pattern for signed forms, but it also copies the saved provider, representative
	 * and witness details into preferences so that NewConsentForm opens with them filled in. A
	 * single signed form opens directly; an empty list shows a toast.
	 */
	private void showSignedConsentFormDialog() {
		SignedPendingConsentFormsItemsCharSequence = new CharSequence[signedConsentFormsList.size()];

		if (signedConsentFormsList.size() > 1) {
			for (int i = 0; i < signedConsentFormsList.size(); i++) {
				SignedPendingConsentFormsItemsCharSequence[i] = signedConsentFormsList.get(i).getCONSENTFORMNAME();
			}

			ctw = new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogTheme);
			build = new AlertDialog.Builder(ctw);
			build.setTitle("Select a form");

			build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}

			});

			build.setSingleChoiceItems(SignedPendingConsentFormsItemsCharSequence, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
					edit = prefs.edit();
					edit.putString("CONSENT_FORM_ID", signedConsentFormsList.get(which).getCONSENTFORMID().toString());
					edit.putString("PIN", pin);
					edit.putString("CONSENT_Customer", signedConsentFormsList.get(which).getPROVIDERTERM());
					edit.putString("CONSENT_Representative", signedConsentFormsList.get(which).getREQUESTERTERM());
					if (isSignedConsentForm) {
						if (signedConsentFormsList.size() > 0) {
							edit.putString("CONSENT_PROVIDER_FNAME", signedConsentFormsList.get(which).getCONSENTPROVIDERFNAME());
							edit.putString("CONSENT_PROVIDER_LNAME", signedConsentFormsList.get(which).getCONSENTPROVIDERLNAME());
							edit.putString("CONSENT_PROVIDER_EMAIL", signedConsentFormsList.get(which).getCONSENTPROVIDEREMAIL());
							edit.putString("CONSENT_PROVIDER_ADDRESS", signedConsentFormsList.get(which).getCONSENTPROVIDERADDRESS());
							edit.putString("CONSENT_PROVIDER_ZIP_POSTAL", signedConsentFormsList.get(which).getCONSENTPROVIDERZIPPOSTAL());
							// Integer ids are stored as strings because every key here is read
							// back with getString.
							edit.putString("CONSENT_FORM_SIGNED_ID", signedConsentFormsList.get(which).getCONSENTFORMSIGNEDID().toString());
							edit.putString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", signedConsentFormsList.get(which).getCONSENTPROVIDERTITLEOFCOURTESYID().toString());
							edit.putString("CONSENT_PROVIDER_PRIMARY_PHONE", signedConsentFormsList.get(which).getCONSENTPROVIDERPRIMARYPHONE());
							edit.putString("CONSENT_PROVIDER_DOB", signedConsentFormsList.get(which).getCONSENTPROVIDERDOB());
							edit.putString("CONSENT_RepresentativeName", signedConsentFormsList.get(which).getREPRESENTATIVENAME());
							edit.putString("CONSENT_Witness1", signedConsentFormsList.get(which).getWITNESS1NAME());
							edit.putString("CONSENT_Witness2", signedConsentFormsList.get(which).getWITNESS2NAME());
						} else {
							clear();
						}
					}

					edit.commit();
					intent = new Intent(MainActivity.this, NewConsentForm.class);
					intent.putExtra("isPending", false);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			AlertDialog dialog = build.create();

			dialog.show();
			dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
			dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);

		} else if (signedConsentFormsList.size() == 1) {
			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			// A single signed form copies its details only in pure signed mode. In any other mode
			// clear() blanks them instead; clear() also reassigns edit, so the commit below acts
			// on clear()'s editor.
			if (!isNewConsentForm && !isPendingConsentForm && isSignedConsentForm) {
				edit = prefs.edit();
				edit.putString("CONSENT_FORM_ID", signedConsentFormsList.get(0).getCONSENTFORMID().toString());
				edit.putString("PIN", pin);
				edit.putString("CONSENT_Customer", signedConsentFormsList.get(0).getPROVIDERTERM());
				edit.putString("CONSENT_Representative", signedConsentFormsList.get(0).getREQUESTERTERM());
				edit.putString("CONSENT_PROVIDER_FNAME", signedConsentFormsList.get(0).getCONSENTPROVIDERFNAME());
				edit.putString("CONSENT_PROVIDER_LNAME", signedConsentFormsList.get(0).getCONSENTPROVIDERLNAME());
				edit.putString("CONSENT_PROVIDER_EMAIL", signedConsentFormsList.get(0).getCONSENTPROVIDEREMAIL());
				edit.putString("CONSENT_PROVIDER_ADDRESS", signedConsentFormsList.get(0).getCONSENTPROVIDERADDRESS());
				edit.putString("CONSENT_PROVIDER_ZIP_POSTAL", signedConsentFormsList.get(0).getCONSENTPROVIDERZIPPOSTAL());
				edit.putString("CONSENT_FORM_SIGNED_ID", signedConsentFormsList.get(0).getCONSENTFORMSIGNEDID().toString());
				edit.putString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", signedConsentFormsList.get(0).getCONSENTPROVIDERTITLEOFCOURTESYID().toString());
				edit.putString("CONSENT_PROVIDER_PRIMARY_PHONE", signedConsentFormsList.get(0).getCONSENTPROVIDERPRIMARYPHONE());
				edit.putString("CONSENT_PROVIDER_DOB", signedConsentFormsList.get(0).getCONSENTPROVIDERDOB());
				edit.putString("CONSENT_RepresentativeName", signedConsentFormsList.get(0).getREPRESENTATIVENAME());
				edit.putString("CONSENT_Witness1", signedConsentFormsList.get(0).getWITNESS1NAME());
				edit.putString("CONSENT_Witness2", signedConsentFormsList.get(0).getWITNESS2NAME());

			} else {
				clear();
			}
			edit.commit();
			intent = new Intent(MainActivity.this, NewConsentForm.class);
			intent.putExtra("isPending", false);
			startActivity(intent);
		} else if (signedConsentFormsList.size() <= 0) {
			Toast.makeText(MainActivity.this, "No Signed Consent Forms available..", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Mirror of the signed-form flow for pending forms, with isPending true so that the next
	 * screen treats the form as not yet finished.
	 */
	private void showPendingConsentFormDialog() {
		SignedPendingConsentFormsItemsCharSequence = new CharSequence[pendingConsentFormsList.size()];

		if (pendingConsentFormsList.size() > 1) {
			for (int i = 0; i < pendingConsentFormsList.size(); i++) {
				SignedPendingConsentFormsItemsCharSequence[i] = pendingConsentFormsList.get(i).getCONSENTFORMNAME();
			}

			ctw = new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogTheme);
			build = new AlertDialog.Builder(ctw);
			build.setTitle("Select a form");

			build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}

			});

			build.setSingleChoiceItems(SignedPendingConsentFormsItemsCharSequence, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
					edit = prefs.edit();
					edit.putString("CONSENT_FORM_ID", pendingConsentFormsList.get(which).getCONSENTFORMID().toString());
					edit.putString("PIN", pin);
					edit.putString("CONSENT_Customer", pendingConsentFormsList.get(which).getPROVIDERTERM());
					edit.putString("CONSENT_Representative", pendingConsentFormsList.get(which).getREQUESTERTERM());
					if (isPendingConsentForm) {
						if (pendingConsentFormsList.size() > 0) {

							edit.putString("CONSENT_PROVIDER_FNAME", pendingConsentFormsList.get(which).getCONSENTPROVIDERFNAME());
							edit.putString("CONSENT_PROVIDER_LNAME", pendingConsentFormsList.get(which).getCONSENTPROVIDERLNAME());
							edit.putString("CONSENT_PROVIDER_EMAIL", pendingConsentFormsList.get(which).getCONSENTPROVIDEREMAIL());
							edit.putString("CONSENT_PROVIDER_ADDRESS", pendingConsentFormsList.get(which).getCONSENTPROVIDERADDRESS());
							edit.putString("CONSENT_PROVIDER_ZIP_POSTAL", pendingConsentFormsList.get(which).getCONSENTPROVIDERZIPPOSTAL());
							edit.putString("CONSENT_FORM_SIGNED_ID", pendingConsentFormsList.get(which).getCONSENTFORMSIGNEDID().toString());
							edit.putString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", pendingConsentFormsList.get(which).getCONSENTPROVIDERTITLEOFCOURTESYID().toString());
							edit.putString("CONSENT_PROVIDER_PRIMARY_PHONE", pendingConsentFormsList.get(which).getCONSENTPROVIDERPRIMARYPHONE());
							edit.putString("CONSENT_PROVIDER_DOB", pendingConsentFormsList.get(which).getCONSENTPROVIDERDOB());
							edit.putString("CONSENT_RepresentativeName", pendingConsentFormsList.get(which).getREPRESENTATIVENAME());
							edit.putString("CONSENT_Witness1", pendingConsentFormsList.get(which).getWITNESS1NAME());
							edit.putString("CONSENT_Witness2", pendingConsentFormsList.get(which).getWITNESS2NAME());
						}
					}
					edit.commit();
					intent = new Intent(MainActivity.this, NewConsentForm.class);
					intent.putExtra("isPending", true);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			AlertDialog dialog = build.create();

			dialog.show();
			dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
			dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextSize(24);

		} else if (pendingConsentFormsList.size() == 1) {
			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			// Details are copied only in pure pending mode; otherwise clear() blanks them and
			// replaces edit before the commit that follows.
			if (!isNewConsentForm && isPendingConsentForm && !isSignedConsentForm) {
				edit = prefs.edit();
				edit.putString("CONSENT_FORM_ID", pendingConsentFormsList.get(0).getCONSENTFORMID().toString());
				edit.putString("PIN", pin);
				edit.putString("CONSENT_Customer", pendingConsentFormsList.get(0).getPROVIDERTERM());
				edit.putString("CONSENT_Representative", pendingConsentFormsList.get(0).getREQUESTERTERM());
				edit.putString("CONSENT_PROVIDER_FNAME", pendingConsentFormsList.get(0).getCONSENTPROVIDERFNAME());
				edit.putString("CONSENT_PROVIDER_LNAME", pendingConsentFormsList.get(0).getCONSENTPROVIDERLNAME());
				edit.putString("CONSENT_PROVIDER_EMAIL", pendingConsentFormsList.get(0).getCONSENTPROVIDEREMAIL());
				edit.putString("CONSENT_PROVIDER_ADDRESS", pendingConsentFormsList.get(0).getCONSENTPROVIDERADDRESS());
				edit.putString("CONSENT_PROVIDER_ZIP_POSTAL", pendingConsentFormsList.get(0).getCONSENTPROVIDERZIPPOSTAL());
				edit.putString("CONSENT_FORM_SIGNED_ID", pendingConsentFormsList.get(0).getCONSENTFORMSIGNEDID().toString());
				edit.putString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID", pendingConsentFormsList.get(0).getCONSENTPROVIDERTITLEOFCOURTESYID().toString());
				edit.putString("CONSENT_PROVIDER_PRIMARY_PHONE", pendingConsentFormsList.get(0).getCONSENTPROVIDERPRIMARYPHONE());
				edit.putString("CONSENT_PROVIDER_DOB", pendingConsentFormsList.get(0).getCONSENTPROVIDERDOB());
				edit.putString("CONSENT_RepresentativeName", pendingConsentFormsList.get(0).getREPRESENTATIVENAME());
				edit.putString("CONSENT_Witness1", pendingConsentFormsList.get(0).getWITNESS1NAME());
				edit.putString("CONSENT_Witness2", pendingConsentFormsList.get(0).getWITNESS2NAME());
			} else {
				clear();
			}
			edit.commit();
			intent = new Intent(MainActivity.this, NewConsentForm.class);
			intent.putExtra("isPending", true);
			startActivity(intent);
		} else if (pendingConsentFormsList.size() <= 0) {
			Toast.makeText(MainActivity.this, "No Pending Consent Forms available..", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	// This method is used to validate pin
	private void checkPin() {
		try {
			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			userId = prefs.getString("USER_ID", "");
			username = prefs.getString("USERNAME", "");

			caller = new WebApiCaller();

			apiResult = caller.validatePin(userId, username, pin);
			if (apiResult.trim().equals("1")) {

				isAvailable = true;
			} else if (apiResult.trim().equals("0")) {
				isAvailable = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("MainActivity - CheckPin", ex.getMessage());
		}
	}

	/**
	 * Offline check: the trimmed entry must equal the password saved at login, e.g. " abc "
	 * matches a stored "abc". The stored value itself is not trimmed.
	 */
	private void checkPassword() {
		try {
			if (pin.trim().equals(password)) {
				isAvailable = true;
			} else if (!pin.trim().equals(password)) {
				isAvailable = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("MainActivity - CheckPin", ex.getMessage());
		}
	}

	public void ifConnectingToInternet() {
	}

	// This method is used to get all the forms assigned to current user
	@SuppressLint("LongLogTag")
	private boolean getAllMedicalForms() {
		JSONArray array;
		try {
			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			userId = prefs.getString("USER_ID", "");
			caller = new WebApiCaller();
			newMedicalFormLit.clear();
			existingMedicalFormList.clear();
			if (detect.isConnectingToInternet() && isNewMedicalForm) {

				array = caller.getAllForms(userId);
				// True is returned whenever the server sent rows, even if none had questions, e.g.
				// two rows with QUESTION_COUNT 0 return true with an empty list.
				if (array.length() > 0) {

					for (int i = 0; i < array.length(); i++) {
						jObject = array.getJSONObject(i);

						if (jObject.getInt("QUESTION_COUNT") > 0) {
							newMedicalForm = new MedicalForm();
							newMedicalForm.setSurveyId(jObject.getString("SURVEY_ID"));
							newMedicalForm.setCAT_ID(jObject.getString("CAT_ID"));
							newMedicalForm.setTHEME_ID(jObject.getString("THEME_ID"));
							newMedicalForm.setName(jObject.getString("NAME"));
							newMedicalForm.setDESCRIPTION(jObject.getString("DESCRIPTION"));
							newMedicalForm.setCOLLECTED_RESPONSES_EMAIL(jObject.getString("COLLECTED_RESPONSES_EMAIL"));
							newMedicalForm.setFEEDBACK_COLLECTED(jObject.getString("FEEDBACK_COLLECTED"));
							newMedicalForm.setSURVEY_FEEDBACK_COUNT(jObject.getString("SURVEY_FEEDBACK_COUNT"));
							newMedicalForm.setIS_DEFAULT(jObject.getString("IS_DEFAULT"));
							newMedicalForm.setQUESTION_COUNT(jObject.getString("QUESTION_COUNT"));

							newMedicalFormLit.add(newMedicalForm);
						}

					}


					Gson gson = new Gson();

					// convert java object to JSON format
					JsonElement resultArraylist = gson.toJsonTree(newMedicalFormLit, new TypeToken<List<MedicalForm>>() {
					}.getType());

					if (!resultArraylist.isJsonArray()) {
					}

					// convert to json array
					JsonArray jsonArray = resultArraylist.getAsJsonArray();

					System.out.println("Json Array: " + jsonArray.toString());

					JUtil.storeFormTemplateInFile("med", userId, jsonArray.toString());

					return true;
				}

				return false;

			} else if (detect.isConnectingToInternet() && (isExistingMedicalForm || isAnalyzeReport)) {
				array = caller.getAllForms(userId);


				existingMedicalFormList.clear();
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						jObject = array.getJSONObject(i);

						// Only forms that have collected responses qualify, e.g. a form with
						// SURVEY_FEEDBACK_COUNT 0 is left out of the existing and analyze lists.
						if (jObject.getInt("SURVEY_FEEDBACK_COUNT") > 0) {
							existingMedicalForm = new MedicalForm();
							existingMedicalForm.setSurveyId(jObject.getString("SURVEY_ID"));
							existingMedicalForm.setCAT_ID(jObject.getString("CAT_ID"));
							existingMedicalForm.setTHEME_ID(jObject.getString("THEME_ID"));
							existingMedicalForm.setName(jObject.getString("NAME"));
							existingMedicalForm.setDESCRIPTION(jObject.getString("DESCRIPTION"));
							existingMedicalForm.setCOLLECTED_RESPONSES_EMAIL(jObject.getString("COLLECTED_RESPONSES_EMAIL"));
							existingMedicalForm.setFEEDBACK_COLLECTED(jObject.getString("FEEDBACK_COLLECTED"));
							existingMedicalForm.setSURVEY_FEEDBACK_COUNT(jObject.getString("SURVEY_FEEDBACK_COUNT"));
							existingMedicalForm.setIS_DEFAULT(jObject.getString("IS_DEFAULT"));
							existingMedicalForm.setQUESTION_COUNT(jObject.getString("QUESTION_COUNT"));

							existingMedicalFormList.add(existingMedicalForm);
						}
					}

					return true;
				}

				return false;
			} else if (!detect.isConnectingToInternet() && isNewMedicalForm) {
				reader = JUtil.GetOfflineFormTemplate("med", userId);
				System.out.println("Offline Forms: " + reader);

				try {
					offlineForms = null;
					offlineForms = new JSONArray(reader);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (offlineForms != null) {

					for (int i = 0; i < offlineForms.length(); i++) {

						try {
							jsonObject = offlineForms.getJSONObject(i);

							if (jsonObject.getInt("QUESTION_COUNT") > 0) {
								newMedicalForm = new MedicalForm();
								newMedicalForm.setSurveyId(jsonObject.getString("SURVEY_ID"));
								newMedicalForm.setCAT_ID(jsonObject.getString("CAT_ID"));
								newMedicalForm.setTHEME_ID(jsonObject.getString("THEME_ID"));
								newMedicalForm.setName(jsonObject.getString("NAME"));
								newMedicalForm.setDESCRIPTION(jsonObject.getString("DESCRIPTION"));
								newMedicalForm.setCOLLECTED_RESPONSES_EMAIL(jsonObject.getString("COLLECTED_RESPONSES_EMAIL"));
								newMedicalForm.setFEEDBACK_COLLECTED(jsonObject.getString("FEEDBACK_COLLECTED"));
								newMedicalForm.setSURVEY_FEEDBACK_COUNT(jsonObject.getString("SURVEY_FEEDBACK_COUNT"));
								newMedicalForm.setIS_DEFAULT(jsonObject.getString("IS_DEFAULT"));
								newMedicalForm.setQUESTION_COUNT(jsonObject.getString("QUESTION_COUNT"));

								newMedicalFormLit.add(newMedicalForm);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
					return true;
				}
			}
		} catch (Exception ex) {
			Log.e("MainActivity - retrieveForms()", ex.getMessage());
			ex.printStackTrace();
		}


		return false;
	}

	// This method is used to get all the consent forms assigned to current user
	@SuppressLint("LongLogTag")
	private List<ConsentForm> getAllConsentForms() {


		JSONArray array;
		try {

			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			userId = prefs.getString("USER_ID", "");
			caller = new WebApiCaller();
			newConsentFormsList.clear();
			pendingConsentFormsList.clear();
			signedConsentFormsList.clear();

			if (detect.isConnectingToInternet()) {
				array = caller.getAllConsentForms(userId, null);
				Log.e("lena", "len" + array.length());
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jObject = array.getJSONObject(i);
						newConsentForm = new ConsentForm();
						newConsentForm.setCONSENTFORMID(Integer.valueOf(jObject.getString("CONSENT_FORM_ID")));
						newConsentForm.setFORMNAME(jObject.getString("FORM_NAME"));
						newConsentForm.setCONSENTTEXT(jObject.getString("CONSENT_TEXT"));
						newConsentForm.setAGREEMENTTEXT(jObject.getString("AGREEMENT_TEXT"));
						newConsentForm.setREQUESTERTERM(jObject.getString("REQUESTER_TERM"));
						newConsentForm.setPROVIDERTERM(jObject.getString("PROVIDER_TERM"));
						newConsentForm.setREQUESTERFNAME(jObject.getString("REQUESTER_FNAME"));
						newConsentForm.setREQUESTERLNAME(jObject.getString("REQUESTER_LNAME"));
						newConsentForm.setREQUESTEREMAIL(jObject.getString("REQUESTER_EMAIL"));
						// Boolean.valueOf is true only for the text "true" in any case, so values
						// such as "1" or "yes" become false.
						newConsentForm.setENABLEREQUESTERSIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_REQUESTER_SIGNATURE")));
						newConsentForm.setENABLEPROVIDERSIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_PROVIDER_SIGNATURE")));
						newConsentForm.setWITNESS1NAME(jObject.getString("WITNESS_1_NAME"));
						newConsentForm.setWITNESS2NAME(jObject.getString("WITNESS_2_NAME"));
						newConsentForm.setENABLEWITNESS1SIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_WITNESS_1_SIGNATURE")));
						newConsentForm.setENABLEWITNESS2SIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_WITNESS_2_SIGNATURE")));
						newConsentForm.setGUARDIANNAME(jObject.getString("GUARDIAN_NAME"));
						newConsentForm.setENABLEGUARDIANSIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_GUARDIAN_SIGNATURE")));

						newConsentFormsList.add(newConsentForm);

					}

					// convert java object to JSON format
					Gson gson = new Gson();


					JsonElement resultArraylist = gson.toJsonTree(newConsentFormsList, new TypeToken<List<ConsentForm>>() {
					}.getType());

					if (!resultArraylist.isJsonArray()) {
					}

					// convert to json array
					JsonArray jsonArray = resultArraylist.getAsJsonArray();

					System.out.println("Json Array: " + jsonArray.toString());

					JUtil.storeFormTemplateInFile("consent", userId, jsonArray.toString());

				}
			} else if (!detect.isConnectingToInternet()) {
				offlineForms = null;
				Log.e("lena", "in not net");
				reader = JUtil.GetOfflineFormTemplate("consent", userId);
				offlineForms = new JSONArray(reader);
				Log.e("lena", "offlineformslen" + offlineForms.length());
				if (offlineForms != null) {

					for (int i = 0; i < offlineForms.length(); i++) {

						try {
							jsonObject = offlineForms.getJSONObject(i);

							newConsentForm = new ConsentForm();
							// These keys are the names Gson gives ConsentForm fields when the
							// online branch writes the cache, not the server's upper-case keys.
							newConsentForm.setCONSENTFORMID(jsonObject.getInt("cONSENTFORMID"));
							newConsentForm.setFORMNAME(jsonObject.getString("fORMNAME"));
							newConsentForm.setREQUESTERTERM(jsonObject.getString("rEQUESTERTERM"));
							newConsentForm.setPROVIDERTERM(jsonObject.getString("pROVIDERTERM"));
							newConsentForm.setWITNESS1NAME(jsonObject.getString("wITNESS1NAME"));
							newConsentForm.setWITNESS2NAME(jsonObject.getString("wITNESS2NAME"));

							newConsentFormsList.add(newConsentForm);


						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				}
				Toast.makeText(this, "retrieved.....", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Log.e("MainActivity - getAllConsentForms()", ex.getMessage());
			ex.printStackTrace();
		}
		return newConsentFormsList;
	}

	@SuppressLint("LongLogTag")
	private List<SignedPendingConsentForms> getPendingConsentForms() {


		try {

			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			userId = prefs.getString("USER_ID", "");
			caller = new WebApiCaller();

			pendingConsentFormsList.clear();
			signedConsentFormsList.clear();
			newConsentFormsList.clear();


			JSONArray array;
			array = caller.getAllSavedConsentForms(userId, false);

			for (int i = 0; i < array.length(); i++) {
				jObject = array.getJSONObject(i);

				pendingConsentForms = new SignedPendingConsentForms();
				pendingConsentForms.setCONSENTFORMID(Integer.valueOf(jObject.getString("CONSENT_FORM_ID")));
				pendingConsentForms.setCONSENTFORMNAME(jObject.getString("CONSENT_FORM_NAME") + " , " + jObject.getString("CONSENT_PROVIDER_FNAME") + " " + jObject.getString("CONSENT_PROVIDER_LNAME"));
				pendingConsentForms.setCONSENTTEXT(jObject.getString("CONSENT_TEXT"));
				pendingConsentForms.setAGREEMENTTEXT(jObject.getString("AGREEMENT_TEXT"));
				pendingConsentForms.setREQUESTERTERM(jObject.getString("REQUESTER_TERM"));
				pendingConsentForms.setPROVIDERTERM(jObject.getString("PROVIDER_TERM"));
				pendingConsentForms.setCONSENTTEXTSHORTSTRING(jObject.getString("CONSENT_TEXT_SHORT_STRING"));
				pendingConsentForms.setCONSENTREQUESTERID(Integer.valueOf(jObject.getString("CONSENT_REQUESTER_ID")));
				pendingConsentForms.setCONSENTREQUESTERUSERNAME(jObject.getString("CONSENT_REQUESTER_USER_NAME"));
				pendingConsentForms.setCONSENTREQUESTERFNAME(jObject.getString("CONSENT_REQUESTER_FNAME"));
				pendingConsentForms.setCONSENTREQUESTERLNAME(jObject.getString("CONSENT_REQUESTER_LNAME"));
				pendingConsentForms.setCONSENTREQUESTEREMAIL(jObject.getString("CONSENT_REQUESTER_EMAIL"));
				pendingConsentForms.setCONSENTPROVIDERID(Integer.valueOf(jObject.getString("CONSENT_PROVIDER_ID")));
				pendingConsentForms.setCONSENTPROVIDERUSERNAME(jObject.getString("CONSENT_PROVIDER_USER_NAME"));
				pendingConsentForms.setCONSENTPROVIDERFNAME(jObject.getString("CONSENT_PROVIDER_FNAME"));
				pendingConsentForms.setCONSENTPROVIDERLNAME(jObject.getString("CONSENT_PROVIDER_LNAME"));
				pendingConsentForms.setCONSENTPROVIDEREMAIL(jObject.getString("CONSENT_PROVIDER_EMAIL"));
				pendingConsentForms.setCONSENTPROVIDERDOB(jObject.getString("CONSENT_PROVIDER_DOB"));
				// org.json returns JSONObject.NULL for a JSON null, and that object equals null,
				// so a missing courtesy title becomes 0 instead of failing in Integer.valueOf.
				if (jObject.get("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID").equals(null)) {
					pendingConsentForms.setCONSENTPROVIDERTITLEOFCOURTESYID(0);
				} else {
					pendingConsentForms.setCONSENTPROVIDERTITLEOFCOURTESYID(Integer.valueOf(jObject.getString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID")));
				}

				pendingConsentForms.setCONSENTPROVIDERPRIMARYPHONE(jObject.getString("CONSENT_PROVIDER_PRIMARY_PHONE"));
				pendingConsentForms.setCONSENTPROVIDERADDRESS(jObject.getString("CONSENT_PROVIDER_ADDRESS"));
				pendingConsentForms.setCONSENTPROVIDERZIPPOSTAL(jObject.getString("CONSENT_PROVIDER_ZIP_POSTAL"));
				pendingConsentForms.setCONSENTFORMSIGNEDID(Integer.valueOf(jObject.getString("CONSENT_FORM_SIGNED_ID")));
				pendingConsentForms.setAGREEMENTSIGNEDONMACHINEIP(jObject.getString("AGREEMENT_SIGNED_ON_MACHINE_IP"));
				pendingConsentForms.setISACTIVE(Boolean.valueOf(jObject.getString("IS_ACTIVE")));
				pendingConsentForms.setENABLEWITNESS1SIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_WITNESS_1_SIGNATURE")));
				pendingConsentForms.setENABLEWITNESS2SIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_WITNESS_2_SIGNATURE")));
				pendingConsentForms.setREPRESENTATIVENAME(jObject.getString("REPRESENTATIVE_NAME"));
				pendingConsentForms.setWITNESS1NAME(jObject.getString("WITNESS_1_NAME"));
				pendingConsentForms.setWITNESS2NAME(jObject.getString("WITNESS_2_NAME"));

				pendingConsentFormsList.add(pendingConsentForms);

			}

		} catch (Exception ex) {
			Log.e("MainActivity - retrieveSavedConsentForms()", ex.getMessage());
			ex.printStackTrace();
		}
		return pendingConsentFormsList;

	}

	@SuppressLint("LongLogTag")
	private List<SignedPendingConsentForms> getSignedConsentForms() {


		try {

			prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			userId = prefs.getString("USER_ID", "");
			caller = new WebApiCaller();
			pendingConsentFormsList.clear();
			signedConsentFormsList.clear();
			newConsentFormsList.clear();


			JSONArray array;
			array = caller.getAllSavedConsentForms(userId, true);

			for (int i = 0; i < array.length(); i++) {
				jObject = array.getJSONObject(i);

				signedConsentForms = new SignedPendingConsentForms();
				signedConsentForms.setCONSENTFORMID(Integer.valueOf(jObject.getString("CONSENT_FORM_ID")));
				signedConsentForms.setCONSENTFORMNAME(jObject.getString("CONSENT_FORM_NAME") + " , " + jObject.getString("CONSENT_PROVIDER_FNAME") + " " + jObject.getString("CONSENT_PROVIDER_LNAME"));
				signedConsentForms.setCONSENTTEXT(jObject.getString("CONSENT_TEXT"));
				signedConsentForms.setAGREEMENTTEXT(jObject.getString("AGREEMENT_TEXT"));
				signedConsentForms.setREQUESTERTERM(jObject.getString("REQUESTER_TERM"));
				signedConsentForms.setPROVIDERTERM(jObject.getString("PROVIDER_TERM"));
				signedConsentForms.setCONSENTTEXTSHORTSTRING(jObject.getString("CONSENT_TEXT_SHORT_STRING"));
				signedConsentForms.setCONSENTREQUESTERID(Integer.valueOf(jObject.getString("CONSENT_REQUESTER_ID")));
				signedConsentForms.setCONSENTREQUESTERUSERNAME(jObject.getString("CONSENT_REQUESTER_USER_NAME"));
				signedConsentForms.setCONSENTREQUESTERFNAME(jObject.getString("CONSENT_REQUESTER_FNAME"));
				signedConsentForms.setCONSENTREQUESTERLNAME(jObject.getString("CONSENT_REQUESTER_LNAME"));
				signedConsentForms.setCONSENTREQUESTEREMAIL(jObject.getString("CONSENT_REQUESTER_EMAIL"));
				signedConsentForms.setCONSENTPROVIDERID(Integer.valueOf(jObject.getString("CONSENT_PROVIDER_ID")));
				signedConsentForms.setCONSENTPROVIDERUSERNAME(jObject.getString("CONSENT_PROVIDER_USER_NAME"));
				signedConsentForms.setCONSENTPROVIDERFNAME(jObject.getString("CONSENT_PROVIDER_FNAME"));
				signedConsentForms.setCONSENTPROVIDERLNAME(jObject.getString("CONSENT_PROVIDER_LNAME"));
				signedConsentForms.setCONSENTPROVIDEREMAIL(jObject.getString("CONSENT_PROVIDER_EMAIL"));
				signedConsentForms.setCONSENTPROVIDERDOB(jObject.getString("CONSENT_PROVIDER_DOB"));
				if (jObject.get("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID").equals(null)) {
					signedConsentForms.setCONSENTPROVIDERTITLEOFCOURTESYID(0);
				} else {
					signedConsentForms.setCONSENTPROVIDERTITLEOFCOURTESYID(Integer.valueOf(jObject.getString("CONSENT_PROVIDER_TITLE_OF_COURTESY_ID")));
				}

				signedConsentForms.setCONSENTPROVIDERPRIMARYPHONE(jObject.getString("CONSENT_PROVIDER_PRIMARY_PHONE"));
				signedConsentForms.setCONSENTPROVIDERADDRESS(jObject.getString("CONSENT_PROVIDER_ADDRESS"));
				signedConsentForms.setCONSENTPROVIDERZIPPOSTAL(jObject.getString("CONSENT_PROVIDER_ZIP_POSTAL"));
				signedConsentForms.setCONSENTFORMSIGNEDID(Integer.valueOf(jObject.getString("CONSENT_FORM_SIGNED_ID")));
				signedConsentForms.setAGREEMENTSIGNEDONMACHINEIP(jObject.getString("AGREEMENT_SIGNED_ON_MACHINE_IP"));
				signedConsentForms.setISACTIVE(Boolean.valueOf(jObject.getString("IS_ACTIVE")));
				signedConsentForms.setENABLEWITNESS1SIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_WITNESS_1_SIGNATURE")));
				signedConsentForms.setENABLEWITNESS2SIGNATURE(Boolean.valueOf(jObject.getString("ENABLE_WITNESS_2_SIGNATURE")));
				signedConsentForms.setREPRESENTATIVENAME(jObject.getString("REPRESENTATIVE_NAME"));
				signedConsentForms.setWITNESS1NAME(jObject.getString("WITNESS_1_NAME"));
				signedConsentForms.setWITNESS2NAME(jObject.getString("WITNESS_2_NAME"));

				signedConsentFormsList.add(signedConsentForms);

			}

		} catch (Exception ex) {
			Log.e("MainActivity - retrieveSavedConsentForms()", ex.getMessage());
			ex.printStackTrace();
		}
		return signedConsentFormsList;

	}

	/**
	 * Parses the lastLoginDateTime string written by PinValidation after a successful capture
	 * login. A login no more than five whole minutes ago skips the prompt and opens
	 * PhotoCaptureActivity. Older logins, or a negative difference from a clock set back, ask for
	 * the pin when online or the password when offline.
	 */
	public void checkSession() {

		lastLoginDateTime = new Date(prefs.getString("lastLoginDateTime", ""));
		currentDateTime = new Date(System.currentTimeMillis());

		timeDifferenceInMills = currentDateTime.getTime() - lastLoginDateTime.getTime();

		// Hours is the whole hours and Mins the minutes past them, e.g. 270000 ms gives 0 and 4
		// (allowed), while 3780000 ms gives 1 and 3 (prompt).
		Hours = (int) (timeDifferenceInMills / (1000 * 60 * 60));
		Mins = (int) (timeDifferenceInMills / (1000 * 60)) % 60;

		// A login within the last five minutes skips the pin prompt
		if (timeDifferenceInMills >= 0 && Hours == 0 && Mins <= 5) {
			startActivity(new Intent(this, PhotoCaptureActivity.class));
			finish();
		} else {
			if (detect.isConnectingToInternet()) {
				showPinDialog();
			} else {
				showPasswordDialog();
			}

		}

	}

	/**
	 * Capture items record Form_Type and then use the session shortcut or a prompt. Download items
	 * refresh template caches when online. Analyze and network settings need a pin and network,
	 * and the outbox prompts for a pin or, offline, the password. The management items open their
	 * screens and finish this one. Handled items return true and unknown ids return false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		edit = prefs.edit();

		switch (item.getItemId()) {
			case R.id.item_photo_enable:
				edit.putString("Form_Type", "MedicalForm");
				edit.commit();
				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = true;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;
				isAvailable = false;

				// The two checks are exclusive because checkSession does not change
				// lastLoginDateTime: a stored login goes through the session check, and none means
				// an immediate prompt.
				if (!prefs.getString("lastLoginDateTime", "").equals("")) {
					checkSession();
				}

				if (prefs.getString("lastLoginDateTime", "").equals("")) {
					if (detect.isConnectingToInternet()) {
						showPinDialog();
					} else {
						showPasswordDialog();
					}
				}
				break;

			case R.id.item_consentformphoto_enable:
				edit.putString("Form_Type", "ConsentForm");
				edit.commit();
				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = true;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;
				isAvailable = false;

				if (!prefs.getString("lastLoginDateTime", "").equals("")) {
					checkSession();
				}

				if (prefs.getString("lastLoginDateTime", "").equals("")) {
					if (detect.isConnectingToInternet()) {
						showPinDialog();
					} else {
						showPasswordDialog();
					}

				}
				break;


			// Downloading designs needs the form list cached earlier by a new-form fetch, since
			// the task reads the list from that cache.
			case R.id.item_download_medical_forms:
				if (detect.isConnectingToInternet()) {
					new CacheAllMedicalFormsTemplates().execute();
				} else {
					checkConnection();
				}
				break;

			case R.id.item_download_consent_forms:
				if (detect.isConnectingToInternet()) {
					new CacheAllConsentFormsTemplates().execute();
				} else {
					checkConnection();
				}


				break;


			case R.id.item_analyze_report:
				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = true;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = false;
				isAvailable = false;

				if (detect.isConnectingToInternet()) {
					showPinDialog();
				} else {
					checkConnection();
				}


				break;
			case R.id.item_folder:
				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = false;
				isNetworkSetting = true;
				isAvailable = false;

				if (detect.isConnectingToInternet()) {
					showPinDialog();
				} else {
					checkConnection();
				}


				break;
			// Unlike analyze and network settings, the outbox stays reachable offline through the
			// password prompt.
			case R.id.item_outbox:

				isNewMedicalForm = false;
				isExistingMedicalForm = false;
				isNewConsentForm = false;
				isSignedConsentForm = false;
				isPendingConsentForm = false;
				isCaptureMedicalForm = false;
				isCaptureConsentForm = false;
				isAnalyzeReport = false;
				isDownloadMedicalForms = false;
				isDownloadConsentForms = false;
				isOutbox = true;
				isNetworkSetting = false;
				isAvailable = false;

				if (detect.isConnectingToInternet()) {
					showPinDialog();
				} else {
					showPasswordDialog();
				}
				break;

			case R.id.manage_consent_forms:

				if (detect.isConnectingToInternet()) {
					startActivity(new Intent(this, ConsentFormList.class));
					this.finish();

				} else {
					checkConnection();
				}
				return true;
			case R.id.my_medical_surveys:

				if (detect.isConnectingToInternet()) {
					startActivity(new Intent(this, ManageSurvey.class));
					this.finish();

				} else {

					checkConnection();
				}
				return true;

			default:
				return false;
		}
		return true;
	}


	/**
	 * Blanks provider details and witness names and sets CONSENT_FORM_SIGNED_ID to an empty
	 * string. It leaves CONSENT_FORM_ID, PIN, the courtesy title id and the party terms untouched.
	 * It also reassigns the shared editor field.
	 */
	public void clear() {
		prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		edit = prefs.edit();
		edit.putString("CONSENT_PROVIDER_FNAME", "");
		edit.putString("CONSENT_PROVIDER_LNAME", "");
		edit.putString("CONSENT_PROVIDER_EMAIL", "");
		edit.putString("CONSENT_PROVIDER_ADDRESS", "");
		edit.putString("CONSENT_PROVIDER_ZIP_POSTAL", "");
		edit.putString("CONSENT_FORM_SIGNED_ID", "");
		edit.putString("CONSENT_PROVIDER_PRIMARY_PHONE", "");
		edit.putString("CONSENT_PROVIDER_DOB", "");
		edit.putString("CONSENT_RepresentativeName", "");
		edit.putString("CONSENT_Witness1", "");
		edit.putString("CONSENT_Witness2", "");
		edit.commit();
	}

	/**
	 * Shows the network-share form, filled from the credentials stored for this user. count
	 * records whether a row exists so that a later save can update it instead of inserting one.
	 * Nothing is saved here; saving happens only after TestNetworkCredentials confirms that the
	 * folder can be reached.
	 */
	private void showNetworkCredentialsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = this.getLayoutInflater();

		final View view = inflater.inflate(R.layout.shared_folder_credentials_view, null);
		final EditText etSharedIp = (EditText) view.findViewById(R.id.etSharedIp);
		final EditText etSharedFolderName = (EditText) view.findViewById(R.id.etSharedFolderName);
		final EditText etSharedUserName = (EditText) view.findViewById(R.id.etSharedUserName);
		final EditText etSharedPassword = (EditText) view.findViewById(R.id.etSharedPassword);

		// The stored user id must be numeric for Integer.valueOf; the same conversion is used when
		// saving.
		cursor = wrapper.getUserNetworkCredentials(Integer.valueOf(userId));

		count = cursor.getCount();

		String ipOrComputerName = "", folderName = "", userName = "", password = "";

		if (count > 0) {
			Log.e("Bram", "records count:" + count);
			while (cursor.moveToNext()) {

				cursor.moveToFirst();
				ipOrComputerName = cursor.getString(cursor.getColumnIndex("IpOrComputerName"));
				folderName = cursor.getString(cursor.getColumnIndex("FolderName"));
				userName = cursor.getString(cursor.getColumnIndex("UserName"));
				password = cursor.getString(cursor.getColumnIndex("Password"));

			}
			cursor.close();

			etSharedIp.setText(ipOrComputerName);
			etSharedFolderName.setText(folderName);
			etSharedUserName.setText(userName);
			etSharedPassword.setText(password);
		}

		builder.setView(view)
				// Add action buttons

				.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();


		// The listener is replaced after show() so that a validation error leaves the dialog open
		// instead of closing it as the default button does. Any empty field shows a toast first;
		// spaces are then rejected in the address, folder and user name, while the password may
		// contain spaces. Offline shows the network error; online hides the keyboard and tests the
		// four values.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View v) {

				Boolean wantToCloseDialog = false;

				if (etSharedIp.getText().toString().isEmpty() || etSharedFolderName.getText().toString().isEmpty() || etSharedUserName.getText().toString().isEmpty() || etSharedPassword.getText().toString().isEmpty()) {
					Toast.makeText(MainActivity.this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
				} else if (etSharedIp.getText().toString().isEmpty()) {
					etSharedIp.setError("Empty!!!!");
				} else if ((etSharedIp.getText().toString().length() > 0) && (etSharedIp.getText().toString().contains(" "))) {
					etSharedIp.setError("Space is not allowed.\nPlease remove space.");
				} else if (etSharedFolderName.getText().toString().isEmpty()) {
					etSharedFolderName.setError("Empty!!!!");
				} else if ((etSharedFolderName.getText().toString().length() > 0) && (etSharedFolderName.getText().toString().contains(" "))) {
					etSharedFolderName.setError("Space is not allowed.\nPlease remove space.");
				} else if (etSharedUserName.getText().toString().isEmpty()) {
					etSharedUserName.setError("Empty!!!!");
				} else if ((etSharedUserName.getText().toString().length() > 0) && (etSharedUserName.getText().toString().contains(" "))) {
					etSharedUserName.setError("Space is not allowed.\nPlease remove space.");
				} else if (etSharedPassword.getText().toString().isEmpty()) {
					etSharedPassword.setError("Empty!!!!");
				} else if (!detect.isConnectingToInternet()) {
					alert = detect.netwokErrorDialog(MainActivity.this);
					wantToCloseDialog = true;
					alert.show();
				} else if (detect.isConnectingToInternet()) {

					wantToCloseDialog = true;

					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
					}

					// Parameter order is address, folder, user name, password, matching the
					// indexes read in TestNetworkCredentials.doInBackground.
					new TestNetworkCredentials().execute(etSharedIp.getText().toString(), etSharedFolderName.getText().toString(), etSharedUserName.getText().toString(), etSharedPassword.getText().toString());
				}

			}
		});

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Boolean wantToCloseDialog = true;

				if (wantToCloseDialog)
					dialog.dismiss();
			}
		});


	}

	/**
	 * Checks in the background whether the shared folder can be opened with the entered values;
	 * any exception counts as failure. On success, the confirmation's OK saves the values to
	 * SQLite and mirrors them into the SHARED_* preferences that getFolders reads.
	 */
	private class TestNetworkCredentials extends AsyncTask<String, Void, Boolean> {
		String ip, folderName, userName, password;

		@Override
		protected void onPreExecute() {
			if (prog_dialog == null)
				prog_dialog = new ProgressDialog(MainActivity.this);
			prog_dialog.setCancelable(false);
			prog_dialog.setTitle("Please wait...");
			prog_dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			ip = params[0];
			folderName = params[1];
			userName = params[2];
			password = params[3];
			try {
				if (fileUploading.isFolderExists(ip, folderName, userName, password)) {
					return true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Results are shown only while the progress dialog is still up, so if onPause or
			// onStop dismissed it no message appears and nothing is saved.
			if (prog_dialog != null && prog_dialog.isShowing()) {
				prog_dialog.dismiss();

				if (!result) {
					build = new AlertDialog.Builder(MainActivity.this);
					build.setTitle("Error!");
					build.setMessage("Network Credentials are wrong.\nPlease enter correct credentials");
					build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					build.show();
				} else {
					prog_dialog.dismiss();

					build = new AlertDialog.Builder(MainActivity.this);
					build.setTitle("Confirmation");
					build.setMessage("Connected to the " + ip);
					build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// count comes from when the dialog opened: above zero updates the
							// existing row, zero inserts a new one; preferences change only when
							// the database write reports success.
							if (count > 0) {
								if (wrapper.updateUserNetworkCredentials(Integer.valueOf(userId), ip, folderName, userName, password)) {
									System.out.println("UserNetwork Credentials are updated");

									prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
									edit = prefs.edit();

									edit.putString("SHARED_IP_ADDRESS", ip);
									edit.putString("SHARED_USER_NAME", userName);
									edit.putString("SHARED_PASSWORD", password);
									edit.putString("SHARED_FOLDER_NAME", folderName);

									edit.commit();

								}
							} else {
								if (wrapper.insertUserNetworkCredentials(Integer.valueOf(userId), ip, folderName, userName, password)) {
									System.out.println("UserNetwork Credentials are inserted into Database");

									prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
									edit = prefs.edit();

									edit.putString("SHARED_IP_ADDRESS", ip);
									edit.putString("SHARED_USER_NAME", userName);
									edit.putString("SHARED_PASSWORD", password);
									edit.putString("SHARED_FOLDER_NAME", folderName);

									edit.commit();
								}
							}

							dialog.dismiss();
						}
					});
					build.show();
				}
			}
		}
	}

	/**
	 * Fetches form lists without a pin for the two new-form buttons, the only places this task is
	 * started. One form skips the chooser and opens its screen directly; otherwise the matching
	 * chooser dialog is shown.
	 */
	private class getAllForms extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			prog_dialog = new ProgressDialog(MainActivity.this);
			prog_dialog.setCancelable(false);
			prog_dialog.setTitle("Please wait...");
			prog_dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Only the new-form modes load anything here; the other modes are loaded by
			// PinValidation.
			if (isNewMedicalForm) {
				getAllMedicalForms();
			} else if (!isExistingMedicalForm && isNewConsentForm) {
				getAllConsentForms();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (prog_dialog != null && prog_dialog.isShowing()) {
				prog_dialog.dismiss();
			}


			if (isNewMedicalForm) {
				// Exactly one form: its id and title go into preferences through the editor taken
				// in onClick, and NewMedicalForm opens at once; zero or several go to
				// showMedicalFormDialog, which handles the empty case.
				if (newMedicalFormLit.size() == 1) {
					edit.putString("SURVEY_ID", newMedicalFormLit.get(0).getSurveyId());
					edit.putString("surveyTitle", newMedicalFormLit.get(0).getName());
					edit.commit();
					intent = new Intent(MainActivity.this, NewMedicalForm.class);
					startActivity(intent);
				} else {
					showMedicalFormDialog();
				}
			} else if (isExistingMedicalForm) {

				new PinValidation().execute();
			} else if (isNewConsentForm) {
				if (newConsentFormsList.size() == 1) {
					edit.putString("CONSENT_FORM_ID", newConsentFormsList.get(0).getCONSENTFORMID().toString());
					edit.putString("PIN", pin);
					edit.putString("CONSENT_Customer", newConsentFormsList.get(0).getPROVIDERTERM());
					edit.putString("CONSENT_Representative", newConsentFormsList.get(0).getREQUESTERTERM());
					edit.commit();
					intent = new Intent(MainActivity.this, NewConsentForm.class);
					intent.putExtra("isPending", false);
					startActivity(intent);
				} else {
					showConsentFormDialog();
				}

			} else if (isSignedConsentForm) {
				new PinValidation().execute();
			} else if (isPendingConsentForm) {
				new PinValidation().execute();
			}
		}
	}

	/**
	 * Downloads the design of each cached consent form (from the "consent" cache) from
	 * ApiService.getConsentDesign plus the form id, and stores each body as a "consentDesign" file
	 * named by that id. A failure on one form is logged and the loop moves on. The task then
	 * sleeps 12 seconds before the completion toast.
	 */
	class CacheAllConsentFormsTemplates extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (prog_dialog == null)
				prog_dialog = new ProgressDialog(MainActivity.this);

			prog_dialog.setTitle("Downloading Consent Forms");

			prog_dialog.setMessage("Please Wait ...");

			prog_dialog.setCancelable(false);

			if (!prog_dialog.isShowing()) {
				prog_dialog.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (prog_dialog != null && prog_dialog.isShowing())
				prog_dialog.dismiss();

			Toast.makeText(getApplicationContext(), "Consent Forms Downloaded", Toast.LENGTH_LONG).show();
		}

		@SuppressLint("LongLogTag")
		@Override
		protected String doInBackground(String... params) {

			reader = JUtil.GetOfflineFormTemplate("consent", userId);


			try {
				offlineForms = null;
				if (reader != null)
					offlineForms = new JSONArray(reader);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (offlineForms != null) {
				for (int i = 0; i < offlineForms.length(); i++) {
					try {

						jsonObject = offlineForms.getJSONObject(i);

						surveyIdd = jsonObject.getString("cONSENTFORMID");

						HttpGet getData = new HttpGet(ApiService.getConsentDesign + surveyIdd);

						HttpParams httpParams = new BasicHttpParams();
						int timeoutSocket = 10000;
						int timeoutConnection = 50000;
						// The connection manager wait is 10 seconds and the connect timeout 50
						// seconds; setSoTimeout runs three times, and the last call leaves the
						// read timeout at 50 seconds.
						ConnManagerParams.setTimeout(httpParams, timeoutSocket);
						HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
						HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
						HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);

						// Set the default socket timeout (SO_TIMEOUT)
						HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);

						HttpClient httpClient = new DefaultHttpClient(httpParams);

						HttpResponse response = httpClient.execute(getData);

						HttpEntity entity = response.getEntity();

						inputStream = entity.getContent();

						try {

							// The body is read as ISO-8859-1 line by line and each line is
							// rejoined with "\n", so the stored text keeps the line breaks but not
							// the original line endings.
							BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
							StringBuilder sBuilder = new StringBuilder();

							String line = null;

							while ((line = bReader.readLine()) != null) {
								sBuilder.append(line + "\n");
							}
							inputStream.close();

							String result = sBuilder.toString();

							JUtil.storeFormTemplateInFile("consentDesign", surveyIdd, result);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						Log.e("NewMedicalForm - CacheAllConsentFormsTemplates: ", e.getMessage().toString());
					}
				}

				try {
					Thread.sleep(12000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


			}
			return null;
		}
	}

	/**
	 * Downloads each cached medical form design (from the "med" cache) and stores it as a
	 * "medDesign" file named by survey id. Bodies that do not parse as a JSON array are not
	 * stored. Each stored form adds a three-second pause and the whole run an eight-second one,
	 * e.g. four forms sleep at least 20 seconds.
	 */
	class CacheAllMedicalFormsTemplates extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (prog_dialog == null)
				prog_dialog = new ProgressDialog(MainActivity.this);

			prog_dialog.setTitle("Downloading Medical Forms");

			prog_dialog.setMessage("Please Wait ...");

			prog_dialog.setCancelable(false);

			prog_dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (prog_dialog != null && prog_dialog.isShowing())
				prog_dialog.dismiss();

			Toast.makeText(getApplicationContext(), "Medical Forms Downloaded", Toast.LENGTH_LONG).show();
		}

		@SuppressLint("LongLogTag")
		@Override
		protected String doInBackground(String... params) {


			reader = JUtil.GetOfflineFormTemplate("med", userId);

			try {
				offlineForms = null;
				if (reader != null)
					offlineForms = new JSONArray(reader);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (offlineForms != null) {
				for (int i = 0; i < offlineForms.length(); i++) {
					try {

						jsonObject = offlineForms.getJSONObject(i);

						surveyIdd = jsonObject.getString("SURVEY_ID");

						// The path wraps the survey id in two zeros, e.g. survey 42 requests the
						// base URL followed by "0/42/0"; the log line reads them as patient id and
						// feedback master id.
						HttpGet getData = new HttpGet(ApiService.getSurveyFeedback + "0/" + surveyIdd + "/0");

						Log.e("tag", "UserId: " + userId + " surveyId:" + surveyIdd + " patientId:0 surveyFeedbackMasterId:0");
						HttpParams httpParams = new BasicHttpParams();
						int timeoutSocket = 10000;
						int timeoutConnection = 50000;
						ConnManagerParams.setTimeout(httpParams, timeoutSocket);
						HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
						HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
						HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);

						// Set the default socket timeout (SO_TIMEOUT)
						HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);

						HttpClient httpClient = new DefaultHttpClient(httpParams);

						HttpResponse response = httpClient.execute(getData);

						HttpEntity entity = response.getEntity();

						inputStream = entity.getContent();

						try {

							BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
							StringBuilder sBuilder = new StringBuilder();

							String line = null;

							while ((line = bReader.readLine()) != null) {

								sBuilder.append(line + "\n");
							}
							inputStream.close();

							String result = sBuilder.toString();


							object = new JSONArray(result);

							JUtil.storeFormTemplateInFile("medDesign", surveyIdd, result);

							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						Log.e("NewMedicalForm - CacheAllMedicalFormsTemplates: ", e.getMessage().toString());
					}
				}

				try {
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


			}
			return null;
		}
	}

	/**
	 * Validates the pin or password in the background and, for list-viewing modes, loads the list
	 * the user will choose from. On the UI thread it opens the next screen or chooser when the
	 * check passed, or shows an explanatory dialog when it failed.
	 */
	private class PinValidation extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			} catch (Exception e) {
			}

			if (prog_dialog == null)
				prog_dialog = new ProgressDialog(MainActivity.this);

			prog_dialog.setMessage("Please wait...");
			prog_dialog.show();
			prog_dialog.setCancelable(false);

			// A fresh builder is prepared here and reused by onPostExecute for whichever failure
			// dialog it needs.
			build = new AlertDialog.Builder(MainActivity.this);

			super.onPreExecute();
		}

		@SuppressLint("LongLogTag")
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// List-viewing modes always go to the server for the pin; their buttons run only
				// when online. Existing and analyze modes load medical forms, pending mode loads
				// pending consent forms, and any other list mode loads signed ones.
				if (!isCaptureMedicalForm && !isCaptureConsentForm && !isOutbox && !isNetworkSetting) {
					if (isExistingMedicalForm || isAnalyzeReport) {
						getAllMedicalForms();
					} else if (isPendingConsentForm) {
						getPendingConsentForms();
					} else if (!isPendingConsentForm) {
						getSignedConsentForms();
					}
					checkPin();

				} else {
					// Capture, outbox and network settings can be unlocked offline: the entry is
					// compared with the saved password instead of being sent to the server.
					if (!detect.isConnectingToInternet()) {
						checkPassword();

					} else if (detect.isConnectingToInternet()) {
						checkPin();

					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("MainActivity - PinValidation", ex.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (prog_dialog != null && prog_dialog.isShowing()) {
				prog_dialog.dismiss();
				Log.e("isconsent", "val" + isNewConsentForm);
				Log.e("isavailable", "val" + isAvailable);
				prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
				edit = prefs.edit();

				// Existing forms: one form goes straight to SearchActivity with the pin and survey
				// id, several open the chooser, none shows a toast.
				if (isExistingMedicalForm && isAvailable && !isAnalyzeReport && !isOutbox && !isCaptureMedicalForm && !isCaptureConsentForm) {
					if (existingMedicalFormList.size() == 1) {
						edit.putString("PIN", pin);
						edit.putString("SURVEY_ID", existingMedicalFormList.get(0).getSurveyId());
						edit.commit();
						startActivity(new Intent(MainActivity.this, SearchActivity.class));
					} else if (existingMedicalFormList.size() > 0) {
						showMedicalFormDialog();
					} else if (existingMedicalFormList.size() == 0) {
						Toast.makeText(MainActivity.this, "No Medical Forms available..", Toast.LENGTH_SHORT).show();
					}
				} else if (isSignedConsentForm && !isPendingConsentForm && isAvailable && !isAnalyzeReport && !isOutbox && !isCaptureMedicalForm && !isCaptureConsentForm) {
					showSignedConsentFormDialog();
				} else if (isPendingConsentForm && !isSignedConsentForm && isAvailable && !isAnalyzeReport && !isOutbox && !isCaptureMedicalForm && !isCaptureConsentForm) {
					showPendingConsentFormDialog();
				}
				else if (isAnalyzeReport && isAvailable) {
					// Analyze: a single form opens its report directly, none shows a toast, and
					// several open the analyze chooser.
					if (existingMedicalFormList.size() == 1) {
						edit.putString("SURVEY_ID", existingMedicalFormList.get(0).getSurveyId());
						edit.commit();
						intent = new Intent(MainActivity.this, AnalyzeReport.class);
						startActivity(intent);
					} else if (existingMedicalFormList.size() == 0) {
						Toast.makeText(getApplicationContext(), "There are no reports", Toast.LENGTH_LONG).show();
					} else {
						showFormDialogForAnalyze();
					}
				}
				else if (isOutbox) {
					if (isAvailable) {
						startActivity(new Intent(MainActivity.this, FormsOutbox.class));

						finish();
					} else {
						if (detect.isConnectingToInternet()) {
							// A validatePin reply containing "Unable to resolve host" is reported
							// as a connection problem rather than a wrong pin.
							if (apiResult.contains("Unable to resolve host")) {
								build.setTitle("Connection Error");

								build.setMessage("Please check your internet connection.");
							} else {
								build.setTitle("Invalid pin number");

								build.setMessage("Invalid pin number. Please enter a valid pin number.");
							}
						} else {
							build.setTitle("Invalid password");

							build.setMessage("Please enter a correct passsword.");
						}

						build.setCancelable(false);

						build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						AlertDialog notify = build.create();

						notify.show();
						// The message view exists only after show(), so enlarging its text must
						// follow it.
						TextView tv = (TextView) notify.findViewById(android.R.id.message);

						tv.setTextSize(24);

						notify.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
					}
				} else if (isCaptureMedicalForm || isCaptureConsentForm) {
					if (isAvailable) {
						startActivity(new Intent(MainActivity.this, PhotoCaptureActivity.class));
						prefs = getSharedPreferences("MedicalApplication", MODE_PRIVATE);
						edit = prefs.edit();

						// The login time is stored with Date.toString so that checkSession can
						// parse it and skip the prompt for the next few minutes.
						edit.putString("lastLoginDateTime", new Date(System.currentTimeMillis()).toString());

						edit.commit();
						finish();
					} else {


						if (detect.isConnectingToInternet()) {
							if (apiResult.contains("Unable to resolve host")) {
								build.setTitle("Connection Error");

								build.setMessage("Please check your internet connection.");
							} else {
								build.setTitle("Invalid pin number");

								build.setMessage("Invalid pin number. Please enter a valid pin number.");
							}
						} else {
							build.setTitle("Invalid password");

							build.setMessage("Please enter a correct passsword.");
						}

						build.setCancelable(false);

						build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						AlertDialog notify = build.create();

						notify.show();
						TextView tv = (TextView) notify.findViewById(android.R.id.message);

						tv.setTextSize(24);

						notify.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
					}
				} else if (isNetworkSetting) {
					// A passed check opens the credentials form; a failed one shows the same
					// connection or pin or password messages as the other guarded actions.
					if (isAvailable) {
						showNetworkCredentialsDialog();
					} else {


						if (detect.isConnectingToInternet()) {
							if (apiResult.contains("Unable to resolve host")) {
								build.setTitle("Connection Error");

								build.setMessage("Please check your internet connection.");
							} else {
								build.setTitle("Invalid pin number");

								build.setMessage("Invalid pin number. Please enter a valid pin number.");
							}
						} else {
							build.setTitle("Invalid password");

							build.setMessage("Please enter a correct passsword.");
						}

						build.setCancelable(false);

						build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						AlertDialog notify = build.create();

						notify.show();
						TextView tv = (TextView) notify.findViewById(android.R.id.message);

						tv.setTextSize(24);

						notify.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
					}
				} else {

					// Reached when the check failed in a list-viewing mode, or when no mode
					// matched; online it reports a wrong pin, offline a missing connection.
					if (detect.isConnectingToInternet()) {
						build.setTitle("Invalid pin number");

						build.setMessage("Invalid pin number. Please enter a valid pin number.");
					} else if (!detect.isConnectingToInternet()) {
						build.setTitle("Internet Error");

						build.setMessage("Please connect to a working internet connection.");
					}

					build.setCancelable(false);

					build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					AlertDialog notify = build.create();

					notify.show();
					TextView tv = (TextView) notify.findViewById(android.R.id.message);

					tv.setTextSize(24);

					notify.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setTextSize(24);
				}

			}

			super.onPostExecute(result);

		}
	}
}
