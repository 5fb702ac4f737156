/*
 * Robolectric tests for the Android start: the wall screen must load its URL when online and
 * finish when offline, showRate and showWall must start the matching activities, and each
 * comment-dialog button must call its ConfirmInterface answer and close the dialog. Every test
 * gets a fresh MainActivity from crea(). risposte records the answers in click order across the
 * dialogs that mostraDialogo opens.
 */
package cento.noel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cento.noel.common.ConfirmInterface;
import cento.noel.common.Costanti;

import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Android start under Robolectric. MainActivity is built without libGDX's initialize(), whose
 * GL view can't run here.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidTest {

	final List<String> risposte = new ArrayList<String>();
	MainActivity main;

	@Before
	public void crea() {
		// Turns off libGDX native library loading, so building the activities does not try to load
		// native code in the test JVM.
		GdxNativesLoader.disableNativesLoading = true;
		// Only get() is called, so no lifecycle method runs on the activity.
		main = Robolectric.buildActivity(MainActivity.class).get();
	}

	@Test
	public void wallLoadsTheWallUrlWhenOnline() {
		WallActivity wall = Robolectric.buildActivity(WallActivity.class).create().get();
		assertFalse(wall.isFinishing());
		WebView web = (WebView) wall.findViewById(R.id.webview);
		assertEquals(Costanti.WALL_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void wallClosesWhenOffline() {
		ActivityController<WallActivity> c = Robolectric.buildActivity(WallActivity.class);
		ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline. This must be set before create(),
		// because finishing is checked right after creation.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(c.create().get().isFinishing());
	}

	@Test
	public void showRateOpensTheAddress() {
		main.showRate("http://localhost:8000/rate");
		// Idles the main looper so that work the call posts, such as starting the activity, has
		// run before the check.
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://localhost:8000/rate", i.getDataString());
	}

	@Test
	public void showWallStartsWallActivity() {
		main.showWall();
		ShadowLooper.idleMainLooper();
		assertEquals(WallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentDialogButtonsCallTheirAnswer() {
		Dialog d = mostraDialogo();
		assertEquals(main.getString(R.string.rate_text), ((TextView) d.findViewById(R.id.textview)).getText().toString());
		assertEquals(main.getString(R.string.rate_title), shadowOf(d).getTitle().toString());
		Button rate = (Button) d.findViewById(R.id.rateBtn);
		assertEquals(main.getString(R.string.rate), rate.getText().toString());
		rate.performClick();
		assertEquals("[rate]", risposte.toString());
		assertFalse(d.isShowing());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

		d = mostraDialogo();
		d.findViewById(R.id.remindBtn).performClick();
		assertFalse(d.isShowing());
		d = mostraDialogo();
		d.findViewById(R.id.noThanksBtn).performClick();
		// Each click appended exactly one answer, in order: rate, then remind, then no.
		assertEquals("[rate, remind, no]", risposte.toString());
		assertFalse(d.isShowing());
		// Null shows that remind and no started nothing, since rate's intent was already consumed.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private Dialog mostraDialogo() {
		main.showCommentDialog(new ConfirmInterface() {
			public void remind() { risposte.add("remind"); }
			public void rate() { risposte.add("rate"); }
			public void no() { risposte.add("no"); }
		});
		ShadowLooper.idleMainLooper();
		// The dialog just shown is the latest one, so it is the one returned.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}
}
