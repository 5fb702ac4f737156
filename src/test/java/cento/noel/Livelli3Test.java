/*
 * Drives levels 25 to 34 with the Livello helpers. Where a level's state varies or is shown only
 * briefly, its test first reads it through campo (wheel positions, a shown tile order, a sequence
 * counter) and derives the taps, swipes, shakes and rolls from it. Tilt comes in two forms:
 * accelerometer values written into input, and on level 34 arrow keys held through rotola. Level
 * 34 ends on its own gift, with no next screen.
 */
package cento.noel;

import static org.junit.Assert.*;

import cento.noel.common.Common;
import cento.noel.scene.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

/**
 * Levels 25 to 34, each from its start to the next level (34 to its final image), and the rules
 * they check.
 */
public class Livelli3Test extends Livello {

	@Test
	public void level25HorseShakeAndSwipeTurnTheWheels() throws Exception {
		vai(25, Scene25.class);
		int[] s = (int[]) campo(schermo(), "situazione");
		// Each count makes its wheel a multiple of its cycle: with s[0] = 4, two horse taps give
		// 6, and with s[2] = 3, one swipe gives 4.
		int cavallo = (6 - s[0] % 6) % 6, scossoni = (12 - s[1] % 12) % 12, swipe = (4 - s[2] % 4) % 4;
		// When all three are already at a multiple, four swipes turn the third wheel once round,
		// so the level still gets input.
		if (cavallo + scossoni + swipe == 0) swipe = 4;
		for (int k = 0; k < cavallo; k++) tocca(80, 260);
		for (int k = 0; k < swipe; k++) {
			InputProcessor p = input.getInputProcessor();
			p.touchDown(400, 300, 0, 0);
			for (int i = 1; i <= 4; i++) {
				input.tempo += 20000000L;
				p.touchDragged(400, 300 + 40 * i, 0);
			}
			p.touchUp(400, 460, 0, 0);
			input.tempo += 1000000000L;
			secondi(0.6f);
		}
		// each shake turns wheel 1 one step, at most one every 1.5 s
		int attesi = s[1] + scossoni;
		long fine = System.currentTimeMillis() + 30000;
		while (s[1] < attesi && System.currentTimeMillis() < fine) {
			// Alternating 40 and 0 on each frame makes a shake. The real sleep lets the level's
			// pacing pass, and the loop stops when s[1] reaches attesi or when 30 s of real time
			// have passed.
			input.accelerometroX = input.accelerometroX == null || input.accelerometroX == 0 ? 40f : 0f;
			secondi(1 / 30f);
			Thread.sleep(120);
		}
		input.accelerometroX = null;
		secondi(1);
		assertEquals(26, Common.getNextLevel());
		esci("regalo", 25, Scene26a.class);
	}

	@Test
	public void level26TheTilesInTheOrderShown() throws Exception {
		vai(26, Scene26a.class);
		tempoReale(5.2f);
		int[] soluzione = (int[]) campo(schermo(), "soluzione");
		// a wrong tile shows a new order
		tocca(attore("flip", soluzione[0]));
		// sequenza counts correct taps: it is 1 after soluzione[0] and back to 0 when soluzione[2]
		// comes second.
		assertEquals(1, campo(schermo(), "sequenza"));
		tocca(attore("flip", soluzione[2]));
		assertEquals(0, campo(schermo(), "sequenza"));
		secondi(1.2f);
		tempoReale(5.2f);
		for (int i = 0; i < 9; i++) tocca(attore("flip", soluzione[i]));
		assertNotNull(attore("porta").getStage());
		esci("regalo", 26, Scene27a.class);
	}

	@Test
	public void level27TheWordsGoRound() {
		vai(27, Scene27a.class);
		for (int k = 0; k < 4; k++) {
			tocca(64, 684);
			secondi(1.6f);
		}
		secondi(2.2f);
		esci("regalo", 27, Scene28a.class);
	}

	@Test
	public void level28LightTheRightLanterns() {
		vai(28, Scene28a.class);
		// Switches 0, 1, 2, 6 and 7 are tapped; the second tap on 0 below leaves only 1, 2, 6 and
		// 7 lit.
		for (int i : new int[] { 0, 1, 2, 6, 7 }) tocca(attore("interruttori", i));
		secondi(2.2f);
		// lantern 0 is one too many
		assertNull(attore("santa").getStage());
		tocca(attore("interruttori", 0));
		secondi(2.2f);
		esci("regalo", 28, Scene29a.class);
	}

