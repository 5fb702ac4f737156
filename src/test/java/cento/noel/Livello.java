/*
 * Base of the level tests. vai reaches a level through ScreenManager as the selection screen does,
 * attore finds the current screen's actors by field name, trascina turns a drag in world
 * coordinates into touch events on the current input processor, and esci ends a level by tapping
 * its gift. Timing uses secondi for frames, and tempoReale where a level reads the clock.
 */
package cento.noel;

import static org.junit.Assert.*;

import cento.noel.common.Common;
import cento.noel.scene.GameScreen;
import cento.noel.scene.ScreenManager;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Plays a level: reach it as the level selection does, give it its inputs, take its gift.
 */
public abstract class Livello extends Gioco {

	protected static final String HOHOHO = "play:data/suoni/hohoho.ogg";

	/** Goes to level n and waits for the curtain to open and the camera to settle. */
	protected void vai(int n, Class<? extends GameScreen> classe) {
		// The false third argument leaves the recorded level as it is, as RegoleTest shows; after
		// 3 s the screen class is checked.
		ScreenManager.getInstance().nextLevel(schermo(), n, false);
		secondi(3);
		assertSame(classe, schermo().getClass());
	}

	protected Actor attore(String nome) {
		return (Actor) campo(schermo(), nome);
	}

	protected Actor attore(String nome, int i) {
		return ((Actor[]) campo(schermo(), nome))[i];
	}

	/** Waits for the gift named nome to show, taps it and checks that level n + 1 follows. */
	protected void esci(String nome, int n, Class<? extends GameScreen> prossimo) {
		secondi(7);
		Actor regalo = attore(nome);
		assertNotNull(regalo.getStage());
		tocca(regalo);
		// a second tap changes nothing
		tocca(regalo);
		secondi(1.2f);
		if (prossimo != null) assertSame(prossimo, schermo().getClass());
		assertEquals(n + 1, Common.getNextLevel());
	}

	/** A drag with the first pointer from (x0, y0) to (x1, y1), in world coordinates. */
	protected void trascina(float x0, float y0, float x1, float y1) {
		InputProcessor p = input.getInputProcessor();
		// Screen y is 800 minus world y, so a start at world y 650 is sent as 150.
		p.touchDown((int) x0, (int) (800 - y0), 0, 0);
		for (int i = 1; i <= 5; i++) {
			input.tempo += 10000000L;
			// Five moves along the line, each after advancing input.tempo, end exactly at (x1,
			// y1).
			p.touchDragged((int) (x0 + (x1 - x0) * i / 5), (int) (800 - (y0 + (y1 - y0) * i / 5)), 0);
		}
		p.touchUp((int) x1, (int) (800 - y1), 0, 0);
		input.tempo += 1000000000L;
	}

	protected void trascina(Actor a, float x1, float y1) {
		trascina(a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2, x1, y1);
	}

	protected boolean aperta(String porta, String frames) {
		// The door counts as open when its image shows frame 1 of the named array; the regions are
		// compared by identity.
		return ((TextureRegionDrawable) ((Image) attore(porta)).getDrawable()).getRegion()
				== ((TextureRegion[]) campo(schermo(), frames))[1];
	}

	/** Frames 1/30 s apart in real time, for what a level measures with the clock. */
	protected void tempoReale(float s) throws InterruptedException {
		long fine = System.currentTimeMillis() + (long) (s * 1000);
		while (System.currentTimeMillis() < fine) {
			secondi(1 / 30f);
			// Each frame also sleeps 33 ms, so the clock moves about as far as the frames say.
			Thread.sleep(33);
		}
	}
}
