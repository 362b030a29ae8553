/*
 * RecyclerView adapter that lists surveys with their title and id. Each row has three buttons:
 * edit questions, edit survey info and delete. One click listener from the constructor serves all
 * three. Each bind sets the button ids to 1, 2 and 3, so the listener tells the actions apart with
 * getId. Holders are inflated from medicalsurveysrow_item.
 */
package com.lanlaza.medicalapplite.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.medicalapplite.Models.MedicalSurveysRow;
import com.lanlaza.medicalapplite.R;

import java.util.List;

public class MedicalSurveysArrayAdapter extends RecyclerView.Adapter<MedicalSurveysArrayAdapter.MyViewHolder> {
    
    private View.OnClickListener editButtonListener,editQuestionButtonListener, deleteButtonListener;
    Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,id;
        public Button btnEditSurveyInfo,btnEditQuestions,btnDeleteSurvey;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            id = (TextView) view.findViewById(R.id.id);
            btnEditQuestions = (Button)view.findViewById(R.id.btnEditQuestions);
            btnEditSurveyInfo = (Button)view.findViewById(R.id.btnEditSurveyInfo);
            btnDeleteSurvey = (Button)view.findViewById(R.id.btnDeleteSurvey);
        }
    }
    private List<MedicalSurveysRow> medicalSurveysRows;
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are pooled per position and not shared
        // between rows.
        return position;
    }
    public MedicalSurveysArrayAdapter(Context context, List<MedicalSurveysRow> medicalSurveysRows, View.OnClickListener clickListener) {
        this.medicalSurveysRows = medicalSurveysRows;
        // All three listener fields get the same object; only the button ids set during binding
        // tell edit info, edit questions and delete apart.
        editButtonListener = clickListener;
        deleteButtonListener = clickListener;
        editQuestionButtonListener = clickListener;
        c=context;
    }

    @Override
    public MedicalSurveysArrayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medicalsurveysrow_item, parent, false);
        return new MedicalSurveysArrayAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MedicalSurveysRow msListRow = medicalSurveysRows.get(position);

        // A null row skips binding and only shows a toast with empty text.
        if (medicalSurveysRows.get(position)!=null) {
            holder.title.setText(msListRow.getTitle());
            holder.id.setText(msListRow.getId());
            holder.btnEditQuestions.setOnClickListener(editQuestionButtonListener);
            // Ids are set again on every bind: 1 is edit questions, 2 is edit survey info and 3 is
            // delete, and the shared listener relies on these values.
            holder.btnEditQuestions.setId(1);
            holder.btnEditSurveyInfo.setOnClickListener(editButtonListener);
            holder.btnEditSurveyInfo.setId(2);
            holder.btnDeleteSurvey.setOnClickListener(deleteButtonListener);
            holder.btnDeleteSurvey.setId(3);
        } else {
            Toast.makeText(c.getApplicationContext(), "", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return medicalSurveysRows.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a survey when the list changes.
        return position;
    }
}
