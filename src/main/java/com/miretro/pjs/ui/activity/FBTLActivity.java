/*
 * Posts a single free-text message to the "publishArbitrage" service. After a success the screen
 * stays open and clears the message so another can be posted; a failure shows the server's
 * message.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;

public class FBTLActivity extends BaseActivity {

	@InjectView(id = R.id.bCommit)
	private Button bCommit;
	@InjectView(id = R.id.etMessage)
	private EditText etMessage;

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initActionBar();
		initButton();
	}

	private void initButton() {
		bCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty message is refused; a message of spaces passes and is
				// sent.
				if (etMessage.getText() == null || etMessage.getText().toString().equals("")) {
					showToast("请输入套利信息");
				} else {
					commit();
				}
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("发布套利");
		ab.getIvBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Called only after the click handler found the message non-empty. The progress dialog is
	 * shown from onStart and hidden on either outcome.
	 */
	private void commit() {
		Params p = new Params();
		p.setServcie("publishArbitrage");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		p.put("message", etMessage.getText().toString());
		p.post(new Params.ReHandler() {
			
			@Override
			public void onSuccess(ResEntity entity) {
				pd.cancel();
				showToast("发布成功");
				// Clearing the field after success leaves the screen ready for another post.
				etMessage.setText(null);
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
