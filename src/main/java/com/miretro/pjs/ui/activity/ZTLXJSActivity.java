package com.miretro.pjs.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 直贴利息计算：与贴现利率计算相同的计算
 */
public class ZTLXJSActivity extends TXLLJSActivity {

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("直贴利息计算");
	}

	/**
	 * 金额最多两位小数，多输入的位数被去掉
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
