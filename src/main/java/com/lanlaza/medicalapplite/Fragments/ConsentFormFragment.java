/*
 * Shows the current user's stored consent forms and consent PDF files in two list views, reading
 * both from the local SQLite wrapper. onCreateView queries both tables once to set the empty-state
 * views, then starts LoadOfflineMedicalForms, which re-queries, fills the two adapters in the
 * background and attaches them on the main thread. A main-thread handler reposts itself every
 * three seconds and calls refreshFormsList, which rebuilds both adapters when the preference flag
 * "updatesimpleconsentformfragment" reads "yes". The cursors, count and the four parallel string
 * lists are fields shared by all three paths, and onDestroy clears the handler to stop the timer.
 */
package com.lanlaza.medicalapplite.Fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Adapters.CaptureFormsOutboxArrayAdapter;
import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.JUtil;
import com.lanlaza.medicalapplite.Models.CaptureFormsOutboxRow;
import com.lanlaza.medicalapplite.R;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentFormFragment extends Fragment {
	

	/**
	 * Both adapters are replaced with new instances on each refresh, so a list view shows the new
	 * rows only after setAdapter is called again with the current instance.
	 */
	CaptureFormsOutboxArrayAdapter pdfFileArrayAdapter,consentFormArrayAdapter;
	CaptureFormsOutboxRow row,pdfFileRow;
	
	SharedPreferences prefs;
	
	TextView tvMsgAboutPdfFiles,tvMsgAboutForms;
	LinearLayout layout_heading,layout_heading_PDF;
	
	int peerName,peerIP,peerPwd, fileName,folderName,id,paramUserInfo;
	int UserId;
	
	Handler handler;
    
	SQLiteWrapper wrapper;
	
	/**
	 * Reassigned by each query in onCreateView, refreshFormsList and the background task;
	 * whichever path ran last holds the cursor these fields point to.
	 */
	Cursor cursor,pdfFileCursor;
	
	/**
	 * Row count of the last consents query; doInBackground reads it even when getActivity() was
	 * null and no new query ran, so it then holds the value set in onCreateView.
	 */
	int count=0;
	Integer recordsCount=null;
	/**
	 * Two pairs of parallel lists: index i of postID is the Id for the UserInfo JSON at index i of
	 * postParamUserInfo, and index i of postIDPDF is the label number for the file name at index i
	 * of pdfFileName.
	 */
	List<String> postParamUserInfo,postID,pdfFileName,postIDPDF;
	
	
	ListView lv_outboxSimpleMedicalForms,lv_outboxPDFForms;
	
	ConnectionDetector detect;
	
	
	String paramFileName=null;
	
	View view;

	/**
	 * Counts rows walked while building the adapters; refreshFormsList resets it to zero before
	 * each list, while the background task only increments it.
	 */
	int filterRecordsCount=0;
	JSONObject objUserInfo=null;

	SharedPreferences.Editor edit;

	 
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.medical_form_fragment, container, false);

	        
	        lv_outboxSimpleMedicalForms=(ListView) view.findViewById(R.id.lv_outboxSimpleMedicalForms);
	        lv_outboxPDFForms=(ListView) view.findViewById(R.id.lv_outboxPDFForms);


			detect=new ConnectionDetector(getActivity());
			
			// The same preferences file holds the refresh flag read in refreshFormsList and reset
			// by the timer.
			prefs=getActivity().getSharedPreferences("MedicalApplication", getActivity().MODE_PRIVATE);
			UserId=JUtil.getUserId(getActivity());

			edit=prefs.edit();
	    
		 	consentFormArrayAdapter=new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);

			pdfFileArrayAdapter=new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);
			
			tvMsgAboutForms=(TextView) view.findViewById(R.id.txtMsg);
			tvMsgAboutPdfFiles=(TextView) view.findViewById(R.id.txtMsgPDF);
			layout_heading=(LinearLayout) view.findViewById(R.id.layout_heading);
			layout_heading_PDF=(LinearLayout) view.findViewById(R.id.layout_heading_PDF);
			

			wrapper=SQLiteWrapper.getInstance(getActivity().getApplicationContext());
			postParamUserInfo = new ArrayList<String>();
			postID=new ArrayList<String>();
			
			pdfFileName=new ArrayList<String>();
			postIDPDF=new ArrayList<String>();
			
			// Created without a looper argument inside onCreateView, so it posts to the main
			// thread and refreshFormsList runs there.
			handler = new Handler();
		

			// refreshes the lists every 3 seconds
			handler.postDelayed(new Runnable() {
		        
				@Override
		        public void run() {
					Log.e("ConsentForms", "timer3 tick.");

					refreshFormsList();

					// Writing an empty string after each tick means the next tick skips the
					// rebuild until something sets "yes" again; commit writes synchronously before
					// the repost.
					edit=prefs.edit();
					edit.putString("updatesimpleconsentformfragment", "");
					edit.commit();

					// Reposting the same runnable keeps the loop going until onDestroy clears the
					// handler's queue.
					handler.postDelayed(this, 3000);
		        }
		    }, 3000);
			
		
		cursor=wrapper.getAllConsents(UserId);
		pdfFileCursor=wrapper.getAllPdfFiles(UserId,"consF");
			 
	
		count=cursor.getCount();

		// Only the empty case is handled here; when rows exist the views keep their layout
		// defaults until a refresh sets them.
		if(count==0){
			
			tvMsgAboutForms.setVisibility(View.VISIBLE);
			layout_heading.setVisibility(View.GONE);
			lv_outboxSimpleMedicalForms.setVisibility(View.GONE);
		}

		// A null PDF cursor leaves both PDF views as laid out.
		if(pdfFileCursor!=null){
			if(pdfFileCursor.getCount()==0){
				tvMsgAboutPdfFiles.setVisibility(View.VISIBLE);
				lv_outboxPDFForms.setVisibility(View.GONE);
			}
		}
			// Fills both adapters off the main thread, once the queries above are done with the
			// shared cursor fields. The timer above only rebuilds them when the flag is set.
			new LoadOfflineMedicalForms().execute();

			return view;
	    }
	    
	    /**
	     * Does nothing unless "updatesimpleconsentformfragment" is "yes", with "no" used when
	     * unset. The timer resets the flag after each call, so one "yes" rebuilds both lists once.
	     */
	    public void refreshFormsList(){

			String updatesimpleconsentformfragment=prefs.getString("updatesimpleconsentformfragment", "no");
			

			// Skips all work once the fragment is detached, since every branch needs the activity
			// for its context.
			if(getActivity()!=null){
				if(updatesimpleconsentformfragment.equals("yes")){


					Log.e("ConsentForms","in refersh()");
					//clear listview

					consentFormArrayAdapter=null;
					pdfFileArrayAdapter=null;
					
					// Fresh adapters drop the old rows, so each rebuild lists the current table
					// contents once rather than appending to the earlier load.
					consentFormArrayAdapter=new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);
					pdfFileArrayAdapter=new CaptureFormsOutboxArrayAdapter(getActivity().getApplicationContext(), R.layout.captureformsoutboxrow_item);
				
					wrapper=SQLiteWrapper.getInstance(getActivity().getApplicationContext());
					cursor=wrapper.getAllConsents(UserId);
					pdfFileCursor=wrapper.getAllPdfFiles(UserId,"consF");
					
					count=cursor.getCount();
					
					Log.e("ConsentForms"," cursor count:"+count);
			
					// The background task appended to these same lists, so clearing them keeps
					// index i of each pair pointing at the same new record.
					postID.clear();
					postParamUserInfo.clear();
					pdfFileName.clear();
					postIDPDF.clear();
					
						
					if(count>0) {

					Log.e("ConsentFormsCount","records count:"+count);
					
					while (cursor.moveToNext()) {
						
						
						id = cursor.getInt(cursor.getColumnIndex("Id"));
						
						Log.e("ConsentForms","idIndex:"+id);
						postID.add(String.valueOf(id));
						
						
						paramUserInfo = cursor.getColumnIndex("UserInfo");
						
						String parametersUserInfo = cursor.getString(paramUserInfo);
						
						Log.e("ConsentForms","param val:"+parametersUserInfo);
						postParamUserInfo.add(parametersUserInfo);
					}
					
					cursor.close();

					
					recordsCount=postParamUserInfo.size();
					filterRecordsCount=0;
					
					Log.e("ConsentForms"," records.. count:"+count);
					
						
					for(int i=0;i<recordsCount;i++){

						try {
							
							// For a UserInfo of
							// {"patientFirstName":"Ann","patientLastName":"Lee","patientDOB":"1990-01-01"}
							// with Id 7, the row label is "Ann Lee , 1990-01-01" and its id is
							// "7". A missing key or malformed JSON throws, so that record gets no
							// row, yet filterRecordsCount still increases.
							JSONObject jsonObject=new JSONObject(postParamUserInfo.get(i));

							CaptureFormsOutboxRow row=new CaptureFormsOutboxRow(jsonObject.getString("patientFirstName")+" "+jsonObject.getString("patientLastName")+" , "+jsonObject.getString("patientDOB"),postID.get(i).toString());
							consentFormArrayAdapter.add(row);
						
							
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
						
						filterRecordsCount++;
					}

					consentFormArrayAdapter.notifyDataSetChanged();
						
						// The rebuilt adapter is attached online or offline alike: its rows are local.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {

								lv_outboxSimpleMedicalForms.setAdapter(consentFormArrayAdapter);
							}
						});
						tvMsgAboutForms.setVisibility(View.GONE);
						layout_heading.setVisibility(View.VISIBLE);
						lv_outboxSimpleMedicalForms.setVisibility(View.VISIBLE);
					
					Log.e("ConsentForms"," listview refershed..");
					
					
					} else {
						cursor.close();
						tvMsgAboutForms.setVisibility(View.VISIBLE);
						layout_heading.setVisibility(View.GONE);
						lv_outboxSimpleMedicalForms.setVisibility(View.GONE);
					}

				// The PDF list is rebuilt independently of the consents branch, so either list can
				// show its empty message while the other shows rows.
				if(pdfFileCursor!=null && pdfFileCursor.getCount()>0) {
				
					Log.e("ConsentForms","records count:"+count);
					
					int counter=0;

					while (pdfFileCursor.moveToNext()) {

						// Numbers PDF rows 1, 2, 3 in cursor order; the background task numbers
						// them from 0 instead.
						counter=counter+1;
						postIDPDF.add(String.valueOf(counter));
						
						String fileName=pdfFileCursor.getString(pdfFileCursor.getColumnIndex("PdfFileName"));
								
						Log.e("ConsentForms","param val:"+pdfFileName);
						pdfFileName.add(fileName);
					}
					
					pdfFileCursor.close();

					filterRecordsCount=0;
					
					Log.e("ConsentForms"," records.. count:"+count);
					
						
					for(int i=0;i<pdfFileName.size();i++){

							
							CaptureFormsOutboxRow pdfFileRow=new CaptureFormsOutboxRow(pdfFileName.get(i).toString(),postIDPDF.get(i).toString());
							pdfFileArrayAdapter.add(pdfFileRow);
						
							filterRecordsCount++;
					}
					
					pdfFileArrayAdapter.notifyDataSetChanged();
					
					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							lv_outboxPDFForms.setAdapter(pdfFileArrayAdapter);
						}
					});
					tvMsgAboutPdfFiles.setVisibility(View.GONE);
					lv_outboxPDFForms.setVisibility(View.VISIBLE);
					Log.e("ConsentForms"," listview refershed..");
					
					} else {
						// Closes a cursor that came back empty; a null cursor only switches the
						// views to the empty message.
						if(pdfFileCursor!=null) pdfFileCursor.close();
						tvMsgAboutPdfFiles.setVisibility(View.VISIBLE);
						lv_outboxPDFForms.setVisibility(View.GONE);
					}
					}


			}
		}

	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }
	 
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	    }
	 
	    @Override
	    public void onStart() {
	        super.onStart();
	    }
	 
	    @Override
	    public void onResume() {
	        super.onResume();
	    }

	    @Override
		public void onDestroy(){
			super.onDestroy();
	    	// Removing every pending callback stops the three-second loop, which would otherwise
	    	// keep reposting itself after the fragment is gone.
	    	handler.removeCallbacksAndMessages(null);
	    }
	    
	    /**
	     * Initial load: doInBackground queries and fills the shared adapters and lists off the
	     * main thread, then onPostExecute attaches both adapters to their list views.
	     */
	    class LoadOfflineMedicalForms extends AsyncTask<Void, Void, String> {
	    	
			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
				}
	    	
	    	@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);

				// onPostExecute already runs on the main thread; posting through a main-looper
				// handler defers both setAdapter calls to a later message.
				Handler refresh=new Handler(Looper.getMainLooper());
				refresh.post(new Runnable(){
					public void run()
					{
						lv_outboxSimpleMedicalForms.setAdapter(consentFormArrayAdapter);
						lv_outboxPDFForms.setAdapter(pdfFileArrayAdapter);

					}
				});

					
			}

	    	
			@Override
			protected String doInBackground(Void... s) {

				
				// With no activity there is no context for the query, so cursor and count keep
				// whatever the last query in onCreateView left in them.
				if(getActivity()!=null){
					wrapper=SQLiteWrapper.getInstance(getActivity().getApplicationContext());

					cursor=wrapper.getAllConsents(UserId);
					pdfFileCursor=wrapper.getAllPdfFiles(UserId,"consF");

				
				if (cursor != null) {

					count=cursor.getCount();
				}
					}
				if(count>0) {
					
					Log.e("ConsentForms","records count:"+count);
					
					while (cursor.moveToNext()) {

						id = cursor.getInt(cursor.getColumnIndex("Id"));
						Log.e("ConsentForms","idIndex:"+id);
						postID.add(String.valueOf(id));
						
					
						paramUserInfo = cursor.getColumnIndex("UserInfo");
						
						String parametersUserInfo = cursor.getString(paramUserInfo);
						
						Log.e("ConsentForms","param val:"+parametersUserInfo);
						postParamUserInfo.add(parametersUserInfo);
					}
					
					cursor.close();
					recordsCount=postParamUserInfo.size();
				
					for (int i = 0; i < recordsCount; i++) {
					
							String record=postParamUserInfo.get(i).toString();
							
							try {
								// Parsing and reading the fields are separate try blocks; each
								// continue skips both the add and the increment, so a bad record
								// leaves no row and is not counted.
								objUserInfo=new JSONObject(record);
								
							} catch (JSONException e) {
								e.printStackTrace();
								continue;
							}
					
							try {
								
								row = new CaptureFormsOutboxRow(objUserInfo.getString("patientFirstName")+" "+objUserInfo.getString("patientLastName")+" , "+objUserInfo.getString("patientDOB"),postID.get(i).toString());
							
							} catch (JSONException e) {
							
								e.printStackTrace();
								continue;
							}


							consentFormArrayAdapter.add(row);
						
							filterRecordsCount++;
					}
				
					
					}	


				if(pdfFileCursor!=null && pdfFileCursor.getCount()>0) {

				// This local id shadows the id field, so the PDF numbering 0, 1, 2 leaves the last
				// consent Id stored in the field untouched.
				int id=0;
				
					while (pdfFileCursor.moveToNext()) {


						postIDPDF.add(String.valueOf(id));
						id++;
						
						String fileName=pdfFileCursor.getString(pdfFileCursor.getColumnIndex("PdfFileName"));
								
						pdfFileName.add(fileName);
					}
					
					pdfFileCursor.close();
					
					for(int i=0;i<pdfFileName.size();i++){
						
						pdfFileRow=new CaptureFormsOutboxRow(pdfFileName.get(i).toString(),postIDPDF.get(i).toString());
					
						pdfFileArrayAdapter.add(pdfFileRow);

			
						filterRecordsCount++;
					}
						}

				// The returned string is only passed to onPostExecute, which does not read it.
				return "yes";	
			}
	    
	    }
	}
