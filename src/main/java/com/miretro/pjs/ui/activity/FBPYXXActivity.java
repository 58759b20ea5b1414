/*
 * Lets the user post a listing for sale: it gathers amount, bank, contact details, three dates,
 * points, bank type and an optional image, checks them, and sends them to the "sellDraft" service.
 * A commit click runs check(), shows the progress dialog and starts a Task. That request reports
 * back through handler, which hides the dialog and then either finishes the screen or shows the
 * error. Image state is kept in two places that change together: uri, which check() and the upload
 * use, and the tag on iv, which decides between picking and deleting an image. The three date
 * pickers share one Calendar and the static yyyy-MM-dd format.
 */
package com.miretro.pjs.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.C;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.ui.widget.AlertDialogBuilder;
import com.miretro.pjs.ui.widget.ImageSelectDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FBPYXXActivity extends BaseActivity {

	/**
	 * One pattern both writes picked dates into the fields and parses them back in check(), so the
	 * fields only hold text that check() can read.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	@InjectView(id = R.id.iv)
	private ImageView iv;
	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	@InjectView(id = R.id.etAmount)
	private EditText etAmount;
	@InjectView(id = R.id.etBank)
	private EditText etBank;
	@InjectView(id = R.id.etPhone)
	private EditText etPhone;
	@InjectView(id = R.id.etQQ)
	private EditText etQQ;
	@InjectView(id = R.id.etPJDQR)
	private EditText etPJDQR;
	@InjectView(id = R.id.etPoint)
	private EditText etPoint;
	@InjectView(id = R.id.etCPRQ)
	private EditText etCPRQ;
	@InjectView(id = R.id.etXXYYRQ)
	private EditText etXXYYRQ;
	@InjectView(id = R.id.tvBankType)
	private TextView tvBankType;
	@InjectView(id = R.id.llPJJT)
	private LinearLayout llPJJT;
	@InjectView(id = R.id.llBankType)
	private LinearLayout llBankType;


	private Dialog bankTypeDialog;
	private Dialog deleteDialog;
	private ImageSelectDialog imageSelectDialog;
	/**
	 * Each date listener sets this to the picked day and formats it at once, so no field depends
	 * on a value another listener left here. The pickers read it only when they are built, so all
	 * three open on the day the screen was created.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog expireDatePicker;
	private DatePickerDialog issueDatePicker;
	private DatePickerDialog validDatePicker;

	/**
	 * Set only when an image comes back in onActivityResult and cleared by the delete dialog.
	 * While it is null, check() requires the text fields and Task sends no screenshot.
	 */
	private Uri uri;
	private Task commitTask;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initEditText();
		initDialog();
		initLinearLayout();
		initButton();
	}

	private void initButton() {
		bCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (check()) {
					// The dialog is shown here rather than in handler.onStart, and handler hides
					// it again on success or failure.
					pd.show();
					commitTask = new Task();
					commitTask.execute("");
				}
			}
		});
	}

	private void initLinearLayout() {
		llPJJT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null tag means no image is attached yet, so the tap opens the picker. Once
				// onActivityResult has set the tag, the same tap asks whether to delete the image.
				if (iv.getTag() == null) {
					imageSelectDialog.show();
				} else {
					deleteDialog.show();
				}
			}
		});
		llBankType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bankTypeDialog.show();
			}
		});
	}

	private void initDialog() {
		DatePickerDialog.OnDateSetListener expireDateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etPJDQR.setText(dateFormat.format(calendar.getTime()));
			}
		};
		expireDatePicker = new DatePickerDialog(this, expireDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		DatePickerDialog.OnDateSetListener issueDateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etCPRQ.setText(dateFormat.format(calendar.getTime()));
			}
		};
		issueDatePicker = new DatePickerDialog(this, issueDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));		
		DatePickerDialog.OnDateSetListener validDateListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				etXXYYRQ.setText(dateFormat.format(calendar.getTime()));
			}
		};
		validDatePicker = new DatePickerDialog(this, validDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));	

		imageSelectDialog = new ImageSelectDialog(this);
		// Confirming clears the image, the tag and uri together. The next tap on llPJJT then
		// offers a new pick, and check() again demands the text fields.
		deleteDialog = AlertDialogBuilder.build(this, "确定删除图片？", new Runnable() {
			
			@Override
			public void run() {
				iv.setImageDrawable(null);
				iv.setTag(null);
				uri = null;
			}
		});
		// Index 0 is preselected to match the text initEditText puts on tvBankType. Task turns the
		// chosen name back into a number through C.transBankTypeName.
		bankTypeDialog = new AlertDialog.Builder(this).setSingleChoiceItems(C.BankTypeArray, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvBankType.setText(C.BankTypeArray[which]);
				dialog.cancel();
			}
		}).create();
	}

	private void initEditText() {
		// The phone field starts with the logged-in user's username but stays editable.
		etPhone.setText(O.getUser().getUsername());
		// Removing the key listener stops typing, so the date can only be set through its picker
		// and always has the format check() parses. An empty field fails that parse.
		etPJDQR.setKeyListener(null);
		etPJDQR.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				expireDatePicker.show();
			}
		});
		etCPRQ.setKeyListener(null);
		etCPRQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				issueDatePicker.show();
			}
		});
		etXXYYRQ.setKeyListener(null);
		etXXYYRQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validDatePicker.show();
			}
		});
		tvBankType.setText(C.BankTypeArray[0]);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("发布票源信息");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode) {
		case Activity.RESULT_OK:
			uri = data.getData();
			ImageLoader.getInstance().displayImage("file://" + uri.getPath(), iv);
			iv.setTag(uri);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Callbacks for the sellDraft request. onStart does nothing because the click handler has
	 * already shown pd.
	 */
	Params.ReHandler handler = new Params.ReHandler() {
		
		@Override
		public void onSuccess(ResEntity entity) {
			pd.cancel();
			finish();
		}
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onFailure(String message) {
			pd.cancel();
			showToast(message);
		}
	};
	
	/**
	 * Returns true only when the form may be submitted; otherwise it toasts the first problem it
	 * finds and returns false.
	 */
	private boolean check() {
		// Points, when given, must be a whole number on either path.
		try {
			if (etPoint.getText() != null && !etPoint.getText().toString().equals(""))
				Integer.valueOf(etPoint.getText().toString());
		} catch (NumberFormatException e) {
			showToast("积分请输入整数");
			return false;
		}
		// Without a screenshot, the checks run in order: bank, amount, bank type, phone. The first
		// empty one is reported, and the method falls through to false. The amount must also parse
		// as a number.
		if (uri == null) {
			if (etBank.getText() == null || etBank.getText().toString().trim().equals("")) {
				showToast("请输入银行名称");
			} else if (etAmount.getText() == null || etAmount.getText().toString().equals("")) {
				showToast("请输入票面金额");
			} else if (tvBankType.getText() == null || "".equals(tvBankType.getText().toString())) {
				showToast("请选择承兑行类型");
			} else if (etPhone.getText() == null || etPhone.getText().toString().trim().equals("")) {
				showToast("请输入手机号码");
			} else {
				try {
					// The amount is parsed only to test its format: "12.5" passes, while "12a"
					// throws NumberFormatException and shows the amount format toast.
					Double.valueOf(etAmount.getText().toString());
					// Today is formatted and parsed back to drop the time of day, so a field equal
					// to today compares as 0. The expiry and info-valid dates may be today but not
					// earlier, and the issue date may be today but not later.
					if (dateFormat.parse(etPJDQR.getText().toString()).compareTo(dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()))) < 0) {
						showToast("票据到期日不能小于当前日期");
						return false;
					}
					if (dateFormat.parse(etCPRQ.getText().toString()).compareTo(dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()))) > 0) {
						showToast("出票日期不能大于当前日期");
						return false;
					}
					if (dateFormat.parse(etXXYYRQ.getText().toString()).compareTo(dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()))) < 0) {
						showToast("信息有效日期不能小于当前日期");
						return false;
					}
				} catch (ParseException e) {
					showToast("时间格式出错");
					return false;
				} catch (NumberFormatException e) {
					showToast("金额请输入正确格式");
					return false;
				}
				return true;
			}
		} else {
			// With an image attached, only the amount's format is checked, and only when an amount
			// is given; an empty amount, bank or date is let through.
			try {
				if (etAmount.getText() != null &&  !etAmount.getText().toString().equals("")) {
					Double.valueOf(etAmount.getText().toString());
				}
			} catch (Exception e) {
				showToast("金额请输入正确格式");
				return false;
			}
			return true;
		}
		// Reached after one of the required fields above was found empty and its toast was shown.
		return false;
	}
	
	/**
	 * Builds the request from the current field values and posts it with handler.
	 */
	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			Params p = new Params();
			p.setServcie("sellDraft");
			p.setUUID(uuid);
			p.setUID(O.getUser().getUid());
			if (etPhone.getText() != null) {
				p.put("mobile", etPhone.getText().toString());
			}
			if (etQQ.getText() != null) {
				p.put("qq", etQQ.getText().toString());
			}
			// The amount is sent as an Integer when it parses as one, otherwise as a Double: "12"
			// sends 12 and "12.5" sends 12.5.
			if (etAmount.getText() != null && !etAmount.getText().toString().equals("")) {
				try {
					p.put("amount", Integer.valueOf(etAmount.getText().toString()));
				} catch (Exception e) {
					p.put("amount", Double.valueOf(etAmount.getText().toString()));
				}
			}
			if (etBank.getText() != null) {
				p.put("bank", etBank.getText().toString());
			}
			p.put("expireDate", etPJDQR.getText().toString());
			p.put("validDate", etXXYYRQ.getText().toString());
			p.put("issueDate", etCPRQ.getText().toString());
			// Looks up the numeric code for the shown bank-type name; this text is only ever set
			// from C.BankTypeArray.
			p.put("bankType", C.transBankTypeName.get(tvBankType.getText().toString()).intValue());
			// Empty points are sent as 0.
			p.put("points", etPoint.getText() != null && !etPoint.getText().toString().equals("") ? Integer.valueOf(etPoint.getText().toString()) : 0);
			// The screenshot file is attached only when an image was picked, using the path from
			// uri.
			if (uri != null) {
				p.putFile("screenshot", uri.getPath());
			}
			p.post(handler);
			// The return value is unused; the outcome arrives through handler.
			return null;
		}
	}
}
