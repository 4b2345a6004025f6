/*
 * Drives the app's messages tab and its own-profile screens end to end under Robolectric, against
 * a WebService started fresh before each test and stopped after it. Each test signs users up and
 * logs in through AppHost, clicks real views to open screens, and moves between activities with
 * AppHost.next. It lets background work finish with AppHost.settle or AppHost.waitFor, then checks
 * both what the screens show and what the service's store holds. Static state kept by the upload
 * and profile activities is reset in setup. Helpers fake camera results, write PNG files under
 * public storage folders and send touch gestures.
 */
package com.quararo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.profile.AddUserPhotoActivity;
import com.quararo.profile.CompleteProfileActivity;
import com.quararo.profile.EditUserPhotoGalleryActivity;
import com.quararo.profile.MyMsgsActivity;
import com.quararo.profile.ProfileHomeActivity;
import com.quararo.profile.ProfileSettingsActivity;
import com.quararo.profile.UploadPhotoActivity;
import com.quararo.profile.UserPhotoUploadDirsActivity;
import com.quararo.tourism.AddTourismActivity;
import com.quararo.tourism.EditTourismTypeActivity;
import com.quararo.tourism.TourismMeActivity;
import com.quararo.user.UserPhotoGalleryActivity;
import com.quararo.util.MessageHelper;
import com.quararo.webservice.endpoint.profile.SendMsgWS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import replacement.Msg;
import replacement.User;
import replacement.UserPhoto;
import replacement.WebService;

