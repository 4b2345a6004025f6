/*
 * Covers starting the app, the privacy consent, the config and update check, and the sign-up,
 * log-in, password-reset and log-out flows under Robolectric, against a WebService started for
 * each test. Setup clears the AppConst.KVS config map and rewrites the app's small .ini files, so
 * each test starts as a fresh install with consent given and nothing stored. openApp builds
 * TabMainActivity and waits until the service's config fills KVS. Most flows then go from the me
 * tab to the choice screen and on to a log-in or sign-up form, typing into fields and using
 * toastOf to click and read the toast that follows. Assertions check the screens, the stored files
 * and the service's Store.
 */
package com.quararo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import com.quararo.app.constant.AppConst;
import com.quararo.assistant.Utils;
import com.quararo.profile.MyBookingsActivity;
import com.quararo.profile.MyMsgsActivity;
import com.quararo.tourism.TourismMeActivity;
import com.quararo.tourism.TourismSearchHintActivity;
import com.quararo.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import replacement.Listing;
import replacement.Reply;
import replacement.Store;
import replacement.User;
import replacement.WebService;

/** Opening the app, accounts and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenTheAppTest {
	private WebService ws;

	@Before
	public void startService() throws Exception {
		ws = WebService.start();
		AppHost.loggedOut();
		// Emptied so that the wait in openApp passes only after the new start has loaded the
		// service's config again.
		AppConst.KVS.clear();
		// a fresh install: consent given (the home test takes it back), nothing stored
		Utils.saveFile("privacy.tour.ini", "1");
		// Empty values mean no skipped update time, no stored log-in ids and no account count for
		// this phone.
		for (String f : new String[] {"appv.pntar.ini", "log_ui.pntar.ini", "log_uid.pntar.ini", "uname.user.ini"}) {
			Utils.saveFile(f, "");
		}
	}

	@After
	public void stopService() {
		ws.stop();
	}

	// ---- jobs ----

	@Test
	public void homeShowsTheServicesListings() {
		// Taking the consent back makes the privacy dialog appear on this start.
		Utils.saveFile("privacy.tour.ini", "");
		TabMainActivity tabMain = openApp();
		MainActivity home = (MainActivity) AppHost.showTab(tabMain);
		click(ShadowDialog.getLatestDialog(), R.id.confirmBtn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Confirming writes "1" to the consent file, the same value the setup stores for a fresh
		// install.
		assertEquals("1", Utils.readTxtFile("privacy.tour.ini").trim());
		AppHost.settle(4000);
		String shown = AppHost.texts(home.getWindow().getDecorView());
		String stories = AppHost.texts(home.findViewById(R.id.travelStoryItems)) + AppHost.texts(home.findViewById(R.id.farmStoryItems));
		String lists = AppHost.texts(home.findViewById(R.id.listsItems));
		String cities = AppHost.texts(home.findViewById(R.id.hotCities));
		Store s = ws.store();
		// Every listing the store says is shown must appear on the home screen, and its city must
		// appear among the hot cities.
		for (Listing listing : s.shownListings()) {
			assertTrue(listing.title + " not on the home screen", shown.contains(listing.title));
			assertTrue(cities.contains(s.regions.get(listing.cityId).name));
		}
		s.stories.values().forEach(st -> assertTrue(st.title, stories.contains(st.title)));
		s.lists.values().forEach(l -> assertTrue(l.title, lists.contains(l.title)));

		assertEquals(View.VISIBLE, tabMain.findViewById(R.id.tabsGroup).getVisibility());
		assertTrue(tab(tabMain, R.id.searchTab) instanceof TourismSearchHintActivity);
		assertTrue(tab(tabMain, R.id.msgTab) instanceof MyMsgsActivity);
		assertTrue(tab(tabMain, R.id.bookingsTab) instanceof MyBookingsActivity);
		assertTrue(tab(tabMain, R.id.mineTab) instanceof TourismMeActivity);
		assertTrue(tab(tabMain, R.id.homeTab) instanceof MainActivity);

		// a service error shows its text, and the page still replaces the guide
		ws.add("/ws/pntar/tourism", r -> Reply.fail("服务器出错了"));
		home = (MainActivity) AppHost.showTab(openApp());
		AppHost.settle(4000);
		assertEquals("服务器出错了", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.guide0Box).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.mainPage).getVisibility());
	}

	@Test
	public void appConfigAndUpdate() {
		Store s = ws.store();
		// The service reports version 2.0, which makes the new start offer an update, as the
		// dialog text checked below shows.
		s.settings.put("app_version", "2.0");
		byte[] apk = "not a signed package".getBytes();
		// The download serves bytes that are not an Android package, so the install check later
		// must reject them.
		s.files.put(s.settings.get("app_apk"), apk);
		// Mounted external storage gives the download somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Dialog update = updateDialogOfNewStart();
		// The config values from the service are copied into KVS under the app's own keys.
		assertEquals(s.settings.get("weixin_app_id"), AppConst.KVS.get(AppConst.WEIXIN_AK));
		assertEquals(s.settings.get("weixin_app_secret"), AppConst.KVS.get(AppConst.WEIXIN_AS));
		assertEquals(s.settings.get("weibo_app_key"), AppConst.KVS.get(AppConst.WEIBO_AK));
		assertEquals(s.settings.get("weibo_app_secret"), AppConst.KVS.get(AppConst.WEIBO_AS));
		assertEquals(s.settings.get("weibo_token_url"), AppConst.KVS.get(AppConst.WEIBO_TOKEN_URL));
		assertTrue(AppHost.texts(update.getWindow().getDecorView()).contains("新版本V2.0"));

		// skip: not offered again within the interval (7 days)
		click(update, R.id.actCancel);
		assertFalse(update.isShowing());
		long until = Utils.toLongValue(Utils.readTxtFile("appv.pntar.ini"));
		// The skip time must lie more than 6 days (6 * 86,400,000 ms) ahead, a margin just under
		// the 7-day interval.
		assertTrue(until > new Date().getTime() + 6 * 86400000L);
		// Null means the new start showed no new update dialog.
		assertNull(updateDialogOfNewStart());

		// interval over: update downloads the file; it is no package signed as this app, so it is
		// deleted and nothing is installed
		Utils.saveFile("appv.pntar.ini", "" + (new Date().getTime() - 1000));
		click(updateDialogOfNewStart(), R.id.actConfirm);
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.waitFor(() -> !download.isShowing());
		// The progress reaches the full byte count of the file served, so the whole download ran.
		assertEquals(apk.length, download.getProgress());
		// list returns null when the folder is missing, which counts as no files left.
		String[] left = Environment.getExternalStorageDirectory().list((d, n) -> n.endsWith("pntarudp.apk"));
		assertEquals(0, left == null ? 0 : left.length);
		Intent next;
		// Empties the queue of activities started from the last app start; none of them may be the
		// installer's view intent.
		while ((next = shadowOf(lastStart).getNextStartedActivity()) != null) {
			assertNotEquals("installer started", Intent.ACTION_VIEW, next.getAction());
		}

		// a download that fails closes its progress dialog too
		s.files.remove(s.settings.get("app_apk"));
		Utils.saveFile("appv.pntar.ini", "" + (new Date().getTime() - 1000));
		click(updateDialogOfNewStart(), R.id.actConfirm);
		ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.waitFor(() -> !failed.isShowing());
	}

	@Test
	public void chooseLoginOrSignUp() {
		// a gated action: wishing a listing on the home screen
		MainActivity home = (MainActivity) AppHost.showTab(openApp());
		AppHost.settle(4000);
		// Wishing a listing needs a user; while logged out it opens a panel asking to log in or
		// sign up.
		home.findViewById(R.id.wishTourismBtn).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(panel.getWindow().getDecorView()).contains("请先登录或注册"));
		// Each button on the panel closes it and opens the matching screen.
		click(panel, R.id.signupBtn);
		assertFalse(panel.isShowing());
		AppHost.next(home, SignUpActivity.class);
		home.findViewById(R.id.wishTourismBtn).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.loginBtn);
		AppHost.next(home, LoginActivity.class);

		// the screen form, from the me tab
		TourismMeActivity me = (TourismMeActivity) tab(openApp(), R.id.mineTab);
		me.findViewById(R.id.loginOrSignupBox).performClick();
		LoginSignUpActivity choice = AppHost.next(me, LoginSignUpActivity.class);
		choice.findViewById(R.id.loginBtn).performClick();
		LoginActivity login = AppHost.next(choice, LoginActivity.class);
		// The back box on the log-in screen returns to the choice screen.
		login.findViewById(R.id.backBtnBox).performClick();
		choice = AppHost.next(login, LoginSignUpActivity.class);
		choice.findViewById(R.id.signupBtn).performClick();
		AppHost.next(choice, SignUpActivity.class);
		// Moving between these screens logs no one in.
		assertFalse(AppConst.userState.isLoggedIn());
	}

	@Test
	public void registerByEmail() {
		SignUpActivity signUp = signUpScreen();
		signUp.findViewById(R.id.emailBtn).performClick();
		SignUpByEmailActivity form = AppHost.next(signUp, SignUpByEmailActivity.class);
		View mask = form.findViewById(R.id.submitBtnMask);
		// The mask covers the sign-up button until real name, user name and password are all
		// filled; it is gone only after the password is typed.
		assertEquals(View.VISIBLE, mask.getVisibility());
		type(form, R.id.realNameInp, "王小明");
		// AppHost.HOST is an existing account's login, so the service answers with the field error
		// checked below.
		type(form, R.id.userNameInp, AppHost.HOST);
		assertEquals(View.VISIBLE, mask.getVisibility());
		type(form, R.id.passInp, "walk_123");
		assertEquals(View.GONE, mask.getVisibility());
		// the e-mail is taken: the service's field error
		assertEquals("该电子邮件已注册", toastOf(form.findViewById(R.id.signupBtn)).trim());

		type(form, R.id.userNameInp, "xiaoming@example.com");
		// The toast's text is not needed; toastOf is used to wait until the sign-up's work is
		// done.
		toastOf(form.findViewById(R.id.signupBtn));
		// the log-in is kept in the app's own folder, not in the shared one
		assertEquals("", Utils.readTxtFile("log_ui.pntar.ini"));
		User u = ws.store().userByLogin("xiaoming@example.com");
		assertEquals("王小明", u.name);
		assertEquals("walk_123", u.pass);
		// After sign-up the form starts MainActivity, and the log-in finishes in the background.
		newStartFrom(form, MainActivity.class);
		AppHost.waitFor(() -> AppConst.userState.isLoggedIn());
		assertLoggedInAs(u);
	}

	@Test
	public void registerByUserName() {
		SignUpActivity signUp = signUpScreen();
		signUp.findViewById(R.id.userNameInp).performClick();
		SignUpByUserNameActivity form = AppHost.next(signUp, SignUpByUserNameActivity.class);
		// An empty user name is refused before any request.
		assertEquals("请填写用户名", toastOf(form.findViewById(R.id.submitBtn)));
		type(form, R.id.nickNameInp, "田园客");
		type(form, R.id.passInp, "abc");
		// "abc" has 3 characters, fewer than the 6 to 16 the rule allows, so no account is made.
		assertEquals("密码必须为6-16位的数字、字母或'_'组合", toastOf(form.findViewById(R.id.submitBtn)));
		assertNull(ws.store().userByLogin("田园客"));
		// a name the service refuses leaves no log-in stored
		type(form, R.id.nickNameInp, ws.store().userByLogin(AppHost.HOST).name);
		type(form, R.id.passInp, "tian_2024");
		toastOf(form.findViewById(R.id.submitBtn));
		// This form of readTxtFile takes a context as well; the empty result shows the refused
		// name stored no log-in.
		assertEquals("", Utils.readTxtFile(form, "log_ui.pntar.ini"));

		type(form, R.id.nickNameInp, "田园客");
		toastOf(form.findViewById(R.id.submitBtn));
		assertEquals("", Utils.readTxtFile("log_ui.pntar.ini"));
		User u = ws.store().userByLogin("田园客");
		assertEquals("tian_2024", u.pass);
		// The form moves on to the main tabs, and showing a tab lets the log-in finish.
		AppHost.showTab(AppHost.next(form, TabMainActivity.class));
		AppHost.waitFor(() -> AppConst.userState.isLoggedIn());
		assertLoggedInAs(u);
	}

	@Test
	public void logInByEmail() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.emailBtn).performClick();
		LoginByEmailActivity form = AppHost.next(login, LoginByEmailActivity.class);
		View mask = form.findViewById(R.id.submitBtnMask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		type(form, R.id.userNameInp, AppHost.HOST);
		type(form, R.id.passInp, "host999");
		assertEquals(View.GONE, mask.getVisibility());
		// A wrong password shows the service's error and leaves the app logged out.
		assertEquals("用户名/邮箱或密码错误", toastOf(form.findViewById(R.id.loginBtn)));
		assertFalse(AppConst.userState.isLoggedIn());

		type(form, R.id.passInp, AppHost.HOST_PASS);
		toastOf(form.findViewById(R.id.loginBtn));
		// A good log-in closes the form.
		assertTrue(form.isFinishing());
		assertEquals("", Utils.readTxtFile("log_ui.pntar.ini"));
		assertLoggedInAs(ws.store().userByLogin(AppHost.HOST));
		TourismMeActivity me = (TourismMeActivity) tab(openApp(), R.id.mineTab);
		// Logged in, the me tab hides its log-in or sign-up box.
		assertEquals(View.GONE, me.findViewById(R.id.loginOrSignupBox).getVisibility());
	}

	@Test
	public void logInByUserName() {
		User host = ws.store().userByLogin(AppHost.HOST);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.userNameInp).performClick();
		LoginByUserNameActivity form = AppHost.next(login, LoginByUserNameActivity.class);
		type(form, R.id.userNameInp, host.name);
		type(form, R.id.passInp, "host999");
		assertEquals("用户名/邮箱或密码错误", toastOf(form.findViewById(R.id.loginBtn)));
		assertFalse(AppConst.userState.isLoggedIn());

		type(form, R.id.passInp, AppHost.HOST_PASS);
		toastOf(form.findViewById(R.id.loginBtn));
		assertLoggedInAs(host);
		assertEquals("", Utils.readTxtFile("log_ui.pntar.ini"));
		TourismMeActivity me = (TourismMeActivity) tab(AppHost.next(form, TabMainActivity.class), R.id.mineTab);
		// The switch box shows on the me tab once a user is logged in.
		assertEquals(View.VISIBLE, me.findViewById(R.id.switchBox).getVisibility());
	}

	@Test
	public void socialSignInWithWeChatQqAndWeibo() {
		// WeChat, not known yet: its sign-up (by e-mail, after the confirm box)
		LoginActivity login = loginScreen();
		login.findViewById(R.id.weixinBtn).performClick();
		AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		WXEntryActivity entry = AppHost.next(login, WXEntryActivity.class);
		// For an account the service does not know, the entry screen starts the e-mail sign-up,
		// and a confirm box must be accepted first.
		SignUpByEmailActivity wxForm = newStartFrom(entry, SignUpByEmailActivity.class);
		click(ShadowDialog.getLatestDialog(), R.id.confirmIt);
		type(wxForm, R.id.userNameInp, "wx@example.com");
		type(wxForm, R.id.passInp, "wx_pass1");
		toastOf(wxForm.findViewById(R.id.signupBtn));
		User wx = ws.store().userByLogin("wx@example.com");
		// The new account is saved with the social type and a default name prefix.
		assertEquals(AppConst.SNS_WEIXIN, wx.snsType);
		assertTrue(wx.name.startsWith("微信用户"));

		// WeChat again: known, logged in
		AppHost.loggedOut();
		LoginActivity again = loginScreen();
		again.findViewById(R.id.weixinBtn).performClick();
		AppHost.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		AppHost.next(again, WXEntryActivity.class);
		// The second time the same social account is known, so the log-in finishes with no form.
		AppHost.waitFor(() -> AppConst.userState.isLoggedIn());
		assertLoggedInAs(wx);

		// Weibo, not known: confirm, then sign-up by user name bound to the Weibo id
		AppHost.loggedOut();
		LoginActivity wbLogin = loginScreen();
		wbLogin.findViewById(R.id.weiboBtn).performClick();
		// Waits until the confirm box has opened, since it appears only after background work.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.quararo.box.CommonDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog(), R.id.confirmIt);
		SignUpByUserNameActivity wbForm = AppHost.next(wbLogin, SignUpByUserNameActivity.class);
		type(wbForm, R.id.nickNameInp, "微博游客");
		type(wbForm, R.id.passInp, "weibo_1");
		toastOf(wbForm.findViewById(R.id.submitBtn));
		User wb = ws.store().userByLogin("微博游客");
		assertEquals(AppConst.SNS_SINA_WEIBO, wb.snsType);

		// Weibo again: known, logged in
		AppHost.loggedOut();
		LoginActivity wbAgain = loginScreen();
		wbAgain.findViewById(R.id.weiboBtn).performClick();
		// Once known, the second social account logs straight in, with no dialog.
		AppHost.waitFor(() -> AppConst.userState.isLoggedIn());
		assertLoggedInAs(wb);
		AppHost.next(wbAgain, TabMainActivity.class);

		// QQ: the code never checks the QQ id; it goes to sign-up with the QQ nickname
		AppHost.loggedOut();
		LoginActivity qqLogin = loginScreen();
		qqLogin.findViewById(R.id.qqBtn).performClick();
		AppHost.waitFor(() -> shadowOf(qqLogin).peekNextStartedActivity() != null);
		SignUpByUserNameActivity qqForm = AppHost.next(qqLogin, SignUpByUserNameActivity.class);
		String nick = ((EditText) qqForm.findViewById(R.id.nickNameInp)).getText().toString();
		assertTrue(nick.startsWith("QQ user"));
		type(qqForm, R.id.passInp, "qq_pass1");
		toastOf(qqForm.findViewById(R.id.submitBtn));
		// The stored login is the nickname with its spaces removed.
		assertTrue(ws.store().userByLogin(nick.replace(" ", "")) != null);
	}

	@Test
	public void forgotPassword() {
		User host = ws.store().userByLogin(AppHost.HOST);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.emailBtn).performClick();
		LoginByEmailActivity byEmail = AppHost.next(login, LoginByEmailActivity.class);
		byEmail.findViewById(R.id.forgot).performClick();
		FindPassActivity find = AppHost.next(byEmail, FindPassActivity.class);
		type(find, R.id.userNameInp, AppHost.HOST);
		toastOf(find.findViewById(R.id.sendEmail));
		// The mailed code is read from the store, as the e-mail would deliver it.
		String code = ws.store().resetCodes.get(host.id);
		View sent = find.findViewById(R.id.successBox);
		assertEquals(View.VISIBLE, sent.getVisibility());
		sent.performClick();
		FindPassCodeActivity codeForm = AppHost.next(find, FindPassCodeActivity.class);
		type(codeForm, R.id.codeInp, code);
		codeForm.findViewById(R.id.submitBtn).performClick();
		// an edit while the code is checked changes nothing: the checked code goes on
		type(codeForm, R.id.codeInp, "000000");
		AppHost.waitFor(() -> shadowOf(codeForm).peekNextStartedActivity() != null);
		FindPassResetActivity reset = AppHost.next(codeForm, FindPassResetActivity.class);
		type(reset, R.id.newPassInp, "fresh_77");
		type(reset, R.id.newPassInpConfirm, "fresh_78");
		// Passwords that differ are refused, and the host's password stays as it was.
		assertEquals("两次密码输入不一致！", toastOf(reset.findViewById(R.id.submitBtn)));
		assertEquals(AppHost.HOST_PASS, host.pass);
		type(reset, R.id.newPassInpConfirm, "fresh_77");
		assertEquals("密码设置完成", toastOf(reset.findViewById(R.id.submitBtn)));
		assertEquals("fresh_77", host.pass);

		LoginByEmailActivity form = AppHost.start(LoginByEmailActivity.class, new Intent());
		type(form, R.id.userNameInp, AppHost.HOST);
		type(form, R.id.passInp, AppHost.HOST_PASS);
		// After the reset the old password is refused and only the new one logs in.
		assertEquals("用户名/邮箱或密码错误", toastOf(form.findViewById(R.id.loginBtn)));
		type(form, R.id.passInp, "fresh_77");
		toastOf(form.findViewById(R.id.loginBtn));
		assertLoggedInAs(host);
	}

	@Test
	public void meScreenSettingsAndLogOut() {
		// the host's account holds this phone's Weibo user: a Weibo sign-in, which keeps the user id
		openApp();
		User host = ws.store().userByLogin(AppHost.HOST);
		// Binds the host's account to the uid that a Weibo token yields for the configured app
		// key, so the Weibo sign-in below finds the host.
		host.snsType = AppConst.SNS_SINA_WEIBO;
		host.openId = new Oauth2AccessToken(new AuthInfo(null, AppConst.KVS.get(AppConst.WEIBO_AK), null, null)).getUid();
		LoginActivity login = loginScreen();
		login.findViewById(R.id.weiboBtn).performClick();
		AppHost.waitFor(() -> AppConst.userState.isLoggedIn());
		assertLoggedInAs(host);
		AppHost.next(login, TabMainActivity.class);
		// A Weibo sign-in also stores the uid file, which log-out must empty.
		assertFalse(Utils.readTxtFile("log_uid.pntar.ini").isEmpty());
		TourismMeActivity me = (TourismMeActivity) tab(openApp(), R.id.mineTab);
		assertEquals(View.GONE, me.findViewById(R.id.loginOrSignupBox).getVisibility());
		// one bottom bar in the tab root: its own; opened by itself the screen brings one
		assertNull(me.findViewById(R.id.homeTab5));
		// Opened alone, the me screen inflates its own bottom bar, unlike inside the tab root.
		assertNotNull(AppHost.start(TourismMeActivity.class, new Intent()).findViewById(R.id.homeTab5));
		me.findViewById(R.id.settings).performClick();
		SettingsActivity settings = AppHost.next(me, SettingsActivity.class);
		View logout = settings.findViewById(R.id.logoutBox);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		// Log-out does its work in the background, then starts the home screen.
		AppHost.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		MainActivity home = AppHost.next(settings, MainActivity.class);
		assertFalse(AppConst.userState.isLoggedIn());
		// Both log-in files are emptied; the first is read through the context form of
		// readTxtFile.
		assertEquals("", Utils.readTxtFile(home, "log_ui.pntar.ini"));
		assertEquals("", Utils.readTxtFile("log_uid.pntar.ini"));

		// a new start is not logged in silently; gated actions ask for login
		home = (MainActivity) AppHost.showTab(openApp());
		AppHost.settle(4000);
		assertFalse(AppConst.userState.isLoggedIn());
		home.findViewById(R.id.wishTourismBtn).performClick();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先登录或注册"));
		me = (TourismMeActivity) tab(openApp(), R.id.mineTab);
		assertEquals(View.VISIBLE, me.findViewById(R.id.loginOrSignupBox).getVisibility());
		// Opened while logged out, the settings screen hides its log-out box.
		assertEquals(View.GONE, AppHost.start(SettingsActivity.class, new Intent()).findViewById(R.id.logoutBox).getVisibility());
	}

	@Test
	public void silentLogin() {
		logInByEmailAsHost();

		// a new start of the app: nothing typed
		AppHost.loggedOut();
		AppHost.showTab(openApp());
		AppHost.waitFor(() -> AppConst.userState.isLoggedIn());
		assertLoggedInAs(ws.store().userByLogin(AppHost.HOST));
	}

	// ---- rules and error paths ----

	@Test
	public void decliningPrivacyClosesTheApp() {
		Utils.saveFile("privacy.tour.ini", "");
		MainActivity home = (MainActivity) AppHost.showTab(openApp());
		// Declining consent finishes the home screen and leaves the consent file empty.
		click(ShadowDialog.getLatestDialog(), R.id.cancelBtn);
		assertTrue(home.isFinishing());
		assertEquals("", Utils.readTxtFile("privacy.tour.ini"));
	}

	@Test
	public void resetNeedsTheMailedCode() {
		// Started directly with the user name, without any code being sent first.
		FindPassCodeActivity codeForm = AppHost.start(FindPassCodeActivity.class,
				new Intent().putExtra("user_name", AppHost.HOST));
		// An empty code is refused first, then a code that does not match; neither case moves on
		// to the reset screen.
		assertEquals("请输入验证码", toastOf(codeForm.findViewById(R.id.submitBtn)));
		type(codeForm, R.id.codeInp, "123456");
		assertEquals("验证码错误", toastOf(codeForm.findViewById(R.id.submitBtn)));
		assertNull(shadowOf(codeForm).peekNextStartedActivity());
	}

	@Test
	public void userNameSignUpLimits() {
		SignUpByUserNameActivity form = AppHost.start(SignUpByUserNameActivity.class, new Intent());
		// Thirty-one characters, one over the limit of 30 in the message.
		type(form, R.id.nickNameInp, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		type(form, R.id.passInp, "good_pass");
		assertEquals("用户名最长30字符", toastOf(form.findViewById(R.id.submitBtn)));
		// A stored count of 5 accounts for this phone makes the form refuse a sixth before any
		// request, so no account is created.
		Utils.saveFile("uname.user.ini", "5");
		type(form, R.id.nickNameInp, "第六个");
		assertEquals("一个手机号只能注册 5 个帐号", toastOf(form.findViewById(R.id.submitBtn)));
		AppHost.settle(500);
		assertNull(ws.store().userByLogin("第六个"));
	}

	// ---- helpers ----

	private TabMainActivity lastStart;

	private TabMainActivity openApp() {
		// Kept so appConfigAndUpdate can read the activities this start launched.
		lastStart = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// The service's config arrives in the background; KVS being non-empty shows it has loaded.
		AppHost.waitFor(() -> !AppConst.KVS.isEmpty());
		return lastStart;
	}

	/** Starts the app and waits for the service's config; the update dialog shown, or null. */
	private Dialog updateDialogOfNewStart() {
		// The dialog seen before the start is kept so that an old dialog is not taken for a new
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		AppConst.KVS.clear();
		openApp();
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no new dialog appeared or when the latest one is not showing.
		return d == before || d == null || !d.isShowing() ? null : d;
	}

	private static Activity tab(TabMainActivity tabMain, int tabId) {
		// Clicks the bottom tab and returns the activity the tab host now shows.
		tabMain.findViewById(tabId).performClick();
		return AppHost.showTab(tabMain);
	}

	private LoginActivity loginScreen() {
		// Reaches the log-in screen as a user would: me tab, then the choice screen, then its
		// log-in button.
		TourismMeActivity me = (TourismMeActivity) tab(openApp(), R.id.mineTab);
		me.findViewById(R.id.loginOrSignupBox).performClick();
		LoginSignUpActivity choice = AppHost.next(me, LoginSignUpActivity.class);
		choice.findViewById(R.id.loginBtn).performClick();
		return AppHost.next(choice, LoginActivity.class);
	}

	private SignUpActivity signUpScreen() {
		TourismMeActivity me = (TourismMeActivity) tab(openApp(), R.id.mineTab);
		me.findViewById(R.id.loginOrSignupBox).performClick();
		LoginSignUpActivity choice = AppHost.next(me, LoginSignUpActivity.class);
		choice.findViewById(R.id.signupBtn).performClick();
		return AppHost.next(choice, SignUpActivity.class);
	}

	private void logInByEmailAsHost() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.emailBtn).performClick();
		LoginByEmailActivity form = AppHost.next(login, LoginByEmailActivity.class);
		type(form, R.id.userNameInp, AppHost.HOST);
		type(form, R.id.passInp, AppHost.HOST_PASS);
		toastOf(form.findViewById(R.id.loginBtn));
		assertLoggedInAs(ws.store().userByLogin(AppHost.HOST));
	}

	/** Waits for the activity that {@code from}'s work starts, and starts it. */
	private static <T extends Activity> T newStartFrom(Activity from, Class<T> type) {
		// Waits because the next activity is started only after background work ends.
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppHost.next(from, type);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Dialog d, int id) {
		// Fails with a NullPointerException if the dialog has no view with that id.
		d.findViewById(id).performClick();
	}

	/** Clicks and returns the text of the toast that follows (the app's work included). */
	private static String toastOf(View v) {
		// Clears earlier toasts, so the wait below ends only on a toast raised by this click.
		ShadowToast.reset();
		v.performClick();
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void assertLoggedInAs(User u) {
		assertTrue(AppConst.userState.isLoggedIn());
		// Compares ids, so it proves which user is logged in, not just that one is.
		assertEquals(u.id, AppConst.userState.getUserId());
	}
}
