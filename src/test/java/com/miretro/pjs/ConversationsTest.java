/*
 * Drives the trade chat, the conversation list, my messages and system messages end to end against
 * the backend, through the helpers of AppTestSupport. Each test registers and logs in users
 * through the screens, seeds drafts and messages by calling backend services directly, then
 * reaches the screen under test by tapping through MainActivity and checks what its lists and
 * fields show. Every seeding call acts as O's current user, and login replaces that user, so order
 * matters: the seller logs in before sell() and the buyer after it. Seeded chat messages use a
 * session id that is the MD5 of the asking user's uid, "sellid" or "buyid", and the draft id, so
 * the chat that user opens shows them.
 */
package com.miretro.pjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miretro.pjs.entity.res.pjl.GetBuyDraftDetails;
import com.miretro.pjs.entity.res.pjl.GetSellDraftDetails;
import com.miretro.pjs.ui.activity.BuyDHActivity;
import com.miretro.pjs.ui.activity.JYDHLBActivity;
import com.miretro.pjs.ui.activity.MainActivity;
import com.miretro.pjs.ui.activity.PYXXLBActivity;
import com.miretro.pjs.ui.activity.PYXXXXActivity;
import com.miretro.pjs.ui.activity.QGXXLBActivity;
import com.miretro.pjs.ui.activity.QGXXXXActivity;
import com.miretro.pjs.ui.activity.SellDHActivity;
import com.miretro.pjs.ui.activity.ViewImageActivity;
import com.miretro.pjs.ui.activity.WDXXActivity;
import com.miretro.pjs.ui.activity.XTXXActivity;
import com.miretro.pjs.ui.activity.YYPYXXLBActivity;
import com.miretro.pjs.util.CryptUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/**
 * Trade chat on a draft, the conversation list, my messages, system messages and push.
 */
public class ConversationsTest extends AppTestSupport {


	/**
	 * Posts a buy request as the current user for 20 to 60 with bankType "2", which
	 * talkAboutABuyRequest expects to show as 股份制银行; the dates are relative to today so they stay
	 * valid whenever the test runs.
	 */
	private static GetBuyDraftDetails buy(String remark) {
		return call("buyDraft", "uid", O.getUser().getUid(), "minAmount", "20", "maxAmount", "60", "bankType", "2", "lowerDate", day(10),
				"upperDate", day(60), "validDate", day(10), "remark", remark, "points", "0").getObj(GetBuyDraftDetails.class);
	}

	/**
	 * Posts a sell offer as the current user for 88, expiring 120 days from today; the chat header
	 * checks read these values back.
	 */
	private static GetSellDraftDetails sell(String bank) {
		return call("sellDraft", "uid", O.getUser().getUid(), "bank", bank, "amount", "88", "bankType", "1", "issueDate", day(-5),
				"expireDate", day(120), "validDate", day(30), "mobile", "13811112222", "qq", "5566", "points", "0")
				.getObj(GetSellDraftDetails.class);
	}

	/** The logged-in user sends count messages on a draft in one session (a test's setup). */
	private static void talk(int recordType, int recordId, String session, int count) {
		// Numbering starts at 1, so count 6 sends 第1条 to 第6条, oldest first; the row assertions
		// depend on this text.
		for (int i = 1; i <= count; i++) {
			call("sendMessage", "uid", O.getUser().getUid(), "recordType", String.valueOf(recordType), "recordId", String.valueOf(recordId),
					"sessionId", session, "message", "第" + i + "条");
		}
	}

	/** Pulls in the older page of a chat that holds one message more than a page, then sends one: page 1 with it is shown. */
	private static void sendAfterOlderPage(Activity dh, int size) {
		PullToRefreshListView ptr = (PullToRefreshListView) dh.findViewById(R.id.ptrlv);
		waitForRows(ptr.getRefreshableView(), size);
		// A pull from the start asks for the older page; the chat holds exactly one message more
		// than a page, so this adds one row.
		pull(ptr, false);
		waitForRows(ptr.getRefreshableView(), size + 1);
		send(dh, "最新一条");
		// send already waited for the new message to be the last row; the count shows the list was
		// reloaded as page 1 (size rows) rather than appended to, dropping the older row.
		assertEquals(size, adapterCount(ptr.getRefreshableView()));
	}

