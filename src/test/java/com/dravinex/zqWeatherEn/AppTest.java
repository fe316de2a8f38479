/*
 * Checks that Robolectric creates the manifest's App subclass, that App's static accessors return
 * it, and that the network helpers follow the shadowed ConnectivityManager's active network.
 */
package com.dravinex.zqWeatherEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void appFromManifestAnswersNetworkState() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertSame(RuntimeEnvironment.getApplication(), App.getApp());
		assertEquals("com.dravinex.zqWeatherEn", App.getContext().getPackageName());

		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network as the active network makes hasNetwork true and
		// checkNetworkState return 2.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(App.hasNetwork());
		assertEquals(2, App.checkNetworkState(App.getContext()));

		// With no active network, hasNetwork is false and checkNetworkState returns 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(App.hasNetwork());
		assertEquals(0, App.checkNetworkState(App.getContext()));
	}
}
