/*
 * Drives levels 1 to 12 through the Livello helpers: vai reaches a level, then taps, drags, held
 * keys, accelerometer values and flings feed it, and secondi advances frames. Assertions read the
 * screen's fields by name, the door image and the sounds recorded in suoni. Tests that reach the
 * end call esci, which takes the gift and checks the next screen and the recorded level; tests of
 * a refused move stop once they have checked it. Coordinates are world ones with y growing upward,
 * except in swipe, which feeds the input processor directly.
 */
package cento.noel;

import static org.junit.Assert.*;

import cento.noel.scene.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Collections;

import org.junit.Test;

/**
 * Levels 1 to 12, each from its start to the next level, and the rules they check.
 */
public class Livelli1Test extends Livello {

	@Test
	public void level1TheDoorOpens() {
		vai(1, Scene1.class);
		tocca(287, 484);
		assertTrue(aperta("porta", "animazioneFrames"));
		// the open door, beside Santa, does not open again
		tocca(400, 484);
		// suoni records each played sound as "play:" plus its path, so this counts the hohoho over
		// both taps: one, from the first tap.
		assertEquals(1, Collections.frequency(suoni, HOHOHO));
		esci("regalo", 1, Scene2.class);
	}

	@Test
	public void level2TheStarGoesToItsPlace() {
		vai(2, Scene2.class);
		tocca(48, 234);
		secondi(6);
		trascina(attore("stella"), 30, 650);
		// The star is 60 wide, as the next test shows when a drop at 300 gives 270, so a star left
		// where it was dropped would sit at 30 - 30 = 0; -21 is the place it snaps to.
		assertEquals(-21, attore("stella").getX(), 0);
		esci("regalo2", 2, Scene3.class);
	}

	@Test
	public void level2AStarDroppedElsewhereStays() {
		vai(2, Scene2.class);
		tocca(48, 234);
		secondi(6);
		trascina(attore("stella"), 300, 650);
		assertEquals(270, attore("stella").getX(), 0);
		// Santa is off the stage, so the level did not end.
		assertNull(attore("santa").getStage());
	}

	@Test
	public void level3TheKeyFromTheBagOpensTheDoor() {
		vai(3, Scene3.class);
		trascina(attore("cuscino"), 60, 650);
		tocca(84, 353);
		secondi(6.5f);
		tocca(attore("chiave"));
		secondi(1);
		// the key is in the bag; the door needs it selected
		tocca(259, 471);
		assertNull(attore("santa").getStage());
		// This spot selects the bag item; level 7 uses the same spot for the matches.
		tocca(145, 134);
		tocca(259, 471);
		tocca(350, 471);
		assertEquals(1, Collections.frequency(suoni, HOHOHO));
		esci("regalo2", 3, Scene4.class);
	}

	@Test
	public void level4EachCandyInItsSock() {
		vai(4, Scene4.class);
		// a candy on another sock is refused
		trascina(attore("canditi", 0), 190, 560);
		// stato[0] stays false because candy 0, dropped on the sock at x 190, was refused.
		assertFalse(((boolean[]) campo(schermo(), "stato"))[0]);
		int[] calze = { 70, 190, 310, 430 };
		// Candy i goes to the sock centred at calze[i].
		for (int i = 0; i < 4; i++) trascina(attore("canditi", i), calze[i], 560);
		esci("regalo2", 4, Scene5.class);
	}

	@Test
	public void level5ShakeThenTheWindow() {
		vai(5, Scene5.class);
		// held for a few frames, it raises the curtain once; the window opens once
		tieni(Keys.SPACE, 0.2f);
		secondi(3.5f);
		tocca(237, 576);
		tocca(237, 576);
		assertEquals(1, Collections.frequency(suoni, "play:data/suoni/finestra.ogg"));
		secondi(5.5f);
		esci("regalo2", 5, Scene6.class);
	}

	@Test
	public void level6TheBirdFourTimes() {
		vai(6, Scene6.class);
		for (int i = 0; i < 4; i++) {
			tocca(attore("uccello"));
			secondi(3.3f);
		}
		esci("regalo", 6, Scene7.class);
	}

	@Test
	public void level7TiltTheBooksLightTheCandle() {
		vai(7, Scene7.class);
		input.accelerometroX = -5f;
		secondi(2);
		input.accelerometroX = null;
		tocca(attore("fiammiferi"));
		secondi(1);
		// the candle needs the matches selected in the bag
		tocca(attore("candle"));
		assertFalse(aperta("finestra", "animazioneFrames"));
		tocca(145, 134);
		tocca(attore("candle"));
		assertTrue(aperta("finestra", "animazioneFrames"));
		esci("regalo", 7, Scene8.class);
	}

