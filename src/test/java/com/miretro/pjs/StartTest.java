/*
 * Runs the app's screens under Robolectric and checks what a guest sees: the guide on first launch
 * and not after, the bank, draft type and area tables filled at start, home lists and the index
 * table matching the backend, tabs that need login, badges reset in reused rows, paging by pull,
 * and the back press hint. Backend data is fetched through call and compared with the rows shown,
 * so the expected texts follow what the backend holds.
 */
package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftList;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftList;
import com.miretro.pjs.ui.activity.LoginActivity;
import com.miretro.pjs.ui.activity.MainActivity;
import com.miretro.pjs.ui.activity.PreActivity;
import com.miretro.pjs.ui.fragment.GJFragment;
import com.miretro.pjs.ui.fragment.SY2Fragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * First launch, the start-up tables, the guest home, its tab rule, paging and back.
 */
public class StartTest extends AppTestSupport {

	/**
	 * Shared start of both launch tests: after 1600 ms of looper time the splash image must be
	 * gone.
	 */
	private PreActivity launchPre() {
		PreActivity pre = start(PreActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, pre.findViewById(R.id.iv).getVisibility());
		return pre;
	}

	@Test
	public void firstLaunchShowsGuideThenGuestHome() {
		PreActivity pre = launchPre();
		ViewPager vp = (ViewPager) pre.findViewById(R.id.vp);
		assertEquals(4, vp.getAdapter().getCount());
		// Jumps to the last of the four pages and drags left 160 px past it; ending the drag there
		// finishes the guide.
		vp.setCurrentItem(3, false);
		vp.beginFakeDrag();
		for (int i = 0; i < 4; i++) {
			vp.fakeDragBy(-40);
		}
		vp.endFakeDrag();
		// Finishing the guide stores first=false, which makes the next launch skip it.
		assertFalse(app().getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("first", true));
		assertTrue(pre.isFinishing());
		// For a guest LoginActivity finishes at once and starts MainActivity.
		assertTrue(next(LoginActivity.class).isFinishing());
		MainActivity main = next(MainActivity.class);
		final View home = main.getFragmentManager().findFragmentByTag("首页").getView();
		assertTrue(main.getFragmentManager().findFragmentByTag("首页") instanceof SY2Fragment);
		final ListView sell = ((PullToRefreshListView) home.findViewById(R.id.ptrlv1)).getRefreshableView();
		final ListView buy = ((PullToRefreshListView) home.findViewById(R.id.ptrlv2)).getRefreshableView();
		final ListView index = (ListView) home.findViewById(R.id.lv3);
		// The first sell page holds 20 rows; the buy list and the index table must fill from the
		// backend too.
		waitForRows(sell, 20);
		waitForRows(buy, 3);
		waitForRows(index, 1);
		waitFor("banner", new Callable<Boolean>() {
			public Boolean call() {
				return "年末票据行情回顾".equals(text(home, R.id.tvBanner));
			}
		});
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.llDot)).getChildCount());
		// The newest sell draft from the backend must be the first row, its amount shown with 万元.
		GetSellDraftDetails newest = call("getSellDraftList", "page", "1", "size", "1").getObj(GetSellDraftList.class).getRecords().get(0);
		assertEquals(newest.getBank(), text(row(sell, 0), R.id.tvBank));
		assertEquals(newest.getAmount() + "万元", text(row(sell, 0), R.id.tvAmount));
		View table = row(index, 0);
		assertEquals("银票", text(table, R.id.tv1));
		LinearLayout bank = (LinearLayout) ((LinearLayout) table.findViewById(R.id.llContent)).getChildAt(1);
		assertEquals("国有银行", text(bank, R.id.tvBankType));
		// Rates show two decimals and ‰.
		assertEquals("2.65‰", text(bank, R.id.tvRate1));
		assertEquals("4.10‰", text(bank, R.id.tvRate2));
	}

	@Test
	public void secondLaunchSkipsGuide() {
		// commit writes synchronously, so PreActivity already reads first=false.
		app().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		PreActivity pre = launchPre();
		// No adapter means the guide was never set up.
		assertNull(((ViewPager) pre.findViewById(R.id.vp)).getAdapter());
		assertTrue(pre.isFinishing());
		next(LoginActivity.class);
	}

	@Test
	public void startupTablesNameBanksAndDraftTypesInHomeRows() {
		// Emptied tables make the wait below prove that MainActivity fills them again.
		C.BankTypeName = new HashMap<Integer, String>();
		C.DraftTypeName = new HashMap<Integer, String>();
		C.AreaName = new HashMap<Integer, String>();
		MainActivity main = start(MainActivity.class);
		waitFor("tables", new Callable<Boolean>() {
			public Boolean call() {
				// Five bank types, two draft types and five area names, the list including its
				// all-areas entry.
				return C.BankTypeArray.length == 5 && C.DraftTypeName.size() == 2 && C.AreaNameList.size() == 5;
			}
		});
		assertEquals("股份制银行", C.BankTypeName.get(2));
		assertEquals(Integer.valueOf(3), C.transAreaName.get("广州"));
		View home = main.getFragmentManager().findFragmentByTag("首页").getView();
		ListView buy = ((PullToRefreshListView) home.findViewById(R.id.ptrlv2)).getRefreshableView();
		waitForRows(buy, 3);
		int bankType = call("getBuyDraftList", "page", "1", "size", "1").getObj(GetBuyDraftList.class).getRecords().get(0).getBankType();
		// bankType is 1-based: 1 names the first bank in this list.
		assertEquals(new String[] { "国有银行", "股份制银行", "城商行", "农商行", "外资银行" }[bankType - 1], text(row(buy, 0), R.id.tvBankType));
		assertEquals("商票", text(row((ListView) home.findViewById(R.id.lv3), 0), R.id.tv2));
	}

	@Test
	public void guestTabsAskForLoginButToolsOpen() {
		MainActivity main = start(MainActivity.class);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tabs 1 and 3 need login: a guest's click leaves the current tab on 首页 and shows the
		// login dialog.
		for (int tab : new int[] { 1, 3 }) {
			tabs.getTabWidget().getChildTabViewAt(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("首页", tabs.getCurrentTabTag());
			assertTrue(dialog("登录后才能继续操作").isShowing());
		}
		// Confirming starts LoginActivity with NOAUTO, which stays open and starts nothing more.
		press("登录后才能继续操作", AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.NOAUTO, intent.getAction());
		LoginActivity login = launch(LoginActivity.class, intent);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The tools tab opens for a guest.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("工具", tabs.getCurrentTabTag());
		assertTrue(main.getFragmentManager().findFragmentByTag("工具") instanceof GJFragment);
	}

	@Test
	public void aReusedGuestHomeRowShowsNoBadgeForAStatusWithoutOne() {
		// Posts a sell and a buy draft for each validDate, giving each list a row whose status is
		// 已过期.
		for (int valid : new int[] { -1, 9 }) {
			call("sellDraft", "uid", "1", "bank", "徽章银行", "amount", "9", "bankType", "1", "validDate", day(valid), "points", "0");
			call("buyDraft", "uid", "1", "minAmount", "1", "maxAmount", "9", "bankType", "1", "validDate", day(valid), "points", "0");
		}
		View home = start(MainActivity.class).getFragmentManager().findFragmentByTag("首页").getView();
		for (int ptr : new int[] { R.id.ptrlv1, R.id.ptrlv2 }) {
			ListView lv = ((PullToRefreshListView) home.findViewById(ptr)).getRefreshableView();
			waitForRows(lv, 2);
			View expired = row(lv, 1);
			assertEquals("已过期", text(expired, R.id.tvStatus));
			// Rebinds the expired row's view to the first data row, past the headers; the badge it
			// showed must be cleared, not kept.
			lv.getAdapter().getView(lv.getHeaderViewsCount(), expired, lv);
			assertEquals("已审核", text(expired, R.id.tvStatus));
			assertNull(((ImageView) expired.findViewById(R.id.ivStatus)).getDrawable());
		}
	}

	@Test
	public void pullUpAppendsPagesUntilNoMoreAndPullDownReloads() {
		MainActivity main = start(MainActivity.class);
		View home = main.getFragmentManager().findFragmentByTag("首页").getView();
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.ptrlv1);
		ListView sell = ptr.getRefreshableView();
		waitForRows(sell, 20);
		assertEquals(20, adapterCount(sell));
		// Pulling up appends the next page; once the backend has no more, a toast says so and the
		// count stays.
		pull(ptr, true);
		waitForRows(sell, 21);
		int all = adapterCount(sell);
		pull(ptr, true);
		waitForToast("没有更多数据");
		assertEquals(all, adapterCount(sell));
		// Resetting toasts shows the message comes again on a further pull, not just once.
		ShadowToast.reset();
		pull(ptr, true);
		waitForToast("没有更多数据");
		// Pulling down reloads from the first page, back to 20 rows.
		pull(ptr, false);
		waitFor("reload", () -> adapterCount(sell) == 20);
	}

	@Test
	@Config(shadows = LegacyToast.class)
	public void backOnceSaysPressAgainToQuit() {
		MainActivity main = start(MainActivity.class);
		main.onBackPressed();
		// LegacyToast gives the toast a view, which the back press reads; one press shows the hint
		// and keeps the activity.
		assertEquals("双击退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/**
	 * Text toasts as the framework makes them for targetSdkVersion 19: with a view, which
	 * MainActivity's back press reads (Robolectric's ShadowToast gives them none).
	 */
	@Implements(Toast.class)
	public static class LegacyToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// ShadowToast builds the toast, then a TextView with the same text is set as its view.
			Toast toast = ShadowToast.makeText(context, text, duration);
			TextView view = new TextView(context);
			view.setText(text);
			toast.setView(view);
			return toast;
		}
	}
}
