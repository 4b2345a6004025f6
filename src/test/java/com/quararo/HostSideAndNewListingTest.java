/*
 * Robolectric tests for the host side of the app: switching between traveller and host mode, the
 * host's listings, incomes and inbox, and creating, completing, publishing, editing and deleting a
 * listing. A WebService is started before each test and stopped after it, and tests read its
 * `store()` (listings and messages) to confirm what the screens sent. Most app work is
 * asynchronous, so the helpers wait in different ways. `then` waits for a started intent, `idle`
 * waits for a screen's public `loadingDialog` to close, and `loaded` waits for the checklist's
 * `step1Box` tag. `rowTexts` gathers a list screen's rows from its adapter.
 */
package com.quararo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quararo.assistant.Utils;
import com.quararo.farmer.FarmerMeActivity;
import com.quararo.farmer.MyInboxActivity;
import com.quararo.farmer.MyIncomesActivity;
import com.quararo.farmer.MyTourismListActivity;
import com.quararo.profile.CompleteProfileActivity;
import com.quararo.profile.MyMsgsActivity;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.tourism.AddTourismLocationActivity;
import com.quararo.tourism.CompleteTourismActivity;
import com.quararo.tourism.EditTourismAboutActivity;
import com.quararo.tourism.EditTourismAddiInfoActivity;
import com.quararo.tourism.EditTourismArticleActivity;
import com.quararo.tourism.EditTourismArticleListActivity;
import com.quararo.tourism.EditTourismCautionActivity;
import com.quararo.tourism.EditTourismPropertyActivity;
import com.quararo.tourism.EditTourismSummaryActivity;
import com.quararo.tourism.EditTourismTitleActivity;
import com.quararo.tourism.EditTourismTypeActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.tourism.TourismMeActivity;
import com.quararo.tourism.TourismSearchActivity;
import com.quararo.util.Configuration;
import com.quararo.webservice.endpoint.profile.SendMsgWS;

import replacement.Listing;
import replacement.Msg;
import replacement.Property;
import replacement.WebService;

/** The host side (mode switch, my listings, incomes, inbox) and creating a listing. */
@RunWith(RobolectricTestRunner.class)
public class HostSideAndNewListingTest {
	/**
	 * The per-test service; `listings` and `msgs` in its store hold the objects the assertions
	 * inspect.
	 */
	private WebService ws;

	@Before
	public void startService() throws Exception {
		ws = WebService.start();
		// Every test starts logged out; tests that need a host or traveller log in explicitly.
		AppHost.loggedOut();
	}

	@After
	public void stopService() {
		ws.stop();
	}

	@Test
	public void switchBetweenTravellerAndHostMode() {
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		TabMainActivity root = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// The "mine" tab is tapped before `showTab`, so the traveller's "me" screen is the one
		// shown.
		root.findViewById(R.id.mineTab).performClick();
		TourismMeActivity me = (TourismMeActivity) AppHost.showTab(root);
		me.findViewById(R.id.switchBox).performClick();
		// Qualified name: the host side has its own TabMainActivity in the `farmer` package,
		// distinct from `com.quararo.TabMainActivity`.
		com.quararo.farmer.TabMainActivity host = AppHost.next(me, com.quararo.farmer.TabMainActivity.class);
		MyTourismListActivity list = (MyTourismListActivity) AppHost.showTab(host);
		// Stored listing 101 is expected among the host's rows on the host side's first tab.
		assertTrue(rowTexts(list).contains(ws.store().listings.get(101L).title));

		host.findViewById(R.id.mineTab).performClick();
		FarmerMeActivity farmerMe = (FarmerMeActivity) AppHost.showTab(host);
		farmerMe.findViewById(R.id.switchBox).performClick();
		TabMainActivity back = AppHost.next(farmerMe, TabMainActivity.class);
		assertTrue(AppHost.showTab(back) instanceof MainActivity);
	}

