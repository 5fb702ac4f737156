/*
 * Starts MainGame on Android and serves as its CommentiDialogHandler. The game calls these methods
 * from its render thread. Each one posts its work to the UI thread, where Android requires views
 * and activities to be handled. Answers from the rate dialog go back through ConfirmInterface.
 */
package cento.noel.lib;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cento.noel.common.CommentiDialogHandler;
import cento.noel.common.ConfirmInterface;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * The Android start: runs MainGame and offers it the platform's rate dialog, addresses and wall.
 */
public class MainActivity extends AndroidApplication implements CommentiDialogHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initialize, so the handler is already in place when MainGame.create runs.
		MainGame.commentiDialogHandler = this;
		initialize(new MainGame(), new AndroidApplicationConfiguration());
	}

	@Override
	public void showRate(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Opens the address with whatever app handles it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	@Override
	public void showWall() {
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(MainActivity.this, WallActivity.class));
			}
		});
	}

	@Override
	public void showCommentDialog(final ConfirmInterface confirmInterface) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Android dialogs can be cancelled with BACK or a tap outside them. In that case
				// none of the three ConfirmInterface answers is called.
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.setTitle(R.string.rate_title);
				dialog.setContentView(R.layout.comment);
				dialog.findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opens the store page for this app's own package, then reports the
						// choice.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						confirmInterface.rate();
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.remindBtn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						confirmInterface.remind();
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.noThanksBtn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						confirmInterface.no();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

}