	@Test
	public void level8BlowOutTheFireMoveThePot() {
		vai(8, Scene8.class);
		// the pot does not move while the fire burns
		tocca(attore("paiolo"));
		secondi(1.5f);
		// 190 is where the pot stood, so the tap did not move it.
		assertEquals(190, attore("paiolo").getX(), 0);
		// Space blows out the fire; after it, the same tap moves the pot.
		premi(Keys.SPACE);
		tocca(attore("paiolo"));
		secondi(1.5f);
		esci("regalo2", 8, Scene9.class);
	}

	@Test
	public void level9EachBallOnItsMark() {
		vai(9, Scene9.class);
		tocca(48, 234);
		secondi(3.5f);
		// a ball dropped off its mark goes back
		trascina(attore("balls", 0), 300, 650);
		secondi(1.5f);
		assertEquals(30, attore("balls", 0).getX(), 0);
		// Each ball's mark in world coordinates: ball i goes to punti[i].
		float[][] punti = { { 144.5f, 361.5f }, { 237.5f, 374.5f }, { 135.5f, 579.5f }, { 208.5f, 503.5f }, { 93.5f, 437.5f } };
		for (int i = 0; i < 5; i++) trascina(attore("balls", i), punti[i][0], punti[i][1]);
		esci("regalo2", 9, Scene10.class);
	}

	@Test
	public void level10TheObjectsInOrder() {
		vai(10, Scene10.class);
		for (int i = 0; i < 9; i++) tocca(attore("oggetti", i));
		esci("regalo2", 10, Scene11.class);
	}

	@Test
	public void level10AWrongObjectStartsOver() {
		vai(10, Scene10.class);
		// 3 comes before 2, so the run resets, and what follows, 2 to 8, is not a full sequence;
		// the window stays shut.
		for (int i : new int[] { 0, 1, 3, 2, 3, 4, 5, 6, 7, 8 }) tocca(attore("oggetti", i));
		assertFalse(aperta("finestra", "animazioneFrames"));
	}

	@Test
	public void level11TheSwipes() {
		vai(11, Scene11.class);
		for (int d : new int[] { 0, 1, 2, 3, 0, 1 }) swipe(d);
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo", 11, Scene12.class);
	}

	@Test
	public void level11AWrongSwipeStartsOver() {
		vai(11, Scene11.class);
		// Left after right breaks the run, and the swipes after it never complete the sequence.
		for (int d : new int[] { 0, 1, 3, 2, 3, 0, 1 }) swipe(d);
		assertFalse(aperta("porta", "animazioneFrames"));
	}

	@Test
	public void level12ShakeThenHitTheSnowmanFiveTimes() {
		vai(12, Scene12.class);
		premi(Keys.SPACE);
		for (int i = 0; i < 5; i++) {
			// the snowman walks in and out of the view
			while (attore("pupazzo").getX() < 20 || attore("pupazzo").getX() > 300) secondi(0.1f);
			tocca(attore("pupazzo"));
			secondi(1.2f);
		}
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo2", 12, Scene13.class);
	}

	/** A fling: 0 up, 1 right, 2 down, 3 left, from the middle of the view. */
	private void swipe(int direzione) {
		// Each direction's offset, 150 in all, is split into four drags.
		float[][] d = { { 0, 150 }, { 150, 0 }, { 0, -150 }, { -150, 0 } };
		InputProcessor p = input.getInputProcessor();
		// (240, 400) is a screen point, and y is subtracted because screen y grows downward, so an
		// up fling ends at (240, 250).
		int x = 240, y = 400;
		p.touchDown(x, y, 0, 0);
		for (int i = 1; i <= 4; i++) {
			// input.tempo advances between events so the gesture has a duration; the larger step
			// after the release keeps it apart from the next fling.
			input.tempo += 20000000L;
			p.touchDragged((int) (x + d[direzione][0] * i / 4), (int) (y - d[direzione][1] * i / 4), 0);
		}
		input.tempo += 20000000L;
		p.touchUp((int) (x + d[direzione][0]), (int) (y - d[direzione][1]), 0, 0);
		input.tempo += 1000000000L;
		secondi(0.2f);
	}
}
