/*
 * Robolectric tests drive the app's search, browsing, listing page, wishing, sharing and
 * host-messaging screens against a local WebService. The service is started before each test and
 * stopped after it. Each test first edits the service's store (listings, groups, served pages),
 * then clicks through real screens. It compares what appears with titles computed from the same
 * store through storeTitles. The helpers find views by their exact text and click the nearest
 * listening ancestor (tap, withText), read row titles from a ListView's adapter, and add listing
 * copies so results span several pages.
 */
package com.quararo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.quararo.farmer.MyInboxActivity;
import com.quararo.profile.MyTourismWishesActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.tourism.TourismListActivity;
import com.quararo.tourism.TourismPhotosGalleryActivity;
import com.quararo.tourism.TourismSearchActivity;
import com.quararo.tourism.TourismSearchByCityActivity;
import com.quararo.tourism.TourismSearchHintActivity;
import com.quararo.user.UserHomeActivity;
import com.quararo.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Listing;
import replacement.Msg;
import replacement.WebService;

/** Search, browse and a listing's page. */
@RunWith(RobolectricTestRunner.class)
public class SearchBrowseListingTest {
	/**
	 * Assertions compare links the app builds (loaded pages, copied links, mail text) with WEB
	 * plus a path, so they pass only when the app uses this address.
	 */
	private static final String WEB = "http://127.0.0.1:18080/";
	/**
	 * Set by startService before each test and stopped after it; tests read and edit its store
	 * directly to arrange data and check results.
	 */
	private WebService ws;

	/**
	 * Runs before every test. It starts the service and then sets the logged-out state, so tests
	 * that need a user call signUpAndLogIn themselves.
	 */
	@Before
	public void startService() throws Exception {
		ws = WebService.start();
		AppHost.loggedOut();
	}

	@After
	public void stopService() {
		ws.stop();
	}

	// ---- jobs ----

	@Test
	public void searchByKeyword() {
		copies(102L, "樱桃园", 21); // 22 listings hold the word: three pages of ten
		// The search is reached through the tab host's search tab, the same path a user takes,
		// rather than by starting the search screen directly.
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		tabMain.findViewById(R.id.searchTab).performClick();
		TourismSearchHintActivity hint = (TourismSearchHintActivity) AppHost.showTab(tabMain);
		TourismSearchActivity search = search(hint, "樱桃");
		ListView list = search.getListView();
		assertEquals(10, titles(list).size());
		// This label is only a rounded count shown with the first page; the exact set of results
		// is checked against the store once all pages are in.
		assertTrue(AppHost.texts(search).contains("共20+个结果"));

		// the user scrolls to the end: the footer row shows and the list comes to rest
		for (int n : new int[] {20, 22}) {
			// Each pass loads one page: the first rest at the last row brings 10 rows to 20, the
			// second brings the last 2 for 22. Showing the last row before sending the idle state
			// is what asks for the next page.
			AppHost.showLastRow(list);
			search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			AppHost.waitFor(() -> titles(list).size() == n);
		}
		// The 22-row wait above already rules out duplicates, so comparing as sets checks content
		// while ignoring page order.
		assertEquals(storeTitles(p -> p.title.contains("樱桃")), new HashSet<String>(titles(list)));

		// at the end nothing more comes and the footer row opens nothing; a group search then
		// pages again
		AppHost.showLastRow(list);
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Rows 0 to 21 are listings, so position 22 is the footer row; clicking it must start no
		// activity.
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), 22, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		// Every cherry listing becomes group 1 and all others group 0, so the group-1 search
		// returns the same 22 listings and pages again from 10 to 20.
		ws.store().listings.values().forEach(p -> p.groupId = p.title.contains("樱桃") ? "1" : "0");
		search.findViewById(R.id.group1Box).performClick();
		AppHost.waitFor(() -> titles(list).size() == 10);
		AppHost.showLastRow(list);
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor(() -> titles(list).size() == 20);

		// The click uses the first visible row with its real position, so the opened page belongs
		// to that row.
		int pos = list.getFirstVisiblePosition();
		View row = list.getChildAt(0);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		TourismActivity item = AppHost.next(search, TourismActivity.class);
		AppHost.settle(1000);
		// Each row's wish button carries its listing id as a string tag; the id finds the expected
		// title in the store.
		String id = (String) row.findViewById(R.id.wishBtn).getTag();
		assertTrue(AppHost.texts(item).contains(ws.store().listings.get(Long.parseLong(id)).title));

