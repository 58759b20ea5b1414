/*
 * Lets the user post a purchase request with an amount range, a range of dates, an info-valid
 * date, bank type, remark and points, sent to the "buyDraft" service. The activity itself listens
 * for clicks on the commit button, the bank-type row and the three date fields, and onClick
 * dispatches them by view id. commit() sends nothing unless check() passes. Its callback shows the
 * progress dialog on start and hides it afterwards, then finishes the screen on success or toasts
 * the error. The three date pickers share one Calendar and the static yyyy-MM-dd format, which
 * both fills and parses the fields.
 */
package com.miretro.pjs.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.pjs.C;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FBQGXXActivity extends BaseActivity implements View.OnClickListener {
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	
	@InjectView(id = R.id.etMinAmount)
	private EditText etMinAmount;
	@InjectView(id = R.id.etMaxAmount)
	private EditText etMaxAmount;
	@InjectView(id = R.id.etPoint)
	private EditText etPoint;
	@InjectView(id = R.id.etRemark)
	private EditText etRemark;
	@InjectView(id = R.id.etLowerDate)
	private EditText etLowerDate;
	@InjectView(id = R.id.etUpperDate)
	private EditText etUpperDate;
	@InjectView(id = R.id.etValidDate)
	private EditText etValidDate;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	@InjectView(id = R.id.tvBankType)
	private TextView tvBankType;
	@InjectView(id = R.id.llBankType)
	private LinearLayout llBankType;

	private Dialog bankTypeDialog;
	
	private DatePickerDialog upperDatePicker;
	private DatePickerDialog lowerDatePicker;
	private DatePickerDialog validDatePicker;
	/**
	 * Each date listener sets this to the picked day before formatting, so a value left here never
	 * affects another field. The pickers read it only when they are built, so they open on the day
	 * the screen was created.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initDialog();
		initButton();
		initLayout();
		initTextView();
	}

	private void initTextView() {
		etLowerDate.setOnClickListener(this);
		etUpperDate.setOnClickListener(this);
		etValidDate.setOnClickListener(this);
		tvBankType.setText(C.BankTypeArray[0]);
	}

	private void initLayout() {
		llBankType.setOnClickListener(this);
	}

	private void initButton() {
		bCommit.setOnClickListener(this);
	}

	private void initDialog() {
		// Index 0 is preselected to match the text initTextView puts on tvBankType.
		bankTypeDialog = new AlertDialog.Builder(this).setSingleChoiceItems(C.BankTypeArray, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvBankType.setText(C.BankTypeArray[which]);
				dialog.cancel();
			}
		}).create();
		DatePickerDialog.OnDateSetListener upperDateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etUpperDate.setText(dateFormat.format(calendar.getTime()));
			}
		};
		upperDatePicker = new DatePickerDialog(this, upperDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		DatePickerDialog.OnDateSetListener lowerDateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etLowerDate.setText(dateFormat.format(calendar.getTime()));
			}
		};
		lowerDatePicker = new DatePickerDialog(this, lowerDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		DatePickerDialog.OnDateSetListener validDateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etValidDate.setText(dateFormat.format(calendar.getTime()));
			}
		};
		validDatePicker = new DatePickerDialog(this, validDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("发布求购信息");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void commit() {
		if (check()) {
			Params p = new Params();
			p.setServcie("buyDraft");
			p.setUUID(uuid);
			p.setUID(O.getUser().getUid());
			// Both amounts parse here without failing because check() has already parsed them as
			// integers.
			p.put("minAmount", Integer.valueOf(etMinAmount.getText().toString()));
			p.put("maxAmount", Integer.valueOf(etMaxAmount.getText().toString()));
			// Maps the displayed name back to its numeric code; this text is only set from
			// C.BankTypeArray.
			p.put("bankType", C.transBankTypeName.get(tvBankType.getText().toString()).intValue());
			p.put("remark", etRemark.getText().toString());
			p.put("upperDate", etUpperDate.getText().toString());
			p.put("lowerDate", etLowerDate.getText().toString());
			p.put("validDate", etValidDate.getText().toString());
			// Empty points are sent as 0.
			p.put("points", etPoint.getText() != null && !etPoint.getText().toString().equals("") ? Integer.valueOf(etPoint.getText().toString()) : 0);
			p.post(new Params.ReHandler() {
				
				@Override
				public void onSuccess(ResEntity entity) {
					pd.cancel();
					finish();
				}
				
				@Override
				public void onStart() {
					pd.show();
				}
				
				@Override
				public void onFailure(String message) {
					pd.cancel();
					showToast(message);
				}
			});
		}
	}
	
	/**
	 * Returns true only when every check passes; otherwise it toasts the first failure and returns
	 * false.
	 */
	private boolean check() {
		// Both amounts must be integers, and an empty field fails as well. A minimum of 100 with a
		// maximum of 50 is rejected, while equal values pass.
		try {
			if (Integer.valueOf(etMinAmount.getText().toString()) > Integer.valueOf(etMaxAmount.getText().toString())) {
				showToast("金额上限不能小于金额下限");
				return false;
			}
		} catch (Exception e) {
			showToast("金额请输入整数");
			return false;
		}
		try {
			// An empty or unparsable date throws ParseException and shows the format toast. The
			// upper date may equal the lower one.
			if (dateFormat.parse(etUpperDate.getText().toString()).compareTo(dateFormat.parse(etLowerDate.getText().toString())) < 0) {
				showToast("到票日上限不能小于到票日下限");
				return false;
			}
			// Today is formatted and parsed back to drop the time of day. A lower date or
			// info-valid date of today therefore compares as 0 and passes, while yesterday is
			// rejected.
			if (dateFormat.parse(etLowerDate.getText().toString()).compareTo(dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()))) < 0) {
				showToast("到票日下限不能小于当前日期");
				return false;
			}
			if (dateFormat.parse(etValidDate.getText().toString()).compareTo(dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()))) < 0) {
				showToast("信息有效日期不能小于当前日期");
				return false;
			}
		} catch (ParseException e) {
			showToast("时间格式出错");
			return false;
		}
		// Bank type is checked after the amounts and dates, and points, when given, last.
		if (tvBankType.getText() == null || "".equals(tvBankType.getText().toString())) {
			showToast("请选择承兑行类型");
			return false;
		}
		try {
			if (etPoint.getText() != null && !etPoint.getText().toString().equals(""))
				Integer.valueOf(etPoint.getText().toString());
		} catch (NumberFormatException e) {
			showToast("积分请输入整数");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bCommit:
			commit();
			break;
		case R.id.llBankType:
			bankTypeDialog.show();
			break;
		case R.id.etLowerDate:
			lowerDatePicker.show();
			break;
		case R.id.etUpperDate:
			upperDatePicker.show();
			break;
		case R.id.etValidDate:
			validDatePicker.show();
			break;
		default:
			break;
		}
	}

}
