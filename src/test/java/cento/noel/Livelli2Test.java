/*
 * Drives levels 13 to 24 with the Livello helpers and adds real-time holds and tilt poses. Several
 * levels start from a state that varies, so their tests first read the screen's array through
 * campo and work out the taps needed from it. The other levels use fixed taps, drags and targets
 * in world coordinates. Each full run ends with esci on the gift; the tests of a wrong move stop
 * once they show that nothing opened or that the pieces went back.
 */
package cento.noel;

import static org.junit.Assert.*;

import cento.noel.scene.*;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Collections;

import org.junit.Test;

/**
 * Levels 13 to 24, each from its start to the next level, and the rules they check.
 */
public class Livelli2Test extends Livello {

	@Test
	public void level13TurnEveryTileUpright() {
		vai(13, Scene13.class);
		int[] posizione = (int[]) campo(schermo(), "posizione");
		for (int giro = 0; giro < 3; giro++) {
			// A tile counts as upright when its value is a multiple of 4; each of the three rounds
			// taps the tiles still off one, with 1.3 s between rounds.
			for (int i = 0; i < 16; i++) if (posizione[i] % 4 != 0) tocca(attore("oggetti", i));
			secondi(1.3f);
		}
		secondi(2.6f);
		tocca(attore("porta"));
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo", 13, Scene14.class);
	}

	@Test
	public void level14TheGiftsOntoTheSleighInOrder() {
		vai(14, Scene14.class);
		for (int i : new int[] { 1, 4, 0, 2, 3 }) trascina(attore("regali", i), 364, 503);
		secondi(5.5f);
		esci("regalo2", 14, Scene15.class);
	}

	@Test
	public void level14AWrongOrderSendsTheGiftsBack() {
		vai(14, Scene14.class);
		for (int i : new int[] { 0, 1, 2, 3, 4 }) trascina(attore("regali", i), 364, 503);
		secondi(6);
		assertTrue(attore("regali", 0).isVisible());
		assertEquals(-8, attore("regali", 0).getX(), 0.5f);
		assertNull(attore("santa").getStage());
	}

	@Test
	public void level15EachHatInItsSlot() {
		vai(15, Scene15.class);
		// a hat in another hat's slot goes back
		trascina(attore("cappelli", 0), 108.5f, 542.5f);
		secondi(1.2f);
		// Hat 0, dropped in hat 1's slot at y 542.5, returns to x 142.
		assertEquals(142, attore("cappelli", 0).getX(), 0.5f);
		float[] y = { 633.5f, 542.5f, 451.5f, 363.5f };
		for (int i = 0; i < 4; i++) trascina(attore("cappelli", i), 108.5f, y[i]);
		esci("regalo", 15, Scene16.class);
	}

	@Test
	public void level16HoldTheHiddenButtonFiveSeconds() throws Exception {
		vai(16, Scene16.class);
		// Moving the snowman aside uncovers the button at world (60, 300), which is sent as screen
		// (60, 500).
		trascina(attore("pupazzo"), 300, 200);
		InputProcessor p = input.getInputProcessor();
		// released too early: nothing opens
		p.touchDown(60, 500, 0, 0);
		// tempoReale is used instead of secondi because the hold is measured by the clock, so one
		// real second passes before the release.
		tempoReale(1);
		p.touchUp(60, 500, 0, 0);
		assertFalse(aperta("porta", "animazioneFrames"));
		p.touchDown(60, 500, 0, 0);
		tempoReale(5.3f);
		p.touchUp(60, 500, 0, 0);
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo", 16, Scene17.class);
	}

	@Test
	public void level17ThePiecesInOrder() {
		vai(17, Scene17.class);
		// Each piece is dropped 30 to the right of and 35 above its listed point.
		int[] x = { 181, 110, 244, 161, 253 }, y = { 502, 443, 443, 306, 312 };
		// the second piece first is refused
		trascina(attore("ginger", 1), x[1] + 30, y[1] + 35);
		secondi(1.2f);
		assertEquals(368, attore("ginger", 1).getX(), 0.5f);
		for (int i = 0; i < 5; i++) trascina(attore("ginger", i), x[i] + 30, y[i] + 35);
		secondi(3);
		esci("regalo", 17, Scene18.class);
	}

	@Test
	public void level18TheTiltPassword() {
		vai(18, Scene18.class);
		// right, left, down, right; a wrong pose starts over
		float[][] pose = { { 10, 0 }, { -10, 0 }, { 10, 0 }, { 0, -10 } };
		for (float[] posa : pose) {
			input.accelerometroX = posa[0];
			input.accelerometroY = posa[1];
			tocca(attore("bottone"));
			secondi(0.3f);
		}
		assertFalse(aperta("porta", "animazioneFrames"));
		float[][] giuste = { { 10, 0 }, { -10, 0 }, { 0, -10 }, { 10, 0 } };
		for (float[] posa : giuste) {
			input.accelerometroX = posa[0];
			input.accelerometroY = posa[1];
			tocca(attore("bottone"));
			secondi(0.3f);
		}
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo", 18, Scene19.class);
	}