	@Test
	public void seeMyListingsOnTheHostSide() {
		long uid = AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		MyTourismListActivity list = hostTab(0, MyTourismListActivity.class);
		String shown = rowTexts(list);
		for (Listing p : ws.store().listingsOf(uid)) {
			assertTrue(p.title + " not listed", shown.contains(p.title));
		}
		ListView rows = list.getListView();
		// A null convertView makes the adapter build a fresh row, whose tag holds the listing id
		// as a String.
		View first = rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(first, 0, 0);
		CompleteTourismActivity complete = loaded(AppHost.next(list, CompleteTourismActivity.class));
		Listing p = ws.store().listings.get(Long.parseLong((String) first.getTag()));
		// Once loaded, the checklist's `step1Box` tag carries the listing's title, which ties the
		// tapped row to the listing shown.
		assertEquals(p.title, complete.findViewById(R.id.step1Box).getTag());
		assertTrue(AppHost.texts(complete).contains("项目已发布"));
	}

	@Test
	public void seeMyIncomesAndUseTheHostInbox() {
		long traveller = AppHost.signUpAndLogIn("walker", "walk123");
		// The traveller sends 22 messages in all: twenty numbered ones, then the two that the
		// inbox steps below handle.
		for (int i = 0; i < 20; i++) {
			new SendMsgWS().request(RuntimeEnvironment.getApplication(), null, "1", "问题" + i, "5");
		}
		new SendMsgWS().request(RuntimeEnvironment.getApplication(), null, "1", "樱桃几月熟？", "5");
		new SendMsgWS().request(RuntimeEnvironment.getApplication(), null, "1", "能带狗吗？", "5");
		AppHost.loggedOut();
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);

		MyIncomesActivity incomes = hostTab(1, MyIncomesActivity.class);
		assertTrue(AppHost.texts(incomes).contains(Utils.getChineseMonth(new Date()) + "暂无收入"));
		incomes.findViewById(R.id.ctrlStatsBoxDown).performClick();
		assertEquals(View.VISIBLE, incomes.findViewById(R.id.incomeDetailsStatsBox).getVisibility());

		FarmerMeActivity farmerMe = hostTab(2, FarmerMeActivity.class);
		farmerMe.findViewById(R.id.inbox).performClick();
		MyInboxActivity inbox = idle(AppHost.next(farmerMe, MyInboxActivity.class));
		ListAdapter rows = inbox.getListAdapter();
		// The first inbox page holds 10 rows, and the last message sent, "能带狗吗？", is row 0.
		assertEquals(10, rows.getCount());
		assertTrue(AppHost.texts((View) rows.getItem(0)).contains("能带狗吗？"));
		Msg dog = message("能带狗吗？"), cherry = message("樱桃几月熟？");

