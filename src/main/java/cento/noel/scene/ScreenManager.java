/*
 * A lazily created singleton with one slot per ScreenEnum. nextLevel only records the target
 * screen. A tween on the current screen's manager marks the switch ready after DURATA_TENDA, and
 * MainGame.render then calls update, which performs the switch once BACK is up. The current screen
 * must keep updating its manager, otherwise the switch never becomes ready.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import cento.noel.common.Common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

/**
 * Switches screens. ScreenEnum's order is the level number plus one: -1 is HOME, 0 the level
 * selection, n level n. The screen made for each level is kept until a later one frees it.
 */
public class ScreenManager {
	private static ScreenManager instance = null;

	private Game game;
	private GameScreen[] schermi = new GameScreen[ScreenEnum.values().length];
	private ScreenEnum prossimo;
	private boolean pronto = false;

	protected ScreenManager() {}

	public static ScreenManager getInstance() {
		if(instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void initialize(Game game) {
		this.game = game;
		// Clears any pending switch, but keeps the slots of screens made earlier.
		prossimo = null;
		pronto = false;
	}

	public void show(GameScreen current, ScreenEnum screenEnum) {
		GameScreen vecchio = schermi[screenEnum.ordinal()];
		// A new instance is always built, even when the same screen is showing. This is how a
		// level reloads.
		schermi[screenEnum.ordinal()] = screenEnum.getScreenInstance();
		game.setScreen(schermi[screenEnum.ordinal()]);
		// The old instance is disposed only after setScreen, so its hide runs before dispose.
		if(vecchio != null) vecchio.dispose();
	}

	/**
	 * Records level n as reached, then goes to it.
	 */
	public void nextLevel(GameScreen current, int n) {
		nextLevel(current, n, true);
	}

	/**
	 * The switch waits for the closing curtain of the current screen, and for BACK to be released;
	 * the calls that come meanwhile (BACK polled while held, a second tap) are ignored.
	 */
	public void nextLevel(GameScreen current, int n, boolean registra) {
		// The level is recorded before the pending check, so a call that is then ignored still
		// saves it.
		if(registra) setLivello(n);
		if(prossimo != null) return;
		// Clamped to the last enum. For example, n -1 gives ordinal 0 (HOME), and an n past the
		// last level gives the last screen.
		prossimo = ScreenEnum.values()[Math.min(n + 1, schermi.length - 1)];
		if(current == null) {
			// With no current screen there is no curtain to wait for, so the switch happens on the
			// next update.
			pronto = true;
			return;
		}
		Tween.call(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				pronto = true;
			}
		}).delay(Common.DURATA_TENDA).start(current.manager);
	}

	/**
	 * Called by the game after each frame, so that no screen is switched inside its own render.
	 */
	public void update() {
		if(pronto && !Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenEnum screenEnum = prossimo;
			// Cleared before show, so the new screen can ask for another switch right away.
			prossimo = null;
			pronto = false;
			show(null, screenEnum);
		}
	}

	public void setLivello(int n) {
		// The stored level only ever rises.
		if(n > Common.getNextLevel()) {
			Gdx.app.getPreferences("dati").putInteger("livello", n).flush();
		}
	}

	/**
	 * Frees the screen made for level n.
	 */
	public void dispose(int n) {
		// Level n lives at index n + 1, so dispose(-1) frees HOME.
		if(schermi[n + 1] != null) schermi[n + 1].dispose();
		schermi[n + 1] = null;
	}

}
