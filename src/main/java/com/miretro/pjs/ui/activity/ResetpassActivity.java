/*
 * Password-reset screen: the user enters a phone number, a picture captcha, an SMS code and the
 * new password twice. The captcha image is loaded from an address built from the uuid, and the
 * same uuid is sent with both requests. sendSafeCode checks the captcha and phone fields, then
 * posts getSecurityCode and starts a 60-second countdown on the send button. resetPass runs
 * check() and, if it passes, posts resetLoginPass and closes the screen on success. seconds,
 * mTimer and siTask hold the countdown state that startTimer, endTimer and TTask share.
 */
package com.miretro.pjs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码页面
 */
public class ResetpassActivity extends BaseActivity {

    @InjectView(id = R.id.etUsername)
    private EditText etUsername;

    @InjectView(id = R.id.etCaptcha)
    private EditText etCaptcha;

    @InjectView(id = R.id.etSafeCode)
    private EditText etSafeCode;

    @InjectView(id = R.id.etPassword)
    private EditText etPassword;

    @InjectView(id = R.id.etPassword2)
    private EditText etPassword2;

    @InjectView(id = R.id.ivCaptcha)
    private ImageView ivCaptcha;

    @InjectView(id = R.id.bSafeCode)
    private Button bSafeCode;

    @InjectView(id = R.id.bCommit)
    private Button bCommit;

    /**
     * Seconds left in the send-code countdown; endTimer resets it to 60 only when a timer was
     * running.
     */
    private Integer seconds = 60;
    private Timer mTimer;
    private TTask siTask;

    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
        // Fills the phone field first when the caller passed a "MOBILE" object, so the user does
        // not have to type it again.
        initObj();
        initActionBar();
        initButton();
        initImageView();
    }

    private void initObj() {
        String mobile = (String) getObj("MOBILE");
        if (mobile != null) etUsername.setText(mobile);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ab.setTitle("忘记密码");
        ab.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initButton() {
        bSafeCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSafeCode();
            }
        });

        bCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPass();
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSafeCode() {
        // The captcha is checked before the phone number, so with both empty only the captcha
        // toast is shown.
        if (etCaptcha.getText() == null || etCaptcha.getText().toString().equals("")) {
            showToast("请输入图形码");
        } else if (etUsername.getText() == null || etUsername.getText().toString().equals("")) {
            showToast("请输入手机号码");
        } else {
            Params p = new Params();
            p.setServcie("getSecurityCode");
            p.setUUID(uuid);
            p.put("mobile", etUsername.getText().toString());
            // Sent as the literal string "1" on every request from this screen.
            p.put("isExist", "1");
            p.put("captcha", etCaptcha.getText().toString());
            p.post(new Params.ReHandler() {
                @Override
                public void onStart() {
                    // The countdown starts when the request starts, not when it succeeds, so the
                    // button is locked while the request is in flight.
                    startTimer();
                    pd.show();
                }

                @Override
                public void onSuccess(ResEntity entity) {
                    // Success only hides the dialog; the countdown keeps running until it reaches
                    // zero.
                    pd.cancel();
                }

                @Override
                public void onFailure(String message) {
                    // A failed request stops the countdown and re-enables the button at once, so
                    // the user can retry without waiting 60 seconds.
                    endTimer();
                    showToast(message);
                    pd.cancel();
                }
            });
        }
    }

    /**
     * 重置密码
     */
    private void resetPass() {
        // Nothing is posted unless every field passes check(); check() has already shown the
        // reason.
        if (check()) {
            Params p = new Params();
            p.setServcie("resetLoginPass");
            p.setUUID(uuid);
            p.put("mobile", etUsername.getText().toString());
            p.put("password", etPassword.getText().toString());
            p.put("safeCode", etSafeCode.getText().toString());
            p.post(new Params.ReHandler() {
                @Override
                public void onStart() {
                    pd.show();
                }

                @Override
                public void onSuccess(ResEntity entity) {
                    pd.cancel();
                    showToast("重置密码成功");
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                    pd.cancel();
                }
            });
        }
    }

    /**
     * 监测重置密码
     *
     * @return true 可以开始重置密码
     */
    private boolean check() {
        // Checks run in order and stop at the first failure, so only one toast is shown per tap.
        boolean b = false;
        if (etUsername.getText() == null || etUsername.getText().toString().equals("")) {
            showToast("请输入手机号码");
        } else if (etSafeCode.getText() == null || etSafeCode.getText().toString().equals("")) {
            showToast("请输入短信验证码");
        } else if (etPassword.getText() == null || etPassword.getText().toString().equals("")) {
            showToast("请输入密码");
        } else if (etPassword.getText().toString().length() < 6) {
            showToast("密码长度过短");
        } else if (etPassword.getText().toString().length() > 20) {
            showToast("密码长度过长");
        } else if (etPassword2.getText() == null || etPassword2.getText().toString().equals("")) {
            showToast("请再次输入密码");
        } else if (!etPassword.getText().toString().equals(etPassword2.getText().toString())) {
            showToast("两次密码不同");
        } else {
            b = true;
        }

        return b;
    }

    /**
     * 初始化图形验证码，点击刷新
     */
    private void initImageView() {
        // The captcha image is loaded from the uuid-based address that the getSecurityCode request
        // also carries.
        ImageLoader.getInstance().displayImage(Params.getCaptcha(uuid), ivCaptcha);
        ivCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap loads the image again from the same uuid-based address.
                ImageLoader.getInstance().displayImage(Params.getCaptcha(uuid), ivCaptcha);
            }
        });
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // Cancels any running countdown first, so a second start never leaves two timers ticking
        // at once.
        endTimer();
        bSafeCode.setEnabled(false);

        mTimer = new Timer();
        siTask = new TTask();
        // A delay of 0 makes the first tick run at once, so the button shows 59s immediately and
        // then counts down once per second.
        mTimer.schedule(siTask, 0, 1000);
    }

    /**
     * 结束计时
     */
    private void endTimer() {
        // The button is re-enabled and relabelled even when no timer exists, so this is safe to
        // call from onFailure and onDestroy in any state.
        bSafeCode.setEnabled(true);
        bSafeCode.setText("发送验证码");
        if (mTimer != null) {
            mTimer.cancel();
            siTask.cancel();
            mTimer = null;
            siTask = null;
            seconds = 60;
        }
    }

    /**
     * 页面销毁时结束计时
     */
    @Override
    protected void onDestroy() {
        // Stops the timer thread when the screen closes, so it does not keep posting updates to
        // the destroyed button.
        endTimer();
        super.onDestroy();
    }

    /**
     * TimerTask that fires on the Timer's background thread; it only posts work to the button, so
     * every change to seconds and the button happens on the UI thread.
     */
    private class TTask extends TimerTask {

        @Override
        public void run() {
            bSafeCode.post(new Runnable() {
                @Override
                public void run() {
                    // Example: starting at 60, the first tick shows 59s, and on the 60th tick
                    // seconds becomes 0, which calls endTimer to restore the button and reset
                    // seconds.
                    seconds--;
                    if (seconds < 1)
                        endTimer();
                    else
                        bSafeCode.setText(String.format("重新发送%ss", seconds.toString()));
                }
            });
        }

    }

}
