/*
 * Array adapter of strings that draws each string as the label of a radio button inflated from
 * formtype_item.
 */
package com.lanlaza.medicalapplite.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.lanlaza.medicalapplite.R;

import java.util.List;

public class FormTypeAdapter extends ArrayAdapter<String> {
    private Context ctx;
    private List<String> data;

    public FormTypeAdapter(Context context, List<String> data) {
        super(context, R.layout.formtype_item, data);
        this.ctx = context;
        // The same list is handed to the base adapter, so getView reads the strings that the base
        // count is taken from.
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so nothing carries
        // over from a recycled row.
        View rowView = inflater.inflate(R.layout.formtype_item, parent, false);
        RadioButton rbn = (RadioButton) rowView.findViewById(R.id.radioButton);
        rbn.setText(data.get(position));
        return rowView;
    }
}
