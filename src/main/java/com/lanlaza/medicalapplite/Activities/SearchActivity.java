/*
 * Lets a user search patient records by first name, last name, postcode and date of birth, with an
 * optional advanced dialog that adds address, email and phone, then lists the matches in a grid
 * and opens the one tapped. A search runs in searchTask: formatString packs the inputs into a
 * seven-slot array for WebApiCaller.SearchUser, Search filters the returned JSON rows on the
 * device into seven parallel lists, and onPostExecute builds a new grid adapter over them. Opening
 * a result saves the criteria in the MedicalApplication preferences, so onCreate can restore them
 * and run the search again; going back resets them.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.WebApiCaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	TextView etDob;
	ListRow adapter;
	Button btnSearch,btnAdvance,btnBack,btnSubmit;
	EditText etFname,etLname,etPostcode,etAd_addresss,etAd_email,etAd_phone;
	AlertDialog alert;
	TextView tvdob,tvname,tvaddress,tvpost,tvform,tvNewForm;
	TableLayout table;
	TableRow tr;
	ConnectionDetector detect;
	InputMethodManager imm,mgr;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	LinearLayout msg;
	GridView grid;
	DatePickerDialog dialog;
	/**
	 * True only while an advanced search is being run. It is set by the advanced dialog just
	 * before searchTask starts and reset in onPostExecute, and it tells formatString whether to
	 * read the advanced fields.
	 */
	Boolean isAdvanceSearch=false;
	/**
	 * Parallel result lists filled by Search: index i in each list belongs to the same JSON row,
	 * so the grid position from onItemClick can index patientID and surveyMasterId directly.
	 * Search replaces each list with a new object on every run.
	 */
	ArrayList<String> Name, 
	                  address,
	                  dob,
	                  postcode,
	                  formExist,
	                  patientID,
	                  surveyMasterId;
	/**
	 * Per-search working values: FirstName, LastName and Post hold the current server row, while
	 * firstName, lastName, postCode and DOB hold the on-screen input. The camelCase pair holds the
	 * input with its first letter upper-cased.
	 */
	String Post,
	       FirstName, 
	       LastName,
	       DOB,postCode,
	       firstName,
		   lastName,
		   camelCaseFirstName="",
		   camelCaseLastName="";
	 /**
	  * Id passed to showDialog(int) and matched in onCreateDialog to return the shared date
	  * picker.
	  */
	 static final int DATE_DIALOG_ID = 0;
	/**
	 * Last date picked, with mMonth zero-based as DatePicker reports it; updateDisplay adds one
	 * before showing it.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		detect=new ConnectionDetector(SearchActivity.this);
		// Same preferences file that Search later reads USER_ID, PIN and SURVEY_ID from.
		prefs=getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		etFname=(EditText)findViewById(R.id.etFirstName);
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(etFname.getWindowToken(), 0);
		
		etLname=(EditText)findViewById(R.id.etLastName);
		mgr.hideSoftInputFromWindow(etLname.getWindowToken(), 0);
		
		etPostcode=(EditText)findViewById(R.id.etPostCode);
		
		mgr.hideSoftInputFromWindow(etPostcode.getWindowToken(), 0);
		// Re-checks the postcode on every keystroke; Is_Valid_PostCode only acts once the field is
		// empty.
		etPostcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Is_Valid_PostCode(etPostcode);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etDob=(TextView)findViewById(R.id.etDOB);
		etDob.setOnClickListener(this);
		
		btnSearch=(Button)findViewById(R.id.btnSearch);
		mgr.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
		btnSearch.setOnClickListener(this);
		
		btnAdvance=(Button)findViewById(R.id.btnAdvanceSearch);
		btnAdvance.setOnClickListener(this);
		
		tvNewForm=(TextView)findViewById(R.id.tvNewForm);
		tvNewForm.setOnClickListener(this);
	
		grid=(GridView)findViewById(R.id.mygrid);
		
		grid.setOnItemClickListener(this);
		
		btnBack=(Button)findViewById(R.id.tvBack);
		btnBack.setOnClickListener(this);
		
		   btnSubmit=(Button)findViewById(R.id.tvSubmit);
		   btnSubmit.setEnabled(false);
		   btnSubmit.setVisibility(View.GONE);
		
		// Restores the criteria saved by onItemClick, or the empty strings written when the user
		// goes back.
		etFname.setText(prefs.getString("FNAME", ""));
    	etLname.setText(prefs.getString("LNAME", ""));
    	etPostcode.setText(prefs.getString("PCODE", ""));
    	// "Select a date" is the placeholder that marks an unset date throughout the class; it is
    	// shown grey, and a real date is shown black.
    	String compare=prefs.getString("DOB", "Select a date");
    	etDob.setText(compare);
    	if(compare.equals("Select a date"))
    	{
    		etDob.setTextColor(Color.parseColor("#b5b6b7"));
    	}
    	else
    	{
    		etDob.setTextColor(Color.parseColor("#000000"));
    	}
    	
    			// One picker is built here and reused by onCreateDialog; it opens on 1 January
    			// 1980 because month 0 is January.
    			dialog=new DatePickerDialog(this, mDateSetListener,1980,0,1);
    			
    			// Re-run the last search when any saved criteria exist
    			if(prefs.getString("FNAME", "").equals("") && prefs.getString("LNAME", "").equals("") && 
    					prefs.getString("PCODE", "").equals("") && (prefs.getString("DOB", "").equals("")
    							|| prefs.getString("DOB", "").equals("Select a date")))
    			{
    				
    			}
    			else
    			{
    				new searchTask().execute();
    			}
    			
    			// Hides the keyboard that the restored text fields could otherwise bring up.
    			imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    			
	}

	 @Override 
		protected void onResume() {
			// The connection is checked every time the screen comes to the front, including the
			// first time, so the network dialog can appear over a search that onCreate just
			// started.
			checkConnection();
		
		   super.onResume();
		} 
	 
	 private void checkConnection()
		{
		   if(!detect.isConnectingToInternet())
		   {
			   alert=detect.netwokErrorDialog(SearchActivity.this);
			   alert.show();
		   }
		}
	 
	/**
	 * Opens the existing form for the tapped row. It passes that row's survey master id and
	 * patient id, then saves the current criteria so that returning here restores and repeats the
	 * search. DOB is saved only when it holds a real date. Any exception, such as a position
	 * beyond the lists, is logged and the screen stays open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 try {
					Intent intent=new Intent(SearchActivity.this,ExistingMedicalForm.class);
					intent.putExtra("surveyFeedbackMasterId",surveyMasterId.get(position)); 
					intent.putExtra("patientId",patientID.get(position));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					 edit=prefs.edit();
			    	 edit.putString("FNAME",etFname.getText().toString());
			    	 edit.putString("LNAME",etLname.getText().toString());
			    	 edit.putString("PCODE", etPostcode.getText().toString());
			    	 if(!etDob.getText().toString().equals("Select a date"))
			    	 {
			    		 edit.putString("DOB", etDob.getText().toString());
			    	 }
			    	 
			    	 edit.commit();
					finish();
			
			} catch (Exception e) {
				Log.e("Grid Item", e.getMessage());
			}
	}

	@Override
	public void onClick(View v) {
		
		// Dispatches by view id: date field, plain search, advanced search, new form and back.
		switch (v.getId()) {
		
		case R.id.etDOB:
			
			showDialog(DATE_DIALOG_ID);
			
			break;
			
		case R.id.btnSearch:
			// Refuses to search when all three text fields are empty and no date is picked.
			if(etFname.getText().toString().matches("") && etLname.getText().toString().matches("") && etPostcode.getText().toString().matches("") && etDob.getText().toString().equals("Select a date"))
			{
				Toast.makeText(SearchActivity.this, "Please fill atleast one field", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// The second connection check makes this an if/else on the same test: the search
				// starts only when a connection is reported.
				if(!detect.isConnectingToInternet()){
					alert=detect.netwokErrorDialog(this);
					alert.show();
				}
				else if(detect.isConnectingToInternet())
				{
					new searchTask().execute();
					
					imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
			}
			break;
			
		case R.id.btnAdvanceSearch:
			
			
			showDialog();
			          
			break;
			
		case R.id.tvNewForm:
	
			 // Leaves the search for a blank new form; the saved criteria are kept as they are.
			 startActivity(new Intent(SearchActivity.this, NewMedicalForm.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			 finish();
			
			break;
			
		case R.id.tvBack:
	
			// Going back wipes the saved criteria, writing the placeholder for DOB, so the next
			// visit starts blank and onCreate does not search again.
			edit =prefs.edit();
			edit.putString("FNAME", "");
			edit.putString("LNAME", "");
			edit.putString("PCODE", "");
			edit.putString("DOB", "Select a date");
			edit.commit();
			
			 Intent intent =new Intent(SearchActivity.this, MainActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
			 finish();
			
			break;
		}
	
	}
	
	
	@Override
	public void onBackPressed() {
		edit =prefs.edit();
		edit.putString("FNAME","");
		edit.putString("LNAME", "");
		edit.putString("PCODE", "");
		edit.putString("DOB", "Select a date");
		edit.commit();
		
		 Intent intent =new Intent(SearchActivity.this, MainActivity.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);
		 finish();
	}
	
	  /**
	   * Stores the picked date and shows it through updateDisplay.
	   */
	  private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            mYear = year;
	            mMonth = monthOfYear;
	            mDay = dayOfMonth;
	            updateDisplay();
	        }
	    };
	    
	/**
	 * Writes the date as dd-MM-yyyy with one trailing space, padding day and month to two digits.
	 * For example day 5 and mMonth 2 of 1980 give "05-03-1980 ". formatString and the DOB filter
	 * in Search trim that space before using the date.
	 */
	private void updateDisplay()
	{
		if(mDay < 10)
		 {
		 		if(mMonth + 1 < 10)
		 		{
		 			etDob.setText(
			                new StringBuilder().append("0").append(mDay).append("-").append("0")
			                .append(mMonth + 1).append("-")
			                .append(mYear).append(" "));
		 		}
		 		else
		 		{
		 			etDob.setText(
			                new StringBuilder().append("0").append(mDay).append("-").append(mMonth + 1).append("-")
			                .append(mYear).append(" "));
		 		}
		   }
		 else
		 {
		 		if(mMonth + 1 < 10)
		 		{
		 			 // This inner test is always false here, because the outer else only runs when
		 			 // mDay is 10 or more.
		 			 if(mDay < 10)
		 			 {
		 			 		etDob.setText(
				                new StringBuilder().append("0").append(mDay).append("-").append("0").append(mMonth + 1).append("-")
				                .append(mYear).append(" "));
		 			 }
		 			 else
		 			 {
		 			 		etDob.setText(
				                new StringBuilder().append(mDay).append("-").append("0").append(mMonth + 1).append("-")
				                .append(mYear).append(" "));
		 			 }
		 		}
		 		else
		 		{
		 			etDob.setText(
			                new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-")
			                .append(mYear).append(" "));
		 		}
		 }
		 etDob.setTextColor(Color.BLACK);
		  
	}
	
	/**
	 * Managed-dialog hook for showDialog(DATE_DIALOG_ID). It adds a CLEAR button that puts the
	 * placeholder back in the field and in the saved DOB, so a cleared date no longer filters the
	 * search.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	    	dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"CLEAR", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_NEGATIVE)
					{
						etDob.setText("Select a date");
						 etDob.setTextColor(Color.parseColor("#b5b6b7"));
						 edit=prefs.edit();
				    	 edit.putString("DOB", "Select a date");
				    	 edit.commit();
					}
				}
			});
		   return dialog;
	    }
	    return null;
	}
	
	/**
	 * A new adapter is needed after each search because Search assigns new list objects, and an
	 * old adapter would still point at the previous Name list.
	 */
	public void updateGridAdapter()
	{
		   try{
			    adapter =new ListRow(this);
			    grid.setAdapter(adapter);
		  }catch(Exception e){Log.e("Update Grid", e.getMessage());}
		 
	 }
	 
	
	/**
	 * Grid adapter whose item count comes from Name. Each cell reads its four texts from the
	 * parallel lists at the same position.
	 */
	private class ListRow extends ArrayAdapter<String>
	{
		private final Context context;
		
	    public ListRow( Context context) {
			 super(context, R.layout.grid_item, Name);
			 this.context=context;
		 } 
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 // A new row is inflated for every call; convertView is not reused.
			 View rowView= inflater.inflate(R.layout.grid_item, parent, false);
			 
		    try{
		    	 TextView tvDob=(TextView)rowView.findViewById(R.id.tvDOB);
			     TextView tvName=(TextView)rowView.findViewById(R.id.tvName);
			     TextView tvAddress=(TextView)rowView.findViewById(R.id.tvAddress);
			     TextView tvPostCode=(TextView)rowView.findViewById(R.id.tvPostCode);
		      	
			     tvDob.setText(dob.get(position));
			     tvName.setText(Name.get(position));
			     tvAddress.setText(address.get(position));
			     tvPostCode.setText(postcode.get(position));
			        
		      }
		      catch(Exception ex)
		      {
		    	  ex.printStackTrace();
		      }
		    
		 return rowView;
		 
		}
	}
	
	/**
	 * Builds the advanced-search dialog. Its Search button looks up the address, email and phone
	 * fields before setting isAdvanceSearch, so formatString can read them. With all three empty
	 * it only shows a toast; without a connection it clears the flag again and shows the network
	 * dialog.
	 */
	private void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        
        final View view=inflater.inflate(R.layout.advance_search, null);
     
        
