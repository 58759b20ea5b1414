/*
 * Collects company details and up to five document images and submits them as an enterprise
 * authentication request. Tapping an image row opens ImageSelectDialog with the row's layout id,
 * and onActivityResult matches that id, shows the picked file and stores its path as the image
 * view's tag. The tag then doubles as the selection flag: a tapped row with a tag offers deletion,
 * and CommitTask uploads only tagged images. The commit button validates, shows the progress
 * dialog and runs CommitTask, whose post reports to handler, which hides the dialog and finishes
 * the screen on success.
 */
package com.miretro.pjs.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.ui.widget.AlertDialogBuilder;
import com.miretro.pjs.ui.widget.ImageSelectDialog;

public class QYRZActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.etQYMC)
	private EditText etQYMC;

	@InjectView(id = R.id.etQYDZ)
	private EditText etQYDZ;

	@InjectView(id = R.id.etSZD)
	private EditText etSZD;

	@InjectView(id = R.id.etZCZB)
	private EditText etZCZB;

	@InjectView(id = R.id.llYYZZ)
	private LinearLayout llYYZZ;

	@InjectView(id = R.id.ivYYZZ)
	private ImageView ivYYZZ;

	@InjectView(id = R.id.llZZJG)
	private LinearLayout llZZJG;

	@InjectView(id = R.id.ivZZJG)
	private ImageView ivZZJG;

	@InjectView(id = R.id.llSWDJZ)
	private LinearLayout llSWDJZ;

	@InjectView(id = R.id.ivSWDJZ)
	private ImageView ivSWDJZ;

	@InjectView(id = R.id.llYHZHKH)
	private LinearLayout llYHZHKH;

	@InjectView(id = R.id.ivYHZHKH)
	private ImageView ivYHZHKH;

	@InjectView(id = R.id.llJGXY)
	private LinearLayout llJGXY;

	@InjectView(id = R.id.ivJGXY)
	private ImageView ivJGXY;

	@InjectView(id = R.id.bCommit)
	private Button bCommit;

	/**
	 * Holds only the most recent picked image; each result overwrites it, and the path is copied
	 * into a tag right away.
	 */
	private Uri uri;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initLinearLayout();
		initButton();
	}

	private void initButton() {
		bCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pd is shown here and closed by handler on either success or failure.
				if (check()) {
					pd.show();
					// The string argument is ignored by doInBackground.
					new CommitTask().execute("");
				}
			}
		});
	}

	private void initLinearLayout() {
		llYYZZ.setOnClickListener(this);
		llZZJG.setOnClickListener(this);
		llSWDJZ.setOnClickListener(this);
		llYHZHKH.setOnClickListener(this);
		llJGXY.setOnClickListener(this);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("企业认证");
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
		// Results other than RESULT_OK are ignored, leaving any existing image and tag unchanged.
		switch (resultCode) {
		case RESULT_OK:
			uri = data.getData();
			// requestCode is matched against the same layout ids that onClick passes to
			// ImageSelectDialog, so each result lands in its own image view.
			switch (requestCode) {
			case R.id.llYYZZ:
				ImageLoader.getInstance().displayImage(
						"file://" + uri.getPath(), ivYYZZ);
				ivYYZZ.setTag(uri.getPath());
				break;
			case R.id.llZZJG:
				ImageLoader.getInstance().displayImage(
						"file://" + uri.getPath(), ivZZJG);
				ivZZJG.setTag(uri.getPath());
				break;
			case R.id.llSWDJZ:
				ImageLoader.getInstance().displayImage(
						"file://" + uri.getPath(), ivSWDJZ);
				ivSWDJZ.setTag(uri.getPath());
				break;
			case R.id.llYHZHKH:
				ImageLoader.getInstance().displayImage(
						"file://" + uri.getPath(), ivYHZHKH);
				ivYHZHKH.setTag(uri.getPath());
				break;
			case R.id.llJGXY:
				ImageLoader.getInstance().displayImage(
						"file://" + uri.getPath(), ivJGXY);
				ivJGXY.setTag(uri.getPath());
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null when a picker is opened, so the confirmation dialog below only appears for a
		// row that already has an image.
		Runnable run = null;
		switch (v.getId()) {
		case R.id.llYYZZ:
			// A non-null tag means a file is already chosen; tapping again asks to remove it
			// instead of picking another.
			if (ivYYZZ.getTag() != null) {
				run = new Runnable() {

					@Override
					public void run() {
						ivYYZZ.setImageDrawable(null);
						ivYYZZ.setTag(null);
					}
				};
			} else
				new ImageSelectDialog(this, R.id.llYYZZ).show();
			break;
		case R.id.llZZJG:
			if (ivZZJG.getTag() != null) {
				run = new Runnable() {

					@Override
					public void run() {
						ivZZJG.setImageDrawable(null);
						ivZZJG.setTag(null);
					}
				};
			} else
				new ImageSelectDialog(this, R.id.llZZJG).show();
			break;
		case R.id.llSWDJZ:
			if (ivSWDJZ.getTag() != null) {
				run = new Runnable() {

					@Override
					public void run() {
						ivSWDJZ.setImageDrawable(null);
						ivSWDJZ.setTag(null);
					}
				};
			} else
				new ImageSelectDialog(this, R.id.llSWDJZ).show();
			break;
		case R.id.llYHZHKH:
			if (ivYHZHKH.getTag() != null) {
				run = new Runnable() {

					@Override
					public void run() {
						ivYHZHKH.setImageDrawable(null);
						ivYHZHKH.setTag(null);
					}
				};
			} else
				new ImageSelectDialog(this, R.id.llYHZHKH).show();
			break;
		case R.id.llJGXY:
			if (ivJGXY.getTag() != null) {
				run = new Runnable() {

					@Override
					public void run() {
						ivJGXY.setImageDrawable(null);
						ivJGXY.setTag(null);
					}
				};
			} else
				new ImageSelectDialog(this, R.id.llJGXY).show();
			break;
		}
		if (run != null) {
			// The runnable clears both drawable and tag, so hasValue treats that image as absent
			// at submit time.
			AlertDialogBuilder.build(QYRZActivity.this, "确定删除图片？", run).show();
		}
	}

	/**
	 * Only the company name is required; every other field and image is optional and sent only
	 * when present.
	 */
	private boolean check() {
		boolean res = true;
		if (etQYMC.getText() == null || etQYMC.getText().toString().equals("")) {
			res = false;
			// The message is built from the field's hint text.
			showToast("请" + etQYMC.getHint().toString());
			return res;
		}
		return res;
	}

	private boolean hasValue(EditText et) {
		if (et.getText() != null && !et.getText().toString().equals(""))
			return true;
		return false;
	}

	/**
	 * An image counts as chosen when its tag, the stored file path, is non-null and not empty.
	 */
	private boolean hasValue(ImageView iv) {
		if (iv.getTag() != null && !iv.getTag().toString().equals(""))
			return true;
		return false;
	}

	/**
	 * Builds the request in doInBackground; results come back through handler, since onPostExecute
	 * is not overridden.
	 */
	private class CommitTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			Params params = new Params();
			params.setServcie("enterpriseAuth");
			params.setUUID(uuid);
			params.setUID(O.getUser().getUid());
			// Sent without a check because check already required it.
			params.put("companyName", etQYMC.getText().toString());
			if (hasValue(etQYDZ)) {
				params.put("address", etQYDZ.getText().toString());
			}
			if (hasValue(etSZD)) {
				params.put("licenseAddress", etSZD.getText().toString());
			}
			if (hasValue(etZCZB)) {
				params.put("registeredCapital", etZCZB.getText().toString());
			}
			// Each image is uploaded from the path stored in its tag, under its own field name.
			if (hasValue(ivYYZZ)) {
				params.putFile("licenseFile", ivYYZZ.getTag().toString());
			}
			if (hasValue(ivZZJG)) {
				params.putFile("organizationFile", ivZZJG.getTag().toString());
			}
			if (hasValue(ivSWDJZ)) {
				params.putFile("taxRegistrationFile",
						ivSWDJZ.getTag().toString());
			}
			if (hasValue(ivYHZHKH)) {
				params.putFile("openBankFile", ivYHZHKH.getTag().toString());
			}
			if (hasValue(ivJGXY)) {
				params.putFile("CreditAgenciesFile",
						ivJGXY.getTag().toString());
			}
			params.post(handler);
			return null;
		}
	}

	/**
	 * Shared by every submit; success closes the screen, while failure shows the message and keeps
	 * the screen open with the entered data.
	 */
	private Params.ReHandler handler = new Params.ReHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(ResEntity re) {
			pd.cancel();
			showToast("提交成功");
			finish();
		}

		@Override
		public void onFailure(String desc) {
			pd.cancel();
			showToast(desc);
		}
	};
}
