/*
 * Runs scene 20, a combination puzzle. Four wheels swing on endless yoyo tweens, and tapping a
 * pendulum or its number label steps that slot's digit from 0 to 9. When the four digits equal
 * numeroRotazioni (6, 9, 4, 8), checkOK disables and fades the controls. apriPorta then opens the
 * door and fades in Santa and the present, and clicking the present advances to scene 21. render()
 * updates the inherited tween manager, acts and draws the stage, and draws the particle effect
 * only after the reveal finishes.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import cento.noel.common.Common;
import cento.noel.common.SaccaSingleton;
import cento.noel.common.SuoniSingleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene20 extends GameScreen {
	// DATI
	int NUM_SCENA = 20; // il numero della scena
	// VARIABILI DI PROGRAMMA

	OrthographicCamera camera = null;
	SpriteBatch batch;

	Image background;
	Texture backgroundTexture;

	Image porta;
	Texture portaTexture;

	Image regalo;
	Texture regaloTexture;

	Image santa;
	Texture santaTexture;

	/**
	 * Index i refers to the same slot across pendolo, ruota, numero, situazione and every position
	 * array; all are sized 4.
	 */
	Image[] pendolo = new Image[4];
	Image[] ruota = new Image[4];
	TextureRegion[] ruotaFrames;
	Texture ruotaTexture;

	TextureRegion[] animazioneFrames;

	BitmapFont font;

	Label[] numero = new Label[4];
	/**
	 * The current digit for each slot; a tap adds 1 and wraps 9 back to 0.
	 */
	int[] situazione = new int[4]; // 0, 1, 2, 3 da 0 a 9
	/**
	 * Serves both as the solution checked by checkOK and as the multiplier of 360 for each wheel's
	 * tween target.
	 */
	int[] numeroRotazioni = new int[] { 6, 9, 4, 8 }; // numero di rotazioni da
														// fare
	int[] tempoRotazioni = new int[] { 5, 7, 3, 9 }; // secondi per fare tutte
														// le rotazioni

	int[] posizioneRuotaX = { 0, 121, 244, 346 };
	/**
	 * Fixed stage coordinates for slots 0..3, used when the actors are built in show().
	 */
	int[] posizioneRuotaY = { 628, 516, 632, 533 };
	int[] posizionePendoloX = { 8, 131, 252, 361 };
	int[] posizionePendoloY = { 415, 334, 421, 304 };
	int[] posizioneNumeroX = { 48, 176, 282, 401 };
	int[] posizioneNumeroY = { 465, 379, 471, 334 };

	boolean portaAperta = false;

	/**
	 * Set by the reveal timeline's callback; until then render skips the particle effect.
	 */
	boolean animazioneFinita = false;

	Scia scia;

	public ParticleEffect particleEffect;

	public Scene20() {
		this.init();
	}

	/**
	 * Zeros every digit and clears the flags; the constructor also calls it.
	 */
	public void init() {
		super.init();
		for (int i = 0; i < situazione.length; i++) {
			situazione[i] = 0;
		}

		portaAperta = false;
		animazioneFinita = false;
	}

	@Override
	public void render(float delta) {
		// First we clear the screen.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		stage.draw();

		batch.begin();
		if (animazioneFinita)
			particleEffect.draw(batch, delta);

		batch.end();

		// TRATTO UI
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, - 1);
		}
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void show() {
		// DISPOSE IL PRECEDENTE
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		// CREA LA NUOVA CAMERA E STAGE PARTICOLARI
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// CARICO LA SACCA
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		portaTexture = new Texture(Gdx.files.internal("data/scene20/porta.png"));
		// per ultima animazione
		animazioneFrames = TextureRegion.split(portaTexture, 198, 309)[0];

		backgroundTexture = new Texture(Gdx.files.internal("data/scene20/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		TextureRegion textureDoor = animazioneFrames[0];
		porta = new Image(new TextureRegionDrawable(textureDoor));
		porta.setPosition(140, 273);

		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(118, 219);
		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		// Santa and the present are only positioned here; apriPorta adds them to the stage.
		regalo.setPosition(198, 370);

		stage.addActor(porta);

		// inizializzo gli elementi di gioco
		// PENDOLO
		pendoloTexture = new Texture(Gdx.files.internal("data/scene20/pendolo.png"));
		// One cell per pendulum, so the strip needs at least four 114x242 cells; the wheel strip
		// below needs four 146x144 cells.
		pendoloFrames = TextureRegion.split(pendoloTexture, 114, 242)[0];
		// RUOTA
		ruotaTexture = new Texture(Gdx.files.internal("data/scene20/ruota.png"));
		ruotaFrames = TextureRegion.split(ruotaTexture, 146, 144)[0];

		for (int i = 0; i < pendolo.length; i++) {
			// A final copy of the index, so each listener keeps its own slot after the loop moves
			// on.
			final int indice = i;
			pendolo[i] = new Image(new TextureRegionDrawable(pendoloFrames[i]));
			pendolo[i].setPosition(posizionePendoloX[i], posizionePendoloY[i]);
			pendolo[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClickmetallico();
					// Steps the digit with wrap-around, for example 9 becomes (9 + 1) % 10 = 0.
					situazione[indice] = (situazione[indice] + 1) % 10;
					numero[indice].setText("" + situazione[indice]);

					// Re-checks the whole combination after every tap.
					checkOK();
				}
			});
			stage.addActor(pendolo[i]);
		}

		// RUOTA
		for (int i = 0; i < ruota.length; i++) {
			ruota[i] = new Image(new TextureRegionDrawable(ruotaFrames[i]));
			ruota[i].setPosition(posizioneRuotaX[i], posizioneRuotaY[i]);
			Common.centraOrigine(ruota[i]);
			stage.addActor(ruota[i]);
		}

		// FONT
		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);

		// numeri
		for (int i = 0; i < numero.length; i++) {
			final int indice = i;
			this.situazione[i] = 0;
			numero[i] = new Label("" + situazione[i],
					new Label.LabelStyle(font, Color.WHITE));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);

			// Tapping the label does exactly what tapping its pendulum does.
			numero[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClickmetallico();
					situazione[indice] = (situazione[indice] + 1) % 10;
					numero[indice].setText("" + situazione[indice]);
					checkOK();
				}
			});
			stage.addActor(numero[i]);
		}

		// inizia rotazione
		iniziaRotazione();

		// particelle
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));

		// lascio solo quella finale che mi serve
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));

		// Placed at the present's centre; the present keeps this spot when it is shown later.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);

		// PORTA INIZIALE
		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		// iscia
		scia = new Scia(stage, camera, manager);

	}

	// controllo se è andato tutto a posto
	private void checkOK() {
		// Compares slot by slot and stops at the first mismatch, so {6, 9, 4, 7} fails at slot 3
		// and {6, 9, 4, 8} succeeds.
		boolean finito = true;
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != numeroRotazioni[i]) {
				finito = false;
				break;
			}
		}

		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();

			// animo tutto a zero
			Timeline timeline = Timeline.createSequence().beginParallel();
			for (int i = 0; i < ruota.length; i++) {
				// disabilito i tocchi
				pendolo[i].setTouchable(Touchable.disabled);
				numero[i].setTouchable(Touchable.disabled);
				// faccio sparire tutto
				timeline.push(Tween.to(ruota[i], 5, 2.5f).target(0).ease(Linear.INOUT));
				timeline.push(Tween.to(pendolo[i], 5, 2.5f).target(0).ease(Linear.INOUT));
				timeline.push(Tween.to(numero[i], 5, 2.5f).target(0).ease(Linear.INOUT));

			}

			// Fires when the parallel group completes, so the door opens only after every control
			// has finished.
			timeline.end().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			});

			timeline.start(manager);
		}
	}

	// apri la porta
	private void apriPorta() {
		// Frame 1 of the door strip replaces the closed frame.
		TextureRegion textureDoor = animazioneFrames[1];
		porta.setDrawable(new TextureRegionDrawable(textureDoor));

		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);

		// le metto invisibili
		santa.setColor(1, 1, 1, 0);
		// Both start with alpha 0 so they can be faded in.
		regalo.setColor(1, 1, 1, 0);

		SuoniSingleton.getInstance().playHohoho();
		// animazione santa
		Timeline timeline = Timeline.createSequence().beginSequence()
				.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
				.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT))
				.end();
		// Runs once at the end of the reveal; from then on render draws the kept emitter.
		timeline.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().playCampanelle();
				animazioneFinita = true;
			}
		});
		timeline.start(manager);

		// One-shot: the listener removes itself, closes the door via the helper and requests scene
		// NUM_SCENA + 1 = 21.
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				regalo.removeListener(this);

				SuoniSingleton.getInstance().playCampanajingle();

				ScreenManager.getInstance().nextLevel(Scene20.this, NUM_SCENA + 1);

			}
		});

		// faccio pulsare
		Timeline animPulsante = Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0);
		animPulsante.start(manager);

	}

	// inizia rotazione
	private void iniziaRotazione() {
		// Each wheel tweens to numeroRotazioni[i] * 360 over tempoRotazioni[i] seconds, then back
		// the same way, forever. For wheel 0 that is a target of 2160 over 5 s.
		for (int i = 0; i < ruota.length; i++) {
			Timeline timeline = Timeline.createSequence().beginSequence()
					.push(Tween.to(ruota[i], 4, tempoRotazioni[i]).target(numeroRotazioni[i] * 360)
							.ease(Linear.INOUT)).end().repeatYoyo(Tween.INFINITY, 0);

			timeline.start(manager);
		}
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Filled in show() and freed in dispose().
	 */
	Texture pendoloTexture;
	TextureRegion[] pendoloFrames;

	@Override
	public void dispose() {
		super.dispose();

		// Frees everything show() created; particleEffect is always made in show(), so unlike
		// Scene2 it has no null check.
		font.dispose();

		backgroundTexture.dispose();
		portaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		pendoloTexture.dispose();
		ruotaTexture.dispose();

		// particelle
		particleEffect.dispose();

		batch.dispose();
		Common.dispose(stage);
		// sciaaa
		scia.dispose();

	}
}
