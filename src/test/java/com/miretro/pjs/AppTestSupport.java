package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.base.Params;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.ui.activity.ImageActivity;
import com.miretro.pjs.ui.activity.LoginActivity;
import com.miretro.pjs.ui.activity.MainActivity;
import com.miretro.pjs.ui.activity.RegisterActivity;
import com.miretro.pjs.util.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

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

	/** Requests handed to the app's http client that have not finished yet. */
	private static final AtomicInteger requests = new AtomicInteger();

	@BeforeClass
	public static void startBackend() {
		if (!(NetUtil.getStaticClient().getThreadPool() instanceof CountingPool)) {
			NetUtil.getStaticClient().setThreadPool(new CountingPool());
		}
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

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void freshUser() {
		O.setUser(null);
	}

	/**
	 * Lets the requests in flight answer, then closes the screens a test opened, so that their
	 * views are detached and the timers they leave running (countdowns, banners) post nothing
	 * into the next test.
	 */
	@After
	public void closeScreens() {
		settle();
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (Throwable alreadyGone) {
				// finished or destroyed by the app itself
			}
		}
	}

	/** Lets every request in flight (http and AsyncTask) answer on the main looper. */
	protected static void settle() {
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("requests in flight", new Callable<Boolean>() {
			public Boolean call() {
				return requests.get() == 0 && tasks.getActiveCount() == 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user comes back to a screen from the one it opened: it stops, then starts and resumes. */
	protected void comeBack(Activity screen) {
		for (ActivityController<?> controller : screens) {
			if (controller.get() == screen) {
				controller.pause().stop().restart().resume();
			}
		}
	}

	/** The user leaves a finished screen: Android pauses, stops and destroys it. */
	protected void leave(Activity screen) {
		for (ActivityController<?> controller : screens) {
			if (controller.get() == screen) {
				controller.pause().stop().destroy();
			}
		}
	}

	/** Creates an activity from an intent as Android would and shows it. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
		screens.add(screen);
		return screen.setup().get();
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

	/** Waits until the screen's progress dialog has come and gone: its request was answered. */
	protected static void waitForAnswer(Activity screen) {
		final Dialog pd = (Dialog) ReflectionHelpers.getField(screen, "pd");
		waitFor("answer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getShownDialogs().contains(pd) && !pd.isShowing();
			}
		});
	}

	/** Taps row i of a list. */
	protected static void clickRow(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i of a list, bound by its adapter. */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The activity the app started last, created from its intent as Android would. */
	protected <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(expected, intent);
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return launch(cls, new Intent(app(), cls));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static View root(Activity screen) {
		return screen.getWindow().getDecorView();
	}

	/** The date offset days from today, as yyyy-MM-dd. */
	protected static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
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
	protected LoginActivity loginScreen() {
		int mark = consoleMark();
		Intent intent = new Intent(app(), LoginActivity.class).setAction(LoginActivity.NOAUTO);
		LoginActivity login = launch(LoginActivity.class, intent);
		type(login, R.id.etCaptcha, captcha(login, mark));
		return login;
	}

	/** Logs in through LoginActivity and returns the MainActivity it opens. */
	protected MainActivity login(String mobile, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.etUsername, mobile);
		type(login, R.id.etPassword, password);
		click(login, R.id.bLogin);
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		MainActivity main = next(MainActivity.class);
		waitFor("start-up tables", new Callable<Boolean>() {
			public Boolean call() {
				return C.BankTypeArray.length > 0 && !C.DraftTypeName.isEmpty() && C.AreaNameList.size() > 1;
			}
		});
		return main;
	}

	/**
	 * Calls a backend service through the app's Params (for a test's setup); a field named "@key"
	 * uploads the file at that path. Returns the answer.
	 */
	protected static ResEntity call(String service, String... fields) {
		Params p = new Params();
		p.setServcie(service);
		p.setUUID(BaseActivity.getUUID());
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i].startsWith("@")) {
				p.putFile(fields[i].substring(1), fields[i + 1]);
			} else {
				p.put(fields[i], fields[i + 1]);
			}
		}
		final Object[] answer = new Object[1];
		p.post(new Params.ReHandler() {
			public void onStart() {
			}

			public void onSuccess(ResEntity entity) {
				answer[0] = entity;
			}

			public void onFailure(String message) {
				answer[0] = message;
			}
		});
		waitFor(service, new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		if (answer[0] instanceof String) {
			throw new AssertionError(service + ": " + answer[0]);
		}
		return (ResEntity) answer[0];
	}

	/** Sets a date through the date picker that tapping the field opens. */
	protected static void pickDate(Activity a, int field, LocalDate date) {
		click(a, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses an acceptor type in the dialog that llBankType opens. */
	protected static void chooseBankType(Activity a, int which) {
		click(a, R.id.llBankType);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A real PNG file, as a gallery would hand it over. */
	protected static File imageFile() {
		try {
			File f = File.createTempFile("picked", ".png");
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			image.setRGB(3, 4, 0xff0000);
			ImageIO.write(image, "png", f);
			return f;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Taps the image slot, takes 本地图片 in the image dialog and picks the file in the gallery that
	 * ImageActivity opens; ImageActivity's result goes back to the screen.
	 */
	protected void pickImage(Activity screen, int slot, File file) {
		click(screen, slot);
		ShadowDialog.getLatestDialog().findViewById(R.id.bLocal).performClick();
		Intent toImage = shadowOf(app()).getNextStartedActivity();
		ImageActivity image = launch(ImageActivity.class, toImage);
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(image).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(image.isFinishing());
		shadowOf(screen).receiveResult(toImage, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int mobiles = (int) (System.nanoTime() % 1000000);

	/** A mobile number that nobody registered yet. */
	protected static String newMobile() {
		return String.format("137%08d", ++mobiles);
	}

	/** Registers through LoginActivity's 注册 (SMS code from the backend's console); returns the mobile. */
	protected String register(String password, boolean enterprise) {
		String mobile = newMobile();
		LoginActivity login = loginScreen();
		int mark = consoleMark();
		click(login, R.id.tvRegister);
		RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.etUsername, mobile);
		type(reg, R.id.etCaptcha, captcha(reg, mark));
		click(reg, R.id.bSafeCode);
		type(reg, R.id.etSafeCode, awaitConsole("sms " + mobile + " ", mark));
		final View send = reg.findViewById(R.id.bSafeCode);
		waitFor("countdown", new Callable<Boolean>() {
			public Boolean call() {
				return !send.isEnabled() && ((TextView) send).getText().toString().startsWith("重新发送");
			}
		});
		type(reg, R.id.etNickName, "用户" + mobile.substring(7));
		type(reg, R.id.etPassword, password);
		type(reg, R.id.etPassword2, password);
		click(reg, enterprise ? R.id.rbQY : R.id.rbGR);
		ShadowToast.reset();
		click(reg, R.id.bRegister);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		return mobile;
	}

	/** The message list of a trade chat (SellDHActivity, BuyDHActivity). */
	protected static ListView messages(Activity dh) {
		return ((PullToRefreshListView) dh.findViewById(R.id.ptrlv)).getRefreshableView();
	}

	/** Types a message (or none) in a trade chat and taps 发送; waits until it is the newest in the list, or a toast. */
	protected static void send(Activity dh, final String message) {
		View field = dh.findViewById(R.id.etContent);
		field.requestFocus();
		shadowOf(dh).setCurrentFocus(field); // Robolectric keeps the activity's focus apart
		type(dh, R.id.etContent, message);
		final int shown = ShadowToast.shownToastCount();
		final ListView lv = messages(dh);
		click(dh, R.id.tvSend);
		waitFor("sent", () -> ShadowToast.shownToastCount() > shown
				|| adapterCount(lv) > 0 && text(row(lv, adapterCount(lv) - 1), R.id.tvContent).equals(message));
	}

	/** Taps a tab of MainActivity (0 首页, 1 发布, 2 工具, 3 用户中心) and returns the fragment's view. */
	protected static View tab(MainActivity main, int index) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
	}

	/** The http client's threads, counting the requests handed to them until each has answered. */
	private static class CountingPool extends ThreadPoolExecutor {
		CountingPool() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable request) {
			requests.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable error) {
			requests.decrementAndGet();
		}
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
