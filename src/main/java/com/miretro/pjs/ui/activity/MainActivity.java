/*
 * Hosts the app's four tabs (home, publish, tools, user center) in a fragment tab host. On
 * creation it also loads area, bank-type and draft-type lookup data and registers the device for
 * push. The stored user's login flag decides which home fragment is shown and which tab-change
 * rule applies. Logged-in users of type 100 or 101 are kept off the publish tab, while guests are
 * kept off publish and user center and offered the login screen. After push registration, an alias
 * built from the user id is bound in the background. Exiting needs two back presses within one
 * toast's display.
 */
package com.miretro.pjs.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.miretro.pjs.O;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.base.Params.ReHandler;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.entity.res.xxl.GetAreaName;
import com.miretro.pjs.entity.res.xxl.GetBankTypeName;
import com.miretro.pjs.entity.res.xxl.GetDraftTypeName;
import com.miretro.pjs.ui.fragment.FBFragment;
import com.miretro.pjs.ui.fragment.GJFragment;
import com.miretro.pjs.ui.fragment.SY2Fragment;
import com.miretro.pjs.ui.fragment.SYFragment;
import com.miretro.pjs.ui.fragment.YHZXFragment;
import com.miretro.pjs.ui.widget.FragmentTabHost;
import com.miretro.pjs.util.CryptUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * 应用入口最外面容器
 */
public class MainActivity extends BaseActivity {
	@InjectView(id = android.R.id.tabhost) private FragmentTabHost tabHost;
	/**
	 * Created once and reused, so quitToast can test whether this same toast is still on screen.
	 */
	private Toast toast;
	/**
	 * Tag of the last tab the user was allowed to open; a refused tab switch jumps back to it. It
	 * starts on the home tab.
	 */
	private String tempTab = tabName1;

