/*
 * Robolectric tests that tap through the help, feedback, report and space screens and check what
 * each screen shows and what reached the web service. A WebService is started before each test and
 * stopped after it, and each test begins logged out. Helpers open the feedback screen from home's
 * menu, open a listing's page, and open the report screen for a logged-in user. Assertions read
 * toasts, visibility and focus on screen, and the `feedback` and `flags` collections of
 * `ws.store()`.
 */
package com.quararo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quararo.space.AddSpaceActivity;
import com.quararo.space.CompleteSpaceActivity;
import com.quararo.space.EditSpaceAddiInfoActivity;
import com.quararo.space.EditSpaceLocationActivity;
import com.quararo.space.EditSpacePhotoActivity;
import com.quararo.space.EditSpacePriceActivity;
import com.quararo.space.EditSpaceSummaryActivity;
import com.quararo.space.EditSpaceTitleActivity;
import com.quararo.space.SpaceActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.tourism.TourismMeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Feedback;
import replacement.Flag;
import replacement.WebService;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackReportSpaceTest {
	/**
	 * The service for the current test; its `store()` records every feedback and flag the app
	 * sends, so the tests can check the payload.
	 */
	private WebService ws;

	@Before
	public void startService() throws Exception {
		ws = WebService.start();
		// Each test starts with no user, so `openFlag` must log in on its own before a report can
		// be opened.
		AppHost.loggedOut();
	}

	@After
	public void stopService() {
		// Stopping after every test keeps one test's stored feedback and flags out of the next.
		ws.stop();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}


	/** Home's menu → Feedback. */
	private static FeedbackActivity openFeedback() {
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		MainActivity home = (MainActivity) AppHost.showTab(tabMain);
		click(home, R.id.optsBtnBox);
		// The options menu is a PopupWindow rather than a view of `home`, so it is found through
		// the application's shadow as the latest popup shown.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.popupOpt4).performClick();
		return AppHost.next(home, FeedbackActivity.class);
	}

	/** A listing's page, loaded. */
	private TourismActivity listingPage() {
		// The id of the first shown listing is passed as a String extra: `id + ""` turns the
		// number into text.
		TourismActivity item = AppHost.start(TourismActivity.class,
				new Intent().putExtra("pro_id", ws.store().shownListings().get(0).id + ""));
		// The page loads its listing asynchronously, and the flag button becomes visible only
		// after that.
		AppHost.waitFor(() -> item.findViewById(R.id.flagBtn).isShown());
		return item;
	}

	/** A report on a listing, from its page as a logged-in user reaches it. */
	private FlagActivity openFlag() {
		// Logging in before the page opens makes the flag button start FlagActivity instead of
		// showing the login panel checked in `reportAnItem`.
		AppHost.signUpAndLogIn("reporter", "secret1");
		TourismActivity item = listingPage();
		click(item, R.id.flagBtn);
		return AppHost.next(item, FlagActivity.class);
	}

	private static void send(FeedbackActivity f, String email, String text) {
		((EditText) f.findViewById(R.id.email)).setText(email);
		((EditText) f.findViewById(R.id.desc)).setText(text);
		click(f, R.id.sendFeedback);
	}

	private static void report(FlagActivity f, String reason) {
		((EditText) f.findViewById(R.id.flagDesc)).setText(reason);
		click(f, R.id.submit);
	}

	@Test
	public void help() {
		// The `tab` extra set to `tab4` makes the tab root open on the "me" tab.
		Intent tab4 = new Intent().putExtra("tab", "tab4");
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class, tab4).setup().get();
		TourismMeActivity me = (TourismMeActivity) AppHost.showTab(tabMain);
		click(me, R.id.help);
		HelpActivity help = AppHost.next(me, HelpActivity.class);

		click(help, R.id.aboutUsBox);
		AboutUsActivity about = AppHost.next(help, AboutUsActivity.class);
		click(about, R.id.closeBtnBox);
		assertTrue(about.isFinishing());

		click(help, R.id.contactUsBox);
		ContactUsActivity contact = AppHost.next(help, ContactUsActivity.class);
		// The screen's texts are the failure message, so a failing run shows what was on screen.
		assertTrue(AppHost.texts(contact), AppHost.texts(contact).contains("微博"));

		click(help, R.id.termsBox);
		// Terms is not a screen of the app: it is an ACTION_VIEW intent carrying the web link from
		// resources.
		Intent terms = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(help.getString(R.string.terms_web_link), terms.getDataString());
		click(help, R.id.closeBtnBox);
		assertTrue(help.isFinishing());
	}

	@Test
	public void sendFeedback() {
		FeedbackActivity f = openFeedback();
		send(f, "guest@example.com", "地图打不开");
		// Sending is asynchronous, so the test waits until the success box appears before checking
		// the toast.
		AppHost.waitFor(() -> f.findViewById(R.id.successBox).getVisibility() == View.VISIBLE);
		assertEquals(f.getString(R.string.sended), ShadowToast.getTextOfLatestToast());
		// After a successful send, the send button is gone.
		assertEquals(View.GONE, f.findViewById(R.id.sendFeedback).getVisibility());
		Feedback sent = ws.store().feedback.get(0);
		assertEquals("guest@example.com", sent.email);
		assertEquals("地图打不开", sent.text);
	}

	@Test
	public void reportAnItem() {
		TourismActivity loggedOut = listingPage();
		click(loggedOut, R.id.flagBtn);
		assertNotNull("no login panel", ShadowDialog.getLatestDialog().findViewById(R.id.signupBtn));
		// When logged out, the flag button only opens the login panel and starts no activity.
		assertNull(shadowOf(loggedOut).getNextStartedActivity());
		FlagActivity f = openFlag();
		report(f, "照片与实际不符");
		AppHost.waitFor(f::isFinishing);
		assertEquals("已发送！", ShadowToast.getTextOfLatestToast());
		Flag flag = ws.store().flags.get(0);
		assertEquals(ws.store().shownListings().get(0).id + "", flag.itemId);
		// Reports made from a listing page carry the listing id as text and the type
		// `BIZ_TOURISM`.
		assertEquals("BIZ_TOURISM", flag.type);
		assertEquals("照片与实际不符", flag.text);
	}

	@Test
	public void spaceScreens() {
		AddSpaceActivity add = AppHost.start(AddSpaceActivity.class, new Intent());
		click(add, R.id.box2);
		CompleteSpaceActivity complete = AppHost.next(add, CompleteSpaceActivity.class);
		// `steps` and `editors` are parallel arrays: tapping `steps[i]` must open `editors[i]`.
		// For example, `step3Box` opens `EditSpacePriceActivity`.
		int[] steps = {R.id.step1Box, R.id.step2Box, R.id.step3Box, R.id.step4Box, R.id.optionalBox};
		Class<?>[] editors = {EditSpaceTitleActivity.class, EditSpaceSummaryActivity.class,
				EditSpacePriceActivity.class, EditSpaceLocationActivity.class, EditSpaceAddiInfoActivity.class};
		for (int i = 0; i < steps.length; i++) {
			click(complete, steps[i]);
			// `asSubclass` narrows the raw class to `Class<? extends Activity>`, which
			// `AppHost.next` needs.
			Activity editor = AppHost.next(complete, editors[i].asSubclass(Activity.class));
			click(editor, R.id.backBtnBox);
			assertTrue(editors[i].getSimpleName(), editor.isFinishing());
		}
		click(complete, R.id.previewBtn);
		SpaceActivity space = AppHost.next(complete, SpaceActivity.class);
		click(space, R.id.backBtnBox);
		assertTrue(space.isFinishing());

		// The photo editor is started directly, not from the checklist, so closing it leaves
		// `complete` open for the taps below.
		EditSpacePhotoActivity photos = AppHost.start(EditSpacePhotoActivity.class, new Intent());
		assertTrue(AppHost.texts(photos).contains("添加照片"));
		click(photos, R.id.backBtnBox);
		assertTrue(photos.isFinishing());
		click(complete, R.id.backBtnBox);
		click(add, R.id.closeBox);
		assertTrue(complete.isFinishing() && add.isFinishing());
	}

	@Test
	public void feedbackWithAnEmptyFieldIsNotSent() {
		FeedbackActivity f = openFeedback();
		Button sendButton = (Button) f.findViewById(R.id.sendFeedback);
		// Focus is placed on `desc` first, so a later move of focus to `email` shows which blank
		// field the screen rejected.
		f.findViewById(R.id.desc).requestFocus();
		// A blank email keeps the button text unchanged and moves focus to the email field.
		send(f, " ", "地图打不开");
		assertTrue(f.findViewById(R.id.email).hasFocus());
		assertEquals("发送反馈", sendButton.getText().toString());
		send(f, "guest@example.com", "  ");
		assertTrue(f.findViewById(R.id.desc).hasFocus());
		assertEquals("发送反馈", sendButton.getText().toString());
		// Waiting lets any request that slipped through reach the store before the store is
		// checked for emptiness.
		AppHost.settle(500);
		assertTrue(ws.store().feedback.isEmpty());
	}

	@Test
	public void reportNeedsAReasonOfAtMost2000Characters() {
		FlagActivity f = openFlag();
		report(f, "");
		assertEquals("请输入举报理由", ShadowToast.getTextOfLatestToast());
		// 2001 characters are refused and 2000 are accepted, so the limit is inclusive at 2000.
		report(f, "很".repeat(2001));
		assertEquals("举报理由最多2000 字符", ShadowToast.getTextOfLatestToast());
		AppHost.settle(500);
		assertTrue(ws.store().flags.isEmpty());
		report(f, "很".repeat(2000));
		AppHost.waitFor(f::isFinishing);
		assertEquals(2000, ws.store().flags.get(0).text.length());
	}

	@Test
	public void reportTheServiceRefusesShowsItsReason() {
		// Started with an empty intent, the report has no item; the service's refusal text appears
		// as a toast and the screen stays open.
		FlagActivity f = AppHost.start(FlagActivity.class, new Intent());
		report(f, "照片与实际不符");
		AppHost.waitFor(() -> "举报的项目无效".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!f.isFinishing() && ws.store().flags.isEmpty());
	}
}
