/*
 * Shows one question from the "MedicalApplication" preferences as an answer form and saves the
 * user's answer back into the same preferences. onCreate reads the question text, a numeric type
 * and a comma-separated choice list, then builds radio buttons (type 1), checkboxes (type 2) or
 * radio buttons plus a detail field (type 17) inside linearLayout1. Each selection change commits
 * "QuestionAns" at once, so the stored answer always matches the latest click. The Ok button and
 * the back key both return to AnalyzeReport. A separate dialog method checks connectivity and
 * offers a two-item filter choice written to "itemType".
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlaza.medicalapplite.ConnectionDetector;
import com.lanlaza.medicalapplite.Models.Question;
import com.lanlaza.medicalapplite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManageAnalyzeFilter extends Activity implements View.OnClickListener{
	/**
	 * Shared by every listener below; each listener takes a fresh editor into edit and commits
	 * before returning.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	Button btnOk,btnFilter;
	
	String questionName,questionType,questionChoices;
	ConnectionDetector detect;
	AlertDialog alert;
	
	List<String> items;
	CharSequence[] formItems;
	AlertDialog.Builder build;
	/**
	 * Holds one Question in types 2 and 17, whose reply selection is the running answer the
	 * listeners update; type 1 leaves it null.
	 */
	Question[] questions;
	ContextThemeWrapper ctw;
	List<String> resultAnsItems;
	String reply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		items=new ArrayList<String>();
		 setContentView(R.layout.activity_manage_analyze_filter);
		 detect=new ConnectionDetector(ManageAnalyzeFilter.this);
		 btnOk=(Button) findViewById(R.id.btnOk);
		 btnOk.setOnClickListener(this);
		 prefs=getSharedPreferences("MedicalApplication", MODE_PRIVATE);
		 questionName=prefs.getString("QuestionName","");
		 questionType=prefs.getString("QuestionType","");
		 questionChoices=prefs.getString("QuestionChoices","");
		 resultAnsItems=new ArrayList<String>();
		 // Splitting on commas with any surrounding whitespace turns "Yes , No" into "Yes" and
		 // "No"; "A,,B" gives an empty middle entry, and an empty choices string gives one empty
		 // entry.
		 resultAnsItems = Arrays.asList(questionChoices.split("\\s*,\\s*"));
		 LinearLayout linearLayout=(LinearLayout) findViewById(R.id.linearLayout1);
			
		 // QuestionType must hold an integer string, since the empty default would make parseInt
		 // throw NumberFormatException; a type other than 1, 2 or 17 adds no question at all.
		 if(Integer.parseInt(questionType)==1)
		 {
			 LinearLayout layout_question_group = new LinearLayout(ManageAnalyzeFilter.this);
			 layout_question_group.setOrientation(LinearLayout.VERTICAL); 
			 TextView valueTV = new TextView(ManageAnalyzeFilter.this);
			 valueTV.setTypeface(null, Typeface.BOLD);
			 valueTV.setText("Q: "+questionName);
			 valueTV.setTextSize(14);
			 
			 RadioGroup radioGroup = new RadioGroup(ManageAnalyzeFilter.this);
			
			 for(int j=0;j<resultAnsItems.size();j++)
				{
					 RadioButton radioButtonView = new RadioButton(ManageAnalyzeFilter.this);
					 radioButtonView.setText(resultAnsItems.get(j).toString());
					 radioButtonView.setTextSize(14);
					 radioGroup.addView(radioButtonView); 
				}
			 LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
			 p.setMargins(100, 25, 0, 5);
			
			 layout_question_group.addView(valueTV);
			 layout_question_group.addView(radioGroup);
			
			 linearLayout.addView(layout_question_group, p);
			 radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				 
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						
						Log.e("questions", "check id"+checkedId);
						// The checked button is found by id, then by index, and its label rather
						// than its position is saved, so "QuestionAns" holds text such as "Yes".
						int id = group.getCheckedRadioButtonId();
						View radioButton = group.findViewById(id);
						int radioId = group.indexOfChild(radioButton);
						RadioButton btn = (RadioButton) group.getChildAt(radioId);
						
						edit=prefs.edit();
						edit.putString("QuestionAns", btn.getText().toString());
						// commit() writes synchronously, so the answer is stored before the
						// listener returns.
						edit.commit();
					}
				});
			}
			else if(Integer.parseInt(questionType)==2)
			{
				questions=new Question[1];
				questions[0]=new Question();
				questions[0].setReply_Choices_Selection("");
				TextView valueTV = new TextView(ManageAnalyzeFilter.this);
				valueTV.setText("Q: "+questionName);
				valueTV.setTextSize(14);
				valueTV.setTypeface(null, Typeface.BOLD);
				LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.setMargins(100, 25, 0, 5);
				linearLayout.addView(valueTV,p);
				
				for(int j=0;j<resultAnsItems.size();j++)
				{
					// Empty entries get no checkbox, so "A,,B" shows only A and B.
					if(!resultAnsItems.get(j).toString().equals(""))
					{
						CheckBox cb = new CheckBox(ManageAnalyzeFilter.this);
						cb.setText(resultAnsItems.get(j).toString());
						cb.setTextSize(14);
						// Ids encode the position: j=0 gives 100, j=1 gives 201, j=2 gives 302;
						// dividing by 100 gives j+1, which the listener logs as question number j.
						cb.setId((j+1)*100+j);
						
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
					        {
					        	
					    		int	chk_num=buttonView.getId();
								int q_num=(chk_num/100);
								Log.e("q", "Question no: "+(q_num-1));
					    		
					    		if(isChecked)
					    		{
					    			String str=((CheckBox) buttonView).getText().toString();
					    			Log.e("devlog", questions[0].getReply_Choices_Selection().toString());
						    		// Checking A and then C builds "A" and then "A,C"; each step
						    		// is committed as "QuestionAns".
						    		if(questions[0].getReply_Choices_Selection().equals(""))
						    		{
						    			Log.e("devlog", str+"get");
						    			questions[0].setReply_Choices_Selection(str);
							    		edit=prefs.edit();
										edit.putString("QuestionAns", questions[0].getReply_Choices_Selection().toString());
										edit.commit();
						    		}
						    		else if(!questions[0].getReply_Choices_Selection().equals(""))
						    		{	
							    		questions[0].setReply_Choices_Selection(questions[0].getReply_Choices_Selection()+","+str);
							    		Log.e("devlog",questions[0].getReply_Choices_Selection()+","+str);
						    			edit=prefs.edit();
						    			edit.putString("QuestionAns",questions[0].getReply_Choices_Selection().toString());
						    			edit.commit();
							    		
						    		}
					    		}
								else
					    		{
					    			String str=((CheckBox) buttonView).getText().toString();
					    			// The whole entry is removed with one of its separators,
					    			// first, middle or last, and "QuestionAns" is rewritten.
					    			String sel=(","+questions[0].getReply_Choices_Selection()+",").replace(","+str+",", ",");
					    			// Example: removing B from "A,B,C" gives ",A,C," and then
					    			// "A,C"; removing the only entry "A" leaves ",", where
					    			// Math.max lifts the end index from 0 to 1 so substring(1,1)
					    			// returns "" instead of throwing.
					    			questions[0].setReply_Choices_Selection(sel.substring(1, Math.max(1, sel.length()-1)));
					    			edit=prefs.edit();
					    			edit.putString("QuestionAns",questions[0].getReply_Choices_Selection().toString());
					    			edit.commit();
					    		}
					    	
					        }	
					    });
						p.setMargins(100, 0, 0, 0);
						linearLayout.addView(cb,p);
					}
				}
				// With one Question this runs once, for id 100, the first choice's box; the
				// selection was just reset to "", so a non-empty label is not contained and the
				// box stays unchecked.
				for(int l=0;l<questions.length;l++)
				{
					CheckBox chk=(CheckBox) findViewById((l+1)*100+l);
					if(chk!=null && questions[l].getReply_Choices_Selection().contains(chk.getText()))
						chk.setChecked(true);
					else if(chk!=null)
						chk.setChecked(false);
				}
				
			}
			else if(Integer.parseInt(questionType)==17)
			{
				// The Question keeps the label shown below and the current selection, reached
				// through the group's parent id.
				questions=new Question[]{new Question()};
				questions[0].setQuestion_Label(questionName);
				questions[0].setReply_Choices_Selection("");
				LinearLayout layout_question_group = new LinearLayout(ManageAnalyzeFilter.this);
				// The radio listener reads this id back as the index into questions, so it must
				// match this question's position in that array.
				layout_question_group.setId(0);
				
				Log.e("questions", "id"+0);
				layout_question_group.setOrientation(LinearLayout.VERTICAL); 
				TextView valueTV = new TextView(ManageAnalyzeFilter.this);
				valueTV.setTypeface(null, Typeface.BOLD);
				valueTV.setText("Q : "+questions[0].getQuestion_Label());
				valueTV.setTextSize(14);
				
				EditText ed = new EditText(ManageAnalyzeFilter.this);
				ed.setWidth(500);
				ed.setTextSize(14);
				ed.setHint("Add Detail");
				
				RadioGroup radioGroup = new RadioGroup(ManageAnalyzeFilter.this);
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						
						Log.e("questions", "check id"+checkedId);
						// The parent is layout_question_group, because radioGroup is added to it
						// further down.
						LinearLayout lk=(LinearLayout)group.getParent();
						int num=lk.getId();
						int id = group.getCheckedRadioButtonId();
						View radioButton = group.findViewById(id);
						int radioId = group.indexOfChild(radioButton);
						RadioButton btn = (RadioButton) group.getChildAt(radioId);
						// The selection is kept on the Question as well as in "QuestionAns", so
						// the restore loop below can compare against it.
						questions[num].setReply_Choices_Selection(btn.getText().toString());
						edit=prefs.edit();
						edit.putString("QuestionAns", btn.getText().toString());
						edit.commit();
					}
				});	
				for(int j=0;j<resultAnsItems.size();j++)
				{
					RadioButton radioButtonView = new RadioButton(ManageAnalyzeFilter.this);
					radioButtonView.setText(resultAnsItems.get(j).toString());
					radioButtonView.setTextSize(14);
					radioGroup.addView(radioButtonView);  
				}
				
				LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(750, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.setMargins(100, 25, 0, 5);
				
				
				layout_question_group.addView(valueTV);
				layout_question_group.addView(radioGroup);
				layout_question_group.addView(ed);
				linearLayout.addView(layout_question_group, p);
				// The selection is "" here, so only an empty choice matches; an empty
				// QuestionChoices yields one empty button, which gets checked and, since the
				// listener is already attached, saves "" as "QuestionAns".
				for(int j=0;j<resultAnsItems.size();j++)
				{
					if(questions[0].getReply_Choices_Selection().equals(resultAnsItems.get(j).toString()))
					{
						((RadioButton)radioGroup.getChildAt(j)).setChecked(true);
					}
				}
				
			}
	
	}
	/*
	 * Returns to the report screen on back press
	 */
	@Override
	public void onBackPressed() 
	{
		// CLEAR_TOP removes activities above an existing AnalyzeReport in the task, and finish()
		// closes this screen, so back does not return here.
		Intent go=new Intent(ManageAnalyzeFilter.this,AnalyzeReport.class);
		go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(go);
		 finish();	
	}
	
	/**
	 * Builds a "Filter by.." dialog only when a connection is available; otherwise the connection
	 * detector's error dialog is shown.
	 */
	private void showFormDialog()
	{
		if (!detect.isConnectingToInternet()) 
		{

    	   alert = detect.netwokErrorDialog(ManageAnalyzeFilter.this);
    	   alert.show();
		} 
		else if(detect.isConnectingToInternet())
		{
			
			// The two labels are copied into a CharSequence array because setSingleChoiceItems
			// takes that type.
			items=Arrays.asList("Question & Answer","Respondent");
			formItems= items.toArray(new CharSequence[items.size()]);
			ctw= new ContextThemeWrapper(ManageAnalyzeFilter.this,R.style.AlertDialogTheme);
			build= new AlertDialog.Builder(ctw);
			build.setTitle("Filter by..");
			build.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int arg1) 
				{
					dialog.dismiss();
				}
			});
			
			// Ok writes the chosen label under "itemType" in the same preferences file the
			// question data comes from.
			build.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					String item=items.get(which).toString();
					prefs=getSharedPreferences("MedicalApplication", MODE_PRIVATE);
					edit=prefs.edit();
					edit.putString("itemType", item);
					edit.commit();

				}
			});
			// An initial index of -1 shows the list with nothing selected; each tap checks the
			// connection again and shows the error dialog when offline.
			build.setSingleChoiceItems(formItems, -1, new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					prefs=getSharedPreferences("MedicalApplication", MODE_PRIVATE);
					
	            	if (!detect.isConnectingToInternet()) 
	            	{
	              	 alert = detect.netwokErrorDialog(ManageAnalyzeFilter.this);
	              	 alert.show();     
					}
					else if(detect.isConnectingToInternet())
					{
						
					}
					
				}
			});
			AlertDialog dialog = build.create();
			dialog.show();
			
			// Text sizes are set after show(), when the dialog's buttons have been created and
			// getButton can return them.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(24);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(24);
		}
	}
	@Override
	public void onClick(View v) 
	{
		// Only btnOk has this activity as its click listener, so it is the one case handled; it
		// leaves the same way as the back key.
		switch(v.getId())
		{
			case R.id.btnOk:
				Intent go=new Intent(ManageAnalyzeFilter.this,AnalyzeReport.class);
				go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(go);
				 finish();	
				break;
			
		}
		
	}

}
