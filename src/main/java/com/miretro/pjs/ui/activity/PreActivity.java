/*
 * Fades in a splash image, then either shows a first-run guide pager or goes straight to login.
 * The end of the fade calls initViewPager, which reads the boolean "first" from the private
 * "login" preferences. True shows the four guide images; false opens LoginActivity at once. On the
 * last guide page, enough scroll callbacks clear the flag and move to login, so later launches
 * skip the guide.
 */
package com.miretro.pjs.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.miretro.pjs.R;
import com.miretro.pjs.annotation.InjectView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.ui.adapter.VPAdapter;

public class PreActivity extends BaseActivity {

	@InjectView(id = R.id.vp)
	private ViewPager vp;
	@InjectView(id = R.id.iv)
	private ImageView iv;
	private VPAdapter adapter;
	private SharedPreferences preferences;

	/**
	 * Guide images in page order; res.length - 1 is the last page.
	 */
	private int[] res = { R.drawable.pre01, R.drawable.pre02, R.drawable.pre03,
			R.drawable.pre04, };

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		preferences = getSharedPreferences("login", MODE_PRIVATE);
		initImageView();
	}

	private void initImageView() {
		// Fades from 10% to full opacity over 1500 ms; the end state is not kept, and the image is
		// hidden when the fade ends.
		Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setFillAfter(false);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The pager is set up before the splash is hidden, so it is ready to show.
				initViewPager();
				iv.setVisibility(View.GONE);
			}
		});

		iv.startAnimation(alphaAnimation);

	}

	// counts scroll callbacks on the last page; -1 once the guide has been left
	private int trigger = 0;

	private void initViewPager() {
		if (preferences.getBoolean("first", true)) {
			adapter = new VPAdapter(this, res);
			vp.setAdapter(adapter);
			vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					System.out.println(position + "");
					// Each scroll callback on the last page adds one, and any other page resets
					// the count to 0; the fourth callback in a row brings trigger to 4, which
					// fires the switch.
					if (position == res.length - 1) {
						if (trigger >= 0) {
							trigger++;
						}
						if (trigger > 3) {
							// -1 stops further counting, so the switch cannot fire again while the
							// activity finishes.
							trigger = -1;
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("first", false);
							// commit writes synchronously, so the flag is stored before login
							// opens.
							editor.commit();
							toActivity(LoginActivity.class);
							finish();
						}
					} else {
						trigger = 0;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			toActivity(LoginActivity.class);
			finish();
		}
	}

}