		((View) rows.getItem(0)).findViewById(R.id.skipMsg).performClick();
		// Skipping marks the message read and drops its row, so the count goes from 10 to 9 and a
		// "saved" toast appears.
		idle(inbox);
		assertTrue(dog.read);
		assertEquals(9, rows.getCount());
		assertEquals(inbox.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

		// an unread enquiry (USER_TO_BIZ) offers its answer
		View answerBtn = ((View) rows.getItem(0)).findViewById(R.id.answerMsg);
		assertEquals(View.VISIBLE, answerBtn.getVisibility());
		answerBtn.performClick();
		Dialog answer = ShadowDialog.getLatestDialog();
		// The current loading dialog is kept so that sending an empty reply, which would replace
		// the field, makes the `assertSame` fail.
		Dialog loading = inbox.loadingDialog;
		answer.findViewById(R.id.finishBtn).performClick();
		assertSame("an empty reply was sent", loading, inbox.loadingDialog);
		assertTrue(answer.isShowing());
		((EditText) answer.findViewById(R.id.msgInp)).setText("六月初");
		answer.findViewById(R.id.finishBtn).performClick();
		idle(inbox);
		Msg reply = message("六月初");
		// The answer goes to the traveller as type 6 and marks the enquiry read, so the rows drop
		// from 9 to 8.
		assertEquals(traveller, reply.toId);
		assertEquals(6, reply.type);
		assertTrue(cherry.read);
		assertEquals(8, rows.getCount());

		// pages of ten come as the list is scrolled to its end, past the second one; they start
		// after the two rows handled, which the service still lists, so each other enquiry shows once
		ListView list = inbox.getListView();
		// Paging arithmetic: the 8 rows plus a page of 10 give 18, and the last 2 of the 20
		// remaining enquiries give 20.
		for (int n : new int[] {18, 20}) {
			AppHost.showLastRow(list);
			// The test calls the scroll listener directly with the idle state after showing the
			// last row; this is where the screen asks for the next page.
			inbox.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			AppHost.waitFor(() -> rows.getCount() == n);
		}
		List<String> ids = AppHost.msgIds(rows);
		assertEquals(20, ids.size());
		// A set of the ids with the same size as the list proves no message appears twice.
		assertEquals(20, new HashSet<String>(ids).size());
		assertFalse(ids.contains("" + dog.id) || ids.contains("" + cherry.id));

		// the traveller finds the answer among the user messages
		AppHost.loggedOut();
		AppHost.logIn("walker", "walk123");
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		tabMain.findViewById(R.id.msgTab).performClick();
		MyMsgsActivity msgs = (MyMsgsActivity) AppHost.showTab(tabMain);
		AppHost.settle(500);
		// `tab2Btn` switches the message screen to user messages, where the host's reply should
		// appear.
		msgs.findViewById(R.id.tab2Btn).performClick();
		AppHost.settle(500);
		assertTrue(AppHost.texts(msgs.getListView()).contains("六月初"));
	}

