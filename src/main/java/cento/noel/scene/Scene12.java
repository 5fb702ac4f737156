/*
 * Runs an interactive scene on a 480×800 stretched stage. A snow particle effect falls until a
 * device shake or the space key calls nascondiNeve, which stops the snow and sets pupazzo moving
 * along a curved path. Clicking pupazzo five times leads to apriPorta, and each click is locked
 * until its 1-second reaction timeline ends. apriPorta swaps the door frame, animates pingu and
 * regalo2 in, and makes regalo2 the button that moves on to scene 13. All animations run on the
 * shared tween manager, which render advances each frame.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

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
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene12 extends GameScreen {

	int NUM_SCENA = 12;

	Image porta;

	Timeline animazione;
	Texture portaTexture;
	TextureRegion[] animazioneFrames;

	Texture backgroundTexture;
	Texture fioccoTexture;
	Image background;
	Image[] fiocco = new Image[4];
	/**
	 * Fixed stage coordinates for the four fiocco images, paired by index with posizioneYFiocco.
	 */
	int[] posizioneXFiocco = { -13, 17, 338, 368 };
	int[] posizioneYFiocco = { 239, 603, 609, 239 };

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture pupazzoTexture;
	Image pupazzo;

	Texture pinguTexture;
	Image pingu;

	/**
	 * Five path points for pupazzo: index 0 is the start, 1 and 3 are Catmull-Rom waypoints, and 2
	 * and 4 are the ends of the two path segments.
	 */
	int[] posizioneXPupazzo = { -205, -51, 19, 200, 344 };
	int[] posizioneYPupazzo = { 175, 352, 178, 419, 180 };

	Texture regalo2Texture;
	Image regalo2;

	public ParticleEffect particleEffect;

	/**
	 * True while the snow effect is alive and drawn; nascondiNeve clears it once and nothing sets
	 * it back.
	 */
	boolean particleOK = true;

	boolean primoDebug = false;

	boolean animazioneFinita = true;

	/**
	 * Counts clicks on pupazzo; it also sizes each click's reaction, and the fifth click leads to
	 * apriPorta.
	 */
	int numeroColpo = 0;

	/**
	 * Shake-detection state: lastUpdate starts at -1 so the first frame always samples, and
	 * last_x, last_y and last_z hold the previous sample for the speed difference.
	 */
	private long lastUpdate = -1;
	private float x, y, z;
	private float last_x, last_y, last_z;
	private long lastShakeTime = -1;

	Scia scia;

	public Scene12() {
		init();
	}

	@Override
	public void init() {
		super.init();
		particleOK = true;
		animazioneFinita = true;
		primoDebug = false;
		numeroColpo = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Checked every frame before tweens and drawing, so a shake can trigger nascondiNeve in
		// the same frame.
		detectShake();

		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the actor step at 1/30 s so a long frame does not push scene2d actions far ahead;
		// the tween manager above still gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		// Particles go through a separate batch after the stage is drawn, so they appear over
		// every actor.
		batch.begin();
		if (particleOK) {
			particleEffect.draw(batch, delta);
		}
		batch.end();

		// Keyboard route to nascondiNeve; primoDebug lets only the first press through, although
		// nascondiNeve also guards itself.
		if (Gdx.input.isKeyPressed(Keys.SPACE)) {
			if (!primoDebug) {
				primoDebug = true;
				nascondiNeve();
			}
		}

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
		// Asks ScreenManager to release screen NUM_SCENA - 1 before this scene builds its own
		// resources.
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		// The 480×800 world is stretched to the window, and resize only updates this viewport.
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal("data/scene12/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with y = 800, whatever its height.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		fioccoTexture = new Texture(Gdx.files.internal("data/scene12/fiocco.png"));
		for (int i = 0; i < fiocco.length; i++) {
			fiocco[i] = new Image(fioccoTexture);
			fiocco[i].setPosition(posizioneXFiocco[i], posizioneYFiocco[i]);
			fiocco[i].setOrigin(fiocco[i].getWidth() / 2, fiocco[i].getHeight() / 2);
			fiocco[i].setColor(1, 1, 1, 1);

			// Both parallel branches last 5 s (one 5 s tween, or two 2.5 s tweens), so each
			// endless repeat restarts them in step with no delay.
			Timeline.createSequence()
					.beginParallel()
					.push(Tween.to(fiocco[i], 4, 5).target(360).ease(Linear.INOUT))
					.beginSequence()
					.push(Tween.to(fiocco[i], 6, 2.5f).target(0.25f, 0.25f, 0.25f).ease(Linear.INOUT))
					.push(Tween.to(fiocco[i], 6, 2.5f).target(1, 1, 1).ease(Linear.INOUT))
					.end()
					.end()
					.repeat(Tween.INFINITY, 0)
					.start(manager);

			stage.addActor(fiocco[i]);
		}

		portaTexture = new Texture(Gdx.files.internal("data/scene12/porta.png"));
		// Cuts the door sheet into 163×424 frames and keeps the first row; frame 0 is shown now,
		// and apriPorta swaps in frame 1.
		animazioneFrames = TextureRegion.split(portaTexture, 163, 424)[0];
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(168, 295);
		stage.addActor(porta);

		pupazzoTexture = new Texture(Gdx.files.internal("data/scene12/pupazzo.png"));
		pupazzo = new Image(pupazzoTexture);
		pupazzo.setPosition(posizioneXPupazzo[0], posizioneYPupazzo[0]);
		pupazzo.setOrigin(pupazzo.getWidth() / 2, pupazzo.getHeight() / 2);
		stage.addActor(pupazzo);

		regalo2Texture = new Texture(Gdx.files.internal("data/regalo8.png"));
		// regalo2 and pingu are built here but are added to the stage only in apriPorta.
		regalo2 = new Image(regalo2Texture);
		regalo2.setPosition(222, 338);

		pinguTexture = new Texture(Gdx.files.internal("data/scene8/pingu.png"));
		pingu = new Image(pinguTexture);
		pingu.setPosition(115, 297);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/snow.p"), Gdx.files.internal("data/particle"));
		// Emitter origin at the top centre of the 480×800 world.
		particleEffect.setPosition(240, 800);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		scia = new Scia(stage, camera, manager);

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

		pupazzoTexture.dispose();

		pinguTexture.dispose();
		regalo2Texture.dispose();

		portaTexture.dispose();

		fioccoTexture.dispose();

		particleEffect.dispose();

		batch.dispose();
		Common.dispose(stage);

		scia.dispose();
	}

	/**
	 * Samples the accelerometer at most every 100 ms and calls nascondiNeve when the summed axes
	 * change fast enough, with at least 1.5 s between triggers.
	 */
	private void detectShake() {

		// QUESTO E LO SHAKE TEST

		long curTime = System.currentTimeMillis();
		// only allow one update every 100ms.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;

			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();

			// Change of the axis sum per millisecond, times 10000. A change of 25 over 100 ms
			// gives 25 / 100 × 10000 = 2500, which is above 2000. On the first sample diffTime is
			// the whole clock value, so speed is near zero.
			float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

			if (speed > 2000) {
				if ((curTime - lastShakeTime) > 1500) {
					lastShakeTime = curTime;
					nascondiNeve();
				}

			}

			// Stored even when no shake fired, so each comparison uses the previous sample.
			last_x = x;
			last_y = y;
			last_z = z;
		}

	}

	/**
	 * Reached only from pupazzo's click callback, once numeroColpo passes 4.
	 */
	private void apriPorta() {
		SuoniSingleton.getInstance().playCampanelle();

		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		stage.addActor(pingu);
		stage.addActor(regalo2);

		// Both start with alpha 0, and the timeline below tweens each to 1 in turn.
		pingu.setColor(1, 1, 1, 0);
		regalo2.setColor(1, 1, 1, 0);

		// pingu's 3 s tween, a 0.5 s pause, then regalo2's 3 s tween; animazioneFinita is set only
		// after about 6.5 s.
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(pingu, 5, 3).target(1).ease(Elastic.INOUT))
				.pushPause(0.5f)
				.beginParallel().push(Tween.to(regalo2, 5, 3).target(1).ease(Elastic.INOUT))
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
		regalo2.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener is attached at once, so regalo2 answers clicks even before its
				// entry tween ends.
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removing itself stops a second click from calling nextLevel again.
				regalo2.removeListener(this);

				SuoniSingleton.getInstance().playCampanajingle();

				ScreenManager.getInstance().nextLevel(Scene12.this, NUM_SCENA + 1);
			}
		});

		// animazione pulsazione regalo
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(regalo2, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo2, 3, 0.5f).target(1, 1).ease(Linear.INOUT))
				.end()
				.repeat(Tween.INFINITY, 0)
				.start(manager);

	}

	/**
	 * Runs once, guarded by particleOK: it disposes the snow effect, starts pupazzo's endless path
	 * and makes pupazzo clickable.
	 */
	private void nascondiNeve() {
		// the snow is hidden only once
		if (!particleOK) {
			return;
		}
		SuoniSingleton.getInstance().playSoffio();
		particleOK = false;
		// render has already stopped drawing the effect, because particleOK is false before this
		// disposal.
		particleEffect.dispose();

		// Tween.set puts pupazzo back on point 0 at the start of each pass. The two 3 s
		// Catmull-Rom segments go from 0 to 2 through 1, then from 2 to 4 through 3. repeatYoyo
		// plays this 6 s path forwards and backwards forever.
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.set(pupazzo, 1).target(posizioneXPupazzo[0], posizioneYPupazzo[0]))
				.push(Tween.to(pupazzo, 1, 3)
						.waypoint(posizioneXPupazzo[1], posizioneYPupazzo[1])
						.target(posizioneXPupazzo[2], posizioneYPupazzo[2]).ease(Quad.INOUT).path(TweenPaths.catmullRom))
				.push(Tween.to(pupazzo, 1, 3)
						.waypoint(posizioneXPupazzo[3], posizioneYPupazzo[3])
						.target(posizioneXPupazzo[4], posizioneYPupazzo[4]).ease(Quad.INOUT).path(TweenPaths.catmullRom))
				.end()
				.repeatYoyo(Tween.INFINITY, 0)
				.start(manager);

		// aggiungo il listener sul pulsante
		pupazzo.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				SuoniSingleton.getInstance().playAhi();

				// Further clicks are ignored until the reaction callback re-enables touch or opens
				// the door.
				pupazzo.setTouchable(Touchable.disabled);

				numeroColpo++;

				// Both targets depend on numeroColpo. Type 4 goes to 360 × count. Type 3 goes to 1
				// − 0.2 × count, which is 0.8 after the first click and 0 after the fifth.
				Timeline.createSequence()
						.beginParallel()
						.push(Tween.to(pupazzo, 4, 1).target(numeroColpo * 360).ease(Linear.INOUT))
						.push(Tween.to(pupazzo, 3, 1).target((float) (1.0 - numeroColpo * 0.2), (float) (1.0 - numeroColpo * 0.2)).ease(Linear.INOUT))
						.end()
						.setCallback(new TweenCallback() {

							@Override
							public void onEvent(int type, BaseTween<?> source) {
								// On the fifth click numeroColpo is 5, so apriPorta runs and
								// pupazzo stays untouchable.
								if (numeroColpo > 4) {
									apriPorta();
								} else {
									pupazzo.setTouchable(Touchable.enabled);
								}

							}
						}
						)
						.start(manager);

			}
		});

	}

}
