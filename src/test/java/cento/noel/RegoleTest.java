/*
 * Checks the helpers the scenes rely on: Common's range, collision and shuffle functions, the
 * level ScreenManager records, the screen each nextLevel value leads to, and how SpineActorDebug
 * drags and reloads.
 */
package cento.noel;

import static org.junit.Assert.*;

import cento.noel.common.Common;
import cento.noel.common.SpineActorDebug;
import cento.noel.scene.Scene1;
import cento.noel.scene.SceneHome;
import cento.noel.scene.SceneSelezioneLivello;
import cento.noel.scene.ScreenManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the screens rest on.
 */
public class RegoleTest extends Gioco {

	@Test
	public void inRangeIncludesBothEnds() {
		// inRange(a, b, d) holds when b is within d of a, ends included: 10 ± 3 takes 7 and 13 but
		// not 13.5, and -10 ± 3 does not reach -6.
		assertTrue(Common.inRange(10, 7, 3));
		assertTrue(Common.inRange(10, 13, 3));
		assertFalse(Common.inRange(10, 13.5f, 3));
		assertFalse(Common.inRange(-10, -6, 3));
	}

	@Test
	public void collisioneNeedsOverlapOrTheTolerance() {
		Actor a = attore(0, 0, 50, 50);
		assertTrue(Common.collisione(a, attore(40, 40, 50, 50)));
		// Boxes that only touch do not collide: at x 50 the second box begins where the first
		// ends.
		assertFalse(Common.collisione(a, attore(50, 0, 50, 50)));
		assertFalse(Common.collisione(a, attore(0, 60, 50, 50)));
		// With a tolerance of 30, a gap of 25 collides; gaps of 30 across and 35 below do not.
		assertTrue(Common.collisione(a, attore(75, 0, 50, 50), 30));
		assertFalse(Common.collisione(a, attore(80, 0, 50, 50), 30));
		assertFalse(Common.collisione(a, attore(0, -85, 50, 50), 30));
	}

	@Test
	public void shuffleArrayKeepsTheValues() {
		int[] v = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		boolean mosso = false;
		// Up to 20 shuffles are tried, since one may leave the order unchanged.
		for (int i = 0; i < 20 && !mosso; i++) {
			Common.shuffleArray(v);
			mosso = !Arrays.equals(v, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
		}
		assertTrue(mosso);
		int[] ordinato = v.clone();
		Arrays.sort(ordinato);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, ordinato);
	}

	@Test
	public void recordedLevelOnlyRises() {
		assertEquals(1, Common.getNextLevel());
		ScreenManager.getInstance().setLivello(5);
		ScreenManager.getInstance().setLivello(3);
		// Lower and negative values do not lower the record.
		ScreenManager.getInstance().setLivello(-1);
		assertEquals(5, Common.getNextLevel());
		// the three-argument form with false leaves it alone
		ScreenManager.getInstance().nextLevel(null, 7, false);
		assertEquals(5, Common.getNextLevel());
	}

	@Test
	public void nextLevelMapsMinusOneZeroAndN() {
		ScreenManager.getInstance().nextLevel(schermo(), 1);
		// a second call while the first waits is ignored
		ScreenManager.getInstance().nextLevel(schermo(), 0);
		secondi(1.2f);
		assertTrue(schermo() instanceof Scene1);
		// With no screen and with false, 0 leads to the level selection and -1 to home, each
		// within a frame.
		ScreenManager.getInstance().nextLevel(null, 0, false);
		secondi(1 / 30f);
		assertTrue(schermo() instanceof SceneSelezioneLivello);
		ScreenManager.getInstance().nextLevel(null, -1, false);
		secondi(1 / 30f);
		assertTrue(schermo() instanceof SceneHome);
	}

	@Test
	public void spineActorDebugFollowsTheFingerAndAReloadFreesTheOldAtlas() {
		SpineActorDebug babbo = new SpineActorDebug("data/babbo/skeleton.atlas", "data/babbo/skeleton.json");
		babbo.setPosition(100, 100);
		schermo().stage.addActor(babbo);
		PrintStream out = System.out;
		ByteArrayOutputStream stampato = new ByteArrayOutputStream();
		System.setOut(new PrintStream(stampato));
		try {
			// Screen (200, 675) is world (200, 125); the drag to world (300, 400) moves the actor
			// by (100, 275), from (100, 100) to (200, 375), and prints the new spot.
			input.getInputProcessor().touchDown(200, 800 - 125, 0, 0);
			input.getInputProcessor().touchDragged(300, 800 - 400, 0);
		} finally {
			System.setOut(out);
		}
		assertEquals(200, babbo.getX(), 0.01);
		assertEquals(375, babbo.getY(), 0.01);
		assertTrue(stampato.toString().contains("X :200.0 Y:375.0"));

		// loading it again frees the atlas loaded before
		Texture vecchia = ((TextureAtlas) campo(babbo, "atlas")).getTextures().first();
		babbo.setAnimation("data/babbo/skeleton.atlas", "data/babbo/skeleton.json");
		// A handle of 0 shows the old texture was disposed.
		assertEquals(0, vecchia.getTextureObjectHandle());
		assertNotSame(vecchia, ((TextureAtlas) campo(babbo, "atlas")).getTextures().first());
	}

	private static Actor attore(float x, float y, float w, float h) {
		Actor a = new Actor();
		a.setBounds(x, y, w, h);
		return a;
	}
}
