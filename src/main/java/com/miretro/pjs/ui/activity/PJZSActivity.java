/*
 * Lists discount info grouped by area and lets the user narrow it to one area with a spinner. On
 * create it builds the spinner from C.AreaNameList and the list adapter, then fetches
 * getDiscountInfo. The reply is grouped by AreaDiscountInfo.sort into adiList, which supplies both
 * the spinner's area names and the list's rows. The spinner listener filters adiList, so the
 * filter works on the data of the last successful fetch.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.miretro.pjs.C;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxl.AreaDiscountInfo;
import com.miretro.pjs.entity.res.xxl.DiscountInfo;
import com.miretro.pjs.entity.res.xxl.GetDiscountInfo;
import com.miretro.pjs.ui.adapter.AreaDiscountInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class PJZSActivity extends BaseActivity {

	@InjectView(id = R.id.sArea)
	private Spinner sArea;
	@InjectView(id = R.id.lv)
	private ListView lv;

	/**
	 * Area labels; they start as C.AreaNameList and are replaced by the labels built from the
	 * server reply.
	 */
	private ArrayAdapter<String> sAdapter;
	private AreaDiscountInfoAdapter adiAdapter;
	/**
	 * Grouped list from the last successful fetch; every filter starts from it. It stays null
	 * until that fetch succeeds.
	 */
	private List<AreaDiscountInfo> adiList;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initSpinner();
		initListView();
		getData();
	}

	private void initListView() {
		adiAdapter = new AreaDiscountInfoAdapter(this);
		lv.setAdapter(adiAdapter);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("票金指数");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initSpinner() {
		sAdapter = new ArrayAdapter<String>(this, R.layout.adapter_sarea);
		sAdapter.addAll(C.AreaNameList);
		sArea.setAdapter(sAdapter);
		sArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String area = sAdapter.getItem(position);
				// The all-areas label, which getSList also places first, restores the full list.
				if (!area.equals("全部地区")) {
					List<AreaDiscountInfo> tempList = new ArrayList<AreaDiscountInfo>();
					// The loop stops at the first entry whose area matches, so a known name yields
					// a one-row list and an unknown name yields an empty one.
					for (AreaDiscountInfo adi : adiList) {
						if (adi.getArea().equals(area)) {
							tempList.add(adi);
							break;
						}
					}
					adiAdapter.replaceAll(tempList);
				} else {
					adiAdapter.replaceAll(adiList);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void getData() {
		Params p = new Params();
		p.setServcie("getDiscountInfo");
		p.setUUID(uuid);
		p.post(new Params.ReHandler() {

			@Override
			public void onSuccess(ResEntity entity) {
				List<DiscountInfo> list = entity.getObj(
						GetDiscountInfo.class).getRecords();
				// sort turns the flat records into per-area entries.
				adiList = AreaDiscountInfo.sort(list);
				// Spinner choices are rebuilt from the fetched entries, so each label after the
				// first names an area present in adiList.
				sAdapter.clear();
				sAdapter.addAll(getSList(adiList));
				// addAll appends; getData runs once per create, so the list starts empty.
				adiAdapter.addAll(adiList);
				pd.cancel();
			}

			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onFailure(String message) {
				// On failure only the dialog is closed, and the list stays empty.
				pd.cancel();
			}
		});

	}

	/**
	 * Builds the spinner labels: the all-areas label first, then one per entry in order, e.g.
	 * entries for A and B give [全部地区, A, B].
	 */
	private List<String> getSList(List<AreaDiscountInfo> adiList) {
		List<String> list = new ArrayList<String>();
		list.add("全部地区");
		for (AreaDiscountInfo adi : adiList) {
			list.add(adi.getArea());
		}
		return list;
	}

}
