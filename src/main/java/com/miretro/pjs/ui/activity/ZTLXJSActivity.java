package com.miretro.pjs.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The straight discount calculator. It calculates as TXLLJSActivity does, under its own title.
 */
public class ZTLXJSActivity extends TXLLJSActivity {

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("直贴利息计算");
	}

	/**
	 * Keeps at most two decimals in the field. Extra digits are cut off as they are typed.
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				int dot = text.indexOf('.');
				if (dot >= 0 && text.length() - dot > 3) {
					text = text.substring(0, dot + 3);
					editText.setText(text);
					editText.setSelection(text.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
