/*
 * Robolectric tests that drive the draft screens end to end: publishing sell offers and buy
 * requests through their forms, browsing and opening them, asking about them, closing them under
 * my drafts, saving buy reservations and reading points. Each test logs in with the inherited
 * helpers and seeds records, either through a form or straight through the backend with call(...).
 * It then walks tabs and activities with next(...) and asserts on row text, view visibility and
 * toasts. The sell, buy and talk helpers build server records directly, so a test can start from a
 * known state without filling a form. Lists show the newest record first, and the tests check row
 * 0 for what they just created.
 */
package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftList;
import com.miretro.pjs.entity.res.yygnl.GetBuyDraftSet;
import com.miretro.pjs.ui.activity.BuyDHActivity;
import com.miretro.pjs.ui.activity.FBPYXXActivity;
import com.miretro.pjs.ui.activity.FBQGXXActivity;
import com.miretro.pjs.ui.activity.GMYYActivity;
import com.miretro.pjs.ui.activity.ImageActivity;
import com.miretro.pjs.ui.activity.LoginActivity;
import com.miretro.pjs.ui.activity.MainActivity;
import com.miretro.pjs.ui.activity.MyPYXXXXActivity;
import com.miretro.pjs.ui.activity.MyQGXXXXActivity;
import com.miretro.pjs.ui.activity.PYXXLBActivity;
import com.miretro.pjs.ui.activity.PYXXXXActivity;
import com.miretro.pjs.ui.activity.QGXXLBActivity;
import com.miretro.pjs.ui.activity.QGXXXXActivity;
import com.miretro.pjs.ui.activity.SellDHActivity;
import com.miretro.pjs.ui.activity.ViewImageActivity;
import com.miretro.pjs.ui.activity.WDJFActivity;
import com.miretro.pjs.ui.activity.WDPJActivity;
import com.miretro.pjs.ui.activity.WDXXActivity;
import com.miretro.pjs.ui.activity.YYPYXXLBActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishing sell offers and buy requests, browsing and opening them, my drafts, buy reservations
 * and points.
 */
public class DraftsTest extends AppTestSupport {


	/** A new user, logged in; returns its MainActivity. */
	private MainActivity newUser() {
		return login(register("123456", false), "123456");
	}

	/**
	 * Publishes through the backend rather than the form, with dates fixed relative to today
	 * (issued 10 days back, due in 150, valid for 20) and zero points, so the user's balance is
	 * untouched; the mobile and QQ given here reappear as the contact line on the inquiry screen.
	 */
	private static GetSellDraftDetails sell(String uid, String bank, String amount, int bankType) {
		return call("sellDraft", "uid", uid, "bank", bank, "amount", amount, "bankType", String.valueOf(bankType), "issueDate", day(-10),
				"expireDate", day(150), "validDate", day(20), "mobile", "13812345678", "qq", "88888", "points", "0")
				.getObj(GetSellDraftDetails.class);
	}

	/**
	 * Posts a buy request for amounts 10 to 90 with a due window 30 to 120 days ahead and zero
	 * points; only the remark varies, so a test can recognise its own request by it.
	 */
	private static GetBuyDraftDetails buy(String uid, String remark) {
		return call("buyDraft", "uid", uid, "minAmount", "10", "maxAmount", "90", "bankType", "2", "lowerDate", day(30), "upperDate",
				day(120), "validDate", day(20), "remark", remark, "points", "0").getObj(GetBuyDraftDetails.class);
	}

	/** Someone other than the publisher asks about a draft: it goes to 议价中. */
	private static void talk(String uid, int recordType, int recordId) {
		// The session id is uid-recordType-recordId, e.g. 1-0-42 for user 1 asking about sell
		// record 42; callers pass record type 0 for a sell offer.
		call("sendMessage", "uid", uid, "recordType", String.valueOf(recordType), "recordId", String.valueOf(recordId), "sessionId",
				uid + "-" + recordType + "-" + recordId, "message", "还在吗？");
	}

	/**
	 * Unwraps the pull-to-refresh wrapper with the given id to the ListView inside, which holds
	 * the adapter and rows the asserts read.
	 */
	private static ListView list(android.app.Activity a, int ptr) {
		return ((PullToRefreshListView) a.findViewById(ptr)).getRefreshableView();
	}


