/*
 * Lists "all" followed by the areas from the tb_areas array. On a tap it returns the chosen area
 * to the caller and closes.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrario.mowb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the area of a search. Returns "locationCity", null for all areas.
 */
public class TBAreaFilterActivity extends TitleActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbarea);
		initTitileBar(getString(R.string.tb_area), true);
		List<String> areas = new ArrayList<String>();
		// The "all" row is put first so that position 0 means no area filter.
		areas.add(getString(R.string.select_all));
		areas.addAll(Arrays.asList(getResources().getStringArray(R.array.tb_areas)));
		ListView list = (ListView) findViewById(R.id.mainlst);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areas));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// With areas "A" and "B" the list is [all, A, B]: a tap on row 0 returns null, and a tap
		// on row 2 returns "B".
		data.putExtra("locationCity", position == 0 ? null : (String) parent.getItemAtPosition(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
