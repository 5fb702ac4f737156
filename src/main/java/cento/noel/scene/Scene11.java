/*
 * A swipe puzzle with six tree-top images, each rotated to show a direction. The player must swipe
 * those directions in order. A gesture detector behind the stage in an input multiplexer turns
 * swipes into codes 0–3, and `gestisciSwipe` compares each code with `soluzione[contatore]`. Each
 * correct swipe starts a pulse on the matching image and stores its timeline, so a wrong swipe can
 * kill every pulse started so far and restart from zero. After the sixth correct swipe,
 * `apriPorta` opens the door, fades in Santa and a gift, and the gift tap advances to scene 12.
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
import cento.noel.common.SimpleDirectionGestureDetector;
import cento.noel.common.SuoniSingleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene11 extends GameScreen {

	int NUM_SCENA = 11;

	SpriteBatch batch;

	// TEXTURES
	Texture backgroundTexture;
	Texture portaTexture;
	Texture regaloTexture;
	Texture santaTexture;
	Texture puntaliTexture;
	// END TEXTURES

	// IMAGES
	Image background;
	Image porta;
	Image regalo;
	Image santa;

	Image[] puntali = new Image[6];
	// END IMAGES

	public ParticleEffect particleEffect;

	TextureRegion[] animazioneFrames;
	OrthographicCamera camera;

	// swipe directions: 0 up, 1 right, 2 down, 3 left
	int[] soluzione = { 0, 1, 2, 3, 0, 1 };
	/**
	 * Positions for the six images, paired by index with `soluzione` and the y array below.
	 */
	int[] posizioneXPuntali = { 10, 10, 83, 344, 400, 400 };
	int[] posizioneYPuntali = { 332, 512, 683, 683, 512, 332 };
	/**
	 * Pulse timeline for each solved step, kept so a wrong swipe can stop them.
	 */
	Timeline[] animazioni = new Timeline[6];
	/**
	 * Number of correct swipes in a row, from 0 to 6. At 6 the door is open and further swipes are
	 * ignored.
	 */
	int contatore = 0;
	boolean portaAperta = false;
	boolean animazioneFinita = false;

	public Scene11() {
		super();
		init();
	}

	@Override
	public void init() {
		super.init();
		contatore = 0;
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
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();
		if (animazioneFinita)
			particleEffect.draw(batch, delta);
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);

	}

	@Override
	public void show() {
		// Releases scene 10 before building this one.
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		portaTexture = new Texture(Gdx.files.internal("data/scene11/door.png"));
		animazioneFrames = TextureRegion.split(portaTexture, 251, 355)[0];

		backgroundTexture = new Texture(Gdx.files.internal("data/scene11/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());

		stage.addActor(background);

		puntaliTexture = new Texture(Gdx.files.internal("data/scene11/puntale.png"));

		for (int i = 0; i < puntali.length; i++) {

			puntali[i] = new Image(puntaliTexture);

			// Each image turns -90 degrees per direction code: up stays at 0, right turns -90,
			// down -180, and left -270.
			puntali[i].rotateBy(soluzione[i] * -90);
			puntali[i].setPosition(posizioneXPuntali[i], posizioneYPuntali[i]);

			// Rotation is applied about the origin at draw time, so centring it here still makes
			// the earlier rotation turn about the image centre.
			puntali[i].setOrigin(puntali[i].getWidth() / 2, puntali[i].getHeight() / 2);

			stage.addActor(puntali[i]);

		}

		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(123, 297);
		stage.addActor(porta);

		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(121, 259);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo11.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(209, 394);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// The effect keeps only the third emitter from the loaded file. The list is copied before
		// clearing so `get(2)` reads the original emitters, and the file must define at least
		// three.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);

		// The stage goes in first and the swipe detector second, so the stage sees each event
		// before the detector.
		InputMultiplexer inputMultiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
		SimpleDirectionGestureDetector.DirectionListener directionListener = new SimpleDirectionGestureDetector.DirectionListener() {

			@Override
			public void onUp() {
				gestisciSwipe(0);

			}

			@Override
			public void onRight() {
				gestisciSwipe(1);

			}

			@Override
			public void onLeft() {
				gestisciSwipe(3);

			}

			@Override
			public void onDown() {
				gestisciSwipe(2);

			}
		};

		inputMultiplexer.addProcessor(new SimpleDirectionGestureDetector(directionListener));
		Gdx.input.setInputProcessor(inputMultiplexer);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

	}

	/**
	 * Direction codes follow the listener above: 0 up, 1 right, 2 down, 3 left.
	 */
	private void gestisciSwipe(int movimento) {

		// Once all six are solved, every swipe is ignored, which keeps `soluzione[contatore]`
		// within bounds.
		if (contatore != 6)
			if (soluzione[contatore] == movimento) {
				
				SuoniSingleton.getInstance().playCampana1();
				// Tween type 3 goes to 0.85 and back over 0.5 s each, then repeats as a yoyo on
				// the shared manager.
				animazioni[contatore] = Timeline.createSequence().beginSequence()
						.push(Tween.to(puntali[contatore], 3, 0.5F).target(0.85F, 0.85F)
								.ease(Linear.INOUT))
						.push(Tween.to(puntali[contatore], 3, 0.5F).target(1F, 1F)
								.ease(Linear.INOUT))
						.end().repeatYoyo(Tween.INFINITY, 0).start(manager);

				contatore++;
				if (contatore == 6) {
					apriPorta();
				}

			} else {
				
				SuoniSingleton.getInstance().playTrombetta();
				
				// Only the first `contatore` entries hold timelines from the current run. For
				// example, after up, right, then a left swipe where down was expected,
				// `animazioni[0]` and `[1]` are killed and the count returns to 0.
				for (int i = 0; i < contatore; i++) {
					animazioni[i].kill();
				}
				contatore = 0;

			}

	}

	private void apriPorta() {

		SuoniSingleton.getInstance().playHohoho();

		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);

		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);

		// Santa fades in first with tween type 5, then a 0.5 s pause, then the gift. The callback
		// at the very end enables drawing the particle effect in `render`.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(santa, 5, 3.0F).target(1).ease(Elastic.INOUT)).pushPause(0.5F)
				.beginParallel().push(Tween.to(regalo, 5, 3.0F).target(1).ease(Elastic.INOUT)).end().end()
				.setCallback(new TweenCallback() {
					public void onEvent(int type, BaseTween<?> source) {
						animazioneFinita = true;
					}
				}).start(manager);

		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removed on the first tap so the level change is requested only once.
				regalo.removeListener(this);

				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene11.this, NUM_SCENA + 1);

			}
		});

		Timeline.createSequence().beginSequence().push(Tween.to(regalo, 3, 0.5F).target(0.95F, 0.95F).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5F).target(1F, 1F).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0).start(manager);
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

		puntaliTexture.dispose();

		particleEffect.dispose();

		batch.dispose();
		Common.dispose(stage);
	}

}
