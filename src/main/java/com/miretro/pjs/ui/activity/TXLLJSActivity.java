/*
 * Computes interest on an amount over a span of days on a 360-day basis, and the amount left once
 * that interest is taken off. The inputs are an amount, a rate, a day adjustment in etTZTS and two
 * dates chosen in pickers. Each picker writes its date into one shared calendar and shows it as
 * text through dSdf. commit parses that text back, counts the days with getGapCount and adds
 * etTZTS. Both results are scaled by 10000 and rounded to two places by getRound.
 */
package com.miretro.pjs.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TXLLJSActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.etAmount)
	private EditText etAmount;

	@InjectView(id = R.id.etRate)
	private EditText etRate;

	@InjectView(id = R.id.etTZTS)
	private EditText etTZTS;

	@InjectView(id = R.id.etTXRQ)
	private EditText etTXRQ;

	@InjectView(id = R.id.etDQRQ)
	private EditText etDQRQ;

	@InjectView(id = R.id.tvJXTS)
	private TextView tvJXTS;

	@InjectView(id = R.id.tvTXLX)
	private TextView tvTXLX;

	@InjectView(id = R.id.tvTXJE)
	private TextView tvTXJE;

	@InjectView(id = R.id.bClear)
	private Button bClear;

	@InjectView(id = R.id.bCommit)
	private Button bCommit;

	/**
	 * Shared by both date pickers: each listener sets it to the chosen day before formatting, so
	 * it holds whichever date was picked last.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * The date fields show a weekday name in Chinese, and commit parses with this same pattern, so
	 * the fields only parse when they hold text in exactly this form.
	 */
	private static final SimpleDateFormat dSdf = new SimpleDateFormat(
			"yyyy-MM-dd EEEE", Locale.CHINA);

	private DatePickerDialog dialog1;

	private DatePickerDialog dialog2;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initDialog();
		initLayout();
		initButton();
		initTextView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("贴现利率计算");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initButton() {
		bClear.setOnClickListener(this);
		bCommit.setOnClickListener(this);
	}

	private void initTextView() {
		ZTLXJSActivity.setPricePoint(etAmount);
	}

	private void initDialog() {
		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etTXRQ.setText(dSdf.format(calendar.getTime()));
			}
		};
		// Both dialogs open on the calendar's date at creation time, which is today when this runs
		// from onAfterOnCreate.
		dialog1 = new DatePickerDialog(this, onDateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));

		DatePickerDialog.OnDateSetListener onDateSetListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etDQRQ.setText(dSdf.format(calendar.getTime()));
			}
		};
		dialog2 = new DatePickerDialog(this, onDateSetListener2,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
	}

	private void initLayout() {
		etTXRQ.setOnClickListener(this);
		etDQRQ.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etDQRQ:
			dialog2.show();
			break;
		case R.id.bClear:
			clear();
			break;
		case R.id.bCommit:
			commit();
			break;
		case R.id.etTXRQ:
			dialog1.show();
			break;

		default:
			break;
		}
	}

	private void commit() {
		// check only makes sure that amount, rate and etTZTS are not empty; errors in number or
		// date format are caught below.
		if (check()) {
			int days = 0;
			try {
				// Empty or hand-edited text that doesn't match the pattern throws ParseException,
				// and a number that doesn't parse throws NumberFormatException; both show the
				// "enter data" toast.
				Date d1 = dSdf.parse(etTXRQ.getText().toString());
				Date d2 = dSdf.parse(etDQRQ.getText().toString());
				days = getGapCount(d1, d2);
				// A date in etDQRQ earlier than the one in etTXRQ gives a negative gap, and the
				// method stops before etTZTS is added.
				if (days < 0) {
					showToast("请确认时间是否正确");
					return;
				}
				if (etTZTS.getText() != null) {
					int tzts = Integer.valueOf(etTZTS.getText().toString());
					days += tzts;
				}
			} catch (ParseException | NumberFormatException e) {
				showToast("请输入计算数据");
				return;
			}
			double amount, rate;
			try {
				amount = Double.valueOf(etAmount.getText().toString());
				rate = Double.valueOf(etRate.getText().toString());
			} catch (NumberFormatException e) {
				showToast("请输入计算数据");
				return;
			}
			// For example, amount 100, 90 days and rate 3.6 give 100 × 90 × 3.6 / 360 / 1000 =
			// 0.09, shown as 900.0, and a net amount of 99.91, shown as 999100.0.
			double txlx = amount * days * rate / 360 / 1000;
			double txje = amount - txlx;

			tvJXTS.setText(String.valueOf(days));
			tvTXLX.setText(String.valueOf(getRound(txlx * 10000)));
			tvTXJE.setText(String.valueOf(getRound(txje * 10000)));
		}
	}

	private void clear() {
		etAmount.setText(null);
		etRate.setText(null);
		// etTZTS goes back to 0 rather than to empty, so check still passes for it after a clear.
		etTZTS.setText("0");
		tvJXTS.setText(null);
		tvTXLX.setText(null);
		tvTXJE.setText(null);
		calendar.setTime(new Date());
		etTXRQ.setText(null);
		etDQRQ.setText(null);
	}

	private boolean check() {
		// Short-circuits, so only the first empty field shows its hint.
		return check(etAmount) && check(etRate) && check(etTZTS);
	}

	/**
	 * Reports an empty field by showing its hint as a toast and returning false.
	 */
	private boolean check(EditText et) {
		if (et.getText() == null || et.getText().toString().equals("")) {
			showToast(et.getHint().toString());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Counts whole calendar days from startDate to endDate by moving both to midnight in the
	 * default time zone. The result is negative when endDate is earlier, and a day to the same
	 * weekday a week later gives 7.
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		// Rounded to whole days, so a day of 23 or 25 hours across a daylight-saving change still
		// counts as one.
		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * Rounds half up to two places from the exact binary value of d, so 1.005, stored just below
	 * itself, comes out as 1.0.
	 */
	public static double getRound(double d) {
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}
}