		// a keyword that nothing holds: the list stays empty, and a scroll coming to rest does nothing
		((EditText) hint.findViewById(R.id.searchInp)).setText("无此词");
		hint.findViewById(R.id.searchRowBox).performClick();
		TourismSearchActivity none = AppHost.next(hint, TourismSearchActivity.class);
		// With no match, the failed-load box becomes visible instead of the results.
		AppHost.waitFor(() -> none.findViewById(R.id.loadFailedBox).getVisibility() == View.VISIBLE);
		// The list is empty and nothing follows, so a throw from this idle callback is the only
		// way this part can fail.
		none.onScrollStateChanged(none.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void narrowASearch() {
		// Only listing 102 is in group 1 here, which is why the group search at the end expects
		// just 延庆樱桃采摘园.
		ws.store().listings.get(102L).groupId = "1";
		TourismSearchActivity search = search(AppHost.start(TourismSearchHintActivity.class, new Intent()), "山");
		assertEquals(set("怀柔山里农家院", "延庆樱桃采摘园", "临安竹海垂钓"), new HashSet<String>(titles(search.getListView())));

		search.findViewById(R.id.moreNarrows).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		// tap searches the whole dialog window for the exact text 杭州 and clicks its nearest
		// listening ancestor.
		tap(filter.getWindow().getDecorView(), "杭州");
		assertEquals("杭州", ((TextView) filter.findViewById(R.id.locChecked)).getText().toString());
		filter.findViewById(R.id.confirmSearching).performClick();
		// Confirming a narrowing opens a new search screen rather than refreshing the current one.
		TourismSearchActivity inCity = AppHost.next(search, TourismSearchActivity.class);
		waitForResults(inCity);
		assertEquals(storeTitles(p -> p.cityId == 21), new HashSet<String>(titles(inCity.getListView())));

		inCity.findViewById(R.id.moreNarrows).performClick();
		Dialog budget = ShadowDialog.getLatestDialog();
		// The expected result below holds listings outside the city chosen before, so this reset
		// must clear the city choice too, leaving price as the only narrowing.
		budget.findViewById(R.id.resetBtn).performClick();
		((SeekBar) budget.findViewById(R.id.priceBar)).setProgress(50);
		budget.findViewById(R.id.confirmSearching).performClick();
		TourismSearchActivity cheap = AppHost.next(inCity, TourismSearchActivity.class);
		waitForResults(cheap);
		assertEquals(set("怀柔山里农家院", "延庆樱桃采摘园"), new HashSet<String>(titles(cheap.getListView())));

		// The first search screen is still alive; its group box filters that screen's list in
		// place, with no new activity.
		search.findViewById(R.id.group1Box).performClick();
		// An exact match of the whole list is required, so the wait cannot end on the old
		// three-row result.
		AppHost.waitFor(() -> titles(search.getListView()).equals(Arrays.asList("延庆樱桃采摘园")));
		assertEquals(storeTitles(p -> p.groupId.equals("1")), new HashSet<String>(titles(search.getListView())));
	}

	@Test
	public void browseACity() {
		MainActivity home = home();
		tap(home.findViewById(R.id.hotCities), "杭州");
		TourismSearchByCityActivity city = AppHost.next(home, TourismSearchByCityActivity.class);
		// Rows arrive after loading; waiting for them keeps the text read below from catching the
		// loading state.
		AppHost.waitFor(() -> ((ViewGroup) city.findViewById(R.id.resultList)).getChildCount() > 0);
		String shown = AppHost.texts(city);
		assertTrue(shown.contains(ws.store().regions.get(21L).about));
		assertTrue(shown.contains("共1个旅游项目"));
		assertTrue(shown.contains("临安竹海垂钓"));
		assertFalse(shown.contains("加载中"));
		tap(city.findViewById(R.id.resultList), "临安竹海垂钓");
		// Listing pages get their listing id as the string extra pro_id.
		assertEquals("103", AppHost.next(city, TourismActivity.class).getIntent().getStringExtra("pro_id"));
	}

	@Test
	public void browseACuratedList() {
		MainActivity home = home();
		tap(home.findViewById(R.id.listsItems), "周末京郊游");
		TourismListActivity list = AppHost.next(home, TourismListActivity.class);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.resultListBox);
		AppHost.waitFor(() -> rows.getChildCount() > 0);
		assertEquals("周末京郊游", ((TextView) list.findViewById(R.id.listTitle)).getText().toString());
		// The row count must equal the curated list's id count: one row per listed listing.
		assertEquals(ws.store().lists.get(301L).listingIds.size(), rows.getChildCount());
		for (long id : ws.store().lists.get(301L).listingIds) {
			assertTrue(AppHost.texts(list).contains(ws.store().listings.get(id).title));
		}
		tap(rows, "延庆樱桃采摘园");
		assertEquals("102", AppHost.next(list, TourismActivity.class).getIntent().getStringExtra("pro_id"));
	}