	@Test
	public void createAListing() {
		long uid = AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		MyTourismListActivity list = hostTab(0, MyTourismListActivity.class);
		list.findViewById(R.id.addProductBtn).performClick();
		AddTourismActivity add = AppHost.next(list, AddTourismActivity.class);
		add.findViewById(R.id.box2).performClick();
		EditTourismTypeActivity types = AppHost.next(add, EditTourismTypeActivity.class);
		types.findViewById(R.id.nextStep).performClick();
		// The type screen refuses to go on until at least one type is chosen.
		assertEquals("请选择至少一个项目", ShadowToast.getTextOfLatestToast());
		types.findViewById(R.id.box2).performClick();
		types.findViewById(R.id.moreOptionsBtn).performClick();
		types.findViewById(R.id.box4).performClick();
		// Choosing `box2`, then `box4` after expanding more options, yields the stored `typeIds`
		// "2,3" checked below.
		types.findViewById(R.id.nextStep).performClick();
		AddTourismLocationActivity where = AppHost.next(types, AddTourismLocationActivity.class);
		where.findViewById(R.id.nextStep).performClick();
		// With no region chosen, next step is refused with an invalid-city toast.
		assertEquals("城市无效！", ShadowToast.getTextOfLatestToast());
		// The province list loads asynchronously, so the input is tapped again until a dialog is
		// actually showing.
		AppHost.waitFor(() -> {
			where.findViewById(R.id.provinceInp).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		pick("浙江省");
		where.findViewById(R.id.cityInp).performClick();
		pick("杭州");
		// another province: its city is still to pick
		where.findViewById(R.id.provinceInp).performClick();
		pick("北京市");
		// After the province changes to 北京市, the earlier city no longer counts, so next step is
		// refused again and no listing is created.
		int before = ws.store().listings.size();
		where.findViewById(R.id.nextStep).performClick();
		assertEquals("城市无效！", ShadowToast.getTextOfLatestToast());
		AppHost.settle(500);
		assertEquals(before, ws.store().listings.size());
		where.findViewById(R.id.cityInp).performClick();
		pick("北京");
		where.findViewById(R.id.nextStep).performClick();
		// Creating the listing is a request, and the checklist opens only after its reply, hence
		// `then` rather than `next`.
		CompleteTourismActivity complete = loaded(then(where, CompleteTourismActivity.class));

		assertEquals(before + 1, ws.store().listings.size());
		Listing p = ws.store().listings.get(Long.parseLong(complete.getIntent().getStringExtra("product_id")));
		assertEquals(uid, p.hostId);
		assertEquals("1", p.groupId);
		assertEquals("2,3", p.typeIds);
		assertEquals(11, p.cityId);
		// Only type and location are set, so the checklist reports five steps still to go.
		assertTrue(AppHost.texts(complete).contains("还差5步即可发布"));
	}

	@Test
	public void completeAndPublishAListing() {
		long uid = AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		// Types, location, a price and a photo are filled but title and summary are left unset,
		// which is why the checklist says two steps remain and hides the publish button.
		Listing p = new Listing();
		p.id = ws.store().nextId();
		p.hostId = uid;
		p.typeIds = "2";
		p.provinceId = 2;
		p.cityId = 21;
		p.address1 = "龙井村";
		p.zip = "310000";
		p.prices = "{\"2\":[{\"code\":\"UP\",\"price\":\"50.00\",\"desc\":\"\"}]}";
		p.photos.add("upload/biz/102a.png");
		// `p` is the very object the store holds, so the service's edits can be asserted on `p`
		// later.
		ws.store().listings.put(p.id, p);

		MyTourismListActivity list = hostTab(0, MyTourismListActivity.class);
		// The returned text is unused: the call only waits for the first page, so the row click
		// below has an adapter.
		rowTexts(list);
		ListView rows = list.getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		CompleteTourismActivity complete = loaded(AppHost.next(list, CompleteTourismActivity.class));
		assertTrue(AppHost.texts(complete).contains("还差2步即可发布"));
		assertEquals(View.GONE, complete.findViewById(R.id.publishBtn).getVisibility());

		complete.findViewById(R.id.step1Box).performClick();
		EditTourismTitleActivity title = AppHost.next(complete, EditTourismTitleActivity.class);
		((EditText) title.findViewById(R.id.titleInp)).setText("  ");
		// A title of only spaces is refused with a toast.
		title.findViewById(R.id.saveBtn).performClick();
		assertEquals("请填写自由行的标题", ShadowToast.getTextOfLatestToast());
		((EditText) title.findViewById(R.id.titleInp)).setText("西湖龙井采茶");
		title.findViewById(R.id.saveBtn).performClick();
		// Saving opens a fresh checklist, which must load again before its steps are tapped.
		complete = loaded(then(title, CompleteTourismActivity.class));
		complete.findViewById(R.id.step2Box).performClick();
		EditTourismSummaryActivity summary = AppHost.next(complete, EditTourismSummaryActivity.class);
		((EditText) summary.findViewById(R.id.summaryInp)).setText("清明前上山采新茶");
		summary.findViewById(R.id.saveBtn).performClick();
		complete = loaded(then(summary, CompleteTourismActivity.class));
		assertEquals("西湖龙井采茶", p.title);
		assertEquals("清明前上山采新茶", p.summary);

		complete.findViewById(R.id.previewBtn).performClick();
		TourismActivity preview = AppHost.next(complete, TourismActivity.class);
		AppHost.waitFor(() -> AppHost.texts(preview).contains("清明前上山采新茶"));
		complete.findViewById(R.id.publishBtn).performClick();
		idle(complete);
		assertTrue(AppHost.texts(complete).contains("项目已发布"));
		// After publishing, the listing counts as shown, and the logged-out search below finds it
		// by title.
		assertTrue(p.isShown());

		AppHost.loggedOut();
		TabMainActivity root = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		root.findViewById(R.id.searchTab).performClick();
		// The search tab first shows a screen with the query input; tapping its row opens the
		// results screen.
		Activity hint = AppHost.showTab(root);
		((EditText) hint.findViewById(R.id.searchInp)).setText("龙井");
		hint.findViewById(R.id.searchRowBox).performClick();
		TourismSearchActivity search = AppHost.next(hint, TourismSearchActivity.class);
		assertTrue(rowTexts(search).contains("西湖龙井采茶"));
	}

	@Test
	public void editOptionalInformationAndDeleteAListing() {
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		Listing p = ws.store().listings.get(102L);
		EditTourismAddiInfoActivity info = optionalInfoOf(102);

		info.findViewById(R.id.box11).performClick();
		EditTourismTypeActivity types = AppHost.next(info, EditTourismTypeActivity.class);
		// The type screen opens with the listing's current types already selected.
		assertTrue(types.findViewById(R.id.box2).isSelected());
		types.findViewById(R.id.box1).performClick();
		types.findViewById(R.id.nextStep).performClick();
		info = idle(then(types, EditTourismAddiInfoActivity.class));
		// Adding type 1 to the existing type 2 stores "1,2".
		assertEquals("1,2", p.typeIds);

		info.findViewById(R.id.box12).performClick();
		EditTourismPropertyActivity props = idle(AppHost.next(info, EditTourismPropertyActivity.class));
		props.findViewById(R.id.addProperty).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.keyInp).performClick();
		// Tapping the key field opens a second dialog with the choices; the edit dialog stays
		// behind it.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != edit);
		LinearLayout choices = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.rowsBox);
		// The third choice stores the key "停车", as asserted below.
		choices.getChildAt(2).performClick();
		((EditText) edit.findViewById(R.id.valueInp)).setText("免费停车");
		edit.findViewById(R.id.saveBtn).performClick();
		idle(props);
		Property parking = p.properties.get(0);
		assertEquals("停车", parking.key);
		assertEquals("免费停车", parking.value);
		assertTrue(AppHost.texts(props).contains("免费停车"));

		info.findViewById(R.id.box13).performClick();
		EditTourismArticleListActivity articles = AppHost.next(info, EditTourismArticleListActivity.class);
		articles.findViewById(R.id.addArticle).performClick();
		EditTourismArticleActivity article = AppHost.next(articles, EditTourismArticleActivity.class);
		// The article link is built on the configured `website_root`.
		String link = Configuration.getString("website_root") + "story/cherry.html";
		((EditText) article.findViewById(R.id.linkInp)).setText(link);
		article.findViewById(R.id.saveBtn).performClick();
		articles = idle(then(article, EditTourismArticleListActivity.class));
		assertTrue(p.links.contains(link));
		assertTrue(AppHost.texts(articles).contains(link));

		info.findViewById(R.id.box21).performClick();
		EditTourismAboutActivity about = AppHost.next(info, EditTourismAboutActivity.class);
		((EditText) about.findViewById(R.id.aboutInp)).setText("二十棵老樱桃树");
		about.findViewById(R.id.saveBtn).performClick();
		info = idle(then(about, EditTourismAddiInfoActivity.class));
		info.findViewById(R.id.box22).performClick();
		EditTourismCautionActivity caution = AppHost.next(info, EditTourismCautionActivity.class);
		((EditText) caution.findViewById(R.id.cautionInp)).setText("请穿防滑鞋");
		caution.findViewById(R.id.saveBtn).performClick();
		info = idle(then(caution, EditTourismAddiInfoActivity.class));
		assertEquals("二十棵老樱桃树", p.about);
		assertEquals("请穿防滑鞋", p.caution);

		info.findViewById(R.id.removeItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		// Confirming the delete returns to the host's list, where the listing no longer appears.
		MyTourismListActivity list = then(info, MyTourismListActivity.class);
		assertFalse(ws.store().listings.containsKey(102L));
		assertFalse(rowTexts(list).contains(p.title));
	}

	@Test
	public void postingNeedsALoginAPhotoAndAPhone() {
		AddTourismActivity add = AppHost.start(AddTourismActivity.class, new Intent());
		add.findViewById(R.id.box1).performClick();
		// Logged out, the post option offers a panel with a login button.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn));

		AppHost.signUpAndLogIn("nophoto", "walk123");
		add.findViewById(R.id.box1).performClick();
		// A new user with no photo or phone is sent to complete the profile instead of posting.
		AppHost.next(add, CompleteProfileActivity.class);
	}

	@Test
	public void loggedOutHostScreensOfferTheLoginChoice() {
		MyTourismListActivity list = hostTab(0, MyTourismListActivity.class);
		// Logged out, the host's list offers the login/sign-up panel; its login button opens
		// LoginActivity.
		loginChoice().findViewById(R.id.loginBtn).performClick();
		AppHost.next(list, LoginActivity.class);

		MyInboxActivity inbox = AppHost.start(MyInboxActivity.class, new Intent());
		loginChoice().findViewById(R.id.signupBtn).performClick();
		AppHost.next(inbox, SignUpActivity.class);
	}

	@Test
	public void optionalEditorsRefuseEmptyInput() {
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		Listing p = ws.store().listings.get(103L);
		String about0 = p.about, caution0 = p.caution;
		EditTourismAddiInfoActivity info = optionalInfoOf(103);

		info.findViewById(R.id.box12).performClick();
		EditTourismPropertyActivity props = idle(AppHost.next(info, EditTourismPropertyActivity.class));
		props.findViewById(R.id.addProperty).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.keyInp)).setText("鱼竿");
		// With a key but no value, the dialog stays open and focus moves to the value field.
		edit.findViewById(R.id.saveBtn).performClick();
		assertTrue(edit.isShowing());
		assertTrue(edit.findViewById(R.id.valueInp).isFocused());