builder.setView(view)
		           .setPositiveButton("Search", new DialogInterface.OnClickListener() {
		               @Override
		               
		               public void onClick(DialogInterface dialog, int id) {
		            	  
		            		   etAd_addresss=(EditText)view.findViewById(R.id.etAddress);
		                	   etAd_email=(EditText)view.findViewById(R.id.etEmail);
		                	   etAd_phone=(EditText)view.findViewById(R.id.etPhone);
		               
		                   if(etAd_addresss.getText().toString().matches("") && etAd_phone.getText().toString().matches("") && etAd_email.getText().toString().matches(""))
		          			{
		                	   Toast.makeText(SearchActivity.this, "Please fill atleast one field to search", Toast.LENGTH_SHORT).show();
		          			}
		                   else
		                   {
		                	   isAdvanceSearch=true;
		                	   if(!detect.isConnectingToInternet())
		                	   {
		                		   isAdvanceSearch=false;
		                		   alert=detect.netwokErrorDialog(SearchActivity.this);
		                		   alert.show();
		                	   }
		                	   
		                	   else if(detect.isConnectingToInternet())
		                	   {
		                		   new searchTask().execute(); 
		                	   }
		                   } 
		                   
		                   InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        		   imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		               }
		           })
		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                  
		                	dialog.dismiss();
		               }
		           });      
       AlertDialog dialog =builder.create(); 
       
       dialog.show();
	}
	
	/**
	 * Shows a non-cancellable progress dialog, runs Search off the main thread, then refreshes the
	 * grid and the no-results message.
	 */
	private class searchTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(SearchActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// Exceptions from Search are logged and swallowed, so onPostExecute always runs.
				Search();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// All the refresh work happens only while the progress dialog is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
				
				
				try {
					Log.e("SearchResult", "name size:"+Name.size());
					Log.e("SearchResult", "name size:"+dob.size());
					Log.e("SearchResult", "name size:"+postcode.size());
					updateGridAdapter();
				} catch (Exception ex) {
					
					ex.printStackTrace();
				}
				
				isAdvanceSearch=false;
				
				msg=(LinearLayout)findViewById(R.id.message);
				
				// The no-results layout is shown when Name is empty and hidden when it has
				// entries.
				if(Name.size()<=0)
				{
					msg.setVisibility(View.VISIBLE);
				}
				else if(Name.size() > 0)
				{
					msg.setVisibility(View.GONE);
				}
				
			}

			super.onPostExecute(result);

			
		}
	}
	
	  /**
	   * Runs one search. It calls the web API with the formatted criteria, then filters the
	   * returned rows on the device. The branch taken depends on which of first name, last name
	   * and postcode are filled; a row that passes is appended to all the parallel lists. A date,
	   * if given, is applied afterwards. Any exception, such as a missing JSON key, is logged and
	   * leaves the lists as far as they were filled.
	   */
	  private void Search()
	  {
		 try {
			 
			 String[] args=formatString();
			 
			 // New lists on every call mean the rows from the previous search are dropped rather
			 // than appended to.
			 Name=new ArrayList<String>();
			 address=new ArrayList<String>();
			 dob=new ArrayList<String>();
			 postcode=new ArrayList<String>();
			 formExist=new ArrayList<String>();
			 patientID=new ArrayList<String>();
			 surveyMasterId=new ArrayList<String>();
			 prefs=getSharedPreferences("MedicalApplication", MODE_PRIVATE);
			 
			 final String USER_ID=prefs.getString("USER_ID", ""),
						  PIN=prefs.getString("PIN", ""),
						  surveyId=prefs.getString("SURVEY_ID", "");
	   
			 WebApiCaller caller = new WebApiCaller();
		     // The user id, survey id and PIN are read from the preferences saved elsewhere and
		     // sent with the criteria.
		     JSONArray array = caller.SearchUser(USER_ID, surveyId, PIN, args);
		     
		     // The raw field texts are taken here, untrimmed, for the on-device matching, while
		     // the API call above used the trimmed values.
		     postCode=etPostcode.getText().toString();
		     firstName=etFname.getText().toString();
		     lastName=etLname.getText().toString();
		     DOB=etDob.getText().toString();
		     
			 // The date field always holds either a date or the placeholder, so this block runs in
			 // both cases.
			 if(!TextUtils.isEmpty(DOB.toString()))
			 {
				 for(int i=0;i<array.length();i++)
				 {
					 JSONObject jObject=array.getJSONObject(i);
					 FirstName=jObject.getString("PATIENT_FIRST_NAME");
					 LastName=jObject.getString("PATIENT_LAST_NAME");
					 Post=jObject.getString("PATIENT_ZIP_POSTAL");
					 
					   if(!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(postCode))
					   {
						 // Upper-cases the first letter of the typed name, e.g. "smith" becomes
						 // "Smith", so that it matches the server's capitalised name.
						 camelCaseFirstName=String.valueOf(firstName.charAt(0)).toUpperCase()+firstName.substring(1, firstName.length());
						 camelCaseLastName=String.valueOf(lastName.charAt(0)).toUpperCase()+lastName.substring(1, lastName.length());
						 // Only the first two characters of the typed and server postcodes are
						 // compared, or the one character of a one-character typed postcode.
						 postCode=postCode.substring(0, Math.min(2, postCode.length()));
						 // The server postcode is cut to the same length as the typed prefix.
						 // Typed "SW1A" becomes "SW", and server "sw19 4" becomes "sw". The
						 // upper-case test then fails, but the lower-case test "sw" passes, so the
						 // row is kept. After the first row postCode stays at two characters or
						 // fewer, so cutting it again changes nothing.
						 Post=Post.substring(0, Math.min(postCode.length(), Post.length()));
						 if(firstName.matches(FirstName) || (camelCaseFirstName.matches(FirstName) && lastName.matches(LastName))
								 || (camelCaseLastName.matches(LastName) &&  postCode.toUpperCase().matches(Post))
								 || postCode.toLowerCase().matches(Post))
						 {
							 Name.add((FirstName+" "+LastName));
							 String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
							 address.add(add1);
				    	 
							 dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
							 // Post was cut for the comparison, so the full postcode is read again
							 // before it is stored for display.
							 Post=jObject.getString("PATIENT_ZIP_POSTAL");
							 postcode.add(Post);
				    	 
							 patientID.add(jObject.getString("PATIENT_ID"));
							 surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
						 }
					    }
					    else if(!TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(postCode))
					    {
					    	camelCaseFirstName=String.valueOf(firstName.charAt(0)).toUpperCase()+firstName.substring(1, firstName.length());
					    
					    	if(firstName.matches(FirstName) || camelCaseFirstName.matches(FirstName))
					    	{
							 Name.add((FirstName+" "+LastName));
							 String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
							 address.add(add1);
				    	 
							 dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
							 // Post was not cut in this branch, so the full server postcode is
							 // stored.
							 postcode.add(Post);
				    	 
							 patientID.add(jObject.getString("PATIENT_ID"));
							 surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
					    	}
					    }
					    else if(!TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(postCode))
					    {
					    	camelCaseFirstName=String.valueOf(firstName.charAt(0)).toUpperCase()+firstName.substring(1, firstName.length());
							 postCode=postCode.substring(0, Math.min(2, postCode.length()));
							 Post=Post.substring(0, Math.min(postCode.length(), Post.length()));
							     if(firstName.matches(FirstName) || (camelCaseFirstName.matches(FirstName) && postCode.toUpperCase().matches(Post))
								   || postCode.toLowerCase().matches(Post))
							      {
								 Name.add((FirstName+" "+LastName));
								 String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
								 address.add(add1);
					    	 
								 dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
								 Post=jObject.getString("PATIENT_ZIP_POSTAL");
								 postcode.add(Post);
					    	 
								 patientID.add(jObject.getString("PATIENT_ID"));
								 surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
							 }
					    }
					    else if(!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && TextUtils.isEmpty(postCode))
					    {
					    	camelCaseFirstName=String.valueOf(firstName.charAt(0)).toUpperCase()+firstName.substring(1, firstName.length());
							 camelCaseLastName=String.valueOf(lastName.charAt(0)).toUpperCase()+lastName.substring(1, lastName.length());
							 if(firstName.matches(FirstName) || (camelCaseFirstName.matches(FirstName) && lastName.matches(LastName))
							    || camelCaseLastName.matches(LastName))
							    {
								 Name.add((FirstName+" "+LastName));
								 String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
								 address.add(add1);
					    	 
								 dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
								 postcode.add(Post);
					    	 
								 patientID.add(jObject.getString("PATIENT_ID"));
								 surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
							    }
					    }
					    else if(TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(postCode))
					    {
					    	 camelCaseLastName=String.valueOf(lastName.charAt(0)).toUpperCase()+lastName.substring(1, lastName.length());
					    	 postCode=postCode.substring(0, Math.min(2, postCode.length()));
							 Post=Post.substring(0, Math.min(postCode.length(), Post.length()));
							    
					    	if(lastName.matches(LastName) || (camelCaseLastName.matches(LastName) && postCode.toUpperCase().matches(Post))
									 || postCode.toLowerCase().matches(Post))
							 {
								 Name.add((FirstName+" "+LastName));
								 String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
								 address.add(add1);
					    	 
								 dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
								 Post=jObject.getString("PATIENT_ZIP_POSTAL");
								 postcode.add(Post);
					    	 
								 patientID.add(jObject.getString("PATIENT_ID"));
								 surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
							 }
					    }
					    else if(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(postCode))
					    {
					    	postCode=postCode.substring(0, Math.min(2, postCode.length()));
							Post=Post.substring(0, Math.min(postCode.length(), Post.length()));
											    
									    	if(postCode.toUpperCase().matches(Post) || postCode.toLowerCase().matches(Post))
											 {
												 Name.add((FirstName+" "+LastName));
												 String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
												 address.add(add1);
									    	 
												 dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
												 Post=jObject.getString("PATIENT_ZIP_POSTAL");
												 postcode.add(Post);
									    	 
												 patientID.add(jObject.getString("PATIENT_ID"));
												 surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
											 }
									    
						}
					    else if(TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && TextUtils.isEmpty(postCode))
					    {
					    	camelCaseLastName=String.valueOf(lastName.charAt(0)).toUpperCase()+lastName.substring(1, lastName.length());
					    	if(lastName.matches(LastName) || camelCaseLastName.matches(LastName))
					    	{
					    		Name.add((FirstName+" "+LastName));
								 String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
								 address.add(add1);        
					    	 
								 dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
								 postcode.add(Post);
					    	 
								 patientID.add(jObject.getString("PATIENT_ID"));
								 surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
					    	}
					    }
					    else if(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(postCode))
					    {
					    	   Name.add((FirstName+" "+LastName));
							   String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
							   address.add(add1);
					    	 
							   dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
							   postcode.add(Post);
					    	 
							   patientID.add(jObject.getString("PATIENT_ID"));
							   surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
					    }  
					 
					   }
			    }
			   
			   
				if(!TextUtils.isEmpty(DOB.toString()))
				{
					   // With no text criteria, Name, address, dob and postcode are rebuilt from
					   // every returned row.
					   if(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(postCode))
					   {
						   Name.clear();
						   address.clear();
						   dob.clear();
						   postcode.clear();
					       for(int i=0;i<array.length();i++)
							{
						       JSONObject jObject=array.getJSONObject(i);
						       final String fname=jObject.getString("PATIENT_FIRST_NAME");
						       final String lname=jObject.getString("PATIENT_LAST_NAME");
							
						       Name.add((fname+" "+lname));
							   final String add1 =jObject.getString("PATIENT_FULL_ADDRESS");
							   address.add(add1);
				    	 
							   dob.add(jObject.getString("PATIENT_DATE_OF_BIRTH"));
							   String post=jObject.getString("PATIENT_ZIP_POSTAL");
							   postcode.add(post);
				    	 
							   patientID.add(jObject.getString("PATIENT_ID"));
							   surveyMasterId.add(jObject.getString("LAST_SURVEY_FEEDBACK_MASTER_ID"));
							 
							}
					   }
					   else
					   {
						   // Walks backwards so that removing index i never shifts an index still
						   // to be visited. When a real date was picked, each row whose server
						   // date of birth is not exactly equal to the trimmed date text is
						   // removed from all six lists.
						   for(int i=Name.size()-1;i>=0;i--)
							 {
								if(!DOB.equals("Select a date") && !DOB.trim().equals(dob.get(i)))
								  {
								 Name.remove(i);
								 address.remove(i);
								 dob.remove(i);
								 postcode.remove(i);
								 patientID.remove(i);
								 surveyMasterId.remove(i);
								  }
							 }
					   }
					   
				}
				
		    }
		
		  catch(Exception e){Log.e("Error in Search", e.getMessage());}
		 
	  }
	  
	  /**
	   * Packs the criteria in the fixed order first name, last name, date, email, postcode,
	   * address, phone for SearchUser. Empty fields and the date placeholder become null, and
	   * other values are trimmed. Outside an advanced search the email, address and phone slots
	   * are null. If an exception occurs, null is returned.
	   */
	  private String[] formatString()
	  {
		  String res[]=null;
		  try
		  {
			   String date=etDob.getText().toString();
			    if(date.contains("Select a date"))
			 	{
				 	date=null;
			 	}
			 	else
			 	{
			 		date=date.trim();
			 	}
			    
			    String fname=etFname.getText().toString();
			    if(fname.matches(""))
			    {
			    	fname=null;
			    }
			    else
			    {
			    	fname=fname.trim();
			    }
			    
			    String lname=etLname.getText().toString();
			    if(lname.matches(""))
			    {
			    	lname=null;
			    }
			    else
			    {
			    	lname=lname.trim();
			    }
			    
			    String pcode=etPostcode.getText().toString();
			    if(pcode.matches(""))
			    {
			    	pcode=null;
			    }
			    else
			    {
			    	pcode=pcode.trim();
			    }
			    
			    if(isAdvanceSearch)
			    {
			    	 String email=etAd_email.getText().toString();
					    if(email.matches(""))
					    {
					    	email=null;
					    }
					    else
					    {
					    	email=email.trim();
					    }
					    
					    String add=etAd_addresss.getText().toString();
					    if(add.matches(""))
					    {
					    	add=null;
					    }
					    else
					    {
					    	// Each space in the address is replaced with %20, the URL encoding of
					    	// a space. For example "12 High St" becomes "12%20High%20St".
					    	add=add.trim().replaceAll(" ", "%20");
					    }
					    
					    String phNumber=etAd_phone.getText().toString();
					    if(phNumber.matches(""))
					    {
					    	phNumber=null;
					    }
					    else
					    {
					    	phNumber=phNumber.trim();
					    }
					    
					    res=new String[]{fname,lname,date,email,pcode,add,phNumber};
			    }
			    else
			    {
			    	res=new String[]{fname,lname,date,null,pcode,null,null};
			    }
			   
		 }catch(Exception e){Log.e("FormatString", e.getMessage());}
		  
		  return res;
	  }
	
	/**
	 * Acts only when the field is empty: it clears any error icon and makes the search button
	 * clickable again. Non-empty text is left unchecked here.
	 */
	public void Is_Valid_PostCode(EditText edt)
	{
	    if(edt.getText().length() == 0)
	    {
	    	edt.setError(null, null);
	    	btnSearch.setClickable(true);
	    }
	   
	}
	

}
