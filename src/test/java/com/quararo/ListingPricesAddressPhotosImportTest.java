/*
 * Robolectric tests drive the host's listing screens with clicks, typed text and dialog picks
 * against a local web service, then check both what the screens show and what the service's store
 * holds. Each test starts its own service, resets the login and clears the static edit state and
 * photo baskets, and the service is stopped afterwards. Helpers move from screen to screen: a step
 * is opened from the checklist, the test waits until the screen shows loaded data, and await waits
 * for a screen to ask for the next activity before starting it. Album tests first write PNG copies
 * into the public Pictures folder so that the folder and photo pickers have files to list.
 */
package com.quararo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.tourism.CompleteTourismActivity;
import com.quararo.tourism.EditTourismActivityPriceActivity;
import com.quararo.tourism.EditTourismActivityPriceListActivity;
import com.quararo.tourism.EditTourismLocationActivity;
import com.quararo.tourism.EditTourismPhotoActivity;
import com.quararo.tourism.EditTourismPriceActivity;
import com.quararo.tourism.EditTourismTypeActivity;
import com.quararo.tourism.ImportTourismActivity;
import com.quararo.tourism.ImportTourismGroupActivity;
import com.quararo.tourism.ImportTourismLocationActivity;
import com.quararo.tourism.ImportTourismPhotoActivity;
import com.quararo.tourism.ImportTourismPhotoUploadDirPhotosActivity;
import com.quararo.tourism.ImportTourismPhotoUploadDirsActivity;
import com.quararo.tourism.TourismActivity;
import com.quararo.tourism.TourismPhotoUploadDirPhotosActivity;
import com.quararo.tourism.TourismPhotoUploadDirsActivity;

import replacement.Listing;
import replacement.WebService;

/** A listing's prices, address and photos, and importing a listing, from the host side. */
@RunWith(RobolectricTestRunner.class)
public class ListingPricesAddressPhotosImportTest {
	/** The small image the album folders of the tests hold. */
	private static final String PNG = "upload/biz/101a.png";
	/**
	 * Started fresh for each test; tests read its store to see what a screen really saved.
	 */
	private WebService ws;

	@Before
	public void startService() throws Exception {
		ws = WebService.start();
		AppHost.loggedOut();
		// These collections are static, so without clearing them the edit state or photos picked
		// in one test would carry over into the next one run in the same JVM.
		AppConst.tourismEditState.clear();
		EditTourismPhotoActivity.proPhotosBasket.clear();
		ImportTourismPhotoActivity.proPhotosBasket.clear();
	}

	@After
	public void stopService() {
		// Pairs with the start in startService, so each test runs against a service it started
		// itself.
		ws.stop();
	}

