/*
 * Runs scene 9, where clicking the pulsing gift fades it out, starts a particle burst at its
 * centre and fades in five draggable balls. Each ball dropped within 25 units of its target on
 * both axes snaps there and starts pulsing, and one dropped elsewhere slides back to its start.
 * When all five are placed, animaFinestra() swaps the window frame and fades in the mouse image
 * and a second gift. Clicking that gift closes the door and asks ScreenManager for scene 10. The
 * situazione array is the shared record of placed balls, and show() builds everything render() and
 * dispose() use.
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene9 extends GameScreen {

	/**
	 * Scene index used to dispose screen 8 in show() and to request scene 10 from the second gift.
	 */
	int NUM_SCENA = 9;

	SpriteBatch batch;

	OrthographicCamera camera;

	// particleeffect
	public ParticleEffect particleEffect;

	Texture finestraTexture;
	/**
	 * First row of fin.png cut into 120x180 frames; frame 0 shows at first and frame 1 once all
	 * balls are placed, so the row needs at least two frames.
	 */
	TextureRegion[] animazioneFrames;
	Image finestra;

	Texture backgroundTexture;
	Image background;

	Texture regaloTexture;
	Image regalo;

	Texture regalo2Texture;
	Image regalo2;

	Texture mouseTexture;
	Image mouse;

	Texture ballsTexture;
	/**
	 * First row of window.png cut into 57x63 frames; ball i uses frame i, so the row needs at
	 * least five.
	 */
	TextureRegion[] ballsFrames;
	/**
	 * Five balls, matched by index to the position arrays and to situazione.
	 */
	Image[] balls = new Image[5];

	Timeline animazione;

	Scia scia;
	public Scene9() {
		super();

		init();

	}

	@Override
	public void init() {
		// Resets per-ball placement and both flags, so render() skips the effect, which exists
		// only after the first gift is clicked.
		super.init();

		

		for (int i = 0; i < situazione.length; i++)
			situazione[i] = false;

		portaAperta = false;
		animazioneFinita = false;

	}

	// situazione
	boolean portaAperta = false;
	/**
	 * Set true by the first gift click; render() draws particleEffect only then, which keeps it
	 * from drawing the effect before it is created.
	 */
	boolean animazioneFinita = false;
	/**
	 * Start positions: x every 60 units from 30, all at y 200; misplaced balls are tweened back
	 * here.
	 */
	int posizioneInizialeXSBalls[] = { 30, 90, 150, 210, 270 };
	int posizioneInizialeYSBalls[] = { 200, 200, 200, 200, 200 };

	/**
	 * Target position for each ball by index; deltaBalls is the allowed error on each axis.
	 */
	int posizioneXSBalls[] = { 116, 209, 107, 180, 65 };
	int posizioneYSBalls[] = { 330, 343, 548, 472, 406 };
	int deltaBalls = 25;

	/**
	 * situazione[i] becomes true once ball i snaps to its target, after which that ball ignores
	 * further touches.
	 */
	boolean situazione[] = new boolean[5];

	/**
	 * Returns true when ball i's bottom-left corner is within deltaBalls of its target on both
	 * axes, bounds included. For ball 0 with target (116, 330), (141, 305) passes and (142, 330)
	 * fails because 142 > 116 + 25.
	 */
	private boolean checkBallsOK(int i) {

		if (balls[i].getX() > posizioneXSBalls[i] + deltaBalls
				|| balls[i].getX() < posizioneXSBalls[i] - deltaBalls
				|| balls[i].getY() > posizioneYSBalls[i] + deltaBalls
				|| balls[i].getY() < posizioneYSBalls[i] - deltaBalls) {
			return false;
		}

		return true;

	}

	@Override
	public void render(float delta) {
		// clear the screen with the given RGB color (black)
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);
		// tell the camera to update its matrices.
		camera.update();

		// tell the SpriteBatch to render in the
		// coordinate system specified by the camera.
		batch.setProjectionMatrix(camera.combined);

		// Actor time step is capped at 1/30 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		// Particles are drawn after the stage, so they appear above all actors.
		batch.begin();

		if (animazioneFinita)
			particleEffect.draw(batch, delta);

		batch.end();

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
		// A 480x800 world is shared by camera and viewport; every coordinate below uses it.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		ballsTexture = new Texture(Gdx.files.internal("data/scene9/window.png"));
		ballsFrames = TextureRegion.split(ballsTexture, 57, 63)[0];

		finestraTexture = new Texture(Gdx.files.internal("data/scene9/fin.png"));
		animazioneFrames = TextureRegion.split(finestraTexture, 120, 180)[0];

		backgroundTexture = new Texture(Gdx.files.internal("data/scene9/bg.jpg"));
		background = new Image(backgroundTexture);
		// Top-aligns the background in the 800-high world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		finestra = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		finestra.setPosition(275, 479);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo8.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(8, 194);

		regalo2Texture = new Texture(Gdx.files.internal("data/regalo15.png"));
		regalo2 = new Image(regalo2Texture);
		regalo2.setPosition(314, 447);

		stage.addActor(finestra);

		stage.addActor(regalo);

		// regalo
		animazione = Timeline.createSequence().beginSequence()

				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT))

				.end().repeat(Tween.INFINITY, 0);

		// Kept in a field so the click handler can kill this endless pulse before fading the gift
		// out.
		animazione.start(manager);

		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				SuoniSingleton.getInstance().playCampanelle();

				// The listener removes itself, so the effect is created and the balls added only
				// once.
				regalo.removeListener(this);

				animazione.kill();

				Timeline.createSequence().beginSequence()

						.push(Tween.to(regalo, 5, 3.0f).target(0).ease(Linear.INOUT))

						.end().start(manager);

				// The effect is created here at the gift's centre, so it stays null until this
				// click; dispose() checks for that.
				particleEffect = new ParticleEffect();
				particleEffect.load(Gdx.files.internal("data/particle/scarto.p"), Gdx.files.internal("data/particle"));
				particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);
				particleEffect.start();

				// Set only after the effect is started, so render() never draws a null effect.
				animazioneFinita = true;

				for (int i = 0; i < balls.length; i++) {
					stage.addActor(balls[i]);
					// Balls start invisible and fade in over three seconds with tween type 5; they
					// can already be dragged while fading.
					balls[i].setColor(1, 1, 1, 0);

					Timeline.createSequence().beginSequence()

							.push(Tween.to(balls[i], 5, 3.0f).target(1).ease(Elastic.INOUT))

							.end().start(manager);
				}

			}
		});

		mouseTexture = new Texture(Gdx.files.internal("data/scene9/mouse.png"));
		mouse = new Image(mouseTexture);
		mouse.setPosition(320, 474);

		// Each ball is an anonymous Image subclass whose initializer adds a touch listener; indice
		// copies i because the listener needs a final value.
		for (int i = 0; i < balls.length; i++) {

			situazione[i] = false;

			final int indice = i;

			balls[i] = new Image(new TextureRegionDrawable(ballsFrames[i])) {

				{
					addListener(new InputListener() {

						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// Only the first pointer drags. Returning true here makes the stage
							// send this listener the drag and up events, so a placed ball returns
							// false and stays put.
							if (pointer != 0)
								return false;

							if (!situazione[indice])
								return true;
							else
								return false;
						};

						@Override
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if (pointer != 0)
								return;

							if (!situazione[indice]) {
								// Centres the ball on the touch point in stage coordinates; the x
								// and y parameters are local to the ball and are overwritten.
								x = event.getStageX() - getWidth() / 2;
								y = event.getStageY() - getHeight() / 2;
								setPosition(x, y);
							}

						};

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

							if (pointer != 0)
								return;

							if (situazione[indice])
								return;

							// controllo stato
							if (checkBallsOK(indice)) {

								SuoniSingleton.getInstance().playClickmetallico2();

								situazione[indice] = true;

								// Snaps the ball exactly onto its target before the endless pulse
								// starts.
								x = posizioneXSBalls[indice];
								setX(x);

								y = posizioneYSBalls[indice];
								setY(y);

								Timeline.createSequence().beginSequence()

										.push(Tween.to(balls[indice], 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
										.push(Tween.to(balls[indice], 3, 0.5f).target(1, 1).ease(Linear.INOUT))

										.end().repeat(Tween.INFINITY, 0).start(manager);

								// Finished only when every entry is true; the last ball placed
								// triggers animaFinestra() exactly once, because placed balls
								// return early above.
								boolean finito = true;
								for (int i = 0; i < situazione.length; i++) {
									if (!situazione[i]) {
										finito = false;
										break;
									}
								}

								if (finito) {

									animaFinestra();

								}

							} else {
								SuoniSingleton.getInstance().playErrore();

								// Tween type 1 over one second back to the ball's start position,
								// from where it can be dragged again.
								Timeline.createSequence().beginSequence()

										.push(Tween.to(balls[indice], 1, 1.0f)
												.target(posizioneInizialeXSBalls[indice], posizioneInizialeYSBalls[indice])
												.ease(Linear.INOUT))

										.end().start(manager);

							}

						};
					});
				}

			};
			balls[i].setPosition(posizioneInizialeXSBalls[i], posizioneInizialeYSBalls[i]);

		}

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		scia = new Scia(stage, camera, manager);

	}

	/**
	 * Shows frame 1 of the window, then fades in the mouse and afterwards the second gift; inside
	 * the outer sequence the parallel block starts only after the mouse's three-second tween.
	 */
	private void animaFinestra() {

		SuoniSingleton.getInstance().playCampanelle();

		finestra.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;

		stage.addActor(mouse);
		stage.addActor(regalo2);

		mouse.setColor(1, 1, 1, 0);
		regalo2.setColor(1, 1, 1, 0);

		// regalo
		Timeline.createSequence().beginSequence()

				.push(Tween.to(regalo2, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo2, 3, 0.5f).target(1, 1).ease(Linear.INOUT))

				.end().repeat(Tween.INFINITY, 0).start(manager);

		Timeline.createSequence().beginSequence()

				.push(Tween.to(mouse, 5, 3.0f).target(1).ease(Elastic.INOUT))

				.beginParallel()

				.push(Tween.to(regalo2, 5, 3.0f).target(1).ease(Elastic.INOUT))

				.end()

				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {

						// Already true since the first gift click, so drawing of the effect does
						// not change here.
						animazioneFinita = true;

					}
				}).start(manager);

		// regalo passa a prossima scena
		regalo2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);

				// Removes itself so the door closing and level request run only once.
				regalo2.removeListener(this);

				SuoniSingleton.getInstance().playCampanajingle();

				ScreenManager.getInstance().nextLevel(Scene9.this, NUM_SCENA + 1);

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

	@Override
	public void dispose() {

		super.dispose();

		ballsTexture.dispose();
		backgroundTexture.dispose();
		finestraTexture.dispose();
		regaloTexture.dispose();
		regalo2Texture.dispose();
		mouseTexture.dispose();

		// dispose della particleEffect
		if (particleEffect != null)
			particleEffect.dispose();

		batch.dispose();
		Common.dispose(stage);
		
		scia.dispose();
		
	}

}
