/*
 * Static helpers for the screens. The curtain transition covers the switch that ScreenManager
 * makes after DURATA_TENDA. Settings and progress are read from and written to the "dati"
 * preferences on every call, and each setter flushes at once. Collision and range tests take world
 * coordinates from actors' boxes.
 */
package cento.noel.common;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import cento.noel.lib.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Input.Peripheral;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import java.util.Date;

/**
 * Helpers shared by every screen. Settings live in the preferences "dati".
 */
public class Common {

	/**
	 * Seconds the curtain takes to open or to close; ScreenManager switches screen after it.
	 */
	public static final float DURATA_TENDA = 1f;

	private static Preferences dati() {
		return Gdx.app.getPreferences("dati");
	}

	/**
	 * Needs data/tenda.jpg already loaded in MainGame.istanza.assets, because AssetManager.get
	 * throws otherwise. The curtain sound plays together with both the opening and the closing
	 * movement.
	 */
	private static Image tenda(Stage stage, float y) {
		Image tenda = new Image(MainGame.istanza.assets.get("data/tenda.jpg", Texture.class));
		tenda.setSize(480, 800);
		tenda.setPosition(0, y);
		stage.addActor(tenda);
		SuoniSingleton.getInstance().playTenda();
		return tenda;
	}

	/**
	 * The curtain covers the level and rises out of the view, then leaves the stage.
	 */
	public static void apriPortaInizale(Stage stage, TweenManager manager, int numScena) {
		final Image tenda = tenda(stage, 0);
		// Tween type 1 is position: the image climbs from y 0 to y 800, just above the 480x800
		// view. Quad.IN starts slowly and speeds up. Removing the image in the callback stops it
		// from catching touches once it is out of sight.
		Tween.to(tenda, 1, DURATA_TENDA).target(0, 800).ease(Quad.IN).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tenda.remove();
			}
		}).start(manager);
	}

	/**
	 * The curtain falls over the whole view and stays, catching the touches that would reach the level.
	 */
	public static void chiudiPortaInizale(Stage stage, TweenManager manager, int numScena) {
		// Starts at y 800, above the view, and slides down to 0. With no callback the image stays
		// on the stage until the screen is replaced.
		Tween.to(tenda(stage, 800), 1, DURATA_TENDA).target(0, 0).ease(Quad.OUT).start(manager);
	}

	public static void centraOrigine(Actor actor) {
		actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
	}

	public static void resetOrigine(Actor actor) {
		actor.setOrigin(0, 0);
	}

	public static void dispose(Disposable disposable) {
		if(disposable != null) {
			disposable.dispose();
		}
	}

	/**
	 * clear drops the scheduled tasks before stop halts the timer, so nothing queued runs later.
	 */
	public static void dispose(Timer timer) {
		if(timer != null) {
			timer.clear();
			timer.stop();
		}
	}

	public static Date getDate() {
		long data = dati().getLong("data", 0);
		// A stored 0 also stands for "never saved", so that value comes back as null.
		return data == 0 ? null : new Date(data);
	}

	public static void setDate() {
		dati().putLong("data", new Date().getTime()).flush();
	}

	/**
	 * The highest level reached; 1 on a new install.
	 */
	public static int getNextLevel() {
		return dati().getInteger("livello", 1);
	}

	public static boolean getSoundOn() {
		return dati().getBoolean("suoni", true);
	}

	public static void setSound(boolean on) {
		dati().putBoolean("suoni", on).flush();
	}

	public static boolean getVibrazioneOn() {
		return dati().getBoolean("vibrazione", true);
	}

	public static void setVibrazione(boolean on) {
		dati().putBoolean("vibrazione", on).flush();
	}

	/**
	 * The accelerometer's x; without one, the LEFT and RIGHT keys stand in for a tilt.
	 */
	public static float getAccelerometerX() {
		// A real accelerometer always wins, and the keys are read only when none is available.
		if(Gdx.input.isPeripheralAvailable(Peripheral.Accelerometer)) {
			return Gdx.input.getAccelerometerX();
		}
		// LEFT is checked first, so with both keys held the result is 5.
		if(Gdx.input.isKeyPressed(Keys.LEFT)) return 5f;
		if(Gdx.input.isKeyPressed(Keys.RIGHT)) return -5f;
		return 0f;
	}

	public static boolean inRange(float centro, float valore, float delta) {
		// Both ends are included. For example, centro 10 and delta 2 accept 8 through 12.
		return valore >= centro - delta && valore <= centro + delta;
	}

	public static boolean collisione(Actor a, Actor b) {
		return collisione(a, b, 0);
	}

	/**
	 * True when the two boxes overlap, or come within tolleranza units of each other.
	 */
	public static boolean collisione(Actor a, Actor b, int tolleranza) {
		// The comparisons are strict, so boxes that only touch do not collide. With a at x 0,
		// width 10, and b at x 10: 10 > 10 is false. With tolleranza 1: 11 > 10 is true.
		return a.getX() + a.getWidth() + tolleranza > b.getX() && b.getX() + b.getWidth() + tolleranza > a.getX()
				&& a.getY() + a.getHeight() + tolleranza > b.getY() && b.getY() + b.getHeight() + tolleranza > a.getY();
	}

	public static void shuffleArray(int[] array) {
		// A Fisher–Yates shuffle. MathUtils.random(i) returns 0..i inclusive, so every order is
		// equally likely. Arrays of zero or one element are left as they are.
		for(int i = array.length - 1; i > 0; i--) {
			int j = MathUtils.random(i);
			int t = array[i];
			array[i] = array[j];
			array[j] = t;
		}
	}

}
