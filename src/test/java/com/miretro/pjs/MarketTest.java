/*
 * Robolectric tests for the market-information screens, enterprise certification and the three
 * calculators. Each test opens a screen from a MainActivity tab or starts it directly, fills it
 * through the inherited type, pickDate and click helpers, and asserts on list rows, web views,
 * toasts and computed fields. lending() is shared setup that logs in and waits for both lending
 * lists, so the lending tests start from known counts of 3 and 2 rows. The banner tests read the
 * home fragment's mTimer and siTask fields by reflection so they can drive the slideshow by hand.
 */
package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.entity.res.xxl.Banner;
import com.miretro.pjs.ui.activity.DQTSJSActivity;
import com.miretro.pjs.ui.activity.FBTLActivity;
import com.miretro.pjs.ui.activity.HYDTActivity;
import com.miretro.pjs.ui.activity.MainActivity;
import com.miretro.pjs.ui.activity.PJZSActivity;
import com.miretro.pjs.ui.activity.QYRZActivity;
import com.miretro.pjs.ui.activity.TLBKLBActivity;
import com.miretro.pjs.ui.activity.TXLLJSActivity;
import com.miretro.pjs.ui.activity.TYCJActivity;
import com.miretro.pjs.ui.activity.WebActivity;
import com.miretro.pjs.ui.activity.YHZATActivity;
import com.miretro.pjs.ui.activity.YHZITActivity;
import com.miretro.pjs.ui.activity.ZTLXJSActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Market information, enterprise certification and the three calculators.
 */
public class MarketTest extends AppTestSupport {


	/**
	 * Unwraps the pull-to-refresh list under R.id.ptrlv, which these screens share.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ptrlv)).getRefreshableView();
	}

	/** 首页 → 同业拆借 for the bank user, once both lending lists have loaded. */
	private TYCJActivity lending() {
		tab(login("13900000200", "123456"), 0).findViewById(R.id.tvTYCJ).performClick();
		TYCJActivity tycj = next(TYCJActivity.class);
		// Waiting for both lists matters because the filter and scroll tests compare against these
		// counts.
		waitForRows((ListView) tycj.findViewById(R.id.lvBankLoan), 3);
		waitForRows((ListView) tycj.findViewById(R.id.lvBankChopLoan), 2);
		return tycj;
	}

	@Test
	public void arbitrageBoardListsAndPublishes() {
		MainActivity main = login(register("123456", false), "123456");
		tab(main, 0).findViewById(R.id.tvTLBK).performClick();
		TLBKLBActivity board = next(TLBKLBActivity.class);
		waitForRows(list(board), 1);
		// On the board ivRefresh opens the publish form.
		click(board, R.id.ivRefresh);
		FBTLActivity publish = next(FBTLActivity.class);
		click(publish, R.id.bCommit);
		assertEquals("请输入套利信息", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.etMessage, "城商银票转贴有套利空间");
		click(publish, R.id.bCommit);
		waitForToast("发布成功");
		// After success the message field is cleared and the form stays open.
		assertEquals("", text(root(publish), R.id.etMessage));
		// After the reload the new post heads the board with the publisher's name and today's
		// date.
		pull((PullToRefreshListView) board.findViewById(R.id.ptrlv), false);
		waitFor("board", () -> "城商银票转贴有套利空间".equals(text(row(list(board), 0), R.id.tvMessage)));
		assertEquals(O.getUser().getName(), text(row(list(board), 0), R.id.tvPublishUser));
		assertEquals(LocalDate.now().toString(), text(row(list(board), 0), R.id.tvPublishTime));
	}

