/*
 * End-to-end tests on the headless game that Gioco starts fresh before each test. They pass time
 * in frames, tap world coordinates and hold keys, then check which screen shows, the recorded
 * sounds, the saved settings and the platform callbacks. Cleared preferences make every test begin
 * as a first install, and riavvia simulates a relaunch that keeps them.
 */
package cento.noel;

import static org.junit.Assert.*;

import cento.noel.common.CommentiDialogHandler;
import cento.noel.common.ConfirmInterface;
import cento.noel.common.Common;
import cento.noel.lib.MainGame;
import cento.noel.scene.LoadingScreen;
import cento.noel.scene.Scene1;
import cento.noel.scene.SceneHome;
import cento.noel.scene.SceneSelezioneLivello;
import cento.noel.scene.ScreenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The start, the home screen, the level selection and a level's frame, as a player meets them.
 */
public class AvvioTest extends Gioco {

	static final String MUSICA = "data/suoni/musica2.ogg";

	@Test
	public void loadingFillsThenHomeShowsWithMusic() {
		MainGame nuovo = new MainGame();
		nuovo.create();
		assertTrue(nuovo.getScreen() instanceof LoadingScreen);
		nuovo.render();
		// Read after a single frame: a value below 1 shows that loading is spread over frames.
		float prima = nuovo.assets.getProgress();
		long fine = System.currentTimeMillis() + 60000;
		while (nuovo.getScreen() instanceof LoadingScreen && System.currentTimeMillis() < fine) nuovo.render();
		assertTrue(prima < 1);
		assertEquals(1, nuovo.assets.getProgress(), 0);
		assertTrue(nuovo.getScreen() instanceof SceneHome);
		assertTrue(musicaInCorso.contains(MUSICA));
		assertEquals(2, Gdx.app.getPreferences("dati").getInteger("numRun"));
	}

	@Test
	public void continueOpensLevelOneAndBackReturnsHome() {
		assertTrue(schermo() instanceof SceneHome);
		SceneHome home = (SceneHome) schermo();
		// The atlas texture is grabbed now, so the test can later check that it was freed.
		Texture atlante = ((TextureAtlas) campo(campo(home, "babbo"), "atlas")).getTextures().first();
		// Waits out the opening curtain before tapping Continue.
		secondi(1);
		tocca(240, 480);
		secondi(2);
		assertTrue(schermo() instanceof Scene1);
		assertFalse(musicaInCorso.contains(MUSICA));
		// Whatever sits at the top edge right after the switch is the curtain of the new level.
		Actor tenda = attoreIn(240, 790);
		// 1.2 seconds is longer than DURATA_TENDA, so the opening tween and its removal have both
		// finished.
		secondi(1.2f);
		// the curtain is gone: it neither covers nor catches touches
		assertNotSame(tenda, attoreIn(240, 790));
		assertNull(tenda.getStage());
		boolean uno = false;
		for (Actor a : schermo().stage.getActors()) uno |= a instanceof Label && "1".contentEquals(((Label) a).getText());
		assertTrue(uno);

		// the bag's reload restarts the level
		Scene1 livello = (Scene1) schermo();
		tocca(435, 110);
		secondi(0.6f);
		assertTrue(schermo() instanceof Scene1);
		assertNotSame(livello, schermo());

		// Holding BACK blocks ScreenManager.update, so even two seconds later the level is still
		// showing.
		input.premuti.add(Keys.BACK);
		secondi(2);
		assertTrue(schermo() instanceof Scene1);
		input.premuti.clear();
		// One frame after BACK is released, the switch home takes place.
		secondi(1 / 15f);
		assertTrue(schermo() instanceof SceneHome);
		// the home screen shown before is freed, with its textures and its Santa's atlas
		assertEquals(0, ((Texture) campo(home, "soundTx")).getTextureObjectHandle());
		assertEquals(0, atlante.getTextureObjectHandle());
	}

	@Test
	public void aResizedWindowStillTakesTaps() {
		// The window becomes twice the 480x800 world in each direction.
		larghezza = 960;
		altezza = 1600;
		game.resize(960, 1600);
		secondi(1);
		// the Levels button, at world (240, 343)
		input.getInputProcessor().touchDown(480, 1600 - 686, 0, 0);
		input.getInputProcessor().touchUp(480, 1600 - 686, 0, 0);
		secondi(2);
		assertTrue(schermo() instanceof SceneSelezioneLivello);
	}

