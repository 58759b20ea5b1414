/*
 * Drives the app's real start-up as a manual run, not a check: builds PreActivity from the
 * launcher intent, gets past the splash and the guide, then builds each activity the previous one
 * started until none is left. After three seconds of wall time on the main looper it prints the
 * last activity, its current tab and every visible text, and draws the window into a PNG. NATIVE
 * graphics mode makes that drawing produce real pixels.
 */
package com.miretro.pjs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.miretro.pjs.ui.activity.PreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README command (c), not one of the tests: starts the app from its launcher as Android would,
 * lets its own start-up run (splash, first-run guide swiped past its last page, LoginActivity,
 * which forwards a guest to MainActivity), then prints the screen it reached and saves it as
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = Robolectric.buildActivity(PreActivity.class, launcher).setup().get();
		// Advances the main looper 1600 ms so the splash step has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		ViewPager guide = (ViewPager) screen.findViewById(R.id.vp);
		// The guide has no adapter when it is skipped, as on a second launch.
		if (guide.getAdapter() != null) {
			for (int page = 0; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page, false);
			}
			guide.beginFakeDrag();
			// Drags left up to 160 px, stopping early once the drag is no longer active.
			for (int i = 0; i < 4 && guide.isFakeDragging(); i++) {
				guide.fakeDragBy(-40);
			}
		}
		Intent intent;
		// Each started activity is built, shown and becomes screen, so the loop ends on the last
		// one in the chain.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(next, intent).setup().visible().get();
		}
		// let the home page load from the backend
		long end = System.currentTimeMillis() + 3000;
		// Answers arrive from other threads, so the looper is idled repeatedly rather than once.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("activity: " + screen.getClass().getSimpleName());
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		if (tabs != null) {
			System.out.println("tab: " + tabs.getCurrentTabTag());
		}
		View root = screen.getWindow().getDecorView().getRootView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Hidden views are skipped along with all their children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