	@Test
	public void level29TheWheelsInOrder() {
		vai(29, Scene29a.class);
		// wheel 1 before wheel 0 starts over
		tocca(attore("ruota", 1));
		assertEquals(0, ((int[]) campo(schermo(), "situazione"))[1]);
		int[] volte = { 3, 1, 1, 3, 1, 2, 2, 1 };
		for (int i = 0; i < 8; i++) for (int k = 0; k < volte[i]; k++) tocca(attore("ruota", i));
		secondi(2.2f);
		esci("regalo", 29, Scene30a.class);
	}

	@Test
	public void level30TheButtonSequence() {
		vai(30, Scene30a.class);
		int[] soluzione = { 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1 };
		// R R R L is not the start of the sequence
		for (int b : new int[] { 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0 }) tocca(attore("pulsante", b));
		assertNull(attore("santa").getStage());
		for (int b : soluzione) tocca(attore("pulsante", b));
		esci("regalo", 30, Scene31.class);
	}

	@Test
	public void level31BothDigitsToFive() {
		vai(31, Scene31.class);
		for (int i = 0; i < 2; i++) for (int k = 0; k < 5; k++) tocca(attore("numero", i));
		secondi(2.2f);
		assertTrue(aperta("porta", "animazioneFrames"));
		esci("regalo", 31, Scene32.class);
	}

	@Test
	public void level32ShakeThenEveryStockingInTime() {
		vai(32, Scene32.class);
		// before the shake a stocking bounces back
		trascina(attore("palla", 0), 240, 400);
		secondi(0.3f);
		// Still visible: the stocking bounced back instead of going in.
		assertTrue(attore("palla", 0).isVisible());
		premi(Keys.SPACE);
		for (int i = 0; i < 8; i++) trascina(attore("palla", i), 240, 400);
		esci("regalo", 32, Scene33.class);
	}

	@Test
	public void level32TooSlowTheWindowCloses() {
		vai(32, Scene32.class);
		premi(Keys.SPACE);
		for (int i = 0; i < 7; i++) trascina(attore("palla", i), 240, 400);
		// Seven go in on time, then 5.5 s pass; the eighth bounces and the level does not end.
		secondi(5.5f);
		trascina(attore("palla", 7), 240, 400);
		secondi(0.3f);
		assertTrue(attore("palla", 7).isVisible());
		assertNull(attore("santa").getStage());
	}

	@Test
	public void level33AllBellsWithinASecond() {
		vai(33, Scene33.class);
		for (int i = 0; i < 4; i++) tocca(attore("campane", i));
		// Coming 1.2 s after the fourth bell, the fifth is too late; all five again, with no wait,
		// end the level.
		secondi(1.2f);
		tocca(attore("campane", 4));
		assertNull(attore("santa").getStage());
		for (int i = 0; i < 5; i++) tocca(attore("campane", i));
		esci("regalo", 33, Scene34.class);
	}

	@Test
	public void level34RollTheBallIntoTheSacksInOrder() {
		vai(34, Scene34.class);
		// right in and out, then left: the left sack was not next, so it starts over
		rotola(320);
		rotola(220);
		rotola(100);
		rotola(220);
		assertEquals(0, campo(schermo(), "sequenza"));
		for (float x : new float[] { 320, 220, 320, 220, 100, 220, 320, 220, 100, 220 }) rotola(x);
		// Level 35 is recorded and the gift shows, but the screen stays Scene34.
		assertEquals(35, Common.getNextLevel());
		secondi(5);
		assertNotNull(attore("regalo").getStage());
		assertSame(Scene34.class, schermo().getClass());
	}

	/** Rolls the ball to x with the arrow keys, the desktop's tilt. */
	private void rotola(float x) {
		Actor palla = attore("ball");
		// The key matches the side the target is on; it stays in input.premuti until the ball
		// passes x or 500 frames have run.
		int tasto = palla.getX() < x ? Keys.RIGHT : Keys.LEFT;
		input.premuti.add(tasto);
		for (int i = 0; i < 500 && (tasto == Keys.RIGHT ? palla.getX() < x : palla.getX() > x); i++) secondi(1 / 30f);
		input.premuti.remove(tasto);
		secondi(1 / 15f);
	}
}
