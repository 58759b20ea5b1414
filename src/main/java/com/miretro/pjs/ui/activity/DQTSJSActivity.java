package com.miretro.pjs.ui.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Counts days between three picked dates, which the toasts name the issue date, the current date
 * and the due date. Each date field opens its own DatePickerDialog, and the picked date is written
 * as text through dateFormat. commit parses the three texts back and uses getGapCount to show two
 * results: issue-to-due days in tvPJZTS and current-to-due days in tvSYTS. All three listeners and
 * clear share one Calendar.
 */
public class DQTSJSActivity extends BaseActivity implements OnClickListener
{
	@InjectView(id = R.id.etCPRQ)
	private EditText etCPRQ;
	@InjectView(id = R.id.etDQARQ)
	private EditText etDQARQ;
	@InjectView(id = R.id.etDQRQ)
	private EditText etDQRQ;
	@InjectView(id = R.id.tvSYTS)
	private TextView tvSYTS;
	@InjectView(id = R.id.tvPJZTS)
	private TextView tvPJZTS;

	@InjectView(id = R.id.bClear)
	private Button bClear;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;

	private DatePickerDialog dialog1;
	private DatePickerDialog dialog2;
	private DatePickerDialog dialog3;
	/**
	 * Shared by all three listeners and by clear; each pick overwrites its date fields. The
	 * dialogs read their starting date from it only once, in initDialog.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Pattern includes the Chinese weekday name. The same instance formats picks and parses them
	 * in commit, so both steps depend on this exact pattern.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA);

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState)
	{
		initActionBar();
		initDialog();
		initLayout();
		initButton();
		initEditText();
	}

	@Override
	protected void initActionBar()
	{
		super.initActionBar();
		ab.setTitle("到期天数计算");
		ab.getIvBack().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initEditText()
	{
		// The current-date field starts at today; the other two start empty.
		etDQARQ.setText(dateFormat.format(calendar.getTime()));
	}

	private void initButton()
	{
		bClear.setOnClickListener(this);
		bCommit.setOnClickListener(this);
	}

	private void initLayout()
	{
		etCPRQ.setOnClickListener(this);
		etDQARQ.setOnClickListener(this);
		etDQRQ.setOnClickListener(this);
	}

	private void initDialog()
	{
		OnDateSetListener l1 = new OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// Only year, month and day change; the time of day stays, and dateFormat drops it
				// from the text.
				calendar.set(year, monthOfYear, dayOfMonth);
				etCPRQ.setText(dateFormat.format(calendar.getTime()));
			}
		};
		// Each dialog is created once here and starts on the date calendar held at that moment,
		// which is today.
		dialog1 = new DatePickerDialog(this, l1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		OnDateSetListener l2 = new OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				calendar.set(year, monthOfYear, dayOfMonth);
				etDQARQ.setText(dateFormat.format(calendar.getTime()));
			}
		};
		dialog2 = new DatePickerDialog(this, l2, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		OnDateSetListener l3 = new OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				calendar.set(year, monthOfYear, dayOfMonth);
				etDQRQ.setText(dateFormat.format(calendar.getTime()));
			}
		};
		dialog3 = new DatePickerDialog(this, l3, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.etCPRQ:
			dialog1.show();
			break;
		case R.id.etDQARQ:
			dialog2.show();
			break;
		case R.id.etDQRQ:
			dialog3.show();
			break;
		case R.id.bClear:
			clear();
			break;
		case R.id.bCommit:
			commit();
			break;
		default:
			break;
		}
	}

	private void clear()
	{
		// Resets calendar to now; the dialogs are not rebuilt.
		calendar.setTime(new Date());
		etCPRQ.setText(null);
		etDQARQ.setText(null);
		etDQRQ.setText(null);
		tvPJZTS.setText(null);
		tvSYTS.setText(null);
	}

	private void commit()
	{
		// Fields are checked in order, and only the first empty one is reported before returning.
		if (etCPRQ.getText() == null || etCPRQ.getText().toString().equals(""))
		{
			showToast("请选择出票日期");
			return;
		}
		if (etDQARQ.getText() == null || etDQARQ.getText().toString().equals(""))
		{
			showToast("请选择当前日期");
			return;
		}
		if (etDQRQ.getText() == null || etDQRQ.getText().toString().equals(""))
		{
			showToast("请选择到期日期");
			return;
		}
		try
		{
			// Text must match dateFormat exactly. A ParseException only prints a trace and leaves
			// both results unchanged.
			Date date1 = dateFormat.parse(etCPRQ.getText().toString());
			Date date2 = dateFormat.parse(etDQARQ.getText().toString());
			Date date3 = dateFormat.parse(etDQRQ.getText().toString());
			// The two checks are independent: one may toast while the other still shows a result,
			// or both may toast. A field whose check toasts is emptied.
			if (getGapCount(date1, date3) < 0)
			{
				showToast("到期日期不得小于出票日期");
				tvPJZTS.setText(null);
			} else
			{
				tvPJZTS.setText(getGapCount(date1, date3) + "");
			}
			if (getGapCount(date2, date3) < 0)
			{
				showToast("到期日期不得小于当前日期");
				tvSYTS.setText(null);
			} else
			{
				tvSYTS.setText(getGapCount(date2, date3) + "");
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Whole days from startDate to endDate, negative when endDate is earlier. Both are moved to
	 * midnight first, so time of day is ignored: 18:00 one day to 09:00 the next gives 1, not 0.
	 */
	public static int getGapCount(Date startDate, Date endDate)
	{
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

		// The difference is rounded to whole days, so a day of 23 or 25 hours across a
		// daylight-saving change still counts as one.
		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
	}
}
