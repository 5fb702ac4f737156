/*
 * Runs a two-digit combination puzzle. Each digit label steps from 0 to 9 on click, and when both
 * labels read the values in numeroRotazioni they are tweened, the door swaps to its second frame,
 * and Santa and the gift appear. show builds the stage, door, labels and particle effect. Clicks
 * drive checkOK, whose timeline callback calls apriPorta; apriPorta's own timeline sets
 * animazioneFinita, which render reads to start drawing particles. Clicking the gift then asks
 * ScreenManager for scene NUM_SCENA + 1, and all tweens run on the inherited manager that render
 * advances.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import cento.noel.common.Common;
import cento.noel.common.FontManager;
import cento.noel.common.SaccaSingleton;
import cento.noel.common.SuoniSingleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene31 extends GameScreen {

	OrthographicCamera camera;

	SpriteBatch batch;

	Scia scia;

	// ***************************** Scena ***************************
	int NUM_SCENA = 31;
	/**
	 * Asset folder built from NUM_SCENA, e.g. data/scene31/, so NUM_SCENA sets both the assets and
	 * the next-level number.
	 */
	String PRE = "data/scene" + NUM_SCENA + "/";
	// ***************************** Scena ***************************

	Texture backgroundTexture;
	Image background;

	public ParticleEffect particleEffect;
	/**
	 * portaAperta is set by apriPorta; animazioneFinita turns true only when the reveal timeline
	 * ends and gates particle drawing in render. init resets both.
	 */
	boolean portaAperta = false;
	boolean animazioneFinita = false;

	Texture portaTexture;
	TextureRegion[] animazioneFrames;
	Image porta;

	/**
	 * Label positions in the 480x800 stage space, left label first.
	 */
	int[] posizioneNumeroX = { 38, 413 };
	int[] posizioneNumeroY = { 707, 707 };
	Label[] numero = new Label[2];
	/**
	 * Current digit of each label, kept in 0..9 by the click handler.
	 */
	int[] situazione = new int[numero.length];
	/**
	 * Digits both labels must show at the same time; from 0 each needs five clicks, or fifteen
	 * after wrapping past 9.
	 */
	int[] numeroRotazioni = { 5, 5 };

	Texture santaTexture;
	Image santa;
	Texture regaloTexture;
	Image regalo;

	public Scene31() {
		init();
	}

	@Override
	public void init() {
		// Resetting the flags makes a reused instance start with particles hidden.
		super.init();
		portaAperta = false;
		animazioneFinita = false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Tweens advance before the stage acts, so values they set are seen in this frame's draw;
		// skipped while manager is null.
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Caps the stage step at 1/30 s so one long frame cannot jump actions far ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		// Particles use a separate batch after stage.draw, so they appear above every actor, and
		// only once the reveal has finished.
		batch.begin();
		if(animazioneFinita)
			particleEffect.draw(batch, delta);
		batch.end();

		// Checked every frame while the key is held, passing level -1 to ScreenManager.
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
		// show must run before render or resize, because it creates the camera, stage and batch
		// they use; the stage also becomes the input processor.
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
		// Splits the door image into two equal halves side by side; frame 0 is shown now and frame
		// 1 after apriPorta.
		animazioneFrames = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(153, 306);
		stage.addActor(porta);

		for (int i = 0; i < numero.length; i++) {
			// Per-iteration copy of i, so each click handler updates its own label.
			final int indice = i;
			situazione[i] = 0;
			numero[i] = new Label("" + situazione[i], new LabelStyle(
					FontManager.getInstance().getBig(), Color.WHITE));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClickmetallico2();
					// Wraps 9 back to 0: 9 + 1 = 10, and 10 % 10 = 0.
					situazione[indice] = (situazione[indice] + 1) % 10;
					numero[indice].setText(situazione[indice] + "");
					checkOK();
				}
			});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);
		}

		// Santa and the gift are built here, but only apriPorta adds them to the stage.
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(140, 273);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(221, 420);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"),
				Gdx.files.internal("data/particle"));
		// The emitter list is copied before clear empties the effect's own array; only index 2 is
		// kept, so test.p must define at least three emitters.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(
				particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// Centres the particles on the gift using its texture size, which is known before the gift
		// joins the stage.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2,
				regalo.getY() + regalo.getHeight() / 2);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		scia = new Scia(stage, camera, manager);
	}

	/**
	 * Called after each digit click; finito stays true only if every label equals its target at
	 * once.
	 */
	private void checkOK() {
		boolean finito = true;
		for (int i = 0; i < situazione.length; i++)
			if (situazione[i] != numeroRotazioni[i])
				finito = false;
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			// One parallel block: each label gets type 3 and type 5 tweens of 2 s, so the callback
			// opens the door after 2 s.
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < numero.length; i++) {
				t.push(Tween.to(numero[i], 3, 2).target(15, 15)
						.ease(Linear.INOUT));
				t.push(Tween.to(numero[i], 5, 2).target(0)
						.ease(Linear.INOUT));
				// Disabling touch stops further clicks from changing a digit or starting a second
				// timeline.
				numero[i].setTouchable(Touchable.disabled);
			}
			t.end().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			}).start(manager);

		}
	}

	/**
	 * Santa and gift are added last so they draw above the door and labels. They are set fully
	 * transparent before their first draw. The gift then pulses forever in 1 s cycles, repeat Tween.INFINITY.
	 */
	private void apriPorta() {
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;

		stage.addActor(santa);
		stage.addActor(regalo);

		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);
		SuoniSingleton.getInstance().playHohoho();
		// In sequence, Santa's 2 s tween runs before the gift's, so the callback fires after 4 s
		// and particles start only then.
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

		regalo.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removing the listener during the click ignores any later click, so the next
				// level is requested once.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene31.this,
						NUM_SCENA + 1);
			}
		});
		Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0f).start(manager);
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
		// Base cleanup runs first, then every resource created in show, so dispose assumes show
		// has run.
		super.dispose();
		Common.dispose(particleEffect);
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
	}

}
