/*
 * Runs scene 8, where a fire particle effect is drawn over the scene until the player shakes the
 * device or holds SPACE, which hides it. With the fire out, a click on the cauldron tweens it
 * aside and then calls animaPingu(). That method fades in the pingu image and a pulsing gift, and
 * shows the fire again once the fades end. Clicking the gift closes the door and asks
 * ScreenManager for scene 9. show() must run before render() and dispose(), since it builds the
 * camera, stage, batch and effect they use, and every tween runs on the inherited manager that
 * render() advances each frame.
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
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene8 extends GameScreen {

	/**
	 * Scene index: show() disposes screen NUM_SCENA - 1 and the gift click requests NUM_SCENA + 1,
	 * so 8 leads to 9.
	 */
	int NUM_SCENA = 8;

	/**
	 * Latest accelerometer readings; the last_ fields keep the sample from the previous accepted
	 * update, taken at most once per 100 ms.
	 */
	private float x;
	private float y;
	private float z;
	private float last_x;
	private float last_y;
	private float last_z;
	/**
	 * Both start at -1, so on the first detectShake() call diffTime is the whole current time in
	 * milliseconds plus one, the computed speed is near zero and no shake can fire.
	 */
	private long lastUpdate = -1;
	private long lastShakeTime = -1;

	SpriteBatch batch;

	OrthographicCamera camera;

	Texture backgroundTexture;
	Image background;

	Texture paioloTexture;
	Image paiolo;

	Texture pinguTexture;
	Image pingu;

	Texture regalo2Texture;
	Image regalo2;

	Timeline animazione;

	// particleeffect
	public ParticleEffect particleEffect;
	/**
	 * True while the fire is drawn; nascondiFuoco() clears it and the callback at the end of
	 * animaPingu() sets it again.
	 */
	boolean particleOK = true;
	/**
	 * Guards the cauldron click: it is set false by the first accepted click and only init() sets
	 * it true again, so the cauldron moves once per init().
	 */
	boolean animazioneFinita = true;

	Scia scia;

	public Scene8() {
		super();
		init();
	}

	@Override
	public void init() {
		super.init();

		particleOK = true;
		animazioneFinita = true;
	}

	@Override
	public void render(float delta) {
		// clear the screen with the given RGB color (black)
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		detectShake();

		if (manager != null)
			manager.update(delta);
		// tell the camera to update its matrices.
		camera.update();

		// tell the SpriteBatch to render in the
		// coordinate system specified by the camera.
		batch.setProjectionMatrix(camera.combined);

		// Actor time step is capped at 1/30 s, so a 0.2 s frame advances actors by only about
		// 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		// The batch is drawn after the stage, so the fire appears above every actor; draw(batch,
		// delta) also advances the effect.
		batch.begin();

		if (particleOK)
			particleEffect.draw(batch, delta);

		batch.end();

		// tasto spazio: spegni il fuoco
		if (Gdx.input.isKeyPressed(Input.Keys.SPACE))
			nascondiFuoco();

		// cambio scena
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void show() {

		// dispose della precedente schermata
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		camera = new OrthographicCamera();
		// Camera and StretchViewport share a 480x800 world, so every position below is in those
		// units whatever the screen size.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		// The stage takes input so the ClickListeners below receive touches.
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene8/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-high world; a 900-high image
		// would sit at y = -100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		paioloTexture = new Texture(Gdx.files.internal("data/scene8/paiolo.png"));
		paiolo = new Image(paioloTexture);
		paiolo.setPosition(190, 354);
		stage.addActor(paiolo);
		paiolo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Accepts a click only after the fire is out and before any cauldron move has
				// started.
				if (!particleOK && animazioneFinita) {

					SuoniSingleton.getInstance().playClickmetallico2();

					animazioneFinita = false;

					// Tween type 1 targets the current x minus 200 with the same y over one
					// second; the callback runs when the sequence completes.
					Timeline.createSequence().beginSequence()

							.push(Tween.to(paiolo, 1, 1.0f).target(paiolo.getX() - 200, paiolo.getY()).ease(Linear.INOUT))

							.end().setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {

									animaPingu();

								}
							}).start(manager);

				}

				return;
			}
		});

		regalo2Texture = new Texture(Gdx.files.internal("data/regalo8.png"));
		regalo2 = new Image(regalo2Texture);
		// Pingu and the gift are built here but added to the stage only in animaPingu().
		regalo2.setPosition(222, 338);

		pinguTexture = new Texture(Gdx.files.internal("data/scene8/pingu.png"));
		pingu = new Image(pinguTexture);
		pingu.setPosition(115, 297);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/fuoco_camino.p"), Gdx.files.internal("data/particle"));
		particleEffect.setPosition(230, 328);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		scia = new Scia(stage, camera, manager);

	}

	/**
	 * Runs as the completion callback of the cauldron tween and makes the gift the way to the next
	 * scene.
	 */
	private void animaPingu() {

		SuoniSingleton.getInstance().playCampanelle();

		stage.addActor(pingu);
		stage.addActor(regalo2);

		// Alpha 0 so the fade tweens below start from invisible.
		pingu.setColor(1, 1, 1, 0);
		regalo2.setColor(1, 1, 1, 0);

		// regalo
		Timeline.createSequence().beginSequence()

				.push(Tween.to(regalo2, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo2, 3, 0.5f).target(1, 1).ease(Linear.INOUT))

				.end().repeat(Tween.INFINITY, 0).start(manager);

		// pingu appare
		Timeline.createSequence().beginSequence()

				.push(Tween.to(pingu, 5, 3.0f).target(1).ease(Elastic.INOUT))

				.beginParallel()

				.push(Tween.to(regalo2, 5, 3.0f).target(1).ease(Elastic.INOUT))

				.end()

				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {

						// Runs after both fades, about six seconds in, because the parallel block
						// follows pingu's three-second tween inside the outer sequence; the fire
						// is drawn again from then on.
						particleOK = true;

					}
				}).start(manager);

		// regalo passa a prossima scena
		regalo2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);

				// Removes itself so a second click does not run the door closing and level request
				// again.
				regalo2.removeListener(this);

				SuoniSingleton.getInstance().playCampanajingle();

				ScreenManager.getInstance().nextLevel(Scene8.this, NUM_SCENA + 1);

				return;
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

	/**
	 * Samples the accelerometer at most every 100 ms and treats a large jump in the sum of the
	 * three axes as a shake, with at least 1500 ms between shakes.
	 */
	private void detectShake() {

		long curTime = System.currentTimeMillis();
		// only allow one update every 100ms
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;

			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();

			// Example: with 100 ms between samples, a sum change of 20 gives 20 / 100 * 10000 =
			// 2000, which is not above the threshold, while 25 gives 2500 and hides the fire.
			float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

			if (speed > 2000 && (curTime - lastShakeTime) > 1500) {
				// NOW SHAKING!
				lastShakeTime = curTime;

				// hai scosso il dispositivo, spegni il fuoco!!!
				nascondiFuoco();
			}

			// Stored after the check so the next sample is compared with this one.
			last_x = x;
			last_y = y;
			last_z = z;
		}

	}

	/**
	 * Plays the blow sound and stops the fire from being drawn; called on each detected shake and
	 * on each frame SPACE is held.
	 */
	private void nascondiFuoco() {

		SuoniSingleton.getInstance().playSoffio();

		particleOK = false;

	}

	@Override
	public void dispose() {

		// Releases the textures, effect, batch, stage and trail created in show(), so show() must
		// have run first.
		super.dispose();

		backgroundTexture.dispose();
		paioloTexture.dispose();
		pinguTexture.dispose();
		regalo2Texture.dispose();

		particleEffect.dispose();

		batch.dispose();
		Common.dispose(stage);

		scia.dispose();

	}

}
