/*
 * The game object. create wires up the tween accessors, the screen manager and the BACK key,
 * counts runs, and then shows LoadingScreen. render draws the current screen and afterwards lets
 * ScreenManager switch screens, so a switch never happens halfway through a frame.
 */
package cento.noel.lib;

import aurelienribon.tweenengine.Tween;

import cento.noel.common.Accessori;
import cento.noel.common.CommentiDialogHandler;
import cento.noel.scene.LoadingScreen;
import cento.noel.scene.ScreenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;

/**
 * The game: sets things up and shows LoadingScreen.
 */
public class MainGame extends Game {

	public static MainGame istanza;
	/**
	 * Set by the platform's start before the game is created; null where there is none.
	 */
	public static CommentiDialogHandler commentiDialogHandler;

	public AssetManager assets;

	@Override
	public void create() {
		// Set first, because the helpers reach the assets through istanza.
		istanza = this;
		Accessori.registra();
		Tween.setWaypointsLimit(1);
		ScreenManager.getInstance().initialize(this);
		// Keeps BACK away from the system, so it does not close the app, and lets the screens
		// react to it instead.
		Gdx.input.setCatchKey(Keys.BACK, true);

		Preferences prefs = Gdx.app.getPreferences("dati");
		// The run counter starts at 0, so the first launch stores 1 and the second stores 2.
		prefs.putInteger("numRun", prefs.getInteger("numRun", 0) + 1).flush();

		setScreen(new LoadingScreen(this));
	}

	@Override
	public void render() {
		super.render();
		ScreenManager.getInstance().update();
	}

}