	private static final String tabName1 = "首页";
	private static final String tabName2 = "发布";
	private static final String tabName3 = "工具";
	private static final String tabName4 = "用户中心";
	private PushAgent mPushAgent;
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		initTabHost();
		getAreaName();
		getBankTypeName();
		getDraftTypeName();
		toast = Toast.makeText(getApplicationContext(), "双击退出应用", Toast.LENGTH_SHORT);
		initPushAgent();
	}
	private void initPushAgent() {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		System.out.println("123456798");
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String arg0) {
				// The alias is the MD5 of "pjs" plus the user id, under alias type pjs_push_id. It
				// is bound in an AsyncTask so that addAlias runs off the UI thread.
				new AddExclusiveAliasTask(CryptUtil.stringToMD5("pjs"+O.getUser().getUid()),"pjs_push_id").execute();
			}
		});
	}
	
	/**
	 * Binds one alias to the push agent on a background thread, then logs the result back on the
	 * UI thread.
	 */
	class AddExclusiveAliasTask extends AsyncTask<Void, Void, Boolean> {
		String exclusiveAlias = null;
		String aliasType = null;
		public AddExclusiveAliasTask(String aliasString, String aliasTypeString) {
			exclusiveAlias = aliasString;
			aliasType = aliasTypeString;
			Log.e("aliasString", aliasString);
			Log.e("aliasTypeString", aliasTypeString);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any exception from addAlias is reported as false rather than ending the task.
				return mPushAgent.addAlias(exclusiveAlias, aliasType);
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs after the alias attempt, whether it succeeded or failed.
			mPushAgent.onAppStart();
			String device_token =  UmengRegistrar.getRegistrationId(MainActivity.this);
			Log.e("推送绑定结果", device_token+(result ? "成功" : "失败"));
			Log.e("推送是否开启", mPushAgent.isEnabled()?"是":"否");
			
		}
	}
	/**
	 * 初始化TabHost
	 */
	private void initTabHost() {
		View tab1 = getLayoutInflater().inflate(R.layout.icon_sy, tabHost.getTabWidget(), false);
		View tab2 = getLayoutInflater().inflate(R.layout.icon_fb, tabHost.getTabWidget(), false);
		View tab3 = getLayoutInflater().inflate(R.layout.icon_gj, tabHost.getTabWidget(), false);
		View tab4 = getLayoutInflater().inflate(R.layout.icon_yhzx, tabHost.getTabWidget(), false);
		// setup must run before any addTab call; tab fragments are attached through the fragment
		// manager passed here.
		tabHost.setup(getFragmentManager());
		// 根据登录状态选择首页
		if (O.getUser().isHasLogin())
			tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(tab1), SYFragment.class, null);
		else
			tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(tab1), SY2Fragment.class, null);
		
		tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(tab2), FBFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabName3).setIndicator(tab3), GJFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabName4).setIndicator(tab4), YHZXFragment.class, null);
		
		// 监听tab选择
		if (O.getUser().isHasLogin()) {
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// 判断业务员限制发布
					if (O.getUser().getUsertype() == 100 || O.getUser().getUsertype() == 101) {
						// The switch has already happened when this listener fires, so refusing
						// publish means switching back to tempTab. Only tabs these users may open
						// update tempTab.
						if (tabId.equals(tabName2)) {
							tabHost.setCurrentTabByTag(tempTab);
							showToast("业务员不支持发布功能");
						} else tempTab = tabId;
					}
				}
			});
		} else {
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// Guests may open only home and tools. tempTab is left unchanged here, so the
					// switch back lands on the last permitted tab.
					if (tabId.equals(tabName2) || tabId.equals(tabName4)) {
						tabHost.setCurrentTabByTag(tempTab);
						new AlertDialog.Builder(MainActivity.this).setTitle("登录后才能继续操作")
							.setPositiveButton("确定", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MainActivity.this, LoginActivity.class);
									// NOAUTO keeps LoginActivity from jumping straight back to
									// MainActivity.
									intent.setAction(LoginActivity.NOAUTO);
									startActivity(intent);
								}
							}).setNegativeButton("取消", null).show();
					} else tempTab = tabId;
				}
			});
		}
	}
	
	/**
	 * 初始化地区数据
	 */
	private void getAreaName() {
		Params p = new Params();
		p.setServcie("getAreaName");
		p.setUUID(uuid);
		p.post(new ReHandler() {
			@Override
			public void onSuccess(ResEntity entity) {
				// On success the parsed lookup object's dispose() is called. On failure the server
				// message is only shown as a toast, and the request is not retried.
				entity.getObj(GetAreaName.class).dispose();
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(String message) {
				showToast(message);
			}
		});
	}
	
	/**
	 * Same request pattern as getAreaName, here for bank type names.
	 */
	private void getBankTypeName() {
		Params p = new Params();
		p.setServcie("getBankTypeName");
		p.setUUID(uuid);
		p.post(new ReHandler() {
			@Override
			public void onSuccess(ResEntity entity) {
				entity.getObj(GetBankTypeName.class).dispose();
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(String message) {
				showToast(message);
			}
		});
	}
	
	/**
	 * Same request pattern as getAreaName, here for draft type names.
	 */
	private void getDraftTypeName() {
		Params p = new Params();
		p.setServcie("getDraftTypeName");
		p.setUUID(uuid);
		p.post(new ReHandler() {
			@Override
			public void onSuccess(ResEntity entity) {
				entity.getObj(GetDraftTypeName.class).dispose();
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(String message) {
				showToast(message);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action, so the first press does not finish the activity.
		quitToast();
	}
	
	/**
	 * 退出应用
	 */
	private void quitToast() {
		// A toast's view has a parent only while the toast is displayed. The first press shows the
		// hint, and a second press while it is still visible finishes the activity.
		if (toast.getView().getParent() == null) {
			String device_token =  UmengRegistrar.getRegistrationId(this);
			 Log.e("device_token", device_token);
			 toast.show();
		}  else
			this.finish();
		
		
	}
}