/** Messages and my profile. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndProfileTest {
	/**
	 * Started again for every test; store() gives the service's data, which tests both seed
	 * directly and read in assertions.
	 */
	private WebService ws;
	private Application app;

	@Before
	public void startService() throws Exception {
		ws = WebService.start();
		// Drops any user a previous test left logged in, so each test starts logged out and signs
		// up its own users.
		AppHost.loggedOut();
		app = RuntimeEnvironment.getApplication();
		// These static fields outlive a single activity, so without clearing them photos picked or
		// uploads pending in one test would reach the next; for example,
		// cameraIsRefusedAtTheMostPhotos fills userPhotos up to MAX_PHOTO_COUNT.
		AddUserPhotoActivity.userPhotos.clear();
		ProfileHomeActivity.uploadingPhoto = null;
		CompleteProfileActivity.uploadingPhotoFilePath = null;
	}

	@After
	public void stopService() {
		ws.stop();
	}

	@Test
	public void readAnswerAndSkipMyMessages() {
		long amy = AppHost.signUpAndLogIn("amy", "amy123");
		// The second sign-up leaves this user logged in, so the twelve messages below are sent by
		// this user to the first one.
		long bob = AppHost.signUpAndLogIn("bob", "bob123");
		for (int i = 0; i < 12; i++) {
			// Sent through the app's own endpoint class as the user logged in last; twelve user
			// messages plus the system message below make the 13 unread that the bottom bar shows
			// at first.
			new SendMsgWS().request(app, null, "" + amy, "hello " + i, "4");
		}
		Msg welcome = new Msg();
		// The system message is put straight into the store with a fresh id, not sent through
		// SendMsgWS, and is typed SYS_TO_USER so that it lists only on the first tab.
		welcome.id = ws.store().nextId();
		welcome.toId = amy;
		welcome.type = LesConst.SYS_TO_USER;
		welcome.text = "welcome";
		ws.store().msgs.put(welcome.id, welcome);
		// Logs back in as the recipient, because the unread count and the lists belong to the user
		// logged in.
		AppHost.logIn("amy", "amy123");

		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		assertEquals("13", barCount());
		tabMain.findViewById(R.id.msgTab).performClick();
		MyMsgsActivity msgs = (MyMsgsActivity) AppHost.showTab(tabMain);
		AppHost.settle(500);
		assertTrue(AppHost.texts(msgs.getListView()).contains("welcome"));

		// The second tab lists user messages a page at a time: 10 of the 12 load first, and the
		// system message is not among them.
		msgs.findViewById(R.id.tab2Btn).performClick();
		AppHost.settle(500);
		ListView list = msgs.getListView();
		assertEquals(10, rows(list));
		assertFalse(AppHost.texts(list).contains("welcome"));

		View row = list.getChildAt(0);
		// The answer button's tag is a comma-separated string whose first field is the id of the
		// row's message.
		long answeredId = Long.parseLong(row.findViewById(R.id.answerMsg).getTag().toString().split(",")[0]);
		row.findViewById(R.id.answerMsg).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.msgInp).getRootView();
		// An empty reply must add nothing to the store, and focus moves to the input so the user
		// can type.
		int held = ws.store().msgs.size();
		dialog.findViewById(R.id.finishBtn).performClick();
		AppHost.settle(300);
		assertEquals("an empty reply is not sent", held, ws.store().msgs.size());
		assertTrue(dialog.findViewById(R.id.msgInp).isFocused());
		((EditText) dialog.findViewById(R.id.msgInp)).setText("see you");
		dialog.findViewById(R.id.finishBtn).performClick();
		AppHost.settle(500);
		// lastMsg returns whatever message the store's map yields last; the asserts then expect
		// the reply, addressed back to the sender and linked to the answered message.
		Msg reply = lastMsg();
		assertEquals(bob, reply.toId);
		assertEquals("see you", reply.text);
		assertEquals(answeredId, reply.replyTo);
		// Answering marks the original read and drops its row: 10 rows become 9.
		assertTrue(ws.store().msgs.get(answeredId).read);
		assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertEquals(9, rows(list));
		eachRowShownAtItsPlace(list);

		row = list.getChildAt(0);
		// Unlike the answer button, the skip button's tag holds the message id alone.
		long skippedId = Long.parseLong(row.findViewById(R.id.skipMsg).getTag().toString());
		row.findViewById(R.id.skipMsg).performClick();
		AppHost.settle(500);
		assertTrue(ws.store().msgs.get(skippedId).read);
		assertTrue(skippedId != answeredId);
		// Skipping also marks the message read and removes its row: 9 become 8.
		assertEquals(8, rows(list));
		eachRowShownAtItsPlace(list);

		// the next page starts after the rows handled, which the service still lists: each of the
		// other ten shows once
		scrollToEnd(list);
		// Of the 12 user messages, 2 were handled, so after the next page loads the adapter must
		// hold exactly the other 10, with no id repeated.
		List<String> ids = AppHost.msgIds(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
		assertEquals(10, new HashSet<String>(ids).size());
		assertEquals(10, ids.size());
		assertFalse(ids.contains("" + answeredId) || ids.contains("" + skippedId));
		eachRowShownAtItsPlace(list);
		// The bar is read again from a new screen: 13 unread minus the answered and skipped
		// messages leaves 11.
		assertEquals("11", barCount());
	}

	@Test
	public void viewMyProfileAndTakeAPhoto() throws Exception {
		long amy = AppHost.signUpAndLogIn("amy", "amy123");
		// Set in the store before the profile loads, so the profile screen shows the female label.
		ws.store().user(amy).gender = LesConst.FEMALE;
		ProfileHomeActivity home = openProfile();
		String shown = AppHost.texts(home.getWindow().getDecorView());
		assertTrue(shown.contains("amy"));
		assertTrue(shown.contains(ws.store().user(amy).signupTime));
		assertTrue(shown.contains("女"));

		home.findViewById(R.id.addProfilePic).performClick();
		// The photo dialog's camera option starts the capture intent that snapPhoto answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraPhoto).performClick();
		snapPhoto(home);
		User u = ws.store().user(amy);
		// One camera shot gives one photo record and sets it as the user's photo; userState keeps
		// the full address (website root plus stored path), and the static pending upload is
		// cleared once it is done.
		assertEquals(1, photosOf(amy).size());
		assertTrue(u.photo.length() > 0);
		assertEquals(LesConst.WEBSITE_ROOT + u.photo, AppConst.userState.getUserPhoto());
		assertNull(ProfileHomeActivity.uploadingPhoto);
	}

	@Test
	public void editMyProfile() {
		long amy = AppHost.signUpAndLogIn("amy", "amy123");
		ProfileHomeActivity home = openProfile();
		home.findViewById(R.id.editBtn).performClick();
		ProfileSettingsActivity settings = AppHost.next(home, ProfileSettingsActivity.class);
		AppHost.settle(500);
		((EditText) settings.findViewById(R.id.firstName)).setText("Amy");
		((EditText) settings.findViewById(R.id.lastName)).setText("Lin");
		// The others choice sets the gender to LesConst.OTHERS, which is checked after the save.
		settings.findViewById(R.id.others).performClick();
		((EditText) settings.findViewById(R.id.phone)).setText("13800001111");

		settings.findViewById(R.id.saveBtn).performClick();
		AppHost.settle(500);
		// Saving without an e-mail only shows a toast: the phone typed above must not reach the
		// store.
		assertEquals("请填写电子邮件", ShadowToast.getTextOfLatestToast());
		assertEquals("", ws.store().user(amy).phone);

		((EditText) settings.findViewById(R.id.email)).setText("amy@example.com");
		settings.findViewById(R.id.saveBtn).performClick();
		AppHost.settle(500);
		assertEquals(LesConst.DATA_SAVED, ShadowToast.getTextOfLatestToast());
		User u = ws.store().user(amy);
		assertEquals("Amy", u.firstName);
		assertEquals("Lin", u.lastName);
		assertEquals(LesConst.OTHERS, u.gender);
		assertEquals("amy@example.com", u.email);
		assertEquals("13800001111", u.phone);
		assertEquals("13800001111", AppConst.userState.getUserPhone());
		// After a good save the settings screen moves on to the profile, which must show the new
		// gender.
		ProfileHomeActivity again = AppHost.next(settings, ProfileHomeActivity.class);
		AppHost.settle(500);
		assertTrue(AppHost.texts(again.getWindow().getDecorView()).contains("其它"));
	}

	@Test
	public void replaceMyPhoto() throws Exception {
		long amy = AppHost.signUpAndLogIn("amy", "amy123");
		ProfileHomeActivity home = openProfile();
		home.findViewById(R.id.addProfilePic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraPhoto).performClick();
		snapPhoto(home); // a 16 x 12 photo
		String old = ws.store().user(amy).photo;
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		tabMain.findViewById(R.id.mineTab).performClick();
		Activity me = AppHost.showTab(tabMain);
		ImageView mePic = (ImageView) me.findViewById(R.id.mePic);
		// The picture loads in the background; its width of 16 matches the camera bitmap, which
		// tells it apart from the 8-wide replacement below.
		AppHost.waitFor(() -> mePic.getDrawable() != null);
		assertEquals(16, mePic.getDrawable().getIntrinsicWidth());

		// my profile, my photo: the screen that replaces it
		me.findViewById(R.id.viewProfile).performClick();
		home = AppHost.next(me, ProfileHomeActivity.class);
		AppHost.settle(500);
		home.findViewById(R.id.userPhoto).performClick();
		UploadPhotoActivity upload = AppHost.next(home, UploadPhotoActivity.class);
		AppHost.settle(300);
		upload.findViewById(R.id.submit).performClick();
		// Submitting before any photo is picked is refused with a toast.
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

		File picked = photoFile("Pictures/Saved", "me.png", 0xff3366cc); // 8 x 8
		upload.findViewById(R.id.userPhotoPicker1).performClick();
		// The picker asks the system for content with ACTION_GET_CONTENT; the test returns the
		// file's Uri as the result.
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		upload.findViewById(R.id.submit).performClick();
		AppHost.waitFor(() -> "照片更新成功.".equals(ShadowToast.getTextOfLatestToast()));
		User u = ws.store().user(amy);
		// The uploaded bytes equal the picked file, the old photo's file is gone and there is
		// still a single photo record, so the photo was replaced and not added.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), ws.store().files.get(u.photo));
		assertNull(ws.store().files.get(old));
		assertEquals(1, photosOf(amy).size());
		AppHost.next(upload, ProfileHomeActivity.class);
		AppHost.settle(500);
		assertEquals(LesConst.WEBSITE_ROOT + u.photo, AppConst.userState.getUserPhoto());

		// back on the me tab, the new photo shows
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(me);
		AppHost.waitFor(() -> mePic.getDrawable().getIntrinsicWidth() == 8);
	}

	@Test
	public void addSeveralPhotosFromAnAlbum() throws Exception {
		long amy = AppHost.signUpAndLogIn("amy", "amy123");
		// All three files go into one folder, so the folder list below holds exactly one entry.
		File[] album = { photoFile("DCIM/Trip", "a.png", 0xffff0000), photoFile("DCIM/Trip", "b.png", 0xff00ff00),
				photoFile("DCIM/Trip", "c.png", 0xff0000ff) };
		ProfileHomeActivity home = openProfile();
		home.findViewById(R.id.addProfilePic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.albumPhoto).performClick();
		UserPhotoUploadDirsActivity dirs = AppHost.next(home, UserPhotoUploadDirsActivity.class);
		AppHost.waitFor(() -> ((ListView) dirs.findViewById(R.id.dirList)).getCount() == 1);
		ListView dirList = (ListView) dirs.findViewById(R.id.dirList);
		// The click is fed a row view built from the list's own adapter; this opens the folder's
		// grid of pictures.
		dirList.performItemClick(dirList.getAdapter().getView(0, null, dirList), 0, 0);
		GridView grid = (GridView) dirs.findViewById(R.id.child_grid);
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		dirs.findViewById(R.id.finishBtn).performClick();

		AddUserPhotoActivity add = AppHost.next(dirs, AddUserPhotoActivity.class);
		// The picked photos are kept in a static map keyed by absolute path, three after all three
		// grid cells are clicked.
		assertEquals(3, AddUserPhotoActivity.userPhotos.size());
		// The second thumbnail opens the preview at that photo, hence "2 / 3".
		add.findViewById(R.id.photosInsertedBox).findViewById(R.id.itemPhoto2).performClick();
		EditUserPhotoGalleryActivity preview = AppHost.next(add, EditUserPhotoGalleryActivity.class);
		assertEquals("2 / 3", ((TextView) preview.findViewById(R.id.pageTitle)).getText().toString());
		preview.findViewById(R.id.delPicBox).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		add = AppHost.next(preview, AddUserPhotoActivity.class);
		// Deleting in the preview removes the middle file's path from the shared map.
		assertFalse(AddUserPhotoActivity.userPhotos.containsKey(album[1].getAbsolutePath()));

		add.findViewById(R.id.submit).performClick();
		home = AppHost.next(add, ProfileHomeActivity.class);
		// The upload runs in the background; the asserts below expect the two photos in album
		// order, and the first one uploaded becomes the profile photo.
		AppHost.waitFor(() -> photosOf(amy).size() == 2);
		AppHost.settle(300);
		List<UserPhoto> held = photosOf(amy);
		assertArrayEquals(Files.readAllBytes(album[0].toPath()), ws.store().files.get(held.get(0).path));
		assertArrayEquals(Files.readAllBytes(album[2].toPath()), ws.store().files.get(held.get(1).path));
		assertEquals(held.get(0).path, ws.store().user(amy).photo);
		assertEquals(LesConst.WEBSITE_ROOT + held.get(0).path, AppConst.userState.getUserPhoto());
		// The shared map is emptied after a submit, so it holds no photos already sent.
		assertTrue(AddUserPhotoActivity.userPhotos.isEmpty());

		UserPhotoGalleryActivity gallery = myPhotos(home);
		assertEquals("1 / 2", ((TextView) gallery.findViewById(R.id.pageTitle)).getText().toString());
	}

	@Test
	public void browseMyPhotos() throws Exception {
		long amy = AppHost.signUpAndLogIn("amy", "amy123");
		// Uploads straight through the app's upload client, without the screens, to seed three
		// photos.
		uploadPhotos(photoFile("Pictures/Old", "1.png", 0xff111111), photoFile("Pictures/Old", "2.png", 0xff222222),
				photoFile("Pictures/Old", "3.png", 0xff333333));
		AppHost.logIn("amy", "amy123");
		List<UserPhoto> held = photosOf(amy);
		UserPhotoGalleryActivity gallery = myPhotos(openProfile());
		TextView title = (TextView) gallery.findViewById(R.id.pageTitle);
		assertEquals("1 / 3", title.getText().toString());
		// A tap and then a leftward swipe from x 400 to 50 move the gallery from the first photo
		// to the second.
		tap(gallery, 200, 200);
		swipe(gallery, 400, 50);
		assertEquals("2 / 3", title.getText().toString());

		// Option row 2 adds the photo shown to favourites; the asserts check the second uploaded
		// photo, the one on screen.
		pickOption(gallery, 2);
		AppHost.settle(500);
		assertEquals(LesConst.FAV_SUCCEED, ShadowToast.getTextOfLatestToast());
		// a menu row reused for another option shows that option
		ListView opts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popupOptItems);
		// Row 0's view is passed back as the recycled view for row 3, which must then show row 3's
		// text and not row 0's.
		View reused = opts.getAdapter().getView(3, opts.getAdapter().getView(0, null, opts), opts);
		assertEquals(opts.getAdapter().getItem(3), ((TextView) reused.findViewById(R.id.popupOptItem)).getText().toString());
		assertTrue(ws.store().user(amy).favPhotos.contains(held.get(1).path));

		// Row 3 deletes; cancelling the confirm box must leave all three photos.
		pickOption(gallery, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.delCancel).performClick();
		AppHost.settle(300);
		assertEquals(3, photosOf(amy).size());
		pickOption(gallery, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		AppHost.settle(500);
		assertEquals(LesConst.REMOVED, ShadowToast.getTextOfLatestToast());
		assertFalse(ws.store().userPhotos.containsKey(held.get(1).id));
		assertEquals(2, photosOf(amy).size());
		// After the middle photo is deleted the gallery holds 2 and shows the last one, hence "2 /
		// 2".
		assertEquals("2 / 2", title.getText().toString());
		// a second delete removes the photo now shown
		pickOption(gallery, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		AppHost.settle(500);
		assertEquals(LesConst.REMOVED, ShadowToast.getTextOfLatestToast());
		assertFalse(ws.store().userPhotos.containsKey(held.get(2).id));
		assertEquals("1 / 1", title.getText().toString());

		// share hands the photo shown on
		pickOption(gallery, 0);
		// Sharing does its work in the background before it starts the chooser, so the test waits
		// for a started activity.
		AppHost.waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent whose stream Uri must point to a non-empty file.
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(shared.getPath()).length() > 0);
	}

	@Test
	public void completeMyProfileBeforePosting() throws Exception {
		long amy = AppHost.signUpAndLogIn("amy", "amy123");
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		tabMain.findViewById(R.id.mineTab).performClick();
		Activity me = AppHost.showTab(tabMain);
		me.findViewById(R.id.postTourism).performClick();
		AddTourismActivity post = AppHost.next(me, AddTourismActivity.class);
		// With no phone stored yet, box1 leads to the complete-profile screen; once the phone is
		// saved, the same click reaches EditTourismTypeActivity at the end.
		post.findViewById(R.id.box1).performClick();
		CompleteProfileActivity complete = AppHost.next(post, CompleteProfileActivity.class);

		TextView save = (TextView) complete.findViewById(R.id.saveBtn);
		EditText phone = (EditText) complete.findViewById(R.id.phoneInp);
		assertEquals("an empty phone cannot be saved", View.GONE, save.getVisibility());
		assertEquals("请填写电话号码", phone.getHint().toString());

		complete.findViewById(R.id.userPhotoPicker).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraPhoto).performClick();
		// Taking a photo from this screen must also mark the user as having a photo and set its
		// full address.
		snapPhoto(complete);
		assertEquals(LesConst.YES, AppConst.userState.getHasUserPhoto());
		assertEquals(LesConst.WEBSITE_ROOT + ws.store().user(amy).photo, AppConst.userState.getUserPhoto());

		phone.setText("13800002222");
		// Typing a phone number makes the hidden save button visible.
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		AppHost.settle(500);
		assertEquals("13800002222", ws.store().user(amy).phone);
		post = AppHost.next(complete, AddTourismActivity.class);
		post.findViewById(R.id.box1).performClick();
		AppHost.next(post, EditTourismTypeActivity.class);
	}

	@Test
	public void cameraIsRefusedAtTheMostPhotos() {
		AppHost.signUpAndLogIn("amy", "amy123");
		// Distinct keys fill the static map to exactly MAX_PHOTO_COUNT, so that the camera is
		// refused.
		for (int i = 0; i < AddUserPhotoActivity.MAX_PHOTO_COUNT; i++) {
			AddUserPhotoActivity.userPhotos.put("/none/" + i, "/none/" + i);
		}
		AddUserPhotoActivity add = AppHost.start(AddUserPhotoActivity.class, new Intent(app, AddUserPhotoActivity.class));
		add.findViewById(R.id.picPicker).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		assertEquals(app.getString(R.string.photo_max), ShadowToast.getTextOfLatestToast());
		// At the limit only the toast shows; no capture intent is started.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	/**
	 * Goes from the main tabs to the me tab, then to the profile, and waits for the profile to
	 * load.
	 */
	private ProfileHomeActivity openProfile() {
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		tabMain.findViewById(R.id.mineTab).performClick();
		Activity me = AppHost.showTab(tabMain);
		me.findViewById(R.id.viewProfile).performClick();
		ProfileHomeActivity home = AppHost.next(me, ProfileHomeActivity.class);
		AppHost.settle(500);
		return home;
	}

	/** My photos, from my photo on the profile through the screen that replaces it. */
	private static UserPhotoGalleryActivity myPhotos(ProfileHomeActivity home) {
		home.findViewById(R.id.userPhoto).performClick();
		UploadPhotoActivity upload = AppHost.next(home, UploadPhotoActivity.class);
		// On the upload screen the current-photo view, not submit, opens the gallery.
		upload.findViewById(R.id.userPhoto).performClick();
		UserPhotoGalleryActivity gallery = AppHost.next(upload, UserPhotoGalleryActivity.class);
		AppHost.settle(500);
		return gallery;
	}

	/** The unread count on the bottom bar of the "me" screen opened by itself, or "" while it is hidden. */
	private static String barCount() {
		// Started alone with an empty intent, the me screen loads its own bottom bar and unread
		// count; a new instance is used on every call, so the count reflects the store at that
		// moment.
		Activity me = AppHost.start(TourismMeActivity.class, new Intent());
		AppHost.settle(500);
		TextView count = (TextView) me.findViewById(R.id.msgCount);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private static int rows(ListView list) {
		// Headers or footers make ListView wrap its adapter in a HeaderViewListAdapter; the cast
		// depends on that, and the count of the wrapped adapter leaves them out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls row by row: every row on screen is the message of its position, so each shows once. */
	private static void eachRowShownAtItsPlace(ListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int p = 0; p < rows.getCount(); p++) {
			list.setSelection(p);
			AppHost.settle(100);
			for (int i = 0; i < list.getChildCount() && list.getFirstVisiblePosition() + i < rows.getCount(); i++) {
				// The adapter's items are the row views themselves, so each child on screen must
				// be the same object as the item at its position; the bound on i stops at the last
				// item, e.g. with 8 rows, first visible 5 and 4 children, i ends at 2.
				assertSame(rows.getItem(list.getFirstVisiblePosition() + i), list.getChildAt(i));
			}
		}
	}

	/** Drags the list up by a screen, as a finger does, and lets it come to rest. */
	private static void scrollToEnd(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom edge; ten moves of 60 px each drag the finger up 600 px in
		// all, then the release at y - 600 ends the fling.
		int y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int k = 1; k <= 10; k++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, y - k * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, y - 600, 0));
		// Waits long enough for the next page to load once the list has stopped at its end.
		AppHost.settle(2000);
	}

	private static void tap(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at one point, sent to the whole activity, read as a tap and
		// not a drag.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int k = 1; k <= 5; k++) {
			// Five evenly spaced moves: going from 400 to 50, k = 1 gives 400 + (-350) * 1 / 5 =
			// 330, and k = 5 reaches 50.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * k / 5, 300, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** Opens the gallery's option menu and taps row {@code pos}. */
	private static void pickOption(UserPhotoGalleryActivity gallery, int pos) {
		gallery.findViewById(R.id.opPicOptsBox).performClick();
		// The options list sits in the latest popup window the application shadow recorded, which
		// the click above opened.
		ListView opts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popupOptItems);
		opts.performItemClick(opts.getAdapter().getView(pos, null, opts), pos, pos);
	}

	/** The camera hands back its small picture, as Android does without an output file. */
	private static void snapPhoto(Activity a) {
		Intent capture = shadowOf(a).getNextStartedActivity();
		// Fails at once if the last started activity is not the camera capture.
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		Bitmap shot = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff66aa33);
		// The small picture rides in the "data" extra, with no file written, which the code under
		// test must handle.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		// Waits until the upload's dialog has closed, or until none is showing at all.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A small PNG in a folder below one of the device's public folders ("DCIM/Trip"). */
	private static File photoFile(String dir, String name, int color) throws Exception {
		// Only the first two path segments are used: the first names the public folder and the
		// second the subfolder under it, so a path with one segment throws and deeper segments are
		// dropped.
		String[] parts = dir.split("/");
		File d = new File(Environment.getExternalStoragePublicDirectory(parts[0]), parts[1]);
		d.mkdirs();
		File f = new File(d, name);
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality value of 100 has no effect on the bytes written.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Uploads photos as the logged-in user through the app's own upload client. */
	private void uploadPhotos(File... files) {
		Map<String, String> params = new HashMap<String, String>();
		// The upload endpoint gets the user id as log_ui; the asserted return value of "0" is what
		// the call answers when the service takes the upload.
		params.put("log_ui", "" + AppConst.userState.getUserId());
		List<File> list = new ArrayList<File>(java.util.Arrays.asList(files));
		assertEquals("0", new MessageHelper(app).sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/upl_user_photo", list, params, null));
	}

	private List<UserPhoto> photosOf(long userId) {
		List<UserPhoto> l = new ArrayList<UserPhoto>();
		// Keeps the store's own order of photos, which tests read by index as upload order.
		for (UserPhoto p : ws.store().userPhotos.values()) {
			if (p.userId == userId) {
				l.add(p);
			}
		}
		return l;
	}

	private Msg lastMsg() {
		Msg last = null;
		// Returns null for an empty store; otherwise the last value in the map's order.
		for (Msg m : ws.store().msgs.values()) {
			last = m;
		}
		return last;
	}
}
