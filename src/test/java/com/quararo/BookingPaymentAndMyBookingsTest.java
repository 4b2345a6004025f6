/*
 * Drives the booking, payment and My Bookings screens under Robolectric against an in-process web
 * service, checking both what the screens show and what the service's store records. Tests sign a
 * traveller up through the app's own clients and open listing 101. They book its first price on
 * the panel and pay by Alipay, by WeChat on a web page, or through the WeChat SDK entry activity.
 * Then they read, page, cancel or change bookings on the My Bookings tab. The app never pays by
 * itself: a test sets a Payment's paid flag in the store, then runs the app until the polling
 * screen moves on. Login, the cart session and the SDK's pay answer are process-wide, so each is
 * reset around every test.
 */
package com.quararo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quararo.app.constant.AppConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.checkout.CheckoutStep1Activity;
import com.quararo.checkout.CheckoutStep2Activity;
import com.quararo.checkout.CheckoutStep3Activity;
import com.quararo.profile.MyBookingActivity;
import com.quararo.profile.MyBookingsActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.tourism.checkout.CheckoutActivity;
import com.quararo.tourism.checkout.CheckoutAppPayActivity;
import com.quararo.tourism.checkout.CheckoutAppPrepayActivity;
import com.quararo.tourism.checkout.CheckoutPayActivity;
import com.quararo.tourism.checkout.CheckoutPrepayActivity;
import com.quararo.tourism.checkout.WechatPayCheckerActivity;
import com.quararo.webservice.endpoint.tourism.buy.AddTourismToCartWS;
import com.quararo.webservice.endpoint.tourism.checkout.CheckoutPrepayWS;
import com.quararo.webservice.endpoint.tourism.checkout.TourismCheckoutWS;
import com.quararo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Booking;
import replacement.BookingItem;
import replacement.Payment;
import replacement.WebService;

