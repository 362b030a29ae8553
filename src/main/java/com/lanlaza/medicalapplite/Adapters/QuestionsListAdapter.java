/*
 * RecyclerView adapter that previews each survey question as a numbered title plus the answer
 * widget that matches its type. Binding first hides all four answer areas: radio, check box, text
 * box and spinner. It then splits the question's choice string into labels and, by
 * case-insensitive type name, shows the areas that type needs. Radio buttons and check boxes are
 * built in code for each bind. One click listener from the constructor serves the edit and delete
 * buttons, which get ids 1 and 2 on each bind.
 */
package com.lanlaza.medicalapplite.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.medicalapplite.Models.QuestionListRow;
import com.lanlaza.medicalapplite.R;

import java.util.List;

public class QuestionsListAdapter extends RecyclerView.Adapter<QuestionsListAdapter.MyViewHolder> {
    
    private View.OnClickListener editButtonListener, deleteButtonListener;
    Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView QUESTION_TITLE, genre, year, title;
        public LinearLayout radioLayout,cbLayout,etLayout,spnr_layout;
        public RadioGroup radioGroup;
        /**
         * Holds only the last radio button created during a bind; the group keeps all of them.
         */
        public RadioButton radioButton;
        /**
         * Like radioButton, this keeps only the most recent check box built for the row.
         */
        public CheckBox checkBox;
        public EditText et_SINGLE_TEXTBOX;
        public boolean isChecked;
        public Button btnEditQuestions,btnDeleteQuestion;
        public MyViewHolder(View view) {
            super(view);
            QUESTION_TITLE = (TextView) view.findViewById(R.id.question_title);
            radioLayout = (LinearLayout)view.findViewById(R.id.radio_layout);
            cbLayout = (LinearLayout)view.findViewById(R.id.cb_layout);
            etLayout = (LinearLayout)view.findViewById(R.id.et_layout);
            spnr_layout = (LinearLayout)view.findViewById(R.id.spnr_layout);
            radioGroup = (RadioGroup)view.findViewById(R.id.radio_group);
            et_SINGLE_TEXTBOX = (EditText)view.findViewById(R.id.et_single_textbox);
            btnEditQuestions = (Button)view.findViewById(R.id.btn_edit);
            btnDeleteQuestion = (Button)view.findViewById(R.id.btn_delete);
        }
    }
    /**
     * Question rows in display order; a row's position also sets its number and its view type.
     */
    private List<QuestionListRow> questionListRows;
    /**
     * Each position gets its own view type. After a row is removed a holder is rebound to the
     * question that moved into its position, so the bind hides every answer layout first.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    public QuestionsListAdapter(Context context, List<QuestionListRow> questionListRows, View.OnClickListener clickListener) {
        this.questionListRows = questionListRows;
        // Edit and delete share this one listener, and the button ids set during binding are the
        // only way to tell them apart.
        editButtonListener = clickListener;
        deleteButtonListener = clickListener;
        c=context;
    }

    @Override
    public QuestionsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new QuestionsListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionsListAdapter.MyViewHolder holder, int position) {
        final QuestionListRow qListRow = questionListRows.get(position);

        if (questionListRows.get(position)!=null) {
            // Positions are zero-based, so the first question, titled "Age", shows as "Q 1. Age".
            holder.QUESTION_TITLE.setText("Q " + (position+1) + ". " + qListRow.getQUESTION_TITLE());
            holder.radioLayout.setVisibility(View.GONE);
            holder.cbLayout.setVisibility(View.GONE);
            holder.etLayout.setVisibility(View.GONE);
            holder.spnr_layout.setVisibility(View.GONE);
            // Splits on any run of commas, CR or LF: "Yes,No\r\nMaybe" gives three labels, and
            // ",,a" gives "" then "a" because a leading separator leaves an empty first piece. An
            // empty string gives one empty label. The split runs for every type, even types that
            // never use it.
            String[] array = qListRow.getQUESTION_TYPE_CHOICES().split("[\r\n,]+");
            // Type names are compared ignoring case; a name that matches no branch leaves every
            // answer area hidden and only the title and buttons show.
            if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("MULTIPLE_CHOICE_ONLY_ONE_ANSWER")) {
                holder.radioLayout.setVisibility(View.VISIBLE);
                // The group is emptied before adding, so rebinding a holder does not pile up
                // buttons from an earlier bind.
                holder.radioGroup.removeAllViews();
                for (int i=0;i<array.length;i++) {
                    holder.radioButton = new RadioButton(c);
                    holder.radioButton.setText(array[i]);
                    holder.radioButton.setTextColor(Color.BLACK);
                    // Buttons inside a RadioGroup allow one choice at a time, which fits the
                    // one-answer type.
                    holder.radioGroup.addView(holder.radioButton);
                }
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("MULTIPLE_CHOICE_MULTIPLE_ANSWERS")){
                holder.cbLayout.setVisibility(View.VISIBLE);
                // The check boxes are added straight into cbLayout, so clearing it drops the boxes
                // from the last bind.
                holder.cbLayout.removeAllViews();
                for (int i=0;i<array.length;i++) {
                    holder.checkBox = new CheckBox(c);
                    holder.checkBox.setText(array[i]);
                    holder.checkBox.setTextColor(Color.BLACK );
                    // Check boxes in a plain LinearLayout are independent, so any number can be
                    // ticked for the multiple-answer type.
                    holder.cbLayout.addView(holder.checkBox);
                }
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("MULTIPLE_CHOICE_ONLY_ONE_ANSWER_WITH_DETAIL_BOX")) {
                // The detail-box variant shows the radio group and the text box together; the text
                // box is the same one the plain text types use.
                holder.radioLayout.setVisibility(View.VISIBLE);
                holder.etLayout.setVisibility(View.VISIBLE);
                holder.radioGroup.removeAllViews();
                for (int i=0;i<array.length;i++) {
                    holder.radioButton = new RadioButton(c);
                    holder.radioButton.setText(array[i]);
                    holder.radioButton.setTextColor(Color.BLACK);
                    holder.radioGroup.addView(holder.radioButton);
                }
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("MULTIPLE_CHOICE_MULTIPLE_ANSWERS_WITH_DETAIL_BOX")) {
                // Same as the multiple-answer case, with the text box also shown for extra detail.
                holder.cbLayout.setVisibility(View.VISIBLE);
                holder.etLayout.setVisibility(View.VISIBLE);
                holder.cbLayout.removeAllViews();
                for (int i=0;i<array.length;i++) {
                    holder.checkBox = new CheckBox(c);
                    holder.checkBox.setTextColor(Color.BLACK );
                    holder.checkBox.setText(array[i]);
                    holder.cbLayout.addView(holder.checkBox);
                }
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("SINGLE_TEXTBOX")) {
                holder.etLayout.setVisibility(View.VISIBLE);
                // Limits the box to one line of text.
                holder.et_SINGLE_TEXTBOX.setMaxLines(1);
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("NUMERICAL_TEXTBOXES")) {
                holder.etLayout.setVisibility(View.VISIBLE);
                holder.et_SINGLE_TEXTBOX.setMaxLines(1);
                // Number input type, so the soft keyboard offers digits.
                holder.et_SINGLE_TEXTBOX.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("MULTIPLE_TEXTBOXES") || qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("COMMENT_ESSAY_BOX") || qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("DESCRIPTIVE_TEXT")) {
                // MULTIPLE_TEXTBOXES is shown as a single EditText.
                holder.etLayout.setVisibility(View.VISIBLE);
                // Only the essay and descriptive types get the tall, top-aligned box with the "Add
                // Detail" hint; MULTIPLE_TEXTBOXES keeps the layout's own settings.
                if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("COMMENT_ESSAY_BOX") || qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("DESCRIPTIVE_TEXT")) {
                    // setHeight takes pixels and setTextSize takes scaled pixels, so the box is
                    // 500 px tall at 14 sp text.
                    holder.et_SINGLE_TEXTBOX.setHeight(500);
                    holder.et_SINGLE_TEXTBOX.setTextSize(14);
                    holder.et_SINGLE_TEXTBOX.setHint("Add Detail");
                    holder.et_SINGLE_TEXTBOX.setGravity(Gravity.TOP);
                }
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("DATE_AND_OR_TIME")) {
                holder.etLayout.setVisibility(View.VISIBLE);
                holder.et_SINGLE_TEXTBOX.setMaxLines(1);
                holder.et_SINGLE_TEXTBOX.setHint("Set Date");
                holder.et_SINGLE_TEXTBOX.setInputType(InputType.TYPE_CLASS_NUMBER);
                holder.et_SINGLE_TEXTBOX.setMaxLines(1);
                // Not focusable, so tapping the box does not open the keyboard or place a cursor
                // in it.
                holder.et_SINGLE_TEXTBOX.setFocusable(false);
            } else if (qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("RANKING") || qListRow.getQUESTION_TYPE_TITLE().equalsIgnoreCase("RATING_SCALE")) {
                // Ranking and rating scale only reveal the spinner area; this bind puts nothing
                // into it.
                holder.spnr_layout.setVisibility(View.VISIBLE);
            }
            holder.btnEditQuestions.setOnClickListener(editButtonListener);
            // Ids are set again on each bind: 1 marks edit and 2 marks delete for the shared
            // listener.
            holder.btnEditQuestions.setId(1);
            holder.btnDeleteQuestion.setOnClickListener(deleteButtonListener);
            holder.btnDeleteQuestion.setId(2);
        } else {
            // A null question is not bound; only an empty-text toast is shown.
            Toast.makeText(c.getApplicationContext(), "", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return questionListRows.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the position, so it moves with the position rather than staying with
        // the question.
        return position;
    }
}