	/** Opens the newest sell offer from 首页 → 票源信息 and taps its button. */
	private SellDHActivity askAboutNewestOffer(MainActivity main) {
		// Tab 0 is 首页; its tvPYXX starts PYXXLBActivity, which next() then creates from the
		// started intent.
		tab(main, 0).findViewById(R.id.tvPYXX).performClick();
		ListView lv = ((PullToRefreshListView) next(PYXXLBActivity.class).findViewById(R.id.ptrlv)).getRefreshableView();
		waitForRows(lv, 1);
		clickRow(lv, 0);
		// Row 0 is taken as the newest offer, the one the test just posted; bCommit on its details
		// screen starts the chat.
		click(next(PYXXXXActivity.class), R.id.bCommit);
		return next(SellDHActivity.class);
	}

	/** Opens the newest buy request from 首页 → 求购信息 and taps its button. */
	private BuyDHActivity askAboutNewestRequest(MainActivity main) {
		tab(main, 0).findViewById(R.id.tvQGXX).performClick();
		ListView lv = ((PullToRefreshListView) next(QGXXLBActivity.class).findViewById(R.id.ptrlv)).getRefreshableView();
		waitForRows(lv, 1);
		clickRow(lv, 0);
		click(next(QGXXXXActivity.class), R.id.bCommit);
		return next(BuyDHActivity.class);
	}