	@Test
	public void readAStoryOrAnArticle() throws Exception {
		// Each call serves an HTML page from the store's files under the given path below WEB.
		page("astory/202", "北沟村的菜园故事");
		page("pages/tea.html", "茶园一日");
		// Linking the tea page to listing 101 makes its page list the article 茶园一日.
		ws.store().listings.get(101L).links.add(WEB + "pages/tea.html");
		MainActivity home = home();
		tap(home.findViewById(R.id.farmStoryItems), "北沟村的菜园");
		ArticleActivity story = AppHost.next(home, ArticleActivity.class);
		AppHost.waitFor(() -> title(story).equals("北沟村的菜园故事"));
		assertEquals(WEB + "astory/202", loaded(story));

		tap(home.findViewById(R.id.popularItems), "怀柔山里农家院");
		TourismActivity item = AppHost.next(home, TourismActivity.class);
		AppHost.waitFor(() -> AppHost.texts(item).contains("茶园一日"));
		tap(item.findViewById(R.id.articles), "茶园一日");
		ArticleActivity article = AppHost.next(item, ArticleActivity.class);
		AppHost.waitFor(() -> title(article).equals("茶园一日"));
		assertEquals(WEB + "pages/tea.html", loaded(article));

		// The web page screen takes the same extra name, article_link, as the article screen.
		WebPageActivity web = AppHost.start(WebPageActivity.class, new Intent().putExtra("article_link", WEB + "pages/tea.html"));
		AppHost.waitFor(() -> title(web).equals("茶园一日"));
		assertEquals(WEB + "pages/tea.html", loaded(web));
	}

	@Test
	public void viewAListing() {
		// Three reviews make the reviews box visible and its count read 3.
		ws.store().listings.get(101L).reviewCount = 3;
		MainActivity home = home();
		// each home banner image opens its listing
		View banner = home.findViewById(R.id.highlightImage);
		for (int i = 0; i < 3; i++) {
			// The banner tag is read as the index of the image shown; the string form matches what
			// the banner's click reads.
			banner.setTag("" + i); // the image shown, as the banner's rotation marks it
			banner.performClick();
			TourismActivity shown = AppHost.next(home, TourismActivity.class);
			Listing p = ws.store().listings.get(Long.parseLong(shown.getIntent().getStringExtra("pro_id")));
			AppHost.waitFor(() -> AppHost.texts(shown).contains(p.title));
		}
		tap(home.findViewById(R.id.popularItems), "怀柔山里农家院");
		TourismActivity item = AppHost.next(home, TourismActivity.class);
		AppHost.waitFor(() -> AppHost.texts(item).contains("含早餐"));
		String shown = AppHost.texts(item);
		// The assertion message is the missing string itself, so a failure names which expected
		// text is absent.
		for (String s : new String[] { "¥120.00", "¥40.00", "菜园采摘", "农场主：山水农家", "怀柔区渤海镇北沟村", "1/2" }) {
			assertTrue(s, shown.contains(s));
		}
		assertEquals("3", ((TextView) item.findViewById(R.id.reviews)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.reviewsBox).getVisibility());
		// Listing 101 has two photos (the gallery counter reads 1 / 2), so the boxes meant for
		// further photos must stay hidden.
		assertFalse("an empty photo box shows", item.findViewById(R.id.itemPhotoBox21).isShown());
		assertFalse("an empty photo box shows", item.findViewById(R.id.itemPhotoBox31).isShown());

		((ViewGroup) item.findViewById(R.id.itemPhotosFlipper)).getChildAt(0).performClick();
		TourismPhotosGalleryActivity gallery = AppHost.next(item, TourismPhotosGalleryActivity.class);
		// The gallery pager holds one child per photo in the store.
		assertEquals(ws.store().listings.get(101L).photos.size(), ((ViewGroup) gallery.findViewById(R.id.viewPager)).getChildCount());
		assertEquals("1 / 2", ((TextView) gallery.findViewById(R.id.picCounter)).getText().toString());

		item.findViewById(R.id.adderPhoto).performClick();
		UserHomeActivity host = AppHost.next(item, UserHomeActivity.class);
		AppHost.waitFor(() -> AppHost.texts(host).contains("山水农家"));
		// Every listing the store returns for host 1 must appear on the host's page.
		for (Listing p : ws.store().listingsOf(1)) {
			assertTrue(AppHost.texts(host).contains(p.title));
		}
		tap(host.findViewById(R.id.productsBox), "洱海边白族民宿");
		assertEquals("104", AppHost.next(host, TourismActivity.class).getIntent().getStringExtra("pro_id"));
	}

