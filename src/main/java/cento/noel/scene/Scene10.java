/*
 * A nine-step memory puzzle. Tapping the pulsing gift starts a star effect and a hint that shows
 * each object frame in turn in the `segnale` image. The player must then tap the nine scattered
 * objects in that same order. `contatoreSequenza` counts correct taps in a row, and a wrong tap
 * resets it. The ninth correct tap locks the objects, sets `fine` and calls `animaFinestra`, which
 * reveals the elf and a second gift that leads to the next scene. `show` builds every actor,
 * camera and batch that `render` and `dispose` rely on, so it must run before them.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Linear;

import cento.noel.common.Common;
import cento.noel.common.SaccaSingleton;
import cento.noel.common.SuoniSingleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene10 extends GameScreen {

	int NUM_SCENA = 10;

	SpriteBatch batch;

	// TEXTURES
	Texture backgroundTexture;
	Texture finestraTexture;
	Texture regaloTexture;
	Texture regalo2Texture;
	Texture elfoTexture;
	Texture oggettiTexture;
	// END TEXTURES

	// IMAGES
	Image background;
	Image finestra;
	Image regalo;
	Image regalo2;
	Image segnale;
	Image elfo;

	/**
	 * One actor per frame of the objects sheet. Index i uses `oggettiFrames[i]` and the i-th
	 * entries of the two position arrays.
	 */
	Image[] oggetti = new Image[9];
	// END IMAGES

	public ParticleEffect particleEffect;
	Scia scia;

	/**
	 * Frames cut from the window sheet: frame 0 is shown at start and frame 1 once the puzzle is
	 * solved.
	 */
	TextureRegion[] animazioneFrames;
	TextureRegion[] oggettiFrames;
	OrthographicCamera camera;

	Timeline animazione;

	/**
	 * Expected tap order by object index. With this identity order, the objects must be tapped 0,
	 * 1, …, 8, matching the order the hint shows them.
	 */
	int[] sequenzaCorretta = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	int contatoreSequenza = 0;
	/**
	 * Hint cursor. -1 means no hint is running, and 0 to 8 is the frame the hint currently shows.
	 * The gift's click handler only starts a hint when it is -1.
	 */
	int indiceAnimazione = -1;
	boolean portaAperta = false;
	boolean animazioneFinita = false;

	/**
	 * Starting x and y for each object, paired by index with the y array below, in the 480x800
	 * stage space.
	 */
	int[] posizioneInizialeXOggetti = { 370, 261, 318, 368, 392, 259, 240, 370, 262 };
	int[] posizioneInizialeYOggetti = { 509, 582, 326, 585, 326, 504, 324, 443, 444 };
	
	/**
	 * Set once the ninth correct tap lands. It blocks further gift hints and sequence checks.
	 */
	boolean fine=false;

	public Scene10() {
		super();
		init();
	}

	@Override
	public void init() {
		super.init();
		// Resets puzzle progress so a reused screen starts from the first object with no hint
		// running.
		contatoreSequenza = 0;
		indiceAnimazione = -1;
		portaAperta = false;
		animazioneFinita = false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Stage actions get at most 1/30 s per frame, so a 0.1 s stall advances them by about
		// 0.033 s. The tween manager above still receives the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();
		// The null check matters because `animazioneFinita` can only become true after the gift
		// creates the effect, but `particleEffect` starts out null.
		if (animazioneFinita && particleEffect != null)
			particleEffect.draw(batch, delta);
		batch.end();

		// Back key leaves via the screen manager with level -1.
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);

	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);

	}

	@Override
	public void show() {
		// Frees the previous scene (number 9) before this one allocates its own resources.
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		oggettiTexture = new Texture(Gdx.files.internal("data/scene10/oggetti.png"));
		// Only the first row of the sheet is used, cut into 71x66 cells. It needs at least nine
		// cells for the loops that index 0..8.
		oggettiFrames = TextureRegion.split(oggettiTexture, 71, 66)[0];

		finestraTexture = new Texture(Gdx.files.internal("data/scene10/window.png"));
		animazioneFrames = TextureRegion.split(finestraTexture, 135, 184)[0];

		backgroundTexture = new Texture(Gdx.files.internal("data/scene10/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());

		stage.addActor(background);

		finestra = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		finestra.setPosition(52, 529);

		stage.addActor(finestra);

		regalo2Texture = new Texture(Gdx.files.internal("data/regalo16.png"));
		regalo2 = new Image(regalo2Texture);
		regalo2.setPosition(54, 590);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo15.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(8, 194);
		stage.addActor(regalo);
		// Endless two-step pulse on the gift with tween type 3, shrinking to 0.95 then back to 1
		// over 0.5 s each. It runs on the shared manager updated in `render`.
		animazione = Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5F).target(0.95F, 0.95F).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5F).target(1F, 1F).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0);

		animazione.start(manager);

		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Ignored while a hint is still cycling or after the puzzle is solved, so taps
				// cannot stack timers.
				if (indiceAnimazione == -1 && !fine) {
					SuoniSingleton.getInstance().playCampana1();
					// Any earlier effect is released before a new one is loaded, so repeated taps
					// do not leak effects.
					Common.dispose(particleEffect);
					particleEffect = new ParticleEffect();
					particleEffect.load(Gdx.files.internal("data/particle/stelle.p"),
							Gdx.files.internal("data/particle"));
					particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2,
							regalo.getY() + regalo.getHeight() / 2);
					particleEffect.start();

					animazioneFinita = true;

					// Runs immediately, then every 2 s, repeating 9 more times for 10 runs in
					// total. Runs 1–9 move `indiceAnimazione` from -1 through 0..8 and show each
					// frame. Run 10 sees 8, hides the hint and restores -1.
					Timer t = new Timer();

					// shows the objects one after another as a hint of the sequence
					t.scheduleTask(new Timer.Task() {
						@Override
						public void run() {
							if (indiceAnimazione == 8) {
								indiceAnimazione = -1;
								segnale.setVisible(false);
							} else {
								segnale.setVisible(true);
								indiceAnimazione++;
								segnale.setDrawable(new TextureRegionDrawable(oggettiFrames[indiceAnimazione]));
							}

						}
					}, 0, 2, 9);
				}

			}
		});

		elfoTexture = new Texture(Gdx.files.internal("data/scene10/elf.png"));
		elfo = new Image(elfoTexture);
		elfo.setPosition(88, 529);

		for (int i = 0; i < oggetti.length; i++) {

			// Final copy of the loop index for the listener, which compares it against the
			// expected step.
			final int indice = i;

			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[i]));
			oggetti[i].setPosition(posizioneInizialeXOggetti[i], posizioneInizialeYOggetti[i]);
			oggetti[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {

					SuoniSingleton.getInstance().playClickmetallico();

					if (!fine) {
						Timeline.createSequence().beginSequence()
								.push(Tween.to(oggetti[indice], 3, 0.1F).target(0.9F, 0.9F)
										.ease(Linear.INOUT))
								.push(Tween.to(oggetti[indice], 3, 0.1F).target(1.1F, 1.1F)
										.ease(Linear.INOUT))
								.end().start(manager);
						// A match advances the step. For example, after taps 0, 1, 2 the counter
						// is 3 and only object 3 is accepted next.
						if (sequenzaCorretta[contatoreSequenza] == indice) {
							contatoreSequenza++;
							// The count of 9 equals the array length, so `contatoreSequenza` never
							// indexes past the end.
							if (contatoreSequenza == 9) {
								for (int i = 0; i < oggetti.length; i++) {
									oggetti[i].setTouchable(Touchable.disabled);
								}
								fine=true;
								animaFinestra();
							}

						} else {
							// Any wrong object restarts the whole sequence, and the wrong tap
							// itself is not counted as a first step.
							contatoreSequenza = 0;
						}

					}
				}
			});
			stage.addActor(oggetti[i]);
		}

		// Added after the objects so the hint image draws on top of them. It stays hidden until
		// the hint timer shows it.
		segnale = new Image(new TextureRegionDrawable(oggettiFrames[0]));
		segnale.setPosition(86, 346);
		stage.addActor(segnale);
		segnale.setVisible(false);
		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		scia = new Scia(stage, camera, manager);
	}

	/**
	 * Solve sequence: hide the first gift, switch to the second window frame, and add the elf and
	 * second gift fully transparent. Then fade them in with tween type 5 and an elastic ease,
	 * pulse the gift, and wire its tap to the next level.
	 */
	private void animaFinestra() {
		regalo.setVisible(false);
		SuoniSingleton.getInstance().playCampanelle();
		finestra.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		stage.addActor(elfo);
		stage.addActor(regalo2);

		elfo.setColor(1, 1, 1, 0);
		regalo2.setColor(1, 1, 1, 0);

		Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo2, 3, 0.5F).target(0.95F, 0.95F).ease(Linear.INOUT))
				.push(Tween.to(regalo2, 3, 0.5F).target(1F, 1F).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0).start(manager);

		// The elf tween runs first, then the nested parallel block holds the gift tween. The
		// callback fires when the whole sequence ends.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(elfo, 5, 3.0F).target(1).ease(Elastic.INOUT)).beginParallel()
				.push(Tween.to(regalo2, 5, 3.0F).target(1).ease(Elastic.INOUT)).end().end()
				.setCallback(new TweenCallback() {
					public void onEvent(int type, BaseTween<?> source) {
						animazioneFinita = true;
					}
				}).start(manager);

		regalo2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removed at once so a second tap before the transition cannot request the next
				// level twice.
				regalo2.removeListener(this);

				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene10.this, NUM_SCENA + 1);

			}
		});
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

	@Override
	public void dispose() {
		super.dispose();
		backgroundTexture.dispose();
		finestraTexture.dispose();
		regaloTexture.dispose();
		regalo2Texture.dispose();
		elfoTexture.dispose();
		oggettiTexture.dispose();

		// The effect exists only if the gift was tapped at least once.
		if (particleEffect != null)
			particleEffect.dispose();

		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}

}
