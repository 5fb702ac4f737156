/*
 * Runs a timed drag puzzle. A device shake, or holding SPACE, resets eight draggable images to
 * their home spots, shows buco and starts a durata-second timeline on it. While that window is
 * open, dropping an image inside the target box around (xCentro, yCentro) hides it and marks its
 * stato entry. Once all eight are marked, checkFinito stops the timeline and apriPorta reveals
 * Santa and the gift. If the timeline ends first, an error sound plays, animazioneAttiva clears
 * and another shake restarts the round. render polls the accelerometer through detectShake each
 * frame, and all tweens run on the inherited manager.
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
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene32 extends GameScreen {

	OrthographicCamera camera;

	SpriteBatch batch;

	Scia scia;

	// ***************************** Scena ***************************
	int NUM_SCENA = 32;
	String PRE = "data/scene" + NUM_SCENA + "/";
	// ***************************** Scena ***************************

	Timeline timeline;

	Texture backgroundTexture;
	Image background;

	public ParticleEffect particleEffect;
	boolean portaAperta = false;
	boolean animazioneFinita = false;

	Texture portaTexture;
	TextureRegion[] animazioneFrames;
	Image porta;

	Texture regaloTexture;
	Image regalo;
	Texture santaTexture;
	Image santa;

	Texture bucoTexture;
	Image buco;
	Texture pallaTexture;
	/**
	 * Eight draggable images sharing one texture; stato[i] turns true once image i is dropped in
	 * the target box during the current window.
	 */
	Image[] palla = new Image[8];
	boolean[] stato = new boolean[palla.length];

	/**
	 * Home positions, first four on the left and last four on the right; failed drops and each
	 * shake tween images back here.
	 */
	float[] xPalla = { 3, 3, 98, 3, 400, 400, 304, 400 };
	float[] yPalla = { 585, 500, 700, 700, 585, 500, 700, 700 };
	/**
	 * An image counts when its lower-left corner lies within xCentro ± deltaX and yCentro ±
	 * deltaY, i.e. x 160..260 and y 260..460, edges included.
	 */
	float xCentro = 210;
	float yCentro = 360;
	float deltaX = 50;
	float deltaY = 100;

	/**
	 * fineLivello blocks shakes after success; animazioneAttiva is true only while the countdown
	 * runs; durata is its length in seconds.
	 */
	boolean fineLivello = false;
	boolean animazioneAttiva = false;
	float durata = 5;

	// ********************** Shake ***********************
	private long lastUpdate = -1;
	private float x, y, z;
	/**
	 * Readings from the previous sample, compared against the new ones to measure change.
	 */
	private float last_x, last_y, last_z;
	private long lastShakeTime = -1;

	public Scene32() {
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

		// Polled before the tween update, so a shake detected now takes effect this frame.
		detectShake();

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		batch.begin();
		if(animazioneFinita)
			particleEffect.draw(batch, delta);
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}

		// SPACE calls the same handler as a shake; while held it fires every frame, but
		// gestisciShake ignores calls during an open window.
		if (Gdx.input.isKeyPressed(Keys.SPACE))
			gestisciShake();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "door.png"));
		animazioneFrames = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(155, 307);
		stage.addActor(porta);

		bucoTexture = new Texture(Gdx.files.internal(PRE + "albero.png"));
		buco = new Image(bucoTexture);
		buco.setPosition(132, 265);
		buco.setOrigin(buco.getWidth() / 2, 0);
		stage.addActor(buco);
		// Hidden until gestisciShake shows it, and hidden again on success.
		buco.setVisible(false);

		pallaTexture = new Texture(Gdx.files.internal(PRE + "calza.png"));
		for (int i = 0; i < palla.length; i++) {
			stato[i] = false;
			final int indice = i;
			// Anonymous subclass whose initialiser attaches the listener, so getWidth and
			// setPosition act on this image.
			palla[i] = new Image(pallaTexture) {
				{
					addListener(new InputListener() {
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int button) {
							// Only the first pointer drags; returning true makes the stage deliver
							// that pointer's drag and up events here.
							if (pointer != 0)
								return false;
							return true;
						}

						public void touchDragged(InputEvent event, float x,
								float y, int pointer) {
							if (pointer != 0)
								return;
							// Keeps the image centred under the pointer, in stage coordinates.
							float newX = event.getStageX() - getWidth() / 2;
							float newY = event.getStageY()
									- getHeight() / 2;
							setPosition(newX, newY);
						}

						public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {
							if (pointer != 0)
								return;
							// Success needs an open window and a drop in the box; otherwise the
							// image slides home with a 0.2 s type 1 tween.
							if (checkOK(indice)) {
								SuoniSingleton.getInstance().playIngoia();
								stato[indice] = true;
								// Hidden, untouchable images stay that way until the next shake
								// resets them, even if this window runs out.
								palla[indice].setVisible(false);
								palla[indice].setTouchable(Touchable.disabled);
								checkFinito();
							} else {
								stato[indice] = false;
								Tween.to(palla[indice], 1, 0.2f).target(xPalla[indice], yPalla[indice])
										.ease(Linear.INOUT).start(manager);
							}
						}
					});
				}
			};
			palla[i].setPosition(xPalla[i], yPalla[i]);
			stage.addActor(palla[i]);
		}

		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(140, 273);
		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(221, 420);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"),
				Gdx.files.internal("data/particle"));
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(
				particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2,
				regalo.getY() + regalo.getHeight() / 2);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		scia = new Scia(stage, camera, manager);
	}

	/**
	 * Runs after each successful drop and finishes the level only when all eight stato entries are
	 * true.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < stato.length; i++) {
			if (!stato[i])
				finito = false;
		}
		if (finito) {
			// Setting fineLivello makes gestisciShake refuse any later shake, so the round cannot
			// restart after the door opens.
			fineLivello = true;
			// The window is over: its failure callback must not follow.
			timeline.kill();
			buco.setVisible(false);
			apriPorta();
		}
	}

	/**
	 * Example: a drop at (230, 400) passes, while one at (261, 400) fails since 261 > 210 + 50.
	 * Always false outside the window.
	 */
	private boolean checkOK(int i) {

		return animazioneAttiva
				&& !(palla[i].getX() > xCentro + deltaX
						|| palla[i].getX() < xCentro - deltaX
						|| palla[i].getY() > yCentro + deltaY || palla[i]
						.getY() < yCentro - deltaY);
	}

	private void apriPorta() {
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;

		stage.addActor(santa);
		stage.addActor(regalo);

		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);
		SuoniSingleton.getInstance().playHohoho();
		Timeline.createSequence().beginSequence()
				.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
				.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						SuoniSingleton.getInstance().playCampanelle();
						animazioneFinita = true;
					}
				}).start(manager);

		// The gift click closes the door, removes this listener so later clicks do nothing, and
		// requests scene NUM_SCENA + 1.
		regalo.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene32.this,
						NUM_SCENA + 1);
			}
		});
		// Endless loop on the gift: two 0.5 s tweens, to 0.95 and back to 1.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f)
						.ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0f).start(manager);
	}

	// ////////////////////////////// Shake /////////////////////////
	private void detectShake() {

		// Samples only after more than 100 ms, so diffTime is always over 100 and the division
		// below cannot be by zero.
		long curTime = TimeUtils.millis();

		if (curTime - lastUpdate > 100) {

			long diffTime = (curTime - lastUpdate);

			lastUpdate = curTime;

			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();

			// Rate of change of the axis sum times 10000 per ms: a change of 25 over 100 ms gives
			// 25 / 100 * 10000 = 2500, above 2000. The first sample divides by the whole clock
			// value, so it stays tiny.
			float luanch = Math.abs(x + y + z - last_x - last_y - last_z)
					/ diffTime * 10000;

			// Further shakes are ignored for 1500 ms after the last accepted one.
			if (luanch > 2000 && curTime - lastShakeTime > 1500) {
				lastShakeTime = curTime;
				gestisciShake();
			}
			// Stored on every sample, shake or not, so each rate compares neighbouring readings.
			last_x = x;
			last_y = y;
			last_z = z;
		}
	}

	private void gestisciShake() {
		// No restart while a window is open or after the level is solved.
		if (animazioneAttiva || fineLivello)
			return;
		SuoniSingleton.getInstance().playCampana1();
		buco.setVisible(true);
		// Visibility, touch and stato are reset, then parallel 0.2 s tweens return every image
		// home.
		Timeline t = Timeline.createSequence().beginParallel();
		for (int i = 0; i < palla.length; i++) {
			palla[i].setVisible(true);
			palla[i].setTouchable(Touchable.enabled);
			stato[i] = false;
			t.push(Tween.to(palla[i], 1, 0.2f).target( xPalla[i], yPalla[i])
					.ease(Linear.INOUT));
		}
		t.end().start(manager);
		// Set before the countdown starts, so a drop made while images are still returning already
		// counts.
		animazioneAttiva = true;
		// Tween.set jumps buco to (1, 1), then it tweens to (0, 0) over durata. The callback runs
		// only if the sequence completes, which checkFinito prevents by killing it.
		timeline = Timeline
				.createSequence()
				.beginSequence()
				.push(Tween.set(buco, 3)
						.target(1, 1))
				.push(Tween.to(buco, 3, durata)
						.target(0, 0)
						.ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						SuoniSingleton.getInstance().playErrore();
						animazioneAttiva = false;
					}
				}).start(manager);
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
		Common.dispose(particleEffect);
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
		// The two textures specific to this scene are released after the shared resources.
		Common.dispose(bucoTexture);
		Common.dispose(pallaTexture);
	}

}
