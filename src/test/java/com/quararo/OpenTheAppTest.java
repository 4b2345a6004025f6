package com.quararo;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.Listing;
import replacement.WebService;

@RunWith(RobolectricTestRunner.class)
public class OpenTheAppTest {
	private WebService ws;

	@Before
	public void startService() throws Exception {
		ws = WebService.start();
	}

	@After
	public void stopService() {
		ws.stop();
	}

	@Test
	public void homeShowsTheServicesListings() {
		TabMainActivity tabMain = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		MainActivity home = (MainActivity) AppHost.showTab(tabMain);
		AppHost.settle(4000);
		String shown = AppHost.texts(home.getWindow().getDecorView());
		for (Listing listing : ws.store().shownListings()) {
			assertTrue(listing.title + " not on the home screen", shown.contains(listing.title));
		}
	}
}
