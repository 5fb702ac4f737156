/*
 * Runs a rotation puzzle on a 480×800 stretched stage. Sixteen 100×100 tiles cut from one texture
 * start turned by a random 1 to 3 quarter-steps, and each click turns a tile one more step. After
 * every turn, checkFinito tests whether every tile's count is a multiple of four; if so, the tiles
 * are tweened out and the door is added. Clicking the door once brings in santa and regalo, starts
 * a particle effect on regalo when their entry completes, and a click on regalo moves to scene 14.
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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class Scene13 extends GameScreen {

	int NUM_SCENA = 13;

	OrthographicCamera camera;
	SpriteBatch batch;

	Texture portaTexture;
	TextureRegion[] animazioneFrames;
	Image porta;
	/**
	 * Set by the first door click and blocks any second opening.
	 */
	boolean portaAperta = false;
	/**
	 * Turns true when the santa and regalo entry timeline completes; render draws the particle
	 * effect only after that.
	 */
	boolean animazioneFinita = false;

	Texture backgroundTexture;
	Image background;

	Texture regaloTexture;
	Image regalo;

	Texture santaTexture;
	Image santa;

	public ParticleEffect particleEffect;

	Texture oggettiTexture;
	TextureRegion[][] oggettiFrames;
	/**
	 * Quarter-step count per tile; a tile is correct when its count is a multiple of 4, and the
	 * counts only grow.
	 */
	int[] posizione = new int[16];
	Image[] oggetti = new Image[16];
	/**
	 * Stage position of the top-left tile; rows go downwards in 100-unit steps.
	 */
	float posizionePuzzleX = 38;
	float posizionePuzzleY = 615;

	Scia scia;

	public Scene13() {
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

		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();
		if (animazioneFinita) {
			particleEffect.draw(batch, delta);
		}
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);

	}

	@Override
	public void show() {
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		portaTexture = new Texture(Gdx.files.internal("data/scene13/door.png"));
		animazioneFrames = TextureRegion.split(portaTexture, 152, 348)[0];

		backgroundTexture = new Texture(Gdx.files.internal("data/scene13/bg.png"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(172, 260);
		porta.setZIndex(102);

		oggettiTexture = new Texture(Gdx.files.internal("data/scene13/puzzle.png"));
		// Two-dimensional split, read below as oggettiFrames[row][column] with row i / 4 and
		// column i % 4.
		oggettiFrames = TextureRegion.split(oggettiTexture, 100, 100);

		// Must run before the loop, because posiziona reads posizione.
		mischia();

		for (int i = 0; i < oggetti.length; i++) {
			// Copied into a final local so each listener turns its own tile.
			final int indice = i;
			int x = i % 4;
			int y = i / 4;
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[y][x]));
			// Tile i sits at column i % 4, row i / 4; for i = 6 that is (38 + 200, 615 - 100) =
			// (238, 515).
			oggetti[i].setPosition(posizionePuzzleX + x * 100, posizionePuzzleY - y * 100);
			posiziona(i);
			// A centred origin makes each rotation turn the tile in place.
			oggetti[i].setOrigin(oggetti[i].getWidth() / 2, oggetti[i].getHeight() / 2);
			stage.addActor(oggetti[i]);

			oggetti[i].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playRuota2();
					ruota(indice);
				}
			});
			oggetti[i].setZIndex(100);

		}

		porta.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The door opens once.
				if (portaAperta) return;

				SuoniSingleton.getInstance().playHohoho();

				// Frame 1 of the door sheet replaces frame 0.
				porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
				portaAperta = true;

				// santa and regalo join the stage only now, with alpha 0, and are tweened to 1: 3
				// s, a 0.5 s pause, then 3 s.
				stage.addActor(santa);
				stage.addActor(regalo);

				santa.setColor(1, 1, 1, 0);
				regalo.setColor(1, 1, 1, 0);

				Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(santa, 5, 3).target(1).ease(Elastic.INOUT))
						.pushPause(0.5f)
						.beginParallel().push(Tween.to(regalo, 5, 3).target(1).ease(Elastic.INOUT))
						.end().end()
						.setCallback(new TweenCallback() {

							@Override
							public void onEvent(int type, BaseTween<?> source) {
								animazioneFinita = true;
							}
						}
						)
						.start(manager);

				// aggiungo il listener sul pulsante
				regalo.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {

						Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
						// Removing the listener stops a second click from calling nextLevel again.
						regalo.removeListener(this);
						SuoniSingleton.getInstance().playCampanajingle();
						ScreenManager.getInstance().nextLevel(Scene13.this, NUM_SCENA + 1);
					}
				});

				// animazione pulsazione regalo
				Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
						.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT))
						.end()
						.repeat(Tween.INFINITY, 0)
						.start(manager);

			}
		});

		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(126, 212);
		santa.setZIndex(103);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo13.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(206, 365);
		regalo.setZIndex(104);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));

		// The emitters are copied first, because clearing the effect's own list would lose them;
		// only emitter index 2 is put back.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));

		// Centres the effect on regalo, so regalo must already be built and placed.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		scia = new Scia(stage, camera, manager);

	}

	/**
	 * Each tile gets 1, 2 or 3 and never 0, so the puzzle never starts solved.
	 */
	private void mischia() {
		for (int i = 0; i < posizione.length; i++) {
			// random da 1 a 3
			posizione[i] = new Random().nextInt(3) + 1;
		}
	};

	private void posiziona(int numeroPezzo) {
		// Count × -90 degrees, so 1 gives -90 and 3 gives -270.
		oggetti[numeroPezzo].setRotation(posizione[numeroPezzo] * -90);
	}

	/**
	 * Stores the new count at once for checkFinito. It then runs type 3 to 1.2, type 4 to count ×
	 * -90, and type 3 back to 1. For example, a tile at 3 goes to 4 with target -360 and is
	 * solved; one more click gives 5 and -450, and it needs three more clicks to reach 8.
	 */
	private void ruota(final int numeroPezzo) {
		final int to = posizione[numeroPezzo] + 1;
		// Moves the turning tile up the draw order, above the index 100 given at setup, so it
		// stays over its neighbours while it animates.
		oggetti[numeroPezzo].setZIndex(101);
		posizione[numeroPezzo] = to;
		int t = to;
		if (t == 0) {
			t = 4;
		}
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(oggetti[numeroPezzo], 3, 0.5f).target(1.2f, 1.2f).ease(Linear.INOUT))
				.push(Tween.to(oggetti[numeroPezzo], 4, 0.5f).target(t * -90).ease(Linear.INOUT))
				.push(Tween.to(oggetti[numeroPezzo], 3, 0.2f).target(1, 1).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						checkFinito();
					}
				}
				)
				.start(manager);
	}

	/**
	 * Called after every turn animation; it stops at the first tile whose count is not a multiple
	 * of 4.
	 */
	private void checkFinito() {
		boolean corretto = true;

		for (int i = 0; i < posizione.length; i++) {
			if (posizione[i] % 4 != 0) {
				corretto = false;
				break;
			}
		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			// All sixteen tiles lose touch and are tweened together to 0 over 2.5 s; the door is
			// added only when that group completes, so it cannot be clicked earlier.
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < oggetti.length; i++) {
				oggetti[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(oggetti[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			t.end()
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							stage.addActor(porta);
						}
					}
					)
					.start(manager);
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

	@Override
	public void dispose() {
		super.dispose();
		backgroundTexture.dispose();
		portaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		oggettiTexture.dispose();
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}

}
