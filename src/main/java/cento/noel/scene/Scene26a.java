/*
 * A nine-tile memory puzzle: a random order is revealed on a 3x3 grid one tile at a time, and the
 * player must then tap the tiles in that same order. show() builds the stage, the tiles and their
 * number overlays, and starts the first reveal through mostraSequenza(). Each tap is checked
 * against soluzione. A mistake pulses the number and replays a fresh sequence, while nine correct
 * taps call apriPorta(). apriPorta() opens the door, fades in Santa and the gift, and then lets
 * render() draw the particles. Tapping the gift moves on to the next level.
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
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene26a extends GameScreen {
	/**
	 * Also builds the asset folder PRE ("data/scene26a/") and, plus one, gives level 27 as the
	 * target after the gift is tapped.
	 */
	int NUM_SCENA = 26;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image background;
	Texture backgroundTexture;
	boolean portaAperta = false;
	/**
	 * Set only by the fade-in callback in apriPorta; render() draws the particle effect only once
	 * this is true.
	 */
	boolean animazioneFinita = false;

	Image porta;
	Texture portaTexture;
	TextureRegion[] animazioneFrames;

	Texture flipTexture;
	TextureRegion[] flipTextureRegions;

	Texture numeriTexture;
	TextureRegion[] numeriTextureRegions;

	Image[] flip = new Image[9];
	Image[] numeri = new Image[9];
	/**
	 * A permutation of tile indices, shuffled before each reveal: soluzione[k] is the tile that
	 * shows the k-th number and must be tapped k-th.
	 */
	int[] soluzione = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Row-major 3x3 grid: index 0 is top-left at (119, 545) and index 8 is bottom-right at (282,
	 * 331).
	 */
	float[] xFlip = { 119f, 201f, 282f, 119f, 201f, 282f, 119f, 201f, 282f, };
	float[] yFlip = { 545f, 545f, 545f, 437f, 437f, 437f, 331f, 331f, 331f, };
	/**
	 * Offset of each number image from its tile, so number i sits at (xFlip[i] + 1, yFlip[i] +
	 * 15).
	 */
	float deltaNumX = 1f;
	float deltaNumY = 15f;
	/**
	 * Count of tiles revealed so far in the current showing; clicks are accepted only when it
	 * reaches 9.
	 */
	int contatoreVisualizzazioni = 0;
	/**
	 * Position in soluzione of the next tile the player must tap.
	 */
	int sequenza = 0;
	float durataVisualizzazione = .5f;
	Timer timer;

	public ParticleEffect particleEffect;
	Image santa;
	Texture santaTexture;
	Image regalo;
	Texture regaloTexture;

	SpriteBatch batch;
	OrthographicCamera camera;

	Scia scia;

	/**
	 * init() runs here, before show(), so both scene flags start false.
	 */
	public Scene26a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		portaAperta = false;
		animazioneFinita = false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// advance the tweens
		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the stage step at 1/30 s, so a long frame cannot jump actions forward.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();

		if (animazioneFinita) {
			particleEffect.draw(batch, delta);
		}

		batch.end();

		// back key returns to the menu
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			// -1 is the level value passed to go back on the BACK key.
			ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void show() {
		// set the stage

		camera = new OrthographicCamera();
		// Fixed 480x800 world units, stretched to the window by the viewport.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// sacca in piedi
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// background
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image's top edge with y = 800; an image taller than 800 extends below the
		// screen.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// porta
		portaTexture = new Texture(Gdx.files.internal(PRE + "door.png"));
		// door.png holds two side-by-side frames: frame 0 is shown now, and apriPorta switches to
		// frame 1.
		animazioneFrames = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(140, 273);
		stage.addActor(porta);

		// flip
		flipTexture = new Texture(Gdx.files.internal(PRE + "flip.png"));
		// Region 0 is the tile face shown while hidden, and region 1 is the face shown under a
		// revealed number.
		flipTextureRegions = TextureRegion.split(flipTexture, flipTexture.getWidth() / 2, flipTexture.getHeight())[0];
		for (int i = 0; i < flip.length; i++) {
			final int indice = i;
			flip[i] = new Image(new TextureRegionDrawable(flipTextureRegions[0]));
			flip[i].setPosition(xFlip[i] - 10 + 10, yFlip[i] - 10 + 10);
			Common.centraOrigine(flip[i]);

			stage.addActor(flip[i]);
			flip[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Ignores taps until all nine tiles have been revealed; mostraSequenza resets
					// the counter, so taps made during a replay do nothing.
					if (contatoreVisualizzazioni == Scene26a.this.flip.length) {
						flip[indice].setTouchable(Touchable.disabled);

						// The drawable of this number image was set during the reveal, so it shows
						// the tile's place in the sequence.
						numeri[indice].setVisible(true);
						flip[indice].setDrawable(new TextureRegionDrawable(flipTextureRegions[1]));

						// On a wrong tap every tile is locked, the tapped number pulses for 1 s,
						// and the callback replays a newly shuffled sequence; sequenza is also
						// reset to 0.
						if (soluzione[sequenza] != indice) {
							// gira tutto e mostra soluz e poi log
							for (int j = 0; j < flip.length; j++) {
								flip[j].setTouchable(Touchable.disabled);
							}

							// suono
							SuoniSingleton.getInstance().playErrore();

							// pulse the wrong number, then show the sequence again
							Timeline.createSequence().beginSequence()
									.push(Tween.to(numeri[indice], 3, 0.5f).target(1.5f, 1.5f).ease(Linear.INOUT))
									.push(Tween.to(numeri[indice], 3, 0.5f).target(1.0f, 1f).ease(Linear.INOUT))
									.end().setCallback(new TweenCallback() {
										@Override
										public void onEvent(int type, BaseTween<?> source) {
											mostraSequenza();
										}
									}).start(manager);

							// fai sparire e ricomincia
							sequenza = 0;
						} else {
							SuoniSingleton.getInstance().playClickmetallico2();
							sequenza++;
						}

						// Nine correct taps in a row: the timer is released and the grid is hidden
						// before the door opens.
						if (sequenza == flip.length) {
							Common.dispose(timer);
							for (int i = 0; i < flip.length; i++) {
								flip[i].setVisible(false);
								flip[i].setTouchable(Touchable.disabled);
								numeri[i].setVisible(false);
							}
							apriPorta();

						}
					}
				}
			});
		}

		// numeri
		numeriTexture = new Texture(Gdx.files.internal(PRE + "tessere.png"));
		// tessere.png is cut into nine equal columns, one per sequence position.
		numeriTextureRegions = TextureRegion.split(numeriTexture, numeriTexture.getWidth() / flip.length,
				numeriTexture.getHeight())[0];

		for (int i = 0; i < numeri.length; i++) {
			numeri[i] = new Image(new TextureRegionDrawable(numeriTextureRegions[i]));
			numeri[i].setPosition(xFlip[i] + deltaNumX - 10 + 10, yFlip[i] + deltaNumY - 10 + 10);
			Common.centraOrigine(numeri[i]);

			stage.addActor(numeri[i]);
			// Number images are added after the tiles and sit on top; disabling them lets taps
			// fall through to the tile below.
			numeri[i].setTouchable(Touchable.disabled);
			numeri[i].setVisible(false);
		}

		mostraSequenza();

		// santa
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		// Santa and the gift are not added to the stage here; apriPorta adds them.
		santa = new Image(santaTexture);
		santa.setPosition(140, 273);

		// regalo
		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		// x = 221, y = 420.
		regalo.setPosition(700 - 479, 420);

		// particle
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// The emitters are copied first because the effect's own list is cleared next; only the
		// third emitter is kept.
		Array<ParticleEmitter> emitters = new Array<>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// Centres the particles on the gift image.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2f, regalo.getY() + regalo.getHeight() / 2f);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		// scia
		scia = new Scia(stage, camera, manager);
		
	}

	/**
	 * Hides all numbers, reshuffles soluzione, and reveals the tiles one per 0.5 s through a fresh
	 * timer, replacing any earlier one.
	 */
	private void mostraSequenza() {
		contatoreVisualizzazioni = 0;

		for (int i = 0; i < flip.length; i++) {
			flip[i].setDrawable(new TextureRegionDrawable(flipTextureRegions[0]));
			numeri[i].setVisible(false);
		}

		Common.shuffleArray(soluzione);

		// reveal the sequence one tile at a time, then enable the tiles
		Common.dispose(timer);
		timer = new Timer();
		// A repeat count of 9 gives ten runs: nine reveals, then a final run that hides everything
		// and enables the tiles.
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				if (contatoreVisualizzazioni == flip.length) {
					for (int i = 0; i < flip.length; i++) {
						flip[i].setDrawable(new TextureRegionDrawable(flipTextureRegions[0]));
						numeri[i].setVisible(false);
						flip[i].setTouchable(Touchable.enabled);
					}

				} else {
					// suono
					SuoniSingleton.getInstance().playClickmetallico2();

					// For example, if soluzione begins {4, 0, ...}, the first run shows number
					// region 0 on tile 4 and the second shows region 1 on tile 0.
					int indice = soluzione[contatoreVisualizzazioni];
					numeri[indice].setDrawable(new TextureRegionDrawable(numeriTextureRegions[contatoreVisualizzazioni]));
					numeri[indice].setVisible(true);

					flip[indice].setDrawable(new TextureRegionDrawable(flipTextureRegions[1]));

					contatoreVisualizzazioni++;
				}
			}

		}, 0, durataVisualizzazione, flip.length);

	}

	private void apriPorta() {
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);

		// Both start fully transparent; the timeline below runs their two 2-second tweens one
		// after the other, about 4 s in all.
		santa.setColor(1f, 1f, 1f, 0f);
		regalo.setColor(1f, 1f, 1f, 0f);

		// suono
		SuoniSingleton.getInstance().playHohoho();

		Timeline.createSequence().beginSequence()
				.push(Tween.to(santa, 5, 2f).target(1f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 5, 2f).target(1f).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// suoni
						SuoniSingleton.getInstance().playCampanelle();
						// From here on render() draws the particle effect.
						animazioneFinita = true;
					}
				}).start(manager);


		// regalo finale
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removing the listener stops a second tap from requesting the level change again.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene26a.this, NUM_SCENA + 1);
			}
		});

		// An endless 1-second pulse on the gift, made of two 0.5 s tweens with no delay between
		// repeats.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(.95f, .95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, .5f).target(1f, 1f).ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0).start(manager);

		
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
		// Releases every texture, the batch, the stage, the particle effect, the Scia instance and
		// any pending reveal timer created in show().
		super.dispose();
		Common.dispose(particleEffect);
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
		Common.dispose(timer);

		Common.dispose(flipTexture);
		Common.dispose(numeriTexture);
	}

}
