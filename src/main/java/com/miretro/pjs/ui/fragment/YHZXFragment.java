/*
 * Builds the user-center screen from the user returned by O.getUser(): it fills in the name,
 * username and referrer code, shows or hides menu rows by user type, and sends taps to the
 * matching activities. Logout calls the logout service and, whether that succeeds or fails, runs
 * logout2. logout2 opens the login screen, removes the push alias in the background, disables
 * push, clears and saves the login flag, and finishes the host activity. RemoveAliasTask reads
 * mPushAgent, so logout2 must set that field before it runs the task.
 */
package com.miretro.pjs.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseFragment;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.ui.activity.LoginActivity;
import com.miretro.pjs.ui.activity.QYRZActivity;
import com.miretro.pjs.ui.activity.WDJFActivity;
import com.miretro.pjs.ui.activity.WDPJActivity;
import com.miretro.pjs.ui.activity.WDXXActivity;
import com.miretro.pjs.ui.activity.XTSZActivity;
import com.miretro.pjs.util.CryptUtil;
import com.umeng.message.PushAgent;

/**
 * 用户中心
 */
public class YHZXFragment extends BaseFragment implements View.OnClickListener{

	@InjectView(id=R.id.tvReferrerCode)
	private TextView tvReferrerCode;
	
	@InjectView(id=R.id.tvName)
	private TextView tvName;
	
	@InjectView(id=R.id.tvMobile)
	private TextView tvMobile;
	
	@InjectView(id=R.id.llXTSZ)
	private LinearLayout llXTSZ;
	
	@InjectView(id=R.id.llXTSZ2)
	private LinearLayout llXTSZ2;
	
	@InjectView(id=R.id.llWDXX)
	private LinearLayout llWDXX;
	
	@InjectView(id=R.id.llWDPJ)
	private LinearLayout llWDPJ;
	
	@InjectView(id=R.id.llWDJF)
	private LinearLayout llWDJF;
	
	@InjectView(id=R.id.llQYRZ)
	private LinearLayout llQYRZ;
	
	@InjectView(id=R.id.ivRZ)
	private ImageView ivRZ;
	
	@InjectView(id=R.id.llTCZH)
	private LinearLayout llTCZH;
	
	@InjectView(id=R.id.vLine1)
	private View vLine1;
	
	@InjectView(id=R.id.vLine2)
	private View vLine2;
	
	@InjectView(id=R.id.vLine3)
	private View vLine3;
	
	@InjectView(id=R.id.vLine4)
	private View vLine4;
	
	@InjectView(id=R.id.v)
	private View v;
	
	@InjectView(id=R.id.v2)
	private View v2;
	
    private PushAgent mPushAgent; 
	
	@Override
	protected void initView() {
		initActionBar();
		initTextView();
		initLinearLayout();
	}
	
	private void initLinearLayout()
	{
		llWDXX.setOnClickListener(this);
		llWDPJ.setOnClickListener(this);
		llWDJF.setOnClickListener(this);
		// User type 1 gets the certification row and the ivRZ icon, which is enabled only when the
		// auth status is 2; other types hide both and show vLine2 and v instead.
		if(O.getUser().getUsertype() == 1)
		{
			//认证
			llQYRZ.setVisibility(View.VISIBLE);
			llQYRZ.setOnClickListener(this);
			vLine2.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			ivRZ.setVisibility(View.VISIBLE);
			ivRZ.setEnabled(O.getUser().getAuthStatus()==2 ? true : false);
		}
		else
		{
			llQYRZ.setVisibility(View.GONE);
			vLine1.setVisibility(View.GONE);
			vLine2.setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);
			ivRZ.setVisibility(View.GONE);
		}
		
		// Types 100 and 101 get the llXTSZ2 settings row and lose the points row; all other types
		// keep llXTSZ and llWDJF. Both settings rows get the listener, since either one may be the
		// row shown.
		if(O.getUser().getUsertype() == 100 || O.getUser().getUsertype() == 101)
		{
			vLine4.setVisibility(View.GONE);
			llXTSZ2.setVisibility(View.VISIBLE);
			llXTSZ.setVisibility(View.GONE);
			llWDJF.setVisibility(View.GONE);
			vLine3.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
		}
		else
		{
			vLine4.setVisibility(View.VISIBLE);
			llXTSZ2.setVisibility(View.GONE);
			llXTSZ.setVisibility(View.VISIBLE);
			llWDJF.setVisibility(View.VISIBLE);
			vLine3.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
		}
		llXTSZ.setOnClickListener(this);
		llXTSZ2.setOnClickListener(this);
		llTCZH.setOnClickListener(this);
	}
	
	private void initTextView()
	{
		tvName.setText(O.getUser().getName());
		tvMobile.setText(O.getUser().getUsername());
		tvReferrerCode.setText("推荐码："+O.getUser().getReferrer_code());
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		ab.setTitle("用户中心");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llWDXX:
			//我的信息
			toActivity(WDXXActivity.class);
			break;
		case R.id.llWDPJ:
			//我的票据
			toActivity(WDPJActivity.class);
			break;
		case R.id.llWDJF:
			//我的积分
			toActivity(WDJFActivity.class);
			break;
		case R.id.llQYRZ:
			//企业认证
		{
			// Statuses 0 and 3 open the certification form, while 1 and 2 only show a toast; any
			// other value does nothing.
			switch (O.getUser().getAuthStatus()) {
			case 0:
				toActivity(QYRZActivity.class);
				break;
			case 1:
				showToast("认证中");
				break;
			case 2:
				showToast("已认证");
				break;
			case 3:
				toActivity(QYRZActivity.class);
				break;
			}
			break;
		}
		// Both settings rows lead to the same screen.
		case R.id.llXTSZ:
		case R.id.llXTSZ2:
			//系统设置
			toActivity(XTSZActivity.class);
			break;
		case R.id.llTCZH:
			//退出账号
			logout();
			break;
		default:
			break;
		}		
	}
	
	/**
	 * logout
	 */
	private void logout()
	{
		Params p = new Params();
		p.setServcie("logout");
		p.setUUID(uuid);
		p.setUID(O.getUser().getUid());
		// The local logout does not depend on the server: success and failure both go to logout2,
		// which also makes the pd.cancel call that matches the pd.show in onStart.
		p.post(new Params.ReHandler() {
			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onSuccess(ResEntity entity) {
				logout2();
			}

			@Override
			public void onFailure(String message) {
				logout2();
			}
		});
	}
	
	/**
	 * logout2
	 */
	private void logout2()
	{
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
		
		//umeng别名
		mPushAgent = PushAgent.getInstance(getActivity());
		// The alias is CryptUtil.stringToMD5 applied to "pjs" followed by the user id, computed on
		// the main thread before the login flag is cleared.
		new RemoveAliasTask(CryptUtil.stringToMD5("pjs"+O.getUser().getUid()), "pjs_push_id").execute();
		mPushAgent.disable();
		
		// The cleared login flag is saved with saveUser before the host activity is finished.
		O.getUser().setHasLogin(false);
		O.saveUser();
		pd.cancel();
		getActivity().finish();
	}
	
	 class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Alias value and alias type, both passed to removeAlias.
         */
        String exclusiveAlias;
        String aliasType;

        public RemoveAliasTask(String aliasString, String aliasTypeString) {
            this.exclusiveAlias = aliasString;
            this.aliasType = aliasTypeString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess;
            try {
                // Any exception from removeAlias is reported as false, so the background thread
                // does not crash.
                isSuccess = mPushAgent.removeAlias(exclusiveAlias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is only logged, because the logout has already gone ahead.
            Log.e("", result + "");
        }
    }
}