	@Test
	public void levelsShowsOnlyReachedLevels() {
		secondi(1);
		tocca(240, 343);
		secondi(2);
		assertTrue(schermo() instanceof SceneSelezioneLivello);
		// level 2 is locked: its stand does nothing
		tocca(25 + 90 + 36, 650 + 41);
		secondi(2);
		assertTrue(schermo() instanceof SceneSelezioneLivello);
		premi(Keys.BACK);
		secondi(2);
		assertTrue(schermo() instanceof SceneHome);

		secondi(1);
		tocca(240, 343);
		secondi(2);
		tocca(25 + 36, 650 + 41);
		secondi(2);
		assertTrue(schermo() instanceof Scene1);
	}

	@Test
	public void soundAndVibrationButtonsSwitchAndPersist() {
		SceneHome home = (SceneHome) schermo();
		TextureRegion[] suoniFrames = (TextureRegion[]) campo(home, "suoniFrames");
		TextureRegion[] vibrazioniFrames = (TextureRegion[]) campo(home, "vibrazioniFrames");
		secondi(1);
		// Both settings default to on, so these taps turn sound and vibration off.
		tocca(139, 228);
		tocca(340, 228);
		secondi(1);
		assertSame(suoniFrames[0], regione(campo(home, "bottoneSuoni")));
		assertSame(vibrazioniFrames[0], regione(campo(home, "bottoneVibrazioni")));
		assertFalse(musicaInCorso.contains(MUSICA));

		// no sound and no vibration while they are off
		suoni.clear();
		// Stops every pending tween, so no queued sound is played during the check.
		home.manager.killAll();
		cento.noel.common.SuoniSingleton.getInstance().playErrore();
		assertTrue(suoni.isEmpty());
		assertEquals(0, vibrazioni);

		// A relaunch keeps the preferences, so both settings must still be off.
		riavvia();
		home = (SceneHome) schermo();
		assertSame(((TextureRegion[]) campo(home, "suoniFrames"))[0], regione(campo(home, "bottoneSuoni")));
		assertFalse(musicaInCorso.contains(MUSICA));
		secondi(1);
		// Tapping again turns both back on, and the music resumes.
		tocca(139, 228);
		tocca(340, 228);
		secondi(1);
		assertTrue(musicaInCorso.contains(MUSICA));
		assertTrue(Common.getVibrazioneOn());
		cento.noel.common.SuoniSingleton.getInstance().playErrore();
		assertTrue(suoni.contains("play:data/suoni/errore.ogg"));
		assertEquals(1, vibrazioni);
	}

	@Test
	public void backAtHomeShowsTheWallOnceAndStays() {
		// A one-element array, so the anonymous handler can count into it.
		final int[] muro = new int[1];
		MainGame.commentiDialogHandler = new CommentiDialogHandler() {
			public void showRate(String url) {}
			public void showWall() { muro[0]++; }
			public void showCommentDialog(ConfirmInterface c) {}
		};
		// a press held for a few frames, as a finger does
		tieni(Keys.BACK, 0.2f);
		assertEquals(1, muro[0]);
		app.executeRunnables();
		// The application is still running: BACK at home did not quit.
		assertEquals(true, campo(app, "running"));
		assertTrue(schermo() instanceof SceneHome);
	}

	@Test
	public void rateButtonAsksAndHidesForGoodOnRateOrNo() {
		final List<ConfirmInterface> domande = new ArrayList<ConfirmInterface>();
		MainGame.commentiDialogHandler = new CommentiDialogHandler() {
			public void showRate(String url) {}
			public void showWall() {}
			public void showCommentDialog(ConfirmInterface c) { domande.add(c); }
		};
		// Goes to level 1 without recording it. With no current screen, the switch is ready at
		// once.
		ScreenManager.getInstance().nextLevel(null, 1, false);
		secondi(1.5f);
		Actor rate = attoreIn(337, 135);
		tocca(337, 135);
		secondi(0.5f);
		assertEquals(1, domande.size());
		// remind keeps the button, so the player can be asked again.
		domande.get(0).remind();
		assertTrue(rate.isVisible());
		tocca(337, 135);
		secondi(0.5f);
		// no hides the button.
		domande.get(1).no();
		assertFalse(rate.isVisible());
		// a new run: the bag has no rate button any more
		riavvia();
		ScreenManager.getInstance().nextLevel(null, 1, false);
		secondi(1.5f);
		tocca(337, 135);
		secondi(0.5f);
		// After the relaunch, a tap on the same spot opens no dialog, so the count stays at 2.
		assertEquals(2, domande.size());
	}

	private static TextureRegion regione(Object image) {
		return ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion();
	}
}