	@Test
	public void bankDiscountListsForABankUser() {
		View home = tab(login("13900000200", "123456"), 0);
		home.findViewById(R.id.tvYHZIT).performClick();
		ListView straight = list(next(YHZITActivity.class));
		waitForRows(straight, 5);
		View row = row(straight, 0);
		assertEquals("工商银行上海分行", text(row, R.id.tvBank));
		assertEquals("国有银行", text(row, R.id.tvBankType));
		assertEquals("银票", text(row, R.id.tvDraftType));
		assertEquals("2026-12-01", text(row, R.id.tvPublishDate));
		// Rates show in ‰ and are drawn in red.
		assertEquals("2.85‰", text(row, R.id.tvRate));
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.tvRate)).getCurrentTextColor());
		home.findViewById(R.id.tvYHZAT).performClick();
		ListView transfer = list(next(YHZATActivity.class));
		waitForRows(transfer, 3);
		assertEquals("北京银行", text(row(transfer, 2), R.id.tvBank));
		assertEquals("商票", text(row(transfer, 2), R.id.tvDraftType));
	}

	@Test
	public void interbankLendingFiltersEachTabByAmount() {
		TYCJActivity tycj = lending();
		LinearLayout loanTab = (LinearLayout) tycj.findViewById(R.id.llBankLoan);
		LinearLayout chopTab = (LinearLayout) tycj.findViewById(R.id.llBankChopLoan);
		ListView loans = (ListView) tycj.findViewById(R.id.lvBankLoan);
		ListView chops = (ListView) tycj.findViewById(R.id.lvBankChopLoan);
		((TextView) loanTab.findViewById(R.id.etMinAmount)).setText("1000");
		((TextView) loanTab.findViewById(R.id.etMaxAmount)).setText("10000");
		// A 1000 to 10000 filter on the loan tab leaves one row, 5000 over 7天.
		loanTab.findViewById(R.id.bCommit).performClick();
		waitFor("filtered", () -> adapterCount(loans) == 1);
		assertEquals("5000", text(row(loans, 0), R.id.tvAmount));
		assertEquals("7天", text(row(loans, 0), R.id.tvTerm));
		((TabHost) tycj.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		((TextView) chopTab.findViewById(R.id.etMinAmount)).setText("10000");
		chopTab.findViewById(R.id.bCommit).performClick();
		waitFor("filtered", () -> adapterCount(chops) == 1);
		assertEquals("上海银行", text(row(chops, 0), R.id.tvBank));
		assertEquals(1, adapterCount(loans));
	}

	@Test
	public void aDragEndingOnALendingListAsksForTheNextPageAndAFilterForTheFirst() {
		TYCJActivity tycj = lending();
		ListView loans = (ListView) tycj.findViewById(R.id.lvBankLoan);
		ListView chops = (ListView) tycj.findViewById(R.id.lvBankChopLoan);
		for (ListView lv : new ListView[] { loans, chops }) {
			int rows = adapterCount(lv);
			// The list's own scroll listener is read by reflection and told that the drag ended;
			// at the end of these short lists it must add no rows.
			AbsListView.OnScrollListener drag = ReflectionHelpers.getField(lv, "mOnScrollListener");
			drag.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			settle();
			assertEquals(rows, adapterCount(lv));
		}
		// Submitting the loan filter without amounts reloads the first page and brings back all 3
		// loans.
		tycj.findViewById(R.id.llBankLoan).findViewById(R.id.bCommit).performClick();
		settle();
		assertEquals(3, adapterCount(loans));
	}

	@Test
	public void lendingFilterChecks() {
		TYCJActivity tycj = lending();
		View filter = tycj.findViewById(R.id.llBankLoan);
		((TextView) filter.findViewById(R.id.etMinAmount)).setText("900");
		((TextView) filter.findViewById(R.id.etMaxAmount)).setText("100");
		filter.findViewById(R.id.bCommit).performClick();
		// A minimum of 900 over a maximum of 100 is refused before any request.
		assertEquals("金额最小值不得大于金额最大值", ShadowToast.getTextOfLatestToast());
		((TextView) filter.findViewById(R.id.etMinAmount)).setText("1.5");
		filter.findViewById(R.id.bCommit).performClick();
		// A fraction fails the integer check.
		assertEquals("请输入整数", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void industryNewsLoadsBothPages() {
		tab(login("13800000001", "123456"), 0).findViewById(R.id.llHYDT).performClick();
		HYDTActivity news = next(HYDTActivity.class);
		WebView wv1 = (WebView) news.findViewById(R.id.wv1);
		WebView wv2 = (WebView) news.findViewById(R.id.wv2);
		// Both web views load their page; the wait ends only once each has a URL.
		waitFor("pages", () -> wv1.getUrl() != null && wv2.getUrl() != null);
		assertEquals(C.URL + "pages/articles", wv1.getUrl());
		assertEquals(C.URL + "pages/noticeList", wv2.getUrl());
		// The news screen opens on the 资讯 tab.
		assertEquals("资讯", ((TabHost) news.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void discountIndexShowsEachAreaAndNarrowsToOne() {
		tab(login("13800000001", "123456"), 0).findViewById(R.id.llPJZS).performClick();
		PJZSActivity pjzs = next(PJZSActivity.class);
		ListView lv = (ListView) pjzs.findViewById(R.id.lv);
		waitForRows(lv, 4);
		assertEquals("上海", text(row(lv, 0), R.id.tvArea));
		LinearLayout beijing = (LinearLayout) row(lv, 1).findViewById(R.id.llContent);
		// Each area row holds one child per bank type; Beijing's third is 股份制银行 at 4.45‰.
		assertEquals(3, beijing.getChildCount());
		assertEquals("股份制银行", text(beijing.getChildAt(2), R.id.tvBankType));
		assertEquals("4.45‰", text(beijing.getChildAt(2), R.id.tvRate2));
		Spinner areas = (Spinner) pjzs.findViewById(R.id.sArea);
		// Five entries: an all-areas choice plus the four areas listed.
		assertEquals(5, areas.getCount());
		// Position 3 narrows the list to 广州, and position 0 restores all four.
		areas.setSelection(3);
		waitFor("广州 only", () -> adapterCount(lv) == 1);
		assertEquals("广州", text(row(lv, 0), R.id.tvArea));
		areas.setSelection(0);
		waitFor("all", () -> adapterCount(lv) == 4);
	}

	@Test
	public void bannerOpensItsPage() {
		View home = start(MainActivity.class).getFragmentManager().findFragmentByTag("首页").getView();
		ViewPager banner = (ViewPager) home.findViewById(R.id.vpBanner);
		// Wait for an adapter, a laid-out width and a caption, so the children's positions mean
		// something.
		waitFor("banner", () -> banner.getAdapter() != null && banner.getWidth() > 0 && !text(home, R.id.tvBanner).isEmpty());
		View page = null;
		// ViewPager keeps neighbouring pages as children too; the one on screen is the child whose
		// left edge equals the scroll offset.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
				page = banner.getChildAt(i);
			}
		}
		page.findViewById(R.id.ivBanner).performClick();
		WebActivity web = next(WebActivity.class);
		// The banner arrives as a serializable extra, and its title and URL drive the web screen.
		Banner shown = (Banner) web.getIntent().getSerializableExtra(Banner.class.getName());
		assertEquals(text(home, R.id.tvBanner), shown.getTitle());
		assertEquals(shown.getTitle(), text(root(web), R.id.tvTitle));
		assertEquals(shown.getUrl(), shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		assertTrue(shown.getUrl().startsWith(C.URL + "pages/banner"));
	}

	@Test
	public void eachBannerTickMovesOnePageOnBothHomesUntilTheHomeIsLeft() {
		MainActivity guest = start(MainActivity.class);
		for (MainActivity main : new MainActivity[] { guest, login("13800000001", "123456") }) {
			Fragment home = main.getFragmentManager().findFragmentByTag("首页");
			ViewPager banner = (ViewPager) home.getView().findViewById(R.id.vpBanner);
			// The timer exists only once the banner has loaded.
			waitFor("banner", () -> ReflectionHelpers.getField(home, "mTimer") != null);
			((Timer) ReflectionHelpers.getField(home, "mTimer")).cancel();
			TimerTask tick = ReflectionHelpers.getField(home, "siTask");
			// The pager starts on page 1, and each tick advances it by one.
			assertEquals(1, banner.getCurrentItem());
			for (int page = 2; page <= 3; page++) {
				tick.run();
				// Idling the main looper lets the tick's page change take effect before the
				// assert.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(page, banner.getCurrentItem());
			}
			// Leaving the home tab clears mTimer; coming back to tab 0 creates a new one.
			tab(main, 2);
			assertNull(ReflectionHelpers.getField(home, "mTimer"));
			tab(main, 0);
			waitFor("banner again", () -> ReflectionHelpers.getField(home, "mTimer") != null);
		}
	}

	@Test
	public void enterpriseCertificationWithImages() {
		String mobile = register("123456", true);
		tab(login(mobile, "123456"), 3).findViewById(R.id.llQYRZ).performClick();
		QYRZActivity qyrz = next(QYRZActivity.class);
		click(qyrz, R.id.bCommit);
		assertEquals("请输入企业名称", ShadowToast.getTextOfLatestToast());
		type(qyrz, R.id.etQYMC, "华信贸易有限公司");
		type(qyrz, R.id.etZCZB, "500");
		pickImage(qyrz, R.id.llYYZZ, imageFile());
		pickImage(qyrz, R.id.llJGXY, imageFile());
		// A picked image's tag ends in .png.
		assertTrue(qyrz.findViewById(R.id.ivYYZZ).getTag().toString().endsWith(".png"));
		// Tapping a slot that already has an image asks to delete it rather than pick again.
		click(qyrz, R.id.llJGXY);
		press("确定删除图片？", AlertDialog.BUTTON_POSITIVE);
		assertNull(qyrz.findViewById(R.id.ivJGXY).getTag());
		assertNull(((ImageView) qyrz.findViewById(R.id.ivJGXY)).getDrawable());
		// Submitting succeeds with only one image; the screen finishes.
		click(qyrz, R.id.bCommit);
		waitForToast("提交成功");
		assertTrue(qyrz.isFinishing());
		tab(login(mobile, "123456"), 3).findViewById(R.id.llQYRZ).performClick();
		// Reopening certification for the same account only shows 认证中.
		assertEquals("认证中", ShadowToast.getTextOfLatestToast());
	}

	private static String picked(LocalDate date) throws Exception {
		// Formats a date as the date pickers write it, e.g. 2026-07-01 星期三; java.sql.Date.valueOf
		// turns the LocalDate into midnight of that day.
		return new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(java.sql.Date.valueOf(date));
	}

	@Test
	public void discountRateCalculatorForGuests() throws Exception {
		tab(start(MainActivity.class), 2).findViewById(R.id.llTXLLJS).performClick();
		TXLLJSActivity calc = next(TXLLJSActivity.class);
		assertEquals("贴现利率计算", text(root(calc), R.id.tvTitle));
		type(calc, R.id.etAmount, "100.456");
		// Input is cut to two decimals: 100.456 becomes 100.45, not 100.46.
		assertEquals("100.45", text(root(calc), R.id.etAmount));
		type(calc, R.id.etAmount, "100");
		type(calc, R.id.etRate, "3");
		pickDate(calc, R.id.etTXRQ, LocalDate.of(2026, 1, 1));
		pickDate(calc, R.id.etDQRQ, LocalDate.of(2026, 7, 1));
		assertEquals(picked(LocalDate.of(2026, 7, 1)), text(root(calc), R.id.etDQRQ));
		type(calc, R.id.etTZTS, "3");
		click(calc, R.id.bCommit);
		// 181 days from 2026-01-01 to 2026-07-01 plus 3 adjustment days gives 184.
		assertEquals("184", text(root(calc), R.id.tvJXTS));
		// 100 万元 is 1,000,000; 1,000,000 × 3‰ × 184 / 360 = 1533.33.
		assertEquals("1533.33", text(root(calc), R.id.tvTXLX));
		// 1,000,000 − 1533.33 = 998466.67.
		assertEquals("998466.67", text(root(calc), R.id.tvTXJE));
		click(calc, R.id.bClear);
		assertEquals("", text(root(calc), R.id.etAmount));
		// Clearing empties the inputs and results but puts the adjustment days back to 0.
		assertEquals("0", text(root(calc), R.id.etTZTS));
		assertEquals("", text(root(calc), R.id.tvTXLX));
	}

	@Test
	public void discountRateCalculatorChecks() throws Exception {
		TXLLJSActivity calc = start(TXLLJSActivity.class);
		click(calc, R.id.bCommit);
		// The checks run in order: amount, then rate, then both dates.
		assertEquals("请输入贴现金额（万元）", ShadowToast.getTextOfLatestToast());
		type(calc, R.id.etAmount, "10");
		click(calc, R.id.bCommit);
		assertEquals("请输入年利率（‰）", ShadowToast.getTextOfLatestToast());
		type(calc, R.id.etRate, "2");
		click(calc, R.id.bCommit);
		assertEquals("请输入计算数据", ShadowToast.getTextOfLatestToast());
		// The discount date is one day after the due date, which is refused and fills no result.
		type(calc, R.id.etTXRQ, picked(LocalDate.of(2026, 3, 2)));
		type(calc, R.id.etDQRQ, picked(LocalDate.of(2026, 3, 1)));
		click(calc, R.id.bCommit);
		assertEquals("请确认时间是否正确", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(root(calc), R.id.tvJXTS));
		type(calc, R.id.etDQRQ, picked(LocalDate.of(2026, 3, 3)));
		// An amount of only a dot counts as missing input.
		type(calc, R.id.etAmount, ".");
		click(calc, R.id.bCommit);
		assertEquals("请输入计算数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void straightDiscountCalculatorIsTheSameUnderItsOwnTitle() throws Exception {
		tab(start(MainActivity.class), 2).findViewById(R.id.llZTLXJS).performClick();
		ZTLXJSActivity calc = next(ZTLXJSActivity.class);
		assertEquals("直贴利息计算", text(root(calc), R.id.tvTitle));
		type(calc, R.id.etAmount, "50.5");
		type(calc, R.id.etRate, "3.6");
		type(calc, R.id.etTXRQ, picked(LocalDate.of(2026, 5, 1)));
		type(calc, R.id.etDQRQ, picked(LocalDate.of(2026, 5, 31)));
		click(calc, R.id.bCommit);
		// May 1 to May 31 is 30 days; 505,000 × 3.6‰ × 30 / 360 = 151.5.
		assertEquals("30", text(root(calc), R.id.tvJXTS));
		assertEquals("151.5", text(root(calc), R.id.tvTXLX));
	}

	@Test
	public void dueDaysCalculator() throws Exception {
		tab(start(MainActivity.class), 2).findViewById(R.id.llDQTSJS).performClick();
		DQTSJSActivity calc = next(DQTSJSActivity.class);
		// The current-date field starts with today in the picker format.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(new Date()), text(root(calc), R.id.etDQARQ));
		click(calc, R.id.bCommit);
		assertEquals("请选择出票日期", ShadowToast.getTextOfLatestToast());
		pickDate(calc, R.id.etCPRQ, LocalDate.now().minusDays(30));
		click(calc, R.id.bCommit);
		assertEquals("请选择到期日期", ShadowToast.getTextOfLatestToast());
		pickDate(calc, R.id.etDQRQ, LocalDate.now().plusDays(60));
		click(calc, R.id.bCommit);
		// Issued 30 days ago and due in 60: 90 days in total, 60 remaining.
		assertEquals("90", text(root(calc), R.id.tvPJZTS));
		assertEquals("60", text(root(calc), R.id.tvSYTS));
		// A due date 40 days back is before the issue date (30 days back) and before today, so one
		// press shows both toasts.
		type(calc, R.id.etDQRQ, picked(LocalDate.now().minusDays(40)));
		ShadowToast.reset();
		click(calc, R.id.bCommit);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("到期日期不得小于出票日期"));
		assertTrue(ShadowToast.showedToast("到期日期不得小于当前日期"));
		click(calc, R.id.bClear);
		// Clearing also empties the current-date field, which then has its own required message
		// once the issue date is filled.
		assertEquals("", text(root(calc), R.id.etDQARQ));
		click(calc, R.id.bCommit);
		assertEquals("请选择出票日期", ShadowToast.getTextOfLatestToast());
		type(calc, R.id.etCPRQ, picked(LocalDate.now()));
		click(calc, R.id.bCommit);
		assertEquals("请选择当前日期", ShadowToast.getTextOfLatestToast());
		assertFalse(calc.isFinishing());
	}
}