/**
 * The runner gives each test a simulated Android environment, so activities, dialogs and toasts
 * can be driven and inspected in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingPaymentAndMyBookingsTest {
	/** Two of listing 101's first price (120.00 per person, type 9), as the booking panel builds it. */
	private static final String BOOKINGS = "{\"9-人\":{\"code\":\"UP\",\"price\":\"120.00\",\"desc\":\"含早餐\",\"num\":\"2\","
			+ "\"date\":\"2026-05-01\",\"time\":\"10:00:00\"}}";
	/**
	 * Started in startService and stopped in stopService around each test; the tests read and
	 * change its store directly.
	 */
	private WebService ws;

	@Before
	public void startService() throws Exception {
		ws = WebService.start();
		// AppConst.userState lives as long as the process, so a login from an earlier test would
		// leak into this one without the reset.
		AppHost.loggedOut();
		// With no session id, the first cart or prepay call runs without one, and CheckoutPrepayWS
		// then leaves out session_id.
		AppConst.userState.setSessionId(null);
	}

	@After
	public void stopService() {
		// The flag is static and two tests set it to paid, so it goes back to unpaid for the next
		// test.
		WXAPIFactory.payAnswersPaid = false;
		ws.stop();
	}

	private static TourismActivity listing(String id) {
		TourismActivity t = AppHost.start(TourismActivity.class, new Intent().putExtra("pro_id", id));
		// One second of app time lets the listing's load finish and its views fill before anything
		// is clicked.
		AppHost.settle(1000);
		return t;
	}

	/** Opens the booking panel, then the first price's form, types the quantity and confirms it. */
	private static Dialog book(TourismActivity t, String quantity) {
		t.findViewById(R.id.buyItem).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		// Finds the price row by its tag, the same "9-人" key that BOOKINGS uses, and clicks its
		// action to open the quantity form.
		panel.findViewById(R.id.popupList).findViewWithTag("9-人").findViewById(R.id.itemAction).performClick();
		// The form is the newest dialog, shown over the panel, which stays open.
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.quantity)).setText(quantity);
		form.findViewById(R.id.confirmBooking).performClick();
		// Lets the cart call return so the panel's basket and the store's cart both reflect the
		// quantity.
		AppHost.settle(300);
		// Returns the panel, not the form, so callers can read its total or press buyAndPay.
		return panel;
	}

	/** Runs the app (its clock too) until {@code from} asks to start an activity, for up to ten app seconds. */
	private static void untilStarting(Activity from) {
		// peekNextStartedActivity leaves the queued intent in place for AppHost.next; 100 rounds
		// of 100 ms make the ten app seconds.
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			AppHost.settle(100);
		}
	}


	/** The newest payment prepared for the app's cart session. */
	private Payment sessionPayment() {
		Payment last = null;
		// The last matching payment in the store's iteration order is kept.
		for (Payment p : ws.store().payments.values()) {
			// A payment without a session id would throw here; a null app session id matches no
			// payment.
			if (p.sessionId.equals(AppConst.userState.getSessionId())) {
				last = p;
			}
		}
		return last;
	}

	private Booking onlyBooking() {
		// Fails unless the store holds exactly one booking, so the first value is the only one.
		assertEquals(1, ws.store().bookings.size());
		return ws.store().bookings.values().iterator().next();
	}

	private void assertBookedAndPaid(Payment pay, int quantity) {
		Booking b = onlyBooking();
		assertEquals(101, b.listingId);
		// Ties the booking to the very payment the test marked paid.
		assertEquals(pay.id, b.paymentId);
		assertTrue(pay.paid);
		// Only the first item's quantity is checked.
		assertEquals(quantity, b.items.get(0).qty);
	}

	/** Books listing 101 and pays the booking through the app's own clients, as the pay screens do. */
	private void bookAndPay(int times) {
		Context c = RuntimeEnvironment.getApplication();
		for (int i = 0; i < times; i++) {
			Message m = new Message();
			// A null payId asks the service for a new payment under the session id the test set.
			MsgWrapper.wrap(new CheckoutPrepayWS().request(c, null), m);
			// The payment is marked paid directly in the store; nothing on this path pays it.
			ws.store().payments.get(Long.parseLong(m.getData().getString("pay_id"))).paid = true;
			Message done = new Message();
			// Books listing 101 with BOOKINGS against that payment id, passing the remaining
			// arguments as the pay screens do.
			MsgWrapper.wrap(new TourismCheckoutWS().request(c, m.getData().getString("pay_id"), "101", BOOKINGS, "", "1"), done);
			// A what of 1 is the success case, the same check logIn relies on.
			assertEquals(1, done.what);
		}
	}

	private static MyBookingsActivity myBookingsTab() {
		// A new TabMainActivity is built for tab3 on each call, so the list is always read again
		// from the service; showTab then starts that tab's activity inside it.
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("tab", "tab3")).setup().get();
		MyBookingsActivity list = (MyBookingsActivity) AppHost.showTab(tabMain);
		// Gives the list's first page time to load.
		AppHost.settle(800);
		return list;
	}

	@Test
	public void bookAListing() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		TourismActivity t = listing("101");
		// 1.5 is not a whole quantity, so a toast calls it invalid and no cart is created for the
		// session.
		Dialog panel = book(t, "1.5");
		assertEquals("数量无效", ShadowToast.getTextOfLatestToast());
		assertNull(ws.store().carts.get(AppConst.userState.getSessionId()));

		// Two at 120.00 makes the panel show 2 items and ¥240.00.
		book(t, "2");
		assertTrue(AppHost.texts(panel.getWindow().getDecorView()).contains("已选2份，共¥240.00"));
		// After booking, the session has a cart whose first line carries the listing, the quantity
		// and the price as text.
		BookingItem line = ws.store().carts.get(AppConst.userState.getSessionId()).get(0);
		assertEquals(101, line.listingId);
		assertEquals(2, line.qty);
		assertEquals("120.00", line.price);
	}

	@Test
	public void payABookingWithAlipayFromThePayPanel() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		TourismActivity t = listing("101");
		Dialog panel = book(t, "2");
		// buyAndPay opens the pay chooser dialog, and choosing Alipay prepares a payment for the
		// basket.
		panel.findViewById(R.id.buyAndPay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alipayWrapper).performClick();
		// Three app seconds of polling while the payment stays unpaid.
		AppHost.settle(3000);
		// Unpaid: no checkout, no booking, the basket stays on the panel.
		assertNull(shadowOf(t).peekNextStartedActivity());
		// While unpaid, nothing is booked and the basket total is unchanged.
		assertTrue(ws.store().bookings.isEmpty());
		assertTrue(AppHost.texts(panel.getWindow().getDecorView()).contains("已选2份，共¥240.00"));

		Payment pay = sessionPayment();
		// 240.00 = 2 × 120.00, the basket's total.
		assertEquals("240.00", pay.amount);
		// Marking it paid is what the listing screen's polling waits for before it starts
		// CheckoutActivity.
		pay.paid = true;
		untilStarting(t);
		CheckoutActivity done = AppHost.next(t, CheckoutActivity.class);
		AppHost.settle(800);
		assertTrue(AppHost.texts(done).contains("预订已提交"));
		assertBookedAndPaid(pay, 2);
	}

	@Test
	public void payABookingWithWechatOnTheWebPage() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		TourismActivity t = listing("101");
		book(t, "2").findViewById(R.id.buyAndPay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wechatWrapper).performClick();
		// WeChat on the web opens WebPageActivity rather than the SDK path.
		WebPageActivity page = AppHost.next(t, WebPageActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.articlePreview)).getLastLoadedUrl();
		// The page loads the configured WeChat pay link, and the payment id travels in its pay_id
		// query parameter.
		assertTrue(url, url.startsWith(page.getString(R.string.wechat_pay_web_link)));
		AppHost.settle(3000);
		assertNull(shadowOf(t).peekNextStartedActivity());
		assertTrue(ws.store().bookings.isEmpty());

		// The id read back from that URL names the payment to mark paid.
		Payment pay = ws.store().payments.get(Long.parseLong(Uri.parse(url).getQueryParameter("pay_id")));
		pay.paid = true;
		untilStarting(t);
		// The listing screen toasts success on seeing the payment paid, then starts
		// CheckoutActivity.
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		CheckoutActivity done = AppHost.next(t, CheckoutActivity.class);
		AppHost.settle(800);
		assertTrue(AppHost.texts(done).contains("预订已提交"));
		assertBookedAndPaid(pay, 2);
	}

	@Test
	public void payABookingOnTheSeparateCheckoutScreens() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		// sessionPayment below matches on the session id that this booking leaves in
		// AppConst.userState.
		book(listing("101"), "2");
		// Nothing in the app starts this chooser: it is opened with the booking screen's extras.
		CheckoutPrepayActivity chooser = AppHost.start(CheckoutPrepayActivity.class,
				new Intent().putExtra("tourism_id", "101").putExtra("bookings", BOOKINGS).putExtra("note", "晚到"));
		// Alipay moves on to CheckoutPayActivity, which does the polling on this path.
		chooser.findViewById(R.id.alipayWrapper).performClick();
		CheckoutPayActivity pay = AppHost.next(chooser, CheckoutPayActivity.class);
		AppHost.settle(3000);
		assertNull(shadowOf(pay).peekNextStartedActivity());
		assertTrue(ws.store().bookings.isEmpty());

		Payment p = sessionPayment();
		p.paid = true;
		untilStarting(pay);
		CheckoutActivity done = AppHost.next(pay, CheckoutActivity.class);
		AppHost.settle(800);
		assertTrue(AppHost.texts(done).contains("预订已提交"));
		assertBookedAndPaid(p, 2);
		// The note passed in the chooser's extras reaches the stored booking.
		assertEquals("晚到", onlyBooking().note);
	}

	@Test
	public void payABookingInTheApp() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		book(listing("101"), "2");
		CheckoutAppPrepayActivity chooser = AppHost.start(CheckoutAppPrepayActivity.class,
				new Intent().putExtra("tourism_id", "101").putExtra("bookings", BOOKINGS).putExtra("note", ""));
		// With no pay method chosen, the next step only toasts and starts nothing.
		chooser.findViewById(R.id.nextStepBtn).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chooser).peekNextStartedActivity());

		chooser.findViewById(R.id.wechatWrapper).performClick();
		chooser.findViewById(R.id.nextStepBtn).performClick();
		CheckoutAppPayActivity pay = AppHost.next(chooser, CheckoutAppPayActivity.class);
		// The pay screen prepares the payment, then queues WXPayEntryActivity.
		untilStarting(pay);
		// WeChat's stand-in answers unpaid: no checker, no booking.
		AppHost.next(pay, WXPayEntryActivity.class);
		// Given a non-OK result, the entry activity toasts failure and starts no checker.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ws.store().bookings.isEmpty());

		// The SDK answers paid from now on, and the same chooser starts a fresh pay screen.
		WXAPIFactory.payAnswersPaid = true;
		chooser.findViewById(R.id.nextStepBtn).performClick();
		pay = AppHost.next(chooser, CheckoutAppPayActivity.class);
		untilStarting(pay);
		// pay.paymentId holds the id of the payment this pay screen prepared.
		Payment p = ws.store().payments.get(Long.parseLong(pay.paymentId));
		// With an OK result and the source set to tourism, the entry activity starts the tourism
		// checker.
		WechatPayCheckerActivity checker = AppHost.next(AppHost.next(pay, WXPayEntryActivity.class), WechatPayCheckerActivity.class);
		// a notice two seconds late is still awaited: the checker asks again each half second
		AppHost.settle(2000);
		assertNull(shadowOf(checker).peekNextStartedActivity());
		// Marked paid only after two seconds, so the checker's next poll succeeds.
		p.paid = true;
		untilStarting(checker);
		CheckoutActivity done = AppHost.next(checker, CheckoutActivity.class);
		AppHost.settle(800);
		assertTrue(AppHost.texts(done).contains("预订已提交"));
		assertBookedAndPaid(p, 2);
	}

	@Test
	public void seeMyBookings() {
		// Logged out, the tab shows the login guide instead of a list.
		MyBookingsActivity guest = myBookingsTab();
		assertEquals(View.VISIBLE, guest.findViewById(R.id.noLoginGuideBox).getVisibility());

		AppHost.signUpAndLogIn("traveller", "secret1");
		// A fixed session lets all of bookAndPay's prepay calls share one session.
		AppConst.userState.setSessionId("s1");
		// 16 bookings are one more than a page, so the first load shows 15 rows plus the footer
		// row.
		bookAndPay(16);
		MyBookingsActivity list = myBookingsTab();
		ListView rows = list.getListView();
		assertEquals(15, rows.getAdapter().getCount() - 1);
		// Ends on the last booking in the store's order, which row 0 must show, so the list puts
		// the newest first.
		Booking newest = null;
		for (Booking b : ws.store().bookings.values()) {
			newest = b;
		}
		shadowOf(rows).performItemClick(0);
		MyBookingActivity one = AppHost.next(list, MyBookingActivity.class);
		AppHost.settle(800);
		String shown = AppHost.texts(one);
		assertTrue(shown, shown.contains("预订号：" + newest.orderNo));
		// Listing name, quantity 2 and unit price come out as consecutive texts; 2 × 120.00 gives
		// the 240.00 total and subtotal.
		assertTrue(shown, shown.contains("怀柔山里农家院\n2\n单价：¥120.00"));
		assertTrue(shown, shown.contains("总金额：¥240.00"));
		assertTrue(shown, shown.contains("小计：¥240.00"));

		// Scrolled to the footer, the next page comes.
		rows.setSelection(15);
		AppHost.settle(200);
		// With row 15 (the footer) selected, calling the scroll listener as scrolling stops loads
		// page two, adding the 16th booking.
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.settle(800);
		assertEquals(16, rows.getAdapter().getCount() - 1);

		// At the end nothing more comes and the footer row opens nothing; the tab read again
		// pages again.
		rows.setSelection(16);
		AppHost.settle(200);
		// All 16 are loaded, so a second idle scroll on the footer adds no rows.
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Clicking the footer at position 16 must open nothing.
		rows.performItemClick(rows.getChildAt(rows.getChildCount() - 1), 16, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		// Choosing the new-orders tab reloads from page one: 15 rows, then 16 after paging again.
		list.findViewById(R.id.newOrdersTab).performClick();
		AppHost.settle(800);
		assertEquals(15, rows.getAdapter().getCount() - 1);
		rows.setSelection(15);
		AppHost.settle(200);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.settle(800);
		assertEquals(16, rows.getAdapter().getCount() - 1);
	}

	@Test
	public void cancelABooking() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		AppConst.userState.setSessionId("s1");
		bookAndPay(1);
		MyBookingsActivity list = myBookingsTab();
		shadowOf(list.getListView()).performItemClick(0);
		MyBookingActivity one = AppHost.next(list, MyBookingActivity.class);
		AppHost.settle(800);
		// On a traveller's own booking the detail screen offers cancel, not the manage menu.
		assertEquals(View.GONE, one.findViewById(R.id.manageOrder).getVisibility());
		one.findViewById(R.id.cancelOrder).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("你确认要取消这个预订吗？"));
		// Status goes from 0 to 5 on confirming, and the detail screen shows 5 as 已取消.
		assertEquals(0, onlyBooking().status);
		confirm.findViewById(R.id.delConfirm).performClick();
		AppHost.settle(800);
		assertEquals(5, onlyBooking().status);
		assertEquals("已取消", ((TextView) one.findViewById(R.id.orderStatus)).getText().toString());

		list = myBookingsTab();
		// The cancelled booking leaves new orders empty and appears under old orders.
		assertEquals(View.VISIBLE, list.findViewById(R.id.noOrdersBox).getVisibility());
		list.findViewById(R.id.oldOrdersTab).performClick();
		AppHost.settle(800);
		assertTrue(AppHost.texts(list).contains(onlyBooking().orderNo));
	}

	@Test
	public void changeABookingsStatus() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		AppConst.userState.setSessionId("s1");
		bookAndPay(1);
		// Logging in as the seeded host switches the detail screen to the manage menu and hides
		// cancel.
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		MyBookingsActivity list = myBookingsTab();
		shadowOf(list.getListView()).performItemClick(0);
		MyBookingActivity one = AppHost.next(list, MyBookingActivity.class);
		AppHost.settle(800);
		assertEquals(View.GONE, one.findViewById(R.id.cancelOrder).getVisibility());
		one.findViewById(R.id.manageOrder).performClick();
		// opt4 sets status 4, shown after the status label as 已完成; the booking then leaves new
		// orders for old orders.
		ShadowDialog.getLatestDialog().findViewById(R.id.opt4).performClick();
		AppHost.settle(800);
		assertEquals(4, onlyBooking().status);
		assertEquals(one.getString(R.string.order_status_lbl) + "已完成", ((TextView) one.findViewById(R.id.orderStatus)).getText().toString());

		list = myBookingsTab();
		assertFalse(AppHost.texts(list).contains(onlyBooking().orderNo));
		list.findViewById(R.id.oldOrdersTab).performClick();
		AppHost.settle(800);
		assertTrue(AppHost.texts(list).contains(onlyBooking().orderNo));
	}

	@Test
	public void finishAnOrderInTheOlderProductCart() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		book(listing("101"), "2");
		MyBookingsActivity list = myBookingsTab();
		// The unfinished-order box opens the product cart's first step, which also holds the
		// tourism line booked above.
		list.findViewById(R.id.unfinishedOrderChkBox).performClick();
		CheckoutStep1Activity cart = AppHost.next(list, CheckoutStep1Activity.class);
		AppHost.settle(800);
		assertTrue(AppHost.texts(cart).contains("怀柔山里农家院"));
		// Plus raises the quantity from 2 to 3, and the total to 3 × 120.00 = 360.00.
		cart.findViewById(R.id.plusBtn).performClick();
		assertEquals("3", ((TextView) cart.findViewById(R.id.cartTQ)).getText().toString());
		assertEquals("360.00", ((TextView) cart.findViewById(R.id.cartTA)).getText().toString());

		cart.findViewById(R.id.confirmOrderBtn).performClick();
		CheckoutStep2Activity address = AppHost.next(cart, CheckoutStep2Activity.class);
		AppHost.settle(800);
		// Submitting with no receiver name is refused with a toast and starts nothing.
		address.findViewById(R.id.submitOrderBtn).performClick();
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(address).peekNextStartedActivity());
		((EditText) address.findViewById(R.id.receiverName)).setText("张三");
		((EditText) address.findViewById(R.id.receiverPhone)).setText("13900000000");
		((EditText) address.findViewById(R.id.deliveryAddrDetail)).setText("北沟村1号");
		// Picks index 1 on each address level in turn, settling half a second after each so the
		// next level can load.
		for (int id : new int[] { R.id.deliveryAddrOpts1, R.id.deliveryAddrOpts2, R.id.deliveryAddrOpts3 }) {
			((Spinner) address.findViewById(id)).setSelection(1);
			AppHost.settle(500);
		}
		// None of the address lookups may fail.
		assertFalse(ShadowToast.showedToast("加载失败！"));
		address.findViewById(R.id.submitOrderBtn).performClick();
		com.quararo.checkout.CheckoutAppPrepayActivity chooser = AppHost.next(address, com.quararo.checkout.CheckoutAppPrepayActivity.class);
		chooser.findViewById(R.id.wechatWrapper).performClick();
		chooser.findViewById(R.id.nextStepBtn).performClick();
		com.quararo.checkout.CheckoutAppPayActivity pay = AppHost.next(chooser, com.quararo.checkout.CheckoutAppPayActivity.class);
		// Set before polling, so the SDK answers paid.
		WXAPIFactory.payAnswersPaid = true;
		untilStarting(pay);
		Payment p = ws.store().payments.get(Long.parseLong(pay.paymentId));
		assertEquals("360.00", p.amount);
		// With the source set to product, the entry activity starts the checkout package's checker
		// instead.
		Activity checker = AppHost.next(AppHost.next(pay, WXPayEntryActivity.class), com.quararo.checkout.WechatPayCheckerActivity.class);
		AppHost.settle(2000);
		assertNull(shadowOf(checker).peekNextStartedActivity());
		p.paid = true;
		untilStarting(checker);
		// Once paid, the product checker ends on step 3.
		CheckoutStep3Activity done = AppHost.next(checker, CheckoutStep3Activity.class);
		AppHost.settle(800);
		assertTrue(AppHost.texts(done).contains("订单已提交"));
		Booking b = onlyBooking();
		assertEquals(p.id, b.paymentId);
		// The order takes the raised quantity 3, keeps the typed receiver on its delivery address,
		// and the session's cart is emptied but still present.
		assertEquals(3, b.items.get(0).qty);
		assertEquals("张三", ws.store().deliveryAddrs.get(b.deliveryAddrId).name);
		assertTrue(ws.store().carts.get(AppConst.userState.getSessionId()).isEmpty());
	}

	// ---- rules these jobs rest on ----

	@Test
	public void zeroQuantityTakesABookedItemOffTheBasketAndTheCart() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		TourismActivity t = listing("101");
		Dialog panel = book(t, "2");
		// Booking 0 of the same price takes the line out of the cart, and with the basket empty
		// the panel hides its pay box.
		book(t, "0");
		assertTrue(ws.store().carts.get(AppConst.userState.getSessionId()).isEmpty());
		assertEquals(View.GONE, panel.findViewById(R.id.buyAndPayBox).getVisibility());
	}

	@Test
	public void anUnpaidPaymentBooksNothing() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		book(listing("101"), "2");
		Message m = new Message();
		// A payment prepared for the session but never marked paid.
		MsgWrapper.wrap(new CheckoutPrepayWS().request(RuntimeEnvironment.getApplication(), null), m);
		// Opened directly with checkout's extras, CheckoutActivity refuses to book and shows the
		// not-paid error.
		CheckoutActivity done = AppHost.start(CheckoutActivity.class, new Intent().putExtra("payment_id", m.getData().getString("pay_id"))
				.putExtra("tourism_id", "101").putExtra("bookings", BOOKINGS).putExtra("note", ""));
		AppHost.settle(800);
		assertEquals("付款尚未完成", ((TextView) done.findViewById(R.id.loadError)).getText().toString());
		assertTrue(ws.store().bookings.isEmpty());
	}

	@Test
	public void theCartRemovesALineAndClearsAfterConfirming() {
		AppHost.signUpAndLogIn("traveller", "secret1");
		Context c = RuntimeEnvironment.getApplication();
		// Three lines: 101 at 120.00 ×1, 102 at 60.00 ×2 and 101 at 40.00 ×3, so a quantity of 6
		// and a total of 360.00.
		MsgWrapper.wrap(new AddTourismToCartWS().request(c, "101", "120.00", "9-人", "1"), new Message());
		MsgWrapper.wrap(new AddTourismToCartWS().request(c, "102", "60.00", "2-人", "2"), new Message());
		MsgWrapper.wrap(new AddTourismToCartWS().request(c, "101", "40.00", "10-人", "3"), new Message());
		CheckoutStep1Activity cart = AppHost.start(CheckoutStep1Activity.class, new Intent());
		AppHost.settle(800);
		LinearLayout rows = (LinearLayout) cart.findViewById(R.id.resultListBox);
		// the other line of the same listing keeps its quantity, and stays when this one goes
		rows.getChildAt(0).findViewById(R.id.plusBtn).performClick();
		// 7 and 480.00 show that row 0 is the 120.00 line: 2×120 + 2×60 + 3×40.
		assertEquals("7", ((TextView) cart.findViewById(R.id.cartTQ)).getText().toString());
		assertEquals("480.00", ((TextView) cart.findViewById(R.id.cartTA)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.removeItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		AppHost.settle(800);
		// Removing it leaves 2 + 3 = 5 items, with listing 102 first in the stored cart.
		assertEquals(2, rows.getChildCount());
		assertEquals("5", ((TextView) cart.findViewById(R.id.cartTQ)).getText().toString());
		assertEquals(102, ws.store().carts.get(AppConst.userState.getSessionId()).get(0).listingId);

		cart.findViewById(R.id.clearCart).performClick();
		// Cancelling the clear leaves both lines in the store.
		ShadowDialog.getLatestDialog().findViewById(R.id.delCancel).performClick();
		assertEquals(2, ws.store().carts.get(AppConst.userState.getSessionId()).size());
		cart.findViewById(R.id.clearCart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		AppHost.settle(800);
		assertEquals(0, rows.getChildCount());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.explore).getVisibility());
		// A confirmed clear empties the rows, shows the explore prompt and removes the session's
		// cart entry entirely.
		assertNull(ws.store().carts.get(AppConst.userState.getSessionId()));
	}
}