	@Test
	public void talkAboutASellOfferWithTextAndPhoto() {
		// The first user registers and logs in only to own the offer that sell() posts next.
		login(register("123456", false), "123456");
		GetSellDraftDetails offer = sell("对话银行");
		SellDHActivity dh = askAboutNewestOffer(login(register("123456", false), "123456"));
		assertEquals("对话银行", text(root(dh), R.id.tvBank));
		assertEquals("88", text(root(dh), R.id.tvAmount));
		assertEquals(day(120), text(root(dh), R.id.tvExpireDate));
		assertEquals(View.GONE, dh.findViewById(R.id.llRemark).getVisibility());
		send(dh, "这张票还在吗？");
		ListView lv = messages(dh);
		assertEquals("", text(root(dh), R.id.etContent));
		assertEquals("这张票还在吗？", text(row(lv, 0), R.id.tvContent));
		assertEquals(O.getUser().getName(), text(row(lv, 0), R.id.tvName));
		pickImage(dh, R.id.ivPhote, imageFile());
		assertNotNull(dh.findViewById(R.id.ivPhote).getTag());
		click(dh, R.id.ivPhote);
		// The negative button keeps the photo, so the empty send below goes out as a photo-only
		// message and clears the slot's tag.
		press("确定删除图片？", AlertDialog.BUTTON_NEGATIVE);
		send(dh, "");
		assertEquals(2, adapterCount(lv));
		assertEquals(null, dh.findViewById(R.id.ivPhote).getTag());
		View photo = row(lv, 1).findViewById(R.id.iv);
		assertEquals(View.VISIBLE, photo.getVisibility());
		photo.performClick();
		// The tapped photo opens the viewer on the file the backend stored under C.URL's files/
		// path.
		assertTrue(next(ViewImageActivity.class).getIntent().getStringExtra("URL").startsWith(C.URL + "files/"));
		// Once a buyer has talked about the offer, its status is expected to read 2.
		assertEquals(2, call("getSellDraftDetails", "sellId", String.valueOf(offer.getSellId())).getObj(GetSellDraftDetails.class)
				.getStatus());
		// Without the intent extras of a real offer, SellDHActivity finishes itself at once and
		// toasts 数据异常.
		assertTrue(start(SellDHActivity.class).isFinishing());
		assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingAPickedPhotoAndSendingNothingIsRefused() {
		login(register("123456", false), "123456");
		sell("空消息银行");
		SellDHActivity dh = askAboutNewestOffer(login(register("123456", false), "123456"));
		pickImage(dh, R.id.ivPhote, imageFile());
		click(dh, R.id.ivPhote);
		// The positive button removes the photo, leaving nothing to send, so the send is refused
		// with a toast and no row appears.
		press("确定删除图片？", AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, dh.findViewById(R.id.ivPhote).getTag());
		send(dh, "");
		waitForToast("请输入消息内容");
		assertEquals(0, adapterCount(messages(dh)));
	}

	@Test
	public void olderPagesArePrependedUntilTheFirst() {
		login(register("123456", false), "123456");
		GetSellDraftDetails offer = sell("翻页银行");
		MainActivity main = login(register("123456", false), "123456");
		// With six seeded messages and a page of five, the first page shows 第2条 to 第6条 and both
		// pull directions stay open.
		talk(0, offer.getSellId(), CryptUtil.stringToMD5(O.getUser().getUid() + "sellid" + offer.getSellId()), 6);
		SellDHActivity dh = askAboutNewestOffer(main);
		PullToRefreshListView ptr = (PullToRefreshListView) dh.findViewById(R.id.ptrlv);
		ListView lv = ptr.getRefreshableView();
		waitForRows(lv, 5);
		assertEquals("第2条", text(row(lv, 0), R.id.tvContent));
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pull(ptr, false);
		waitForRows(lv, 6);
		assertEquals("第1条", text(row(lv, 0), R.id.tvContent));
		assertEquals("第6条", text(row(lv, 5), R.id.tvContent));
		// After the older page brings in 第1条 no earlier message remains, so only pulling from the
		// end is left.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
	}

	@Test
	public void aMessageSentAfterOlderPagesIsShownOnBothSides() {
		login(register("123456", false), "123456");
		GetSellDraftDetails offer = sell("旧页银行");
		GetBuyDraftDetails request = buy("旧页求购");
		MainActivity main = login(register("123456", false), "123456");
		String uid = O.getUser().getUid();
		talk(0, offer.getSellId(), CryptUtil.stringToMD5(uid + "sellid" + offer.getSellId()), 6);
		// Six messages for the sell chat and eleven for the buy chat: each is one more than that
		// chat's page (5 and 10).
		talk(1, request.getBuyId(), CryptUtil.stringToMD5(uid + "buyid" + request.getBuyId()), 11);
		sendAfterOlderPage(askAboutNewestOffer(main), 5);
		sendAfterOlderPage(askAboutNewestRequest(main), 10);
	}

	@Test
	public void talkAboutABuyRequest() {
		login(register("123456", false), "123456");
		GetBuyDraftDetails request = buy("对话求购");
		BuyDHActivity dh = askAboutNewestRequest(login(register("123456", false), "123456"));
		// bankType "2" is shown as 股份制银行 and the amount range as min~max.
		assertEquals("股份制银行", text(root(dh), R.id.tvBankType));
		assertEquals("20~60", text(root(dh), R.id.tvAmount));
		assertEquals(day(10), text(root(dh), R.id.tvLowerDate));
		send(dh, "我有股份制银票");
		assertEquals("我有股份制银票", text(row(messages(dh), 0), R.id.tvContent));
		assertEquals(2, call("getBuyDraftDetails", "buyId", String.valueOf(request.getBuyId())).getObj(GetBuyDraftDetails.class)
				.getStatus());
	}

	@Test
	public void theOtherSideAnswersFromTheConversationList() {
		String seller = register("123456", false);
		login(seller, "123456");
		GetSellDraftDetails offer = sell("回复银行");
		String buyer = register("123456", false);
		login(buyer, "123456");
		String buyerName = O.getUser().getName();
		String session = CryptUtil.stringToMD5(O.getUser().getUid() + "sellid" + offer.getSellId());
		// A hundred buyer messages push the seller's unread count past what the list shows as a
		// number.
		for (int i = 1; i <= 100; i++) {
			call("sendMessage", "uid", O.getUser().getUid(), "recordType", "0", "recordId", String.valueOf(offer.getSellId()), "sessionId",
					session, "message", "询价" + i);
		}
		// Logging in again makes the seller O's user; tab 3 is 用户中心, whose llWDXX opens my
		// messages.
		tab(login(seller, "123456"), 3).findViewById(R.id.llWDXX).performClick();
		click(next(WDXXActivity.class), R.id.llJYDH);
		JYDHLBActivity list = next(JYDHLBActivity.class);
		ListView sessions = ((PullToRefreshListView) list.findViewById(R.id.ptrlv)).getRefreshableView();
		waitForRows(sessions, 1);
		View row = row(sessions, 0);
		assertEquals(buyerName, text(row, R.id.tvName));
		assertEquals("询价100", text(row, R.id.tvContent));
		assertFalse(text(row, R.id.tvTime).isEmpty());
		// Unread counts above 99 are shown as 99+.
		assertEquals("99+", text(row, R.id.tvUnread));
		// The seller sees the session marked with the buy icon because the other side is the
		// buyer; the buyer's side later shows the sell icon.
		assertEquals(R.drawable.buy, shadowOf(((ImageView) row.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
		clickRow(sessions, 0);
		SellDHActivity dh = next(SellDHActivity.class);
		waitFor("details", () -> "回复银行".equals(text(root(dh), R.id.tvBank)));
		waitForRows(messages(dh), 5);
		// Row 4 is the last of a five-row page, the newest message.
		assertEquals("询价100", text(row(messages(dh), 4), R.id.tvContent));
		send(dh, "还在，价格可谈");
		tab(login(buyer, "123456"), 3).findViewById(R.id.llWDXX).performClick();
		click(next(WDXXActivity.class), R.id.llJYDH);
		ListView mine = ((PullToRefreshListView) next(JYDHLBActivity.class).findViewById(R.id.ptrlv)).getRefreshableView();
		waitForRows(mine, 1);
		assertEquals("还在，价格可谈", text(row(mine, 0), R.id.tvContent));
		// The seller's one reply is the buyer's only unread message.
		assertEquals("1", text(row(mine, 0), R.id.tvUnread));
		assertEquals(R.drawable.sell, shadowOf(((ImageView) row(mine, 0).findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void myMessagesOpenTheirScreensAndSessionsPageToTheEnd() {
		MainActivity main = login(register("123456", false), "123456");
		sell("分页会话银行");
		String uid = O.getUser().getUid();
		// uid "1" writes as another user in a session of its own, so the current user's list has
		// one session; the first offer has none.
		call("sendMessage", "uid", "1", "recordType", "0", "recordId", String.valueOf(sell("会话银行").getSellId()), "sessionId",
				"s-" + uid, "message", "你好");
		tab(main, 3).findViewById(R.id.llWDXX).performClick();
		WDXXActivity wdxx = next(WDXXActivity.class);
		click(wdxx, R.id.llJYDH);
		JYDHLBActivity list = next(JYDHLBActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.ptrlv);
		waitForRows(ptr.getRefreshableView(), 1);
		pull(ptr, true);
		// The single session fits one page, so pulling for more only toasts and the row count
		// stays 1.
		waitForToast("没有更多数据");
		assertEquals(1, adapterCount(ptr.getRefreshableView()));
		// WDXXActivity is still held in the test's screens, so its other entries can be tapped
		// after the list screen.
		click(wdxx, R.id.llXTXX);
		next(XTXXActivity.class);
		click(wdxx, R.id.llYYPYXX);
		next(YYPYXXLBActivity.class);
	}

	@Test
	public void theSessionListStartsAgainAtPageOneWhenTheUserComesBack() {
		MainActivity main = login(register("123456", false), "123456");
		int sellId = sell("回到首页银行").getSellId();
		String uid = O.getUser().getUid();
		// Eleven separate session ids give eleven sessions, one more than the ten-row page.
		for (int i = 1; i <= 11; i++) {
			call("sendMessage", "uid", "1", "recordType", "0", "recordId", String.valueOf(sellId), "sessionId", uid + "-back-" + i,
					"message", "询价" + i);
		}
		tab(main, 3).findViewById(R.id.llWDXX).performClick();
		click(next(WDXXActivity.class), R.id.llJYDH);
		JYDHLBActivity list = next(JYDHLBActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.ptrlv);
		ListView sessions = ptr.getRefreshableView();
		waitForRows(sessions, 10);
		pull(ptr, true);
		waitForRows(sessions, 11);
		clickRow(sessions, 0);
		next(SellDHActivity.class).finish();
		// Returning to the list restarts it at page one: ten rows again, newest session (询价11)
		// first, though eleven were loaded before.
		comeBack(list);
		settle();
		assertEquals(10, adapterCount(sessions));
		assertEquals("询价11", text(row(sessions, 0), R.id.tvContent));
	}

	@Test
	public void systemNoticesAndActivitiesInTwoTabs() {
		tab(login(register("123456", false), "123456"), 3).findViewById(R.id.llWDXX).performClick();
		click(next(WDXXActivity.class), R.id.llXTXX);
		XTXXActivity xtxx = next(XTXXActivity.class);
		ListView notices = (ListView) xtxx.findViewById(R.id.lv1);
		ListView activities = (ListView) xtxx.findViewById(R.id.lv2);
		waitForRows(notices, 2);
		waitForRows(activities, 2);
		// The notice text and time are fixed values served by the backend, not derived from today.
		assertEquals("平台于12月20日凌晨进行系统维护", text(row(notices, 0), R.id.tvContent));
		assertEquals("2026-12-10 09:00:00", text(row(notices, 0), R.id.tvTime));
		TabHost tabs = (TabHost) xtxx.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		// The second tab's tag is 活动推送, and selecting it shows lv2.
		assertEquals("活动推送", tabs.getCurrentTabTag());
		assertEquals(View.VISIBLE, activities.getVisibility());
		assertEquals("年末发布票源送积分活动开始了", text(row(activities, 0), R.id.tvContent));
	}
}