	@Test
	public void wishAndUnwishAListing() {
		// The returned user id is what the store records in each listing's wishes.
		long uid = AppHost.signUpAndLogIn("wisher", "secret1");
		MainActivity home = home();
		View homeWish = home.findViewById(R.id.popularItems).findViewById(R.id.wishTourismBtn);
		String first = (String) homeWish.getTag();
		homeWish.performClick();
		// A wished button's background switches from gfav to rfav; background() reads the resource
		// id its drawable was created from.
		AppHost.waitFor(() -> background(homeWish) == R.drawable.rfav);
		assertTrue(listing(first).wishes.contains(uid));

		// Searching for the listing's exact title puts it in the first row.
		TourismSearchActivity search = search(AppHost.start(TourismSearchHintActivity.class, new Intent()), listing(first).title);
		View searchWish = search.getListView().getChildAt(0).findViewById(R.id.wishBtn);
		// The wish made on the home screen carries over, so this row already shows rfav.
		assertEquals(R.drawable.rfav, background(searchWish));
		searchWish.performClick();
		AppHost.waitFor(() -> background(searchWish) == R.drawable.gfav);
		assertFalse(listing(first).wishes.contains(uid));

		tap(home.findViewById(R.id.listsItems), "周末京郊游");
		TourismListActivity list = AppHost.next(home, TourismListActivity.class);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.resultListBox);
		AppHost.waitFor(() -> rows.getChildCount() > 1);
		View listWish = rows.getChildAt(1).findViewById(R.id.wishBtn); // the second row
		listWish.performClick();
		AppHost.waitFor(() -> background(listWish) == R.drawable.rfav);
		assertTrue(listing((String) listWish.getTag()).wishes.contains(uid));

