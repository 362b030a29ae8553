/*
 * RecyclerView adapter that lists consent forms, numbered from 1, each with an edit button and a
 * delete button. One click listener, passed to the constructor, is attached to both buttons. Each
 * bind gives the buttons ids 1 and 2, so the listener can tell them apart with getId. Holders are
 * inflated from consent_list_item and keep direct references to their views.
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

import com.lanlaza.medicalapplite.Models.ConsentListRow;
import com.lanlaza.medicalapplite.R;

import java.util.List;

public class ConsentListAdapter extends RecyclerView.Adapter<ConsentListAdapter.MyViewHolder> {
    
    private View.OnClickListener editButtonListener, deleteButtonListener;
    Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView CONSENT_FORM_NAME;
        public Button btnEditConsent,btnDeleteConsent;
        public MyViewHolder(View view) {
            super(view);
            CONSENT_FORM_NAME = (TextView) view.findViewById(R.id.consent_form_name);
            btnEditConsent = (Button)view.findViewById(R.id.btn_edit_consent);
            btnDeleteConsent = (Button)view.findViewById(R.id.btn_delete_consent);
        }
    }
    private List<ConsentListRow> consentListRows;
    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so the recycled-view pool only
        // hands a holder back for a matching type.
        return position;
    }
    public ConsentListAdapter(Context context, List<ConsentListRow> consentListRows, View.OnClickListener clickListener) {
        this.consentListRows = consentListRows;
        // Edit and delete share the same listener object; the button ids set in onBindViewHolder
        // are what separate the two actions.
        editButtonListener = clickListener;
        deleteButtonListener = clickListener;
        c=context;
    }

    @Override
    public ConsentListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.consent_list_item, parent, false);
        return new ConsentListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ConsentListRow cListRow = consentListRows.get(position);

        // A null row is not bound; only an empty-text toast is shown.
        if (consentListRows.get(position)!=null) {
            // Numbering is one-based: position 0 with form name "A" shows "1. A".
            holder.CONSENT_FORM_NAME.setText(position+1 + ". " + cListRow.getFORM_NAME());
            holder.btnEditConsent.setOnClickListener(editButtonListener);
            // The id replaces the layout id on every bind; the listener reads 1 as edit and 2 as
            // delete.
            holder.btnEditConsent.setId(1);
            holder.btnDeleteConsent.setOnClickListener(deleteButtonListener);
            holder.btnDeleteConsent.setId(2);
        } else {
            Toast.makeText(c.getApplicationContext(), "", Toast.LENGTH_LONG).show();
        }



    }

    @Override
    public int getItemCount() {
        return consentListRows.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so a row's id changes whenever rows before it are
        // added or removed.
        return position;
    }
}
