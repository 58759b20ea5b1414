/*
 * Shows a form for a purchase reservation with an amount range, a date range and a bank type, and
 * posts it to the "reserveSellDraft" service. When the screen opens it asks the "getSellDraftSet"
 * service for saved settings and fills the form with them. Taps on the date fields, the bank-type
 * row and the commit button all go to one onClick switch, which opens the matching dialog or
 * commits. check() must pass before anything is sent, and a successful post closes the screen.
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
import com.miretro.pjs.entity.res.yygnl.GetBuyDraftSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GMYYActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.etUpperDate)
    private EditText etUpperDate;
    @InjectView(id = R.id.etLowerDate)
    private EditText etLowerDate;
    @InjectView(id = R.id.etMinAmount)
    private EditText etMinAmount;
    @InjectView(id = R.id.etMaxAmount)
    private EditText etMaxAmount;
    @InjectView(id = R.id.tvBankType)
    private TextView tvBankType;
    @InjectView(id = R.id.llBankType)
    private LinearLayout llBankType;
    @InjectView(id = R.id.bCommit)
    private Button bCommit;

    /**
     * The one pattern used both to write picked dates and to parse them back in check(), so any
     * date text in another shape fails validation.
     */
    private static final SimpleDateFormat dSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Shared by both date listeners, so each pick overwrites the date the other listener left. The
     * dialogs read it only once, when they are built, so both start on the day the screen opened.
     */
    private Calendar calendar = Calendar.getInstance();

    private DatePickerDialog dialog1, dialog2;

    /**
     * Built in initDialog with the first item preselected, and rebuilt in getData so that a saved
     * bank type starts out selected.
     */
    private Dialog dRadio;

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {

        // initDialog must run before getData, because getData may replace dRadio and must not have
        // its version overwritten. The request goes out last, after every listener is attached.
        initActionBar();
        initDialog();
        initButton();
        initLayout();
        initTextView();
        getData();

    }

    private void initTextView() {
        etLowerDate.setOnClickListener(this);
        etUpperDate.setOnClickListener(this);
    }

    private void initLayout() {
        llBankType.setOnClickListener(this);
    }

    private void initButton() {
        bCommit.setOnClickListener(this);
    }

    private void initDialog() {
        // Item 0 is only highlighted and tvBankType stays empty, so check() rejects the form until
        // the user picks an item or getData fills one in.
        dRadio = new AlertDialog.Builder(this).setSingleChoiceItems(C.BankTypeArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvBankType.setText(C.BankTypeArray[which]);
                dialog.cancel();
            }
        }).create();

        DatePickerDialog.OnDateSetListener upperDateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so the values pass straight
                // through; for example, month 0 and day 5 format as "yyyy-01-05".
                calendar.set(year, monthOfYear, dayOfMonth);
                etUpperDate.setText(dSdf.format(calendar.getTime()));
            }
        };
        dialog1 = new DatePickerDialog(this, upperDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));


        DatePickerDialog.OnDateSetListener lowerDateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                etLowerDate.setText(dSdf.format(calendar.getTime()));
            }
        };
        dialog2 = new DatePickerDialog(this, lowerDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ab.setTitle("发布求购预约");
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
            p.setServcie("reserveSellDraft");
            p.setUUID(uuid);
            p.setUID(O.getUser().getUid());
            // check() has already parsed these same strings as integers, so these parses see text
            // that is known to be numeric.
            p.put("minAmount", Integer.valueOf(etMinAmount.getText().toString()));
            p.put("maxAmount", Integer.valueOf(etMaxAmount.getText().toString()));
            // Maps the label shown in tvBankType back to the numeric bank type that the service
            // expects.
            p.put("bankType", C.transBankTypeName.get(tvBankType.getText().toString()).intValue());
            p.put("upperDate", etUpperDate.getText().toString());
            p.put("lowerDate", etLowerDate.getText().toString());
            p.post(new Params.ReHandler() {

                @Override
                public void onSuccess(ResEntity entity) {
                    pd.cancel();
                    // Closes the screen only after the server accepts the reservation; on failure
                    // the form stays so it can be corrected.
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

    private void getData() {
        Params p = new Params();
        p.setServcie("getSellDraftSet");
        p.setUUID(uuid);
        p.setUID(O.getUser().getUid());
        p.post(new Params.ReHandler() {

            @Override
            public void onSuccess(ResEntity entity) {
                GetBuyDraftSet set = entity.getObj(GetBuyDraftSet.class);
                // A negative bank type leaves the whole form empty: no amounts, dates or bank type
                // are filled in.
                if (set.getBankType() >= 0) {
                    String banktype = C.BankTypeName.get(set.getBankType());
                    tvBankType.setText(banktype);
                    // Rebuilds the dialog with index i preselected when a label matches the loaded
                    // name. If no label matches, the dialog from initDialog with index 0 stays.
                    for (int i = 0; i < C.BankTypeArray.length; i++) {
                        if (banktype.equals(C.BankTypeArray[i])) {
                            dRadio = new AlertDialog.Builder(GMYYActivity.this).setSingleChoiceItems(C.BankTypeArray, i,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            tvBankType.setText(C.BankTypeArray[which]);
                                            dialog.cancel();
                                        }
                                    }).create();
                        }
                    }
                    etMaxAmount.setText(set.getMaxAmount());
                    etMinAmount.setText(set.getMinAmount());
                    etLowerDate.setText(set.getLowerDate());
                    etUpperDate.setText(set.getUpperDate());
                }
                // The progress dialog closes whether or not any fields were filled.
                pd.cancel();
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

    /**
     * Checks run in order (amounts, then dates, then bank type), and the first failure shows a
     * toast and returns false. Min 500 and max 100 fails because 500 > 100. Equal values pass. An
     * empty or non-numeric amount throws while parsing and gets the "integer" toast.
     */
    private boolean check() {
        boolean reult = false;
        try {
            if (Integer.valueOf(etMinAmount.getText().toString()) > Integer.valueOf(etMaxAmount.getText().toString())) {
                showToast("金额上限不能小于金额下限");
                return reult;
            }
        } catch (Exception e) {
            showToast("金额请输入整数");
            return reult;
        }
        try {
            // Fails only when the upper date is earlier than the lower one, so the same day for
            // both passes. An empty field throws ParseException.
            if (dSdf.parse(etUpperDate.getText().toString()).compareTo(dSdf.parse(etLowerDate.getText().toString())) < 0) {
                showToast("到票日上限不能小于到票日下限");
                return reult;
            }
        } catch (ParseException e) {
            showToast("时间格式出错");
            return reult;
        }

        if (tvBankType.getText() == null || "".equals(tvBankType.getText().toString())) {
            showToast("请选择承兑行类型");
            return reult;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Sends each registered view to its action by id; views not listed are ignored.
        switch (v.getId()) {
            case R.id.bCommit:
                commit();
                break;
            case R.id.llBankType:
                dRadio.show();
                break;
            case R.id.etLowerDate:
                dialog2.show();
                break;
            case R.id.etUpperDate:
                dialog1.show();
                break;

        }
    }

}