	@Test
	public void publishSellOfferThroughTheFormAndFindItInTheList() {
		MainActivity main = newUser();
		// Tab 1 holds the publish entries; llFBPYXX opens the sell-offer form.
		tab(main, 1).findViewById(R.id.llFBPYXX).performClick();
		FBPYXXActivity form = next(FBPYXXActivity.class);
		// The phone field comes prefilled with the logged-in username.
		assertEquals(O.getUser().getUsername(), text(root(form), R.id.etPhone));
		type(form, R.id.etBank, "表单银行");
		type(form, R.id.etAmount, "120");
		// Bank type index 1 is 股份制银行, as the next assert shows.
		chooseBankType(form, 1);
		assertEquals("股份制银行", text(root(form), R.id.tvBankType));
		pickDate(form, R.id.etCPRQ, LocalDate.now().minusDays(10));
		pickDate(form, R.id.etPJDQR, LocalDate.now().plusDays(90));
		pickDate(form, R.id.etXXYYRQ, LocalDate.now().plusDays(20));
		type(form, R.id.etQQ, "123456");
		type(form, R.id.etPoint, "30");
		click(form, R.id.bCommit);
		// The form finishes only after the server answers, so the test waits rather than checking
		// at once.
		waitFor("published", () -> form.isFinishing());
		tab(main, 0).findViewById(R.id.tvPYXX).performClick();
		ListView lv = list(next(PYXXLBActivity.class), R.id.ptrlv);
		waitForRows(lv, 1);
		View row = row(lv, 0);
		assertEquals("承兑行：表单银行", text(row, R.id.tvBank));
		assertEquals("120万元", text(row, R.id.tvAmount));
		assertEquals(day(-10), text(row, R.id.tvIssueDate));
		assertEquals(day(90), text(row, R.id.tvExpireDate));
		// A freshly published offer lists as 已审核, and the row adds the 承兑行： prefix and the 万元 unit
		// to what was typed.
		assertEquals("已审核", text(row, R.id.tvStatus));
	}

	@Test
	public void publishSellOfferWithOnlyAScreenshot() throws Exception {
		MainActivity main = newUser();
		tab(main, 1).findViewById(R.id.llFBPYXX).performClick();
		FBPYXXActivity form = next(FBPYXXActivity.class);
		File picked = imageFile();
		// The picked image's Uri is kept in the ImageView's tag at once, while the drawable
		// arrives later, hence the wait below.
		pickImage(form, R.id.llPJJT, picked);
		ImageView iv = (ImageView) form.findViewById(R.id.iv);
		assertEquals(picked.getPath(), ((android.net.Uri) iv.getTag()).getPath());
		waitFor("shown", () -> iv.getDrawable() != null);
		// With a screenshot attached, the form accepts an empty bank name and a cleared phone.
		type(form, R.id.etPhone, "");
		click(form, R.id.bCommit);
		waitFor("published", () -> form.isFinishing());
		// Page 1 with size 1 returns this user's newest offer from the backend, so the test can
		// inspect what was stored.
		GetSellDraftDetails mine = call("getSellDraftList", "uid", O.getUser().getUid(), "page", "1", "size", "1")
				.getObj(GetSellDraftList.class).getRecords().get(0);
		assertEquals("", mine.getBank());
		assertTrue(mine.getImage().startsWith(C.URL + "files/"));
		// The uploaded image must match the local file byte for byte.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), readUrl(mine.getImage())));
	}

