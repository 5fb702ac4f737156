/*
 * The base of every screen. It holds the stage and a tween manager on which ScreenManager also
 * schedules its delayed switch.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * A screen of the game: its stage and the tween manager that its render updates.
 */
public abstract class GameScreen implements Screen {

	public Stage stage;
	public TweenManager manager;

	/**
	 * Called by the subclasses' constructors, after their fields are set, and by the bag's reload.
	 */
	public void init() {
		// A new manager drops every tween still queued on the old one, so a reload starts with
		// none.
		manager = new TweenManager();
	}

	@Override
	public void dispose() {
	}

}