	@Test
	public void setPrices() throws Exception {
		// Listing 102 starts with two prices on its first type, which the next assert relies on.
		CompleteTourismActivity checklist = checklist(102);
		EditTourismPriceActivity types = priceTypes(checklist);
		assertTrue(AppHost.texts(types).contains("采摘\n已添加2个价格"));
		// Adds a third price: a unit from the dialog, an amount and a description.
		types.findViewById(R.id.addUnit).performClick();
		EditTourismActivityPriceActivity add = AppHost.next(types, EditTourismActivityPriceActivity.class);
		pickUnit(add, R.id.unit_2_Row);
		type(add, R.id.priceInp, "45");
		type(add, R.id.descInp, "半日");
		add.findViewById(R.id.saveBtn).performClick();
		types = await(add, EditTourismPriceActivity.class);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// The typed "45" is stored as "45.00", so amounts are checked in their two-decimal stored
		// form.
		assertTrue(prices(102).contains("{\"code\":\"UD\",\"price\":\"45.00\",\"desc\":\"半日\"}"));

		// Two prices plus the one just added makes three rows.
		EditTourismActivityPriceListActivity rows = priceRows(types, 3);
		// findViewById returns the first matching button, so this edits the first row, the one
		// priced 60.00.
		rows.findViewById(R.id.editBtn).performClick();
		EditTourismActivityPriceActivity edit = AppHost.next(rows, EditTourismActivityPriceActivity.class);
		assertEquals("60.00", text(edit, R.id.priceInp));
		type(edit, R.id.priceInp, "65");
		edit.findViewById(R.id.saveBtn).performClick();
		types = await(edit, EditTourismPriceActivity.class);
		assertTrue(prices(102).contains("{\"code\":\"UP\",\"price\":\"65.00\",\"desc\":\"成人\"}"));
		// Checks that the edit replaced the old amount rather than adding a row next to it.
		assertFalse(prices(102).contains("60.00"));

		rows = priceRows(types, 3);
		ViewGroup list = (ViewGroup) rows.findViewById(R.id.itemList);
		// Child 1 is the second row; its delete asks for confirmation before anything is removed.
		list.getChildAt(1).findViewById(R.id.delBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		// The row goes only after the confirmed delete has been handled, so the test waits for the
		// count to drop from three to two.
		AppHost.waitFor(() -> list.getChildCount() == 2);
		assertFalse(AppHost.texts(rows).contains("儿童"));
		assertFalse(prices(102).contains("儿童"));

		// The checklist activity is still alive under the editors, so its view button opens the
		// public page.
		checklist.findViewById(R.id.viewBtn).performClick();
		TourismActivity page = AppHost.next(checklist, TourismActivity.class);
		AppHost.waitFor(() -> AppHost.texts(page).contains("半日"));
		// One text block in order: the edited adult price per person, then the new half-day price
		// per day.
		assertTrue(AppHost.texts(page).contains("¥65.00\n/\n人\n成人\n¥45.00\n/\n天\n半日"));
		assertFalse(AppHost.texts(page).contains("儿童"));
	}

	@Test
	public void aPriceNeedsAUnitAPositiveAmountAndAConfirmedDelete() throws Exception {
		EditTourismPriceActivity types = priceTypes(checklist(102));
		String before = prices(102);
		types.findViewById(R.id.addUnit).performClick();
		EditTourismActivityPriceActivity add = AppHost.next(types, EditTourismActivityPriceActivity.class);
		// Opening the unit dialog and finishing with no row picked must be refused.
		add.findViewById(R.id.unitInp).performClick();
		Dialog units = ShadowDialog.getLatestDialog();
		units.findViewById(R.id.finishBtn).performClick();
		assertEquals("请填写单位", ShadowToast.getTextOfLatestToast());
		// A refused finish leaves the dialog open so a unit can still be picked.
		assertTrue(units.isShowing());
		units.findViewById(R.id.unit_0_Row).performClick();
		units.findViewById(R.id.finishBtn).performClick();
		// A negative amount gets past the unit check but not the amount check.
		type(add, R.id.priceInp, "-5");
		add.findViewById(R.id.saveBtn).performClick();
		assertEquals("价格无效", ShadowToast.getTextOfLatestToast());
		// Lets any pending work run, so a late save or screen start would show up in the asserts
		// below.
		AppHost.settle(500);
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(before, prices(102));

		// Still two rows, since nothing was saved above.
		EditTourismActivityPriceListActivity rows = priceRows(types, 2);
		rows.findViewById(R.id.delBtn).performClick();
		// Cancelling the confirmation must leave both the row and the store untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.delCancel).performClick();
		AppHost.settle(500);
		assertEquals(2, ((ViewGroup) rows.findViewById(R.id.itemList)).getChildCount());
		assertEquals(before, prices(102));
	}

	@Test
	public void setTheAddress() {
		// Listing 103 starts with a full address whose first line is "临安区太湖源镇".
		CompleteTourismActivity checklist = checklist(103);
		EditTourismLocationActivity loc = location(checklist);
		loc.findViewById(R.id.provinceInp).performClick();
		// Picking a new province clears the city, so the next save must fail.
		pickRegion("云南省");
		// the province changed: no city (nor county) is kept
		type(loc, R.id.address1Inp, "双廊镇玉几岛");
		loc.findViewById(R.id.nextStep).performClick();
		assertEquals("城市无效", ShadowToast.getTextOfLatestToast());
		AppHost.settle(500);
		// The refused save leaves the stored first line as it was.
		assertEquals("临安区太湖源镇", ws.store().listings.get(103L).address1);
		loc.findViewById(R.id.cityInp).performClick();
		pickRegion("大理");
		loc.findViewById(R.id.countyInp).performClick();
		pickRegion("大理市");
		type(loc, R.id.address1Inp, "双廊镇玉几岛");
		type(loc, R.id.zipInp, "671000");
		loc.findViewById(R.id.nextStep).performClick();
		CompleteTourismActivity after = await(loc, CompleteTourismActivity.class);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		Listing p = ws.store().listings.get(103L);
		// The stored ids of the province, city and county picked above.
		assertEquals(3, p.provinceId);
		assertEquals(31, p.cityId);
		assertEquals(311, p.countyId);
		assertEquals("双廊镇玉几岛", p.address1);
		assertEquals("671000", p.zip);

		// Waits for the checklist to finish loading before using its view button.
		AppHost.waitFor(() -> AppHost.texts(after).contains("项目已发布"));
		after.findViewById(R.id.viewBtn).performClick();
		TourismActivity page = AppHost.next(after, TourismActivity.class);
		// The page shows the first line, then city and county on the next line.
		AppHost.waitFor(() -> AppHost.texts(page).contains("双廊镇玉几岛\n大理, 大理市"));
	}

	@Test
	public void anAddressNeedsAFirstLine() {
		EditTourismLocationActivity loc = location(checklist(103));
		// A single space is refused just like an empty first line.
		type(loc, R.id.address1Inp, " ");
		loc.findViewById(R.id.nextStep).performClick();
		assertEquals("地址1无效", ShadowToast.getTextOfLatestToast());
		AppHost.settle(500);
		assertNull(shadowOf(loc).getNextStartedActivity());
		assertEquals("临安区太湖源镇", ws.store().listings.get(103L).address1);
	}

	@Test
	public void uploadPhotos() throws Exception {
		// Two copies of the same small PNG, so their bytes can be compared with the stored upload.
		albumFolder("farm", "a.png", "b.png");
		CompleteTourismActivity checklist = checklist(104);
		checklist.findViewById(R.id.addPicBox).performClick();
		EditTourismPhotoActivity photos = AppHost.next(checklist, EditTourismPhotoActivity.class);
		// Listing 104 starts with one photo, shown as the count in the header.
		AppHost.waitFor(() -> AppHost.texts(photos).contains("图片（1）"));
		EditTourismPhotoActivity uploading = albumPhotos(photos, "farm", 2);
		CompleteTourismActivity after = await(uploading, CompleteTourismActivity.class);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		Listing p = ws.store().listings.get(104L);
		// One existing photo plus two uploaded makes three.
		assertEquals(3, p.photos.size());
		// The third photo's path keys the uploaded bytes in the store's files, which must equal
		// the source PNG.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(WebService.WEB_DIR, PNG)), ws.store().files.get(p.photos.get(2))));

		AppHost.waitFor(() -> AppHost.texts(after).contains("项目已发布"));
		after.findViewById(R.id.viewBtn).performClick();
		TourismActivity page = AppHost.next(after, TourismActivity.class);
		// The gallery counter shows the first of three photos.
		AppHost.waitFor(() -> AppHost.texts(page).contains("1/3"));
	}

	@Test
	public void tenPhotosAtOnceAreRefused() throws Exception {
		String[] ten = new String[10];
		for (int i = 0; i < ten.length; i++) {
			// Ten names, p0.png to p9.png, all copies of the same PNG.
			ten[i] = "p" + i + ".png";
		}
		albumFolder("many", ten);
		CompleteTourismActivity checklist = checklist(104);
		checklist.findViewById(R.id.addPicBox).performClick();
		EditTourismPhotoActivity photos = AppHost.next(checklist, EditTourismPhotoActivity.class);
		EditTourismPhotoActivity uploading = albumPhotos(photos, "many", 10);
		AppHost.waitFor(() -> "图片数量已达上限".equals(ShadowToast.getTextOfLatestToast()));
		// Waits until the upload attempt has ended before reading the store.
		AppHost.waitFor(() -> !uploading.loadingDialog.isShowing());
		// The refused batch adds nothing to the one photo the listing already had.
		assertEquals(1, ws.store().listings.get(104L).photos.size());
	}

	@Test
	public void aScrolledPhotoGridShowsTheTappedPhoto() {
		Listing p = ws.store().listings.get(104L);
		// Thirty paths are added straight into the store, so the grid has 31 items. Only the tag
		// of the big picture is checked, so these files need not exist.
		for (int n = 0; n < 30; n++) {
			p.photos.add("upload/biz/x" + n + ".png");
		}
		CompleteTourismActivity checklist = checklist(104);
		checklist.findViewById(R.id.addPicBox).performClick();
		EditTourismPhotoActivity photos = AppHost.next(checklist, EditTourismPhotoActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.photosBox);
		AppHost.waitFor(() -> grid.getChildCount() > 0);
		// With 31 photos, last is 30, and photos.get(30) is "upload/biz/x29.png".
		int last = p.photos.size() - 1;
		grid.setSelection(last);
		AppHost.waitFor(() -> grid.getLastVisiblePosition() == last);
		// Once the last position is visible, the grid's last child holds that photo; tapping the
		// first child instead would test an unscrolled position.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.bizPhotoItem).performClick();
		// The tag holds the website root followed by the photo path, for example the root plus
		// "upload/biz/x29.png".
		assertEquals(LesConst.WEBSITE_ROOT + p.photos.get(last), photos.findViewById(R.id.bigPic).getTag());
	}

	@Test
	public void photosBeforeACitySendToTheAddressFirst() {
		// A city id of 0 counts as no address, so the photo step is blocked.
		ws.store().listings.get(103L).cityId = 0;
		CompleteTourismActivity checklist = checklist(103);
		checklist.findViewById(R.id.addPicBox).performClick();
		assertEquals("请先设置地址", ShadowToast.getTextOfLatestToast());
		EditTourismLocationActivity loc = AppHost.next(checklist, EditTourismLocationActivity.class);
		// The address editor opens with the listing's existing first line.
		assertEquals("临安区太湖源镇", text(loc, R.id.address1Inp));
	}

	@Test
	public void importFromAnArticleLink() throws Exception {
		albumFolder("tea", "t.png");
		ImportTourismActivity link = importScreen();
		// The link's path matches the article file that importScreen puts in the store.
		type(link, R.id.linkInp, "http://127.0.0.1:18080/article/7.html");
		link.findViewById(R.id.importBtn).performClick();
		ImportTourismGroupActivity group = await(link, ImportTourismGroupActivity.class);
		// The group screen's title is the article page's title.
		assertTrue(AppHost.texts(group).startsWith("返回\n山里的采茶季\n"));
		group.findViewById(R.id.box2).performClick();
		ImportTourismLocationActivity loc = AppHost.next(group, ImportTourismLocationActivity.class);
		pickCity(loc, "浙江省", "杭州");
		loc.findViewById(R.id.nextStep).performClick();
		ImportTourismPhotoActivity photos = AppHost.next(loc, ImportTourismPhotoActivity.class);
		photos.findViewById(R.id.addPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.albumPhoto).performClick();
		ImportTourismPhotoUploadDirsActivity dirs = AppHost.next(photos, ImportTourismPhotoUploadDirsActivity.class);
		ImportTourismPhotoUploadDirPhotosActivity folder = openFolder(dirs, "tea", ImportTourismPhotoUploadDirPhotosActivity.class);
		tickPhotos(folder, 1);
		folder.findViewById(R.id.finishBtn).performClick();
		// Finishing the folder goes back to the import photo screen with the one ticked photo.
		ImportTourismPhotoActivity picked = AppHost.next(folder, ImportTourismPhotoActivity.class);
		assertTrue(AppHost.texts(picked).contains("图片（1）"));
		picked.findViewById(R.id.finishBtn).performClick();
		// Finishing the photo screen creates the listing before the type screen opens.
		EditTourismTypeActivity types = await(picked, EditTourismTypeActivity.class);
		assertEquals("已创建", ShadowToast.getTextOfLatestToast());
		types.findViewById(R.id.box2).performClick();
		types.findViewById(R.id.nextStep).performClick();
		EditTourismPriceActivity prices = await(types, EditTourismPriceActivity.class);
		AppHost.waitFor(() -> AppHost.texts(prices).contains("采摘"));

		// The newly created listing, found as the fifth of listingsOf(1).
		Listing p = ws.store().listingsOf(1).get(4);
		assertEquals("山里的采茶季", p.title);
		// The import keeps the article link on the listing.
		assertEquals("[http://127.0.0.1:18080/article/7.html]", p.links.toString());
		assertEquals("1", p.groupId);
		assertEquals(21, p.cityId);
		assertEquals("2", p.typeIds);
		assertEquals(1, p.photos.size());
		// An imported listing is created as a draft.
		assertEquals(Listing.DRAFT, p.status);
	}

	@Test
	public void anImportNeedsALinkACityAndAPhoto() throws Exception {
		// The listing count before the test, to show later that nothing was created.
		int held = ws.store().listings.size();
		ImportTourismActivity link = importScreen();
		// the button shows only while a link is typed; its click still checks the link
		assertEquals(View.GONE, link.findViewById(R.id.importBtn).getVisibility());
		// Clicking the hidden button with no link typed must still be refused.
		link.findViewById(R.id.importBtn).performClick();
		assertEquals("请填写文章链接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(link).getNextStartedActivity());

		type(link, R.id.linkInp, "http://127.0.0.1:18080/article/7.html");
		link.findViewById(R.id.importBtn).performClick();
		ImportTourismGroupActivity group = await(link, ImportTourismGroupActivity.class);
		group.findViewById(R.id.box1).performClick();
		ImportTourismLocationActivity loc = AppHost.next(group, ImportTourismLocationActivity.class);
		Spinner provinces = (Spinner) loc.findViewById(R.id.provinceInp);
		// Waits until the province list has loaded entries beyond the one at position 0.
		AppHost.waitFor(() -> provinces.getCount() > 1);
		loc.findViewById(R.id.nextStep).performClick();
		assertEquals("城市无效！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loc).getNextStartedActivity());

		// a city picked before the province went back to the placeholder no longer counts
		pickCity(loc, "北京市", "北京");
		// Position 0 is the placeholder; the city chosen earlier must no longer count.
		provinces.setSelection(0);
		// Gives the selection listener time to run before the next step is tried.
		AppHost.settle(500);
		loc.findViewById(R.id.nextStep).performClick();
		assertEquals("城市无效！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loc).getNextStartedActivity());

		pickCity(loc, "北京市", "北京");
		loc.findViewById(R.id.nextStep).performClick();
		ImportTourismPhotoActivity photos = AppHost.next(loc, ImportTourismPhotoActivity.class);
		photos.findViewById(R.id.finishBtn).performClick();
		assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
		AppHost.settle(500);
		// A refused photo step creates no listing.
		assertEquals(held, ws.store().listings.size());

		// with nine photos in the basket the camera takes no more
		for (int i = 0; i < 9; i++) {
			// The basket is static and was cleared before the test, so these nine entries are all
			// it holds.
			ImportTourismPhotoActivity.proPhotosBasket.put("p" + i, "p" + i);
		}
		photos.findViewById(R.id.addPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraPhoto).performClick();
		// With nine photos the camera choice shows the photo_max message and starts nothing.
		assertEquals(photos.getString(R.string.photo_max), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(photos).getNextStartedActivity());
	}

	/** The host's checklist of listing id, loaded, as their list of listings opens it. */
	private CompleteTourismActivity checklist(long id) {
		// The checklist is a host screen, so the host logs in before it starts.
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		// The listing id is passed as a string extra.
		CompleteTourismActivity a = AppHost.start(CompleteTourismActivity.class,
				new Intent().putExtra("product_id", "" + id));
		// The screen counts as loaded once its loading dialog has closed.
		AppHost.waitFor(() -> !a.loadingDialog.isShowing());
		return a;
	}

	/** The price overview of the checklist's step 3, loaded. */
	private static EditTourismPriceActivity priceTypes(CompleteTourismActivity checklist) {
		checklist.findViewById(R.id.step3Box).performClick();
		EditTourismPriceActivity a = AppHost.next(checklist, EditTourismPriceActivity.class);
		// Waits for at least one type row, so the caller sees loaded prices.
		AppHost.waitFor(() -> ((ViewGroup) a.findViewById(R.id.itemList)).getChildCount() > 0);
		return a;
	}

	/** The price rows of the overview's first type, once it shows n of them. */
	private static EditTourismActivityPriceListActivity priceRows(EditTourismPriceActivity types, int n) {
		// Waits for the overview's count text first, so the row screen opens after the latest save
		// has been reloaded.
		AppHost.waitFor(() -> AppHost.texts(types).contains("已添加" + n + "个价格"));
		types.findViewById(R.id.editUnit).performClick();
		EditTourismActivityPriceListActivity a = AppHost.next(types, EditTourismActivityPriceListActivity.class);
		// Waits for exactly n rows, so a caller never sees a half-filled list.
		AppHost.waitFor(() -> ((ViewGroup) a.findViewById(R.id.itemList)).getChildCount() == n);
		return a;
	}

	private static void pickUnit(Activity price, int row) {
		// Opens the unit dialog, taps the given row, then closes it with finish.
		price.findViewById(R.id.unitInp).performClick();
		Dialog units = ShadowDialog.getLatestDialog();
		units.findViewById(row).performClick();
		units.findViewById(R.id.finishBtn).performClick();
	}

	/** The address editor of the checklist's step 4, with the listing's places shown. */
	private static EditTourismLocationActivity location(CompleteTourismActivity checklist) {
		checklist.findViewById(R.id.step4Box).performClick();
		EditTourismLocationActivity a = AppHost.next(checklist, EditTourismLocationActivity.class);
		// Waits until the province, city and county fields are all filled from the listing.
		AppHost.waitFor(() -> text(a, R.id.provinceInp).length() > 0 && text(a, R.id.cityInp).length() > 0
				&& text(a, R.id.countyInp).length() > 0);
		return a;
	}

	/** Taps the row showing name once the region list shows it. */
	private static void pickRegion(String name) {
		// Waits for the latest dialog to be open and list the name as its own row.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.texts(ShadowDialog.getLatestDialog().findViewById(R.id.popupList)).contains(name + "\n"));
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.popupList);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// An exact match on the row's text plus newline, so "大理" does not pick the "大理市" row.
			if (AppHost.texts(rows.getChildAt(i)).equals(name + "\n")) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test when no row matches after the list has loaded.
		throw new AssertionError(name + " not listed");
	}

	/** Picks a province, then one of its cities, in the import's place spinners. */
	private static void pickCity(ImportTourismLocationActivity loc, String province, String city) {
		Spinner provinces = (Spinner) loc.findViewById(R.id.provinceInp);
		// More than one entry means the provinces have loaded beyond position 0.
		AppHost.waitFor(() -> provinces.getCount() > 1);
		provinces.setSelection(position(provinces, province));
		Spinner cities = (Spinner) loc.findViewById(R.id.cityInp);
		// The city list reloads after a province is chosen; the wait ends once the city appears
		// past position 0.
		AppHost.waitFor(() -> position(cities, city) > 0);
		// The pauses before and after the city pick let the spinners' listeners run in order.
		AppHost.settle(1000);
		cities.setSelection(position(cities, city));
		AppHost.settle(1000);
	}

	private static int position(Spinner s, String name) {
		for (int i = 0; i < s.getCount(); i++) {
			// Compares the item's string form; returns the first match, or -1 when none.
			if (name.equals(String.valueOf(s.getItemAtPosition(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** The import's link screen as the host reaches it (add a listing, import) with an article page on the service. */
	private ImportTourismActivity importScreen() {
		ws.store().files.put("article/7.html",
				"<html><head><title>山里的采茶季</title></head><body>采茶</body></html>".getBytes(StandardCharsets.UTF_8));
		AppHost.logIn(AppHost.HOST, AppHost.HOST_PASS);
		AddTourismActivity add = AppHost.start(AddTourismActivity.class, new Intent());
		add.findViewById(R.id.importTourism).performClick();
		return AppHost.next(add, ImportTourismActivity.class);
	}

	/** An album folder of the public Pictures dir holding small PNG files. */
	private static void albumFolder(String name, String... files) throws Exception {
		// Robolectric's public Pictures folder, created with any missing parents.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		dir.mkdirs();
		// Every file in the folder gets the same bytes from the service's web folder.
		byte[] png = Files.readAllBytes(Paths.get(WebService.WEB_DIR, PNG));
		for (String f : files) {
			Files.write(new File(dir, f).toPath(), png);
		}
	}

	/** Taps the album folder called name in the folder list and returns its photo screen. */
	private static <T extends Activity> T openFolder(Activity dirs, String name, Class<T> type) {
		AppHost.waitFor(() -> folder(dirs, name) >= 0);
		// Clicks through the shadow's item click, as a tap on that row would.
		shadowOf((ListView) dirs.findViewById(R.id.dirList)).performItemClick(folder(dirs, name));
		return AppHost.next(dirs, type);
	}

	private static int folder(Activity dirs, String name) {
		ListView list = (ListView) dirs.findViewById(R.id.dirList);
		for (int i = 0; i < list.getCount(); i++) {
			// Matches the row whose string form contains "name=" and the folder name; the first
			// such row wins.
			if (String.valueOf(list.getItemAtPosition(i)).contains("name=" + name)) {
				return i;
			}
		}
		return -1;
	}

	/** Ticks the first n photos of an album folder's grid. */
	/** Picks the first n photos of the album folder called name; the photo editor they go back to. */
	private static EditTourismPhotoActivity albumPhotos(EditTourismPhotoActivity photos, String name, int n) {
		// Opens the add dialog, picks the album, then a folder, ticks n photos and finishes.
		photos.findViewById(R.id.addPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.albumPhoto).performClick();
		TourismPhotoUploadDirsActivity dirs = AppHost.next(photos, TourismPhotoUploadDirsActivity.class);
		TourismPhotoUploadDirPhotosActivity folder = openFolder(dirs, name, TourismPhotoUploadDirPhotosActivity.class);
		tickPhotos(folder, n);
		folder.findViewById(R.id.finishBtn).performClick();
		return AppHost.next(folder, EditTourismPhotoActivity.class);
	}

	private static void tickPhotos(Activity folder, int n) {
		GridView grid = (GridView) folder.findViewById(R.id.child_grid);
		// Makes the grid create its item views, so getChildAt returns them before any layout pass.
		shadowOf(grid).populateItems();
		for (int i = 0; i < n; i++) {
			// Each click toggles the photo at position i, from 0 to n-1.
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
	}

	/** Waits until from asks for an activity of type (after its worker's reply), then starts it. */
	private static <T extends Activity> T await(Activity from, Class<T> type) {
		AppHost.waitFor(() -> {
			// Peeking leaves the intent in place, so AppHost.next can still take it.
			Intent i = shadowOf(from).peekNextStartedActivity();
			// Checks the component too, so only an explicit start of the expected class ends the
			// wait.
			return i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
		});
		return AppHost.next(from, type);
	}

	private String prices(long id) throws Exception {
		// Puts the stored prices into a JSONObject and returns its text, so tests can search it
		// for a price entry.
		return new JSONObject(ws.store().listings.get(id).prices).toString();
	}

	/**
	 * Sets the field's text directly, without simulating key presses.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the field's current text as a string.
	 */
	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

}