		info.findViewById(R.id.box13).performClick();
		EditTourismArticleListActivity articles = AppHost.next(info, EditTourismArticleListActivity.class);
		articles.findViewById(R.id.addArticle).performClick();
		EditTourismArticleActivity article = AppHost.next(articles, EditTourismArticleActivity.class);
		((EditText) article.findViewById(R.id.linkInp)).setText(" ");
		article.findViewById(R.id.saveBtn).performClick();
		assertEquals("请填写文章链接", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.box21).performClick();
		EditTourismAboutActivity about = AppHost.next(info, EditTourismAboutActivity.class);
		((EditText) about.findViewById(R.id.aboutInp)).setText(" ");
		about.findViewById(R.id.saveBtn).performClick();
		assertEquals("请填写自由行的介绍", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.box22).performClick();
		EditTourismCautionActivity caution = AppHost.next(info, EditTourismCautionActivity.class);
		((EditText) caution.findViewById(R.id.cautionInp)).setText("");
		caution.findViewById(R.id.saveBtn).performClick();
		assertEquals("请填写自由行的注意事项", ShadowToast.getTextOfLatestToast());
		AppHost.settle(500);
		// Every refused edit left the listing unchanged: no property, no link, and the original
		// about and caution texts.
		assertTrue(p.properties.isEmpty() && p.links.isEmpty());
		assertEquals(about0, p.about);
		assertEquals(caution0, p.caution);
	}

	@Test
	public void cancellingTheDeleteConfirmKeepsTheListing() {
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		EditTourismAddiInfoActivity info = optionalInfoOf(104);
		info.findViewById(R.id.removeItem).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The dialog's text is read from its window's decor view, which holds the whole dialog
		// layout.
		assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("确定取消这个项目吗？"));
		confirm.findViewById(R.id.delCancel).performClick();
		assertFalse(confirm.isShowing());
		AppHost.settle(500);
		// Cancelling starts no activity and leaves the listing in the store.
		assertNull(shadowOf(info).getNextStartedActivity());
		assertTrue(ws.store().listings.containsKey(104L));
	}

	/** The host side's tab root, its tab button {@code index} tapped and that tab's screen shown. */
	private static <T extends Activity> T hostTab(int index, Class<T> type) {
		com.quararo.farmer.TabMainActivity host = Robolectric.buildActivity(com.quararo.farmer.TabMainActivity.class).setup().get();
		// `index` selects the host tab button: 0 listings, 1 incomes, 2 mine. Any other index
		// throws ArrayIndexOutOfBoundsException.
		host.findViewById(new int[] { R.id.tourismTab, R.id.incomeTab, R.id.mineTab }[index]).performClick();
		return type.cast(AppHost.showTab(host));
	}

	/** The optional-info screen of a listing, reached from its loaded checklist. */
	private static EditTourismAddiInfoActivity optionalInfoOf(long id) {
		CompleteTourismActivity complete = loaded(AppHost.start(CompleteTourismActivity.class,
				new Intent().putExtra("product_id", "" + id)));
		complete.findViewById(R.id.optionalBox).performClick();
		return idle(AppHost.next(complete, EditTourismAddiInfoActivity.class));
	}

	/** Waits until the work that {@code from} started asks for the next screen, then starts it. */
	private static <T extends Activity> T then(Activity from, Class<T> type) {
		// `peek` leaves the intent in place so that `AppHost.next` can still take it.
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppHost.next(from, type);
	}

	/** Waits until the screen's loading or saving dialog is closed, i.e. its reply handled. */
	private static <T extends Activity> T idle(T screen) {
		AppHost.waitFor(() -> {
			try {
				// `getField` only sees public fields, so a screen without a public `loadingDialog`
				// fails the test; a null dialog means none has been made yet, and the wait goes
				// on.
				Dialog d = (Dialog) screen.getClass().getField("loadingDialog").get(screen);
				return d != null && !d.isShowing();
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		return screen;
	}

	/** Waits until the checklist has filled in the listing. */
	private static CompleteTourismActivity loaded(CompleteTourismActivity complete) {
		// The checklist sets `step1Box`'s tag only once the listing has been filled in, so a
		// non-null tag marks the load as done.
		AppHost.waitFor(() -> complete.findViewById(R.id.step1Box).getTag() != null);
		return complete;
	}

	/** Waits for the login/sign-up panel and returns it. */
	private static Dialog loginChoice() {
		// The panel may appear only after a check finishes, so the test waits for a dialog that
		// contains a login button.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the row named {@code name} in the region list once it is offered. */
	private static void pick(String name) {
		// A one-slot array lets the lambda store the row it found; if several rows match, the last
		// one wins.
		View[] row = new View[1];
		AppHost.waitFor(() -> {
			LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.popupList);
			for (int i = 0; i < rows.getChildCount(); i++) {
				// A match requires the row's collected texts to equal the name followed by one
				// newline, so a row holding the name plus other text does not match.
				if (AppHost.texts(rows.getChildAt(i)).equals(name + "\n")) {
					row[0] = rows.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
	}

	private Msg message(String text) {
		// Returns the first stored message whose text matches exactly, and fails the test if none
		// does.
		for (Msg m : ws.store().msgs.values()) {
			if (m.text.equals(text)) {
				return m;
			}
		}
		throw new AssertionError("no message " + text);
	}


	/** Texts of every row of a list screen once its first page is in, laid out or not. */
	private static String rowTexts(ListActivity screen) {
		ListView list = screen.getListView();
		// Rows are built through the adapter instead of read from the ListView's children, so rows
		// that are off screen are included.
		AppHost.waitFor(() -> list.getAdapter() != null);
		StringBuilder b = new StringBuilder();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			b.append(AppHost.texts(rows.getView(i, null, list)));
		}
		return b.toString();
	}
}