		// Here the wish button is an ImageView, so its state is read from its drawable, not its
		// background.
		TourismActivity item = AppHost.start(TourismActivity.class, new Intent().putExtra("pro_id", "103"));
		AppHost.settle(1000);
		ImageView itemWish = (ImageView) item.findViewById(R.id.wishBtn);
		itemWish.performClick();
		AppHost.waitFor(() -> shadowOf(itemWish.getDrawable()).getCreatedFromResId() == R.drawable.rfav);
		assertTrue(listing("103").wishes.contains(uid));
		// A second click takes the wish back, and the store drops the user.
		itemWish.performClick();
		AppHost.waitFor(() -> shadowOf(itemWish.getDrawable()).getCreatedFromResId() == R.drawable.gfav);
		assertFalse(listing("103").wishes.contains(uid));

		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		tabMain.findViewById(R.id.mineTab).performClick();
		Activity me = AppHost.showTab(tabMain);
		me.findViewById(R.id.wishesList).performClick();
		MyTourismWishesActivity wishes = AppHost.next(me, MyTourismWishesActivity.class);
		AppHost.waitFor(() -> wishes.getListView().getAdapter() != null);
		// Only one wish remains: the home wish was undone in search, and 103 was wished and then
		// unwished, leaving the curated-list wish on 延庆樱桃采摘园.
		assertEquals(storeTitles(p -> p.wishes.contains(uid)), new HashSet<String>(titles(wishes.getListView())));
		assertEquals(set("延庆樱桃采摘园"), new HashSet<String>(titles(wishes.getListView())));
	}

	@Test
	public void shareAListingAndTheApp() {
		AppHost.signUpAndLogIn("sharer", "secret1");
		MainActivity home = home();
		tap(home.findViewById(R.id.newItems), "临安竹海垂钓");
		TourismActivity item = AppHost.next(home, TourismActivity.class);
		// The share button becomes visible only once the listing has loaded.
		AppHost.waitFor(() -> item.findViewById(R.id.shareByBtn).getVisibility() == View.VISIBLE);
		// a related listing, then back: this page shares the listing it shows
		((ViewGroup) item.findViewById(R.id.relPros)).getChildAt(0).performClick();
		TourismActivity related = AppHost.next(item, TourismActivity.class);
		AppHost.waitFor(() -> related.findViewById(R.id.shareByBtn).getVisibility() == View.VISIBLE);

		sharePanel(item).findViewById(R.id.weixinBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.msgAction).performClick();
		// peek leaves the started intent in place, so next below can still take it as the WeChat
		// entry screen.
		AppHost.waitFor(() -> shadowOf(item).peekNextStartedActivity() != null); // after the thumbnail loads
		AppHost.next(item, WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		sharePanel(item).findViewById(R.id.qqBtn).performClick();
		AppHost.waitFor(() -> "已分享".equals(ShadowToast.getTextOfLatestToast()));

		Dialog panel = sharePanel(item);
		panel.findViewById(R.id.weiboBtn).performClick();
		// Tapping Weibo closes the share panel.
		assertFalse(panel.isShowing());

		sharePanel(item).findViewById(R.id.copyLinkBtn).performClick();
		ClipboardManager clip = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
		// The shared link is WEB plus tourism/ and the listing id, 103 for the listing opened from
		// the new-items row.
		assertEquals(WEB + "tourism/103", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

		sharePanel(item).findViewById(R.id.emailBtn).performClick();
		ShareProductByEmailActivity mail = AppHost.next(item, ShareProductByEmailActivity.class);
		assertTrue(AppHost.texts(mail).contains("临安竹海垂钓"));
		((EditText) mail.findViewById(R.id.email)).setText("friend@example.com");
		mail.findViewById(R.id.sendBtn).performClick();
		// The mail app is reached through a wrapping intent, so the real mail intent sits in
		// EXTRA_INTENT.
		Intent sent = shadowOf(mail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// In the mailto data the @ is percent-encoded as %40.
		assertEquals("mailto:friend%40example.com", sent.getDataString());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("临安竹海垂钓 " + WEB + "tourism/103"));

		// its photo gallery shares the listing too, QQ as the page does
		((ViewGroup) item.findViewById(R.id.itemPhotosFlipper)).getChildAt(0).performClick();
		TourismPhotosGalleryActivity gallery = AppHost.next(item, TourismPhotosGalleryActivity.class);
		gallery.findViewById(R.id.opPicOpts).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copyLinkBtn).performClick();
		assertEquals(WEB + "tourism/103", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Clearing the toast ensures the wait below sees a new 已分享 from the gallery, not the one
		// left by the page's own QQ share.
		ShadowToast.reset();
		gallery.findViewById(R.id.opPicOpts).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qqBtn).performClick();
		AppHost.waitFor(() -> "已分享".equals(ShadowToast.getTextOfLatestToast()));

		home.findViewById(R.id.optsBtnBox).performClick();
		// popupOpt1 in the home options popup shares the app itself.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupOpt1).performClick();
		Intent app = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, app.getAction());
		assertTrue(app.getStringExtra(Intent.EXTRA_TEXT).endsWith(WEB + "download/app/android/Tour.apk"));
	}

	@Test
	public void contactAHost() {
		long uid = AppHost.signUpAndLogIn("asker", "secret1");
		MainActivity home = home();
		tap(home.findViewById(R.id.popularItems), "怀柔山里农家院");
		TourismActivity item = AppHost.next(home, TourismActivity.class);
		AppHost.waitFor(() -> AppHost.texts(item).contains("农场主"));
		item.findViewById(R.id.contactAdder).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.msgInp)).setText("下周六还有空房吗？");
		form.findViewById(R.id.finishBtn).performClick();
		AppHost.waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isShowing());
		// The first message in the store is taken as the one just sent; anEmptyMessageIsNotSent
		// shows the store starts with none.
		Msg m = ws.store().msgs.values().iterator().next();
		assertEquals(uid, m.fromId);
		assertEquals(1, m.toId);
		assertEquals("下周六还有空房吗？", m.text);

		// Logging in as the host makes the sent text visible in that host's inbox.
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		MyInboxActivity inbox = AppHost.start(MyInboxActivity.class, new Intent());
		AppHost.waitFor(() -> AppHost.texts(inbox).contains("下周六还有空房吗？"));
	}

	// ---- rules and error paths ----

	@Test
	public void aBlankKeywordIsIgnored_fromHomeToo() {
		MainActivity home = home();
		home.findViewById(R.id.searchBtnBox).performClick();
		TourismSearchHintActivity hint = AppHost.next(home, TourismSearchHintActivity.class);
		((EditText) hint.findViewById(R.id.searchInp)).setText("   ");
		// Spaces alone still show the search row, but clicking it starts nothing; only an empty
		// field hides the row.
		assertEquals(View.VISIBLE, hint.findViewById(R.id.searchRowBox).getVisibility());
		hint.findViewById(R.id.searchRowBox).performClick();
		assertNull(shadowOf(hint).getNextStartedActivity());
		((EditText) hint.findViewById(R.id.searchInp)).setText("");
		assertEquals(View.GONE, hint.findViewById(R.id.searchRowBox).getVisibility());
	}

	@Test
	public void anEmptyLinkGivesABlankPage() {
		// An empty link loads no URL, so loaded() is null and the title stays empty.
		ArticleActivity blank = AppHost.start(ArticleActivity.class, new Intent().putExtra("article_link", ""));
		AppHost.settle(500);
		assertNull(loaded(blank));
		assertEquals("", title(blank));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void aCityPagesOnScrolling() {
		// 11 copies of listing 103 plus the listing itself put 12 listings in the city: 10 on the
		// first page, and a scroll brings in the last 2.
		copies(103L, "竹海", 11);
		MainActivity home = home();
		tap(home.findViewById(R.id.hotCities), "杭州");
		TourismSearchByCityActivity city = AppHost.next(home, TourismSearchByCityActivity.class);
		ViewGroup rows = (ViewGroup) city.findViewById(R.id.resultList);
		AppHost.waitFor(() -> rows.getChildCount() == 10);
		AppHost.settle(200);
		// Focus and a settle come before the scroll; scrolling to 100000 overshoots, which puts
		// the box at its bottom.
		city.onWindowFocusChanged(true);
		city.findViewById(R.id.scrollBox).scrollTo(0, 100000);
		AppHost.waitFor(() -> rows.getChildCount() == 12);
		// Paging must show no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		for (String t : storeTitles(p -> p.cityId == 21)) {
			assertTrue(t, AppHost.texts(city).contains(t));
		}
	}

	@Test
	public void loggedOutWishAndShareOpenTheLoginChoice() {
		MainActivity home = home();
		// A logged-out user's wish opens a login choice instead of wishing.
		home.findViewById(R.id.popularItems).findViewById(R.id.wishTourismBtn).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(choice.getWindow().getDecorView()).contains("登录"));
		choice.findViewById(R.id.loginBtn).performClick();
		AppHost.next(home, LoginActivity.class);

		TourismActivity item = AppHost.start(TourismActivity.class, new Intent().putExtra("pro_id", "101"));
		AppHost.waitFor(() -> item.findViewById(R.id.shareByBtn).getVisibility() == View.VISIBLE);
		item.findViewById(R.id.wishBtn).performClick();
		// On the listing page, wish and share both open a choice dialog that holds a sign-up
		// button.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.signupBtn) != null);
		ShadowDialog.getLatestDialog().dismiss();
		item.findViewById(R.id.shareByBtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.signupBtn) != null);
		// No listing gained a wish from any of these logged-out clicks.
		for (Listing p : ws.store().listings.values()) {
			assertTrue(p.wishes.isEmpty());
		}
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		AppHost.signUpAndLogIn("quiet", "secret1");
		TourismActivity item = AppHost.start(TourismActivity.class, new Intent().putExtra("pro_id", "101"));
		AppHost.waitFor(() -> AppHost.texts(item).contains("农场主"));
		item.findViewById(R.id.contactAdder).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// Finish is clicked with an empty input: the form stays open, the input takes focus, and
		// the store gets no message.
		form.findViewById(R.id.finishBtn).performClick();
		AppHost.settle(500);
		assertTrue(form.isShowing());
		assertTrue(form.findViewById(R.id.msgInp).isFocused());
		assertTrue(ws.store().msgs.isEmpty());
	}

	// ---- helpers ----

	private MainActivity home() {
		// The home screen is reached as a tab of the tab host; the long settle lets its rows load
		// before tests tap them by text.
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		MainActivity home = (MainActivity) AppHost.showTab(tabMain);
		AppHost.settle(4000);
		return home;
	}

	/** Types the keyword on the search entry screen and taps its search row. */
	private TourismSearchActivity search(TourismSearchHintActivity hint, String key) {
		((EditText) hint.findViewById(R.id.searchInp)).setText(key);
		// The search screen is started by the click and taken from the hint screen's started
		// activities.
		hint.findViewById(R.id.searchRowBox).performClick();
		TourismSearchActivity search = AppHost.next(hint, TourismSearchActivity.class);
		waitForResults(search);
		return search;
	}

	private static void waitForResults(TourismSearchActivity search) {
		// The adapter is set once the first results are in; titles() returns nothing before that.
		AppHost.waitFor(() -> search.getListView().getAdapter() != null);
	}

	/** Copies of a listing, published, titled prefix0, prefix1, ... */
	private void copies(long from, String prefix, int n) {
		// Host, types, region, prices and photos come from the source listing. typeIds and prices
		// are the same objects as the source's, while photos are added into the copy's own list.
		Listing src = listing("" + from);
		for (int i = 0; i < n; i++) {
			Listing p = new Listing();
			// Each copy gets a new id from the store's nextId and is stored under it.
			p.id = ws.store().nextId();
			p.hostId = src.hostId;
			p.title = prefix + i;
			p.typeIds = src.typeIds;
			p.provinceId = src.provinceId;
			p.cityId = src.cityId;
			p.prices = src.prices;
			p.photos.addAll(src.photos);
			// Marked published and online like a live listing; fields not set here keep Listing's
			// defaults.
			p.status = Listing.PUBLISHED;
			p.online = true;
			ws.store().listings.put(p.id, p);
		}
	}

	private void page(String path, String title) throws Exception {
		// The title goes in both the title element and the body; UTF-8 bytes keep the Chinese text
		// intact.
		ws.store().files.put(path, ("<html><head><title>" + title + "</title></head><body>" + title + "</body></html>").getBytes("UTF-8"));
	}

	private Listing listing(String id) {
		// Ids travel as strings in extras and tags; this parses them to the store's long key, and
		// a non-numeric id throws NumberFormatException.
		return ws.store().listings.get(Long.parseLong(id));
	}

	/**
	 * Expected titles are drawn only from shownListings, filtered by the predicate; being a set,
	 * equal titles collapse.
	 */
	private Set<String> storeTitles(java.util.function.Predicate<Listing> which) {
		Set<String> s = new HashSet<String>();
		for (Listing p : ws.store().shownListings()) {
			if (which.test(p)) {
				s.add(p.title);
			}
		}
		return s;
	}

	private static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	/** Titles of every row the list holds (rows off screen included). */
	private static List<String> titles(ListView list) {
		List<String> l = new ArrayList<String>();
		// The adapter check runs on every pass, so a list with no adapter gives an empty result.
		// Only items that are views holding a proTitle count, which leaves out the footer row.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof View && ((View) row).findViewById(R.id.proTitle) != null) {
				l.add(((TextView) ((View) row).findViewById(R.id.proTitle)).getText().toString());
			}
		}
		return l;
	}

	private static Dialog sharePanel(TourismActivity item) {
		// Each call clicks the share button to open a new panel and returns the latest dialog.
		item.findViewById(R.id.shareByBtn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static int background(View v) {
		// Returns the resource id the view's background drawable was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.pageTitle)).getText().toString();
	}

	private static String loaded(Activity a) {
		// The last URL loaded into the page's WebView; null when none was loaded.
		return shadowOf((WebView) a.findViewById(R.id.articlePreview)).getLastLoadedUrl();
	}


	/** Taps the text: the click goes to the nearest view around it that listens for clicks. */
	private static void tap(View root, String text) {
		// withText returns the first exact match in depth-first child order.
		View v = withText(root, text);
		if (v == null) {
			throw new AssertionError(text + " not shown");
		}
		// Walks up through the parents until it reaches a view that has a click listener, so
		// tapping a label clicks its row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View withText(View root, String text) {
		// A hidden view is skipped with its whole subtree, so text under a GONE or INVISIBLE
		// parent is never found.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals needs the whole text to match; a view whose text merely contains the
		// search text is not a hit.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}
}
