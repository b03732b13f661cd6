/*
 * Shows a menu with two entries: tapping layDouble opens DoubleClickAcitivity, and tapping
 * layRecord opens RecordListAcitivity. The view and its click listeners are set up once and
 * reused, while each onCreateView call writes 1 under "page" in the shared preferences.
 */
package com.sl.fdq.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavidex.smartkey.R;
import com.sl.fdq.activity.DoubleClickAcitivity;
import com.sl.fdq.activity.RecordListAcitivity;

public class FragmentRecord extends Fragment implements View.OnClickListener {

	private View view;
	private RelativeLayout layDouble;
	private RelativeLayout layRecord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_record, container, false);
			// Listeners are attached only on first inflation, since the cached view keeps them on
			// later calls.
			initUI();
		}
		getActivity().getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE).edit().putInt("page", 1).commit();
		return view;
	}

	private void initUI() {
		layDouble = (RelativeLayout) view.findViewById(R.id.layDouble);
		layRecord = (RelativeLayout) view.findViewById(R.id.layRecord);
		layDouble.setOnClickListener(this);
		layRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; a click from any other view falls through the switch and
		// does nothing.
		switch (v.getId()) {
		case R.id.layDouble:
			Intent intent = new Intent(getActivity(),
					DoubleClickAcitivity.class);
			startActivity(intent);
			break;
		case R.id.layRecord:
			startActivity(new Intent(getActivity(), RecordListAcitivity.class));
			break;
		}
	}

}
