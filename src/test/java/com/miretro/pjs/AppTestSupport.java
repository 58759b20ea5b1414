package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.ui.activity.LoginActivity;
import com.miretro.pjs.ui.activity.MainActivity;
import com.miretro.pjs.ui.activity.RegisterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import fi.iki.elonen.NanoHTTPD;

/**
 * Runs the app under Robolectric against the backend stand-in, which is started in this JVM on
 * C.URL's port when nothing listens there yet. The backend's console (captcha and SMS codes) is
 * read the way a person reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	private static final List<String> console = new ArrayList<String>();

	@BeforeClass
	public static void startBackend() {
		synchronized (console) {
			if (!(System.out instanceof ConsoleTee)) {
				System.setOut(new ConsoleTee(System.out));
			}
		}
		try {
			new Backend(18080).start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException alreadyListening) {
			// started by an earlier test class (or by README command b)
		}
	}

	@Before
	public void freshUser() {
		O.setUser(null);
	}

	/** Lines the backend printed from now on. */
	protected static int consoleMark() {
		synchronized (console) {
			return console.size();
		}
	}

	/** Waits for a console line "prefix value" printed after mark and returns the value. */
	protected static String awaitConsole(final String prefix, final int mark) {
		final String[] found = new String[1];
		waitFor("console " + prefix, new Callable<Boolean>() {
			public Boolean call() {
				synchronized (console) {
					for (int i = console.size() - 1; i >= mark; i--) {
						if (console.get(i).startsWith(prefix)) {
							found[0] = console.get(i).substring(prefix.length()).trim();
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/**
	 * The code of the captcha that the screen shows once its image, requested after mark, is on
	 * screen (the image loader may ask twice; the backend keeps the last code).
	 */
	protected static String captcha(Activity screen, final int mark) {
		final ImageView iv = (ImageView) screen.findViewById(R.id.ivCaptcha);
		waitFor("captcha image", new Callable<Boolean>() {
			public Boolean call() {
				return consoleMark() > mark && ImageLoader.getInstance().getLoadingUriForView(iv) == null && iv.getDrawable() != null;
			}
		});
		return awaitConsole("captcha " + BaseActivity.getUUID() + " ", mark);
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}

	protected static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForRows(final ListView lv, final int rows) {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return adapterCount(lv) >= rows;
			}
		});
	}

	protected static int adapterCount(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i of a list, bound by its adapter. */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The activity the app started last, created from its intent as Android would. */
	protected static <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog with this title that was shown last. */
	protected static AlertDialog dialog(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
				return (AlertDialog) shown.get(i);
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Presses a button of the dialog with this title. */
	protected static void press(String title, int which) {
		dialog(title).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pull gesture on a pull-to-refresh list reaches its OnRefreshListener2. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase view, boolean up) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(view);
			if (up) {
				l.onPullUpToRefresh(view);
			} else {
				l.onPullDownToRefresh(view);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** LoginActivity as the guest's login dialog opens it, with the captcha it loaded typed in. */
	protected static LoginActivity loginScreen() {
		int mark = consoleMark();
		Intent intent = new Intent(app(), LoginActivity.class).setAction(LoginActivity.NOAUTO);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.etCaptcha, captcha(login, mark));
		return login;
	}

	/** Logs in through LoginActivity and returns the MainActivity it opens. */
	protected static MainActivity login(String mobile, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.etUsername, mobile);
		type(login, R.id.etPassword, password);
		click(login, R.id.bLogin);
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		return next(MainActivity.class);
	}

	private static int mobiles = (int) (System.nanoTime() % 1000000);

	/** A mobile number that nobody registered yet. */
	protected static String newMobile() {
		return String.format("137%08d", ++mobiles);
	}

	/** Registers through LoginActivity's 注册 (SMS code from the backend's console); returns the mobile. */
	protected static String register(String password, boolean enterprise) {
		String mobile = newMobile();
		LoginActivity login = loginScreen();
		int mark = consoleMark();
		click(login, R.id.tvRegister);
		RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.etUsername, mobile);
		type(reg, R.id.etCaptcha, captcha(reg, mark));
		click(reg, R.id.bSafeCode);
		type(reg, R.id.etSafeCode, awaitConsole("sms " + mobile + " ", mark));
		type(reg, R.id.etNickName, "用户" + mobile.substring(7));
		type(reg, R.id.etPassword, password);
		type(reg, R.id.etPassword2, password);
		click(reg, enterprise ? R.id.rbQY : R.id.rbGR);
		click(reg, R.id.bRegister);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		return mobile;
	}

	/** Taps a tab of MainActivity (0 首页, 1 发布, 2 工具, 3 用户中心) and returns the fragment's view. */
	protected static View tab(MainActivity main, int index) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
	}

	/** Copies what is printed into the console list, line by line. */
	private static class ConsoleTee extends PrintStream {
		ConsoleTee(final PrintStream out) {
			super(new OutputStream() {
				private final ByteArrayOutputStream line = new ByteArrayOutputStream();

				@Override
				public void write(int b) {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					out.write(b, off, len);
					for (int i = off; i < off + len; i++) {
						if (b[i] == '\n') {
							synchronized (console) {
								console.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
							}
							line.reset();
						} else {
							line.write(b[i]);
						}
					}
				}
			}, true);
		}
	}
}