	@Test
	public void level19TheHandThenEachBauble() {
		vai(19, Scene19.class);
		// at the wrong hour a bauble goes back
		trascina(attore("palline", 0), 331.5f, 652);
		secondi(1.2f);
		// Bauble 0, dropped before any hand tap, is back at x 2.
		assertEquals(2, attore("palline", 0).getX(), 0.5f);
		// At step k the hand is tapped volte[k] times, then bauble palla[k] goes to punti[k].
		int[] volte = { 1, 2, 2, 2 }, palla = { 0, 1, 3, 2 };
		float[][] punti = { { 331.5f, 652 }, { 421.5f, 498 }, { 333.5f, 350 }, { 146.5f, 350 } };
		for (int k = 0; k < 4; k++) {
			for (int i = 0; i < volte[k]; i++) {
				tocca(attore("lancetta"));
				secondi(0.6f);
			}
			trascina(attore("palline", palla[k]), punti[k][0], punti[k][1]);
		}
		secondi(3);
		esci("regalo", 19, Scene20.class);
	}

	@Test
	public void level20TheCodeOfTheWheels() {
		vai(20, Scene20.class);
		float[][] pendoli = { { 65, 536 }, { 188, 455 }, { 309, 542 }, { 418, 425 } };
		int[] codice = { 6, 9, 4, 8 };
		for (int i = 0; i < 4; i++) for (int k = 0; k < codice[i]; k++) tocca(pendoli[i][0], pendoli[i][1]);
		secondi(3);
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo", 20, Scene21.class);
	}

	@Test
	public void level21TurnTheStars() {
		vai(21, Scene21.class);
		int[] volte = { 5, 4, 4 };
		for (int i = 0; i < 3; i++) for (int k = 0; k < volte[i]; k++) tocca(attore("stelle", i));
		secondi(3);
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo", 21, Scene22.class);
	}

	@Test
	public void level22TheFifteenPuzzle() {
		vai(22, Scene22.class);
		// a tile away from the gap does not move
		Actor lontano = attoreIn(96, 697.5f);
		tocca(96, 697.5f);
		secondi(0.6f);
		assertSame(lontano, attoreIn(96, 697.5f));
		// c holds the column centres and r the row centres from the top; each move taps tile
		// (column, row), so the 40 moves solve one fixed starting layout.
		float[] c = { 96, 196, 296, 396 }, r = { 697.5f, 597.5f, 497.5f, 397.5f };
		int[][] mosse = { { 3, 2 }, { 2, 2 }, { 1, 2 }, { 1, 1 }, { 0, 1 }, { 0, 2 }, { 1, 2 }, { 1, 3 }, { 2, 3 }, { 2, 2 }, { 2, 1 },
				{ 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 3 }, { 2, 2 }, { 3, 2 }, { 3, 3 }, { 2, 3 }, { 1, 3 }, { 1, 2 }, { 2, 2 }, { 3, 2 },
				{ 3, 1 }, { 3, 0 }, { 2, 0 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 0, 2 }, { 0, 1 }, { 1, 1 }, { 1, 2 }, { 2, 2 }, { 2, 1 },
				{ 2, 0 }, { 3, 0 }, { 3, 1 }, { 3, 2 }, { 3, 3 } };
		for (int[] m : mosse) {
			tocca(c[m[0]], r[m[1]]);
			secondi(0.6f);
		}
		secondi(3);
		esci("regalo", 22, Scene23.class);
	}

	@Test
	public void level23EachCellToItsPiece() {
		vai(23, Scene23.class);
		int[] situazione = (int[]) campo(schermo(), "situazione");
		boolean giusto = true;
		for (int i = 0; i < 9; i++) giusto &= situazione[i] == i;
		for (int i = 0; i < 9; i++) {
			// These taps bring cell i to value i: with i = 2 and a value of 5, (2 - 5 + 9) % 9 = 6
			// taps. If every cell already matches, cell 0 gets nine taps, a full cycle, so the
			// level still gets taps.
			int volte = (i - situazione[i] + 9) % 9 + (giusto && i == 0 ? 9 : 0);
			for (int k = 0; k < volte; k++) tocca(attore("oggetti", i));
		}
		secondi(3);
		// the open door, beside Santa, does not open again
		tocca(318, 500);
		assertEquals(1, Collections.frequency(suoni, HOHOHO));
		esci("regalo", 23, Scene24.class);
	}

	@Test
	public void level24SetTheHands() {
		vai(24, Scene24.class);
		int[] s = (int[]) campo(schermo(), "situazione");
		// a makes s[0] + a a multiple of 12, and b makes s[1] + b equal 9 modulo 12: with s = {5,
		// 11}, a = (12 - 5) % 12 = 7 and b = (9 - 11 + 12) % 12 = 10. When both are already there,
		// a becomes 12, a full turn.
		int a = (12 - s[0] % 12) % 12, b = (9 - s[1] % 12 + 12) % 12;
		if (a == 0 && b == 0) a = 12;
		for (int k = 0; k < a; k++) tocca(attore("bottoni", 0));
		for (int k = 0; k < b; k++) tocca(attore("bottoni", 1));
		secondi(3);
		esci("regalo", 24, Scene25.class);
	}
}