	@Test
	public void sellOfferChecks() {
		MainActivity main = newUser();
		tab(main, 1).findViewById(R.id.llFBPYXX).performClick();
		FBPYXXActivity form = next(FBPYXXActivity.class);
		// The checks run in a fixed order, so each step fills one more field to reach the next
		// message: bank name first, then amount.
		click(form, R.id.bCommit);
		assertEquals("请输入银行名称", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etBank, "检查银行");
		click(form, R.id.bCommit);
		assertEquals("请输入票面金额", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etAmount, "10");
		// Each row is due date, issue date, valid-until date and the expected toast; only one date
		// per row is out of range, e.g. the first row has a due date one day in the past.
		String[][] dates = { { day(-1), day(-20), day(5), "票据到期日不能小于当前日期" }, { day(60), day(1), day(5), "出票日期不能大于当前日期" },
				{ day(60), day(-20), day(-1), "信息有效日期不能小于当前日期" } };
		for (String[] d : dates) {
			type(form, R.id.etPJDQR, d[0]);
			type(form, R.id.etCPRQ, d[1]);
			type(form, R.id.etXXYYRQ, d[2]);
			click(form, R.id.bCommit);
			assertEquals(d[3], ShadowToast.getTextOfLatestToast());
		}
		type(form, R.id.etXXYYRQ, day(5));
		// A new account holds 100 points (myPointsAfterPublishingWithPoints spends 30 and finds
		// 70), so 101 passes the local checks and is refused by the server; that is why the toast
		// is awaited and the form stays open.
		type(form, R.id.etPoint, "101");
		click(form, R.id.bCommit);
		waitForToast("积分不足");
		assertFalse(form.isFinishing());
		// A fraction fails the integer check locally, before any request.
		type(form, R.id.etPoint, "1.5");
		click(form, R.id.bCommit);
		assertEquals("积分请输入整数", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etPoint, "");
		// A lone dot fails the amount format check once points are empty again.
		type(form, R.id.etAmount, ".");
		click(form, R.id.bCommit);
		assertEquals("金额请输入正确格式", ShadowToast.getTextOfLatestToast());
		// Resetting first means the next assert passes only on a toast raised after the screenshot
		// is attached: a screenshot waives the empty fields but not a malformed amount.
		ShadowToast.reset();
		pickImage(form, R.id.llPJJT, imageFile());
		type(form, R.id.etAmount, ".");
		click(form, R.id.bCommit);
		assertEquals("金额请输入正确格式", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The device's media store as ImageActivity meets it: it scans the file that the camera is to
	 * write (as Android does for an app of this target) and hands the camera a content Uri; its
	 * rows may have no file path.
	 */
	public static class MediaStoreOfTheDevice extends ContentProvider {
		/**
		 * One DATA column, the file path; the test adds a row with null there to model a picked
		 * item that has no path.
		 */
		final MatrixCursor gallery = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		/**
		 * Paths handed to call, in order; entry i is the file requested for the (i+1)-th photo.
		 */
		final List<String> scanned = new ArrayList<String>();

		public Bundle call(String method, String path, Bundle extras) {
			scanned.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
			return out;
		}

		/**
		 * Every query gets the same cursor whatever the Uri, so the test can check afterwards that
		 * the reader closed it.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return gallery;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoScreenSurvivesARecreateAPickWithoutPathAndTwoQuickPhotos() throws Exception {
		// Registered under the real media authority so ImageActivity's calls reach this provider.
		MediaStoreOfTheDevice media = Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
		media.gallery.addRow(new Object[] { null });
		Intent camera = new Intent(app(), ImageActivity.class).putExtra(ImageActivity.REQUEST, R.id.rc_image_realtime);
		ActivityController<ImageActivity> screen = Robolectric.buildActivity(ImageActivity.class, camera).setup();
		// setup already started the camera; its intent is kept to answer it after the recreate.
		Intent shot = shadowOf(app()).getNextStartedActivity();
		screen.recreate();
		// The recreated screen must not start a second camera request.
		assertNull(shadowOf(app()).getNextStartedActivity());
		String photo = media.scanned.get(0);
		// Puts an image at the scanned path, as the camera would have written it.
		Files.copy(imageFile().toPath(), Paths.get(photo), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen.get()).receiveResult(shot, Activity.RESULT_OK, null);
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		// The recreated screen still holds the photo's path and returns it as the result.
		assertEquals(photo, shadowOf(screen.get()).getResultIntent().getData().getPath());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ImageActivity pick = launch(ImageActivity.class, new Intent(camera).putExtra(ImageActivity.REQUEST, R.id.rc_image_local));
		// The gallery row for this item has a null path, so the screen must hand back the content
		// Uri itself.
		shadowOf(pick).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(pick).getResultIntent().getData());
		// The screen must close the cursor it read the path from.
		assertTrue(media.gallery.isClosed());
		// two photos a moment apart
		Robolectric.buildActivity(ImageActivity.class, camera).create();
		// Each creation scans its own path, so two photos taken a moment apart get different
		// files.
		Robolectric.buildActivity(ImageActivity.class, camera).create();
		assertNotEquals(media.scanned.get(1), media.scanned.get(2));
	}

	@Test
	public void publishBuyRequestAndFindItInTheList() {
		MainActivity main = newUser();
		tab(main, 1).findViewById(R.id.llFBQGXX).performClick();
		FBQGXXActivity form = next(FBQGXXActivity.class);
		type(form, R.id.etMinAmount, "30");
		type(form, R.id.etMaxAmount, "80");
		// Bank type index 2 shows as 城商行 in the list row.
		chooseBankType(form, 2);
		pickDate(form, R.id.etLowerDate, LocalDate.now().plusDays(30));
		pickDate(form, R.id.etUpperDate, LocalDate.now().plusDays(90));
		pickDate(form, R.id.etValidDate, LocalDate.now().plusDays(10));
		type(form, R.id.etRemark, "求购城商行银票");
		click(form, R.id.bCommit);
		waitFor("published", () -> form.isFinishing());
		tab(main, 0).findViewById(R.id.tvQGXX).performClick();
		QGXXLBActivity lb = next(QGXXLBActivity.class);
		ListView lv = list(lb, R.id.ptrlv);
		waitForRows(lv, 1);
		assertEquals("城商行", text(row(lv, 0), R.id.tvBankType));
		// The amount range shows as min~max.
		assertEquals("30~80", text(row(lv, 0), R.id.tvAmount));
		clickRow(lv, 0);
		QGXXXXActivity detail = next(QGXXXXActivity.class);
		assertEquals("求购城商行银票", text(root(detail), R.id.tvRemark));
		assertEquals(day(30) + "~" + day(90), text(root(detail), R.id.tvDate));
		// Started directly rather than from a row, the detail screen closes at once with 数据异常.
		assertTrue(start(QGXXXXActivity.class).isFinishing());
		assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyRequestChecks() {
		MainActivity main = newUser();
		tab(main, 1).findViewById(R.id.llFBQGXX).performClick();
		FBQGXXActivity form = next(FBQGXXActivity.class);
		// Columns are min, max, lower date, upper date, valid date and the expected toast; e.g.
		// the second row puts max 10 under min 50, and empty amounts give the integer message.
		String[][] steps = { { "", "", day(10), day(20), day(5), "金额请输入整数" }, { "50", "10", day(10), day(20), day(5), "金额上限不能小于金额下限" },
				{ "10", "50", day(20), day(10), day(5), "到票日上限不能小于到票日下限" }, { "10", "50", day(-1), day(10), day(5), "到票日下限不能小于当前日期" },
				{ "10", "50", day(1), day(10), day(-1), "信息有效日期不能小于当前日期" } };
		for (String[] s : steps) {
			type(form, R.id.etMinAmount, s[0]);
			type(form, R.id.etMaxAmount, s[1]);
			type(form, R.id.etLowerDate, s[2]);
			type(form, R.id.etUpperDate, s[3]);
			type(form, R.id.etValidDate, s[4]);
			click(form, R.id.bCommit);
			assertEquals(s[5], ShadowToast.getTextOfLatestToast());
		}
		type(form, R.id.etValidDate, day(5));
		// 99999999999 is beyond the int range, so it fails as not an integer rather than as
		// insufficient points, and the form stays open.
		type(form, R.id.etPoint, "99999999999");
		click(form, R.id.bCommit);
		assertEquals("积分请输入整数", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void browseSellOffersPageByPageAndOpenOne() throws Exception {
		login(register("123456", false), "123456");
		File picked = imageFile();
		// The screenshot goes with the offer, so the detail screen below has an image to open.
		GetSellDraftDetails offer = call("sellDraft", "uid", O.getUser().getUid(), "bank", "浏览银行", "amount", "66", "bankType", "1",
				"issueDate", day(-3), "expireDate", day(100), "validDate", day(9), "mobile", "13812345678", "qq", "1", "points", "0",
				"@screenshot", picked.getPath()).getObj(GetSellDraftDetails.class);
		// A second user browses, so the offer belongs to someone else and the detail offers the
		// inquiry button.
		tab(newUser(), 0).findViewById(R.id.tvPYXX).performClick();
		PYXXLBActivity lb = next(PYXXLBActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) lb.findViewById(R.id.ptrlv);
		ListView lv = ptr.getRefreshableView();
		// The first page holds 10 rows.
		waitForRows(lv, 10);
		assertEquals(10, adapterCount(lv));
		// Pull for more until the end-of-data toast; each wait ends when rows grow or the toast
		// shows, so an empty last page doesn't hang the loop.
		while (!"没有更多数据".equals(ShadowToast.getTextOfLatestToast())) {
			int before = adapterCount(lv);
			pull(ptr, true);
			waitFor("page", () -> adapterCount(lv) > before || "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		}
		int all = adapterCount(lv);
		// More than 20 rows means at least three pages of 10 were loaded.
		assertTrue(all > 20);
		// A pull past the end must stop refreshing and add nothing.
		pull(ptr, true);
		waitFor("stays", () -> !ptr.isRefreshing());
		assertEquals(all, adapterCount(lv));
		// Row 0 is the offer just published.
		clickRow(lv, 0);
		PYXXXXActivity detail = next(PYXXXXActivity.class);
		assertEquals("浏览银行", text(root(detail), R.id.tvBank));
		assertEquals("66万元", text(root(detail), R.id.tvAmount));
		assertEquals(day(9), text(root(detail), R.id.tvValidDate));
		assertEquals("已审核", text(root(detail), R.id.tvStatus));
		// The 已审核 status is drawn in black.
		assertEquals(Color.BLACK, ((TextView) detail.findViewById(R.id.tvStatus)).getCurrentTextColor());
		click(detail, R.id.bCommit);
		// The inquiry screen receives the whole offer as a serializable extra keyed by the class
		// name.
		assertEquals(offer.getSellId(), ((GetSellDraftDetails) next(SellDHActivity.class).getIntent()
				.getSerializableExtra(GetSellDraftDetails.class.getName())).getSellId());
		click(detail, R.id.iv);
		ViewImageActivity image = next(ViewImageActivity.class);
		// Tapping the image opens the viewer with the offer's image URL under the URL extra.
		assertEquals(offer.getImage(), image.getIntent().getStringExtra("URL"));
		ImageView shown = (ImageView) image.findViewById(R.id.iv);
		waitFor("image", () -> shown.getDrawable() != null);
	}

	@Test
	public void sellDetailButtonFollowsUserAndStatus() {
		login(register("123456", false), "123456");
		sell(O.getUser().getUid(), "按钮银行", "45", 3);
		// a guest is asked to log in
		O.setUser(null);
		// Clearing the in-memory user and the user preferences makes MainActivity start as a
		// guest.
		app().getSharedPreferences("user", 0).edit().clear().commit();
		// The guest home is the fragment tagged 首页, whose list sits under ptrlv1.
		View home = start(MainActivity.class).getFragmentManager().findFragmentByTag("首页").getView();
		ListView guest = ((PullToRefreshListView) home.findViewById(R.id.ptrlv1)).getRefreshableView();
		waitForRows(guest, 1);
		clickRow(guest, 0);
		PYXXXXActivity detail = next(PYXXXXActivity.class);
		assertEquals("按钮银行", text(root(detail), R.id.tvBank));
		click(detail, R.id.bCommit);
		press("登录后才能继续操作", AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button opens login with NOAUTO as the action.
		assertEquals(LoginActivity.NOAUTO, shadowOf(app()).getNextStartedActivity().getAction());
		// buy-side staff see no button
		tab(login("13900000101", "123456"), 0).findViewById(R.id.tvPYXX).performClick();
		ListView all = list(next(PYXXLBActivity.class), R.id.ptrlv);
		waitForRows(all, 1);
		clickRow(all, 0);
		assertEquals(View.GONE, next(PYXXXXActivity.class).findViewById(R.id.bCommit).getVisibility());
	}

	@Test
	public void sellSideStaffSeeNoButtonOnBuyRequests() {
		tab(login("13900000100", "123456"), 0).findViewById(R.id.tvQGXX).performClick();
		ListView lv = list(next(QGXXLBActivity.class), R.id.ptrlv);
		waitForRows(lv, 1);
		// For this account the row's bHasDraft button is hidden as well as the detail's bCommit.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.bHasDraft).getVisibility());
		clickRow(lv, 0);
		assertEquals(View.GONE, next(QGXXXXActivity.class).findViewById(R.id.bCommit).getVisibility());
	}

	@Test
	public void myDraftsListOwnDraftsAndFilterByStatus() {
		MainActivity main = newUser();
		String uid = O.getUser().getUid();
		GetSellDraftDetails talked = sell(uid, "我的银行甲", "10", 1);
		sell(uid, "我的银行乙", "20", 1);
		buy(uid, "我的求购");
		// User 1 asking about the first offer moves it to 议价中, so the status filter below has
		// exactly one match.
		talk("1", 0, talked.getSellId());
		tab(main, 3).findViewById(R.id.llWDPJ).performClick();
		WDPJActivity wdpj = next(WDPJActivity.class);
		ListView buys = list(wdpj, R.id.ptrlv1);
		waitForRows(buys, 1);
		assertEquals(1, adapterCount(buys));
		// The buy list only refreshes from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) wdpj.findViewById(R.id.ptrlv1)).getMode());
		clickRow(buys, 0);
		assertEquals("我的求购", text(root(next(MyQGXXXXActivity.class)), R.id.tvRemark));
		((TabHost) wdpj.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView sells = list(wdpj, R.id.ptrlv2);
		waitForRows(sells, 2);
		// Newest first: 乙 was published after 甲.
		assertEquals("承兑行：我的银行乙", text(row(sells, 0), R.id.tvBank));
		Spinner status = (Spinner) wdpj.findViewById(R.id.sStatus2);
		assertEquals("全部状态", status.getItemAtPosition(0));
		// 全部状态 plus five statuses.
		assertEquals(6, status.getCount());
		// Position 2 is 议价中.
		status.setSelection(2);
		waitFor("议价中 only", () -> adapterCount(sells) == 1);
		assertEquals("议价中", text(row(sells, 0), R.id.tvStatus));
		// On the publisher's own offer the row hides the close button and the detail leaves it
		// invisible; the inquirer's copy in the next test shows 交易完成 instead.
		assertEquals(View.GONE, row(sells, 0).findViewById(R.id.bCommit).getVisibility());
		clickRow(sells, 0);
		MyPYXXXXActivity detail = next(MyPYXXXXActivity.class);
		assertEquals("我的银行甲", text(root(detail), R.id.tvBank));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.bCommit).getVisibility());
	}

	@Test
	public void sellSideStaffAskAboutAnOfferThenCloseItInMyDrafts() {
		login(register("123456", false), "123456");
		sell(O.getUser().getUid(), "询价银行", "77", 1);
		MainActivity staff = login("13900000100", "123456");
		tab(staff, 0).findViewById(R.id.tvPYXX).performClick();
		ListView lv = list(next(PYXXLBActivity.class), R.id.ptrlv);
		waitForRows(lv, 1);
		assertEquals("承兑行：询价银行", text(row(lv, 0), R.id.tvBank));
		clickRow(lv, 0);
		PYXXXXActivity detail = next(PYXXXXActivity.class);
		assertEquals("立即询价", text(root(detail), R.id.bCommit));
		click(detail, R.id.bCommit);
		SellDHActivity dh = next(SellDHActivity.class);
		send(dh, "业务员询价");
		assertEquals(View.VISIBLE, dh.findViewById(R.id.llRemark).getVisibility());
		// The contact line is built from the mobile and QQ the sell helper published.
		assertEquals("手机：13812345678  QQ：88888", text(root(dh), R.id.tvRemark));
		tab(staff, 3).findViewById(R.id.llWDPJ).performClick();
		WDPJActivity wdpj = next(WDPJActivity.class);
		((TabHost) wdpj.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView sells = list(wdpj, R.id.ptrlv2);
		waitForRows(sells, 1);
		View row = row(sells, 0);
		assertEquals("承兑行：询价银行", text(row, R.id.tvBank));
		assertEquals("议价中", text(row, R.id.tvStatus));
		// On the inquirer's copy the row button reads 交易完成 and closes the offer.
		assertEquals("交易完成", text(row, R.id.bCommit));
		row.findViewById(R.id.bCommit).performClick();
		// The row updates in place to 已成交 and the button goes away.
		waitFor("closed", () -> "已成交".equals(text(row, R.id.tvStatus)));
		assertEquals(View.GONE, row.findViewById(R.id.bCommit).getVisibility());
		// a closed offer can no longer be asked about
		tab(staff, 0).findViewById(R.id.tvPYXX).performClick();
		ListView closed = list(next(PYXXLBActivity.class), R.id.ptrlv);
		waitForRows(closed, 1);
		clickRow(closed, 0);
		detail = next(PYXXXXActivity.class);
		assertEquals("已成交", text(root(detail), R.id.tvStatus));
		// The detail for a closed offer keeps the inquiry button but disables it.
		assertFalse(detail.findViewById(R.id.bCommit).isEnabled());
	}

	@Test
	public void buySideStaffAskAboutARequestThenCloseItInMyDrafts() {
		login(register("123456", false), "123456");
		buy(O.getUser().getUid(), "询价求购");
		MainActivity staff = login("13900000101", "123456");
		tab(staff, 0).findViewById(R.id.tvQGXX).performClick();
		ListView lv = list(next(QGXXLBActivity.class), R.id.ptrlv);
		waitForRows(lv, 1);
		clickRow(lv, 0);
		QGXXXXActivity request = next(QGXXXXActivity.class);
		assertEquals("询价求购", text(root(request), R.id.tvRemark));
		assertEquals("立即询价", text(root(request), R.id.bCommit));
		click(request, R.id.bCommit);
		BuyDHActivity dh = next(BuyDHActivity.class);
		send(dh, "业务员有票");
		assertEquals(View.VISIBLE, dh.findViewById(R.id.llRemark).getVisibility());
		assertEquals("询价求购", text(root(dh), R.id.tvRemark));
		tab(staff, 3).findViewById(R.id.llWDPJ).performClick();
		ListView buys = list(next(WDPJActivity.class), R.id.ptrlv1);
		waitForRows(buys, 1);
		assertEquals("议价中", text(row(buys, 0), R.id.tvStatus));
		clickRow(buys, 0);
		MyQGXXXXActivity detail = next(MyQGXXXXActivity.class);
		assertEquals("询价求购", text(root(detail), R.id.tvRemark));
		// The inquirer can close the request from its detail; once it is closed the button turns
		// invisible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bCommit).getVisibility());
		click(detail, R.id.bCommit);
		waitFor("closed", () -> "已成交".equals(text(root(detail), R.id.tvStatus)));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.bCommit).getVisibility());
	}

	@Test
	public void aStatusWithoutDraftsEmptiesMySellOffers() {
		MainActivity main = newUser();
		sell(O.getUser().getUid(), "状态银行", "10", 1);
		tab(main, 3).findViewById(R.id.llWDPJ).performClick();
		WDPJActivity wdpj = next(WDPJActivity.class);
		((TabHost) wdpj.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView sells = list(wdpj, R.id.ptrlv2);
		waitForRows(sells, 1);
		// Let the first load finish and drop its toasts, so the awaited toast can only come from
		// the filter.
		settle();
		ShadowToast.reset();
		((Spinner) wdpj.findViewById(R.id.sStatus2)).setSelection(3);
		waitForToast("没有更多数据");
		assertEquals(0, adapterCount(sells));
	}

	@Test
	public void buyReservationIsSavedAndShownAgain() {
		MainActivity main = newUser();
		tab(main, 1).findViewById(R.id.llGMYY).performClick();
		GMYYActivity form = next(GMYYActivity.class);
		// Wait for the lookup of the saved set to answer before checking that a new user's fields
		// are empty.
		waitForAnswer(form);
		assertEquals("", text(root(form), R.id.etMinAmount));
		assertEquals("", text(root(form), R.id.tvBankType));
		type(form, R.id.etMinAmount, "100");
		type(form, R.id.etMaxAmount, "300");
		pickDate(form, R.id.etLowerDate, LocalDate.now().plusDays(100));
		pickDate(form, R.id.etUpperDate, LocalDate.now().plusDays(200));
		click(form, R.id.bCommit);
		// With amounts and dates filled, the bank type is the check still failing.
		assertEquals("请选择承兑行类型", ShadowToast.getTextOfLatestToast());
		// Index 0 is 国有银行.
		chooseBankType(form, 0);
		click(form, R.id.bCommit);
		waitFor("saved", () -> form.isFinishing());
		tab(main, 1).findViewById(R.id.llGMYY).performClick();
		GMYYActivity again = next(GMYYActivity.class);
		// Reopening loads the saved set and refills every field.
		waitFor("filled", () -> "国有银行".equals(text(root(again), R.id.tvBankType)));
		assertEquals("100", text(root(again), R.id.etMinAmount));
		assertEquals("300", text(root(again), R.id.etMaxAmount));
		assertEquals(day(100), text(root(again), R.id.etLowerDate));
		assertEquals(day(200), text(root(again), R.id.etUpperDate));
	}

	@Test
	public void buyReservationChecks() {
		MainActivity main = newUser();
		tab(main, 1).findViewById(R.id.llGMYY).performClick();
		GMYYActivity form = next(GMYYActivity.class);
		// Columns are min, max, lower date, upper date and the expected toast; an empty lower date
		// fails parsing with 时间格式出错.
		String[][] steps = { { "", "1", day(1), day(2), "金额请输入整数" }, { "9", "1", day(1), day(2), "金额上限不能小于金额下限" },
				{ "1", "9", day(2), day(1), "到票日上限不能小于到票日下限" }, { "1", "9", "", day(1), "时间格式出错" } };
		for (String[] s : steps) {
			type(form, R.id.etMinAmount, s[0]);
			type(form, R.id.etMaxAmount, s[1]);
			type(form, R.id.etLowerDate, s[2]);
			type(form, R.id.etUpperDate, s[3]);
			click(form, R.id.bCommit);
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void reservedOffersListMatchesAndTheSetCanBeDeleted() {
		MainActivity main = newUser();
		String uid = O.getUser().getUid();
		// Reserves amounts 100 to 300, bank type 1, due 100 to 200 days ahead, through the
		// backend.
		call("reserveSellDraft", "uid", uid, "minAmount", "100", "maxAmount", "300", "bankType", "1", "lowerDate", day(100), "upperDate",
				day(200));
		tab(main, 3).findViewById(R.id.llWDXX).performClick();
		click(next(WDXXActivity.class), R.id.llYYPYXX);
		YYPYXXLBActivity lb = next(YYPYXXLBActivity.class);
		ListView lv = list(lb, R.id.ptrlv);
		waitForRows(lv, 1);
		for (int i = 0; i < adapterCount(lv); i++) {
			String amount = text(row(lv, i), R.id.tvAmount);
			// Strip the two-character unit 万元, e.g. 150万元 gives 150, and check that it lies within
			// the reserved 100 to 300.
			int wan = Integer.parseInt(amount.substring(0, amount.length() - 2));
			assertTrue(amount, wan >= 100 && wan <= 300);
		}
		// On this screen ivRefresh deletes the reservation set after confirmation.
		click(lb, R.id.ivRefresh);
		press("是否取消购买预约设置", AlertDialog.BUTTON_POSITIVE);
		waitForToast("预约设置删除成功");
		// A deleted set reads back with bankType -1.
		assertEquals(-1, call("getSellDraftSet", "uid", uid).getObj(GetBuyDraftSet.class).getBankType());
		tab(login("13900000100", "123456"), 3).findViewById(R.id.llWDXX).performClick();
		// For the 13900000100 account the reserved-offers entry is hidden.
		assertEquals(View.GONE, next(WDXXActivity.class).findViewById(R.id.llYYPYXX).getVisibility());
	}

	@Test
	public void myPointsAfterPublishingWithPoints() {
		MainActivity main = newUser();
		// Spend 30 points on an offer: 100 minus 30 leaves 70 available and 30 used, with the
		// other two counters at 0.
		call("sellDraft", "uid", O.getUser().getUid(), "bank", "积分银行", "amount", "5", "bankType", "1", "points", "30");
		tab(main, 3).findViewById(R.id.llWDJF).performClick();
		WDJFActivity points = next(WDJFActivity.class);
		waitFor("points", () -> "70".equals(text(root(points), R.id.tvKYJF)));
		assertEquals("30", text(root(points), R.id.tvYSYDJF));
		assertEquals("0", text(root(points), R.id.tvYGQDJF));
		assertEquals("0", text(root(points), R.id.tvDFFDJF));
		// The b button only announces that the shop is not open yet.
		click(points, R.id.b);
		assertEquals("商城即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	private static byte[] readUrl(String url) throws Exception {
		// Reads the whole body in 4 KB chunks; read returns -1 at end and never 0 with a non-empty
		// buffer, so the loop stops only at end of stream.
		try (java.io.InputStream in = new URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
