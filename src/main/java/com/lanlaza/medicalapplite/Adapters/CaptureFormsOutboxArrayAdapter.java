/*
 * Shows outbox rows in a list, each labelled with the row's title and a fixed "Pending" status.
 * Rows are kept in the adapter's own list, which add fills and also forwards to the base adapter.
 * getCount and getItem read only from that own list. getView reuses recycled rows through a holder
 * stored in each row's tag.
 */
package com.lanlaza.medicalapplite.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaza.medicalapplite.Models.CaptureFormsOutboxRow;
import com.lanlaza.medicalapplite.R;

import java.util.ArrayList;
import java.util.List;

public class CaptureFormsOutboxArrayAdapter extends ArrayAdapter<CaptureFormsOutboxRow> {

	private static final String TAG = "CardArrayAdapter";

	/**
	 * Backs getCount and getItem; only the overridden add puts rows here, so these two methods see
	 * no other rows.
	 */
	private List<CaptureFormsOutboxRow> cardList = new ArrayList<CaptureFormsOutboxRow>();

	static class CardViewHolder {
		TextView info;
		TextView status;
		View line;

	}

	public CaptureFormsOutboxArrayAdapter(Context context, int textViewResourceId) {

		super(context, textViewResourceId);

	}

        @Override
	public void add(CaptureFormsOutboxRow object) {
		cardList.add(object);
		super.add(object);
	}

        @Override
	public int getCount() {
		return this.cardList.size();
	}

        @Override
	public CaptureFormsOutboxRow getItem(int index) {
		return this.cardList.get(index);
	}

	/**
	 * Shared field that each getView call overwrites with the row it is binding.
	 */
	CaptureFormsOutboxRow card;

        @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		CardViewHolder viewHolder;
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.captureformsoutboxrow_item, parent,
					false);

			viewHolder = new CardViewHolder();
			viewHolder.info = (TextView) row.findViewById(R.id.info);
			viewHolder.status = (TextView) row.findViewById(R.id.status);
			row.setTag(viewHolder);

		} else {
			// A recycled row already carries its holder in the tag, so the child views are not
			// looked up again.
			viewHolder = (CardViewHolder) row.getTag();
		}

		card = getItem(position);
		if (card != null) {
			viewHolder.info.setText(card.getTitle());
			// Every row shows the same status text, whatever the row holds.
			viewHolder.status.setText("Pending");

		}

		return row;
	}

}
