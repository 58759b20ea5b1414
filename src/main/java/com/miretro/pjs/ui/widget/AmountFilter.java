/*
 * Reads a min/max amount range from two text fields inside llAmountFilter and runs a caller-set
 * callback when the commit button is pressed; each getter returns its bound only if the text
 * parses as a number.
 */
package com.miretro.pjs.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.util.Injector;

public class AmountFilter {

	@InjectView(id = R.id.etMinAmount)
	private EditText etMinAmount;
	
	@InjectView(id = R.id.etMaxAmount)
	private EditText etMaxAmount;
	
	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	
	public AmountFilter(View content) {
		Injector.injectAll(this, content.findViewById(R.id.llAmountFilter));
		bCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// filter is read at click time, so setFilter may be called after construction.
				if(filter != null){
					filter.run();
				}
			}
		});
	}
	
	public String getMinAmount(){
		String str = etMinAmount.getText().toString();
		try{
			// Used only as a parse check: the raw text is returned, e.g. "12.5" stays "12.5",
			// while "" or "abc" throw and give null.
			Double.valueOf(str);
		}catch(Exception e){
			str = null;
		}
		return str;
	}
	
	public String getMaxAmount(){
		String str = etMaxAmount.getText().toString();
		try{
			Double.valueOf(str);
		}catch(Exception e){
			str = null;
		}
		return str;
	}
	
	private Runnable filter;

	public Runnable getFilter() {
		return filter;
	}

	public void setFilter(Runnable filter) {
		this.filter = filter;
	}
	
}
