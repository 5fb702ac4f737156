/*
 * Runs the second scene as a libGDX screen on a 480x800 stage. show() loads the textures and wires
 * a chain of steps. Clicking the pulsing present fades it out and reveals a draggable star.
 * Dropping the star near its target opens the door via animaPorta(), and clicking the second
 * present moves on to scene 3. Each frame, render() advances the inherited tween manager, acts and
 * draws the stage, then draws any particle effect whose flag an earlier step has set. dispose()
 * frees what show() created.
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
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene2 extends GameScreen {
	// DATI
	int NUM_SCENA = 2; // il numero della scena
	// VARIABILI DI PROGRAMMA
	boolean portaAperta = false;

	OrthographicCamera camera = null;
	SpriteBatch batch;

	Image background;
	Texture backgroundTexture;

	Image porta;
	Texture portaTexture;

	Image regalo;
	Texture regaloTexture;

	Image regalo2;
	Texture regalo2Texture;

	Image luci;
	Texture luciTexture;
	public ParticleEffect particleEffect;
	public ParticleEffect particleEffect2;
	/**
	 * Cells cut from the door texture: frame 0 is shown from the start, frame 1 replaces it in
	 * animaPorta.
	 */
	TextureRegion[] animazioneFrames;
	Timeline animazione;

	/**
	 * Gates drawing particleEffect in render; it is set when the first present is clicked, which
	 * is also when that effect is created.
	 */
	boolean animazioneFinita;
	/**
	 * Gates drawing particleEffect2; it is set only after the star has been dropped on its target.
	 */
	boolean animazione2Finita = false;

	Image santa;
	Texture santaTexture;

	Scia scia;

	Image stella;
	Texture stellaTexture;
	/**
	 * Target corner for the star in stage coordinates; a drop counts when the touch lies within
	 * deltaStella of it on both axes.
	 */
	int posizioneXStella = -21;
	int posizioneYStella = 656;
	int deltaStella = 100;

	// COSTRUTTORE
	public Scene2() {
		this.init();
	}

	/**
	 * Accepts a touch point inside the square of half-side deltaStella around the target, bounds
	 * inclusive. With the defaults, x must be in -121..79 and y in 556..756, so (50, 700) passes
	 * and (90, 700) fails because 90 > 79.
	 */
	private boolean checkStellaOK(float xStage, float yStage) {
		if (xStage > (posizioneXStella + deltaStella))
			return false;

		if (xStage < (posizioneXStella - deltaStella))
			return false;

		if (yStage > (posizioneYStella + deltaStella))
			return false;

		if (yStage < (posizioneYStella - deltaStella))
			return false;

		return true;
	}

	@Override
	public void init() {
		// The constructor calls this too, so the three flags start cleared and any particle draws
		// stay off until their step runs again.
		super.init();

		portaAperta = false;
		animazioneFinita = false;
		animazione2Finita = false;
	}

	@Override
	public void render(float delta) {
		// First we clear the screen.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tweens advance with the raw frame delta, before the stage acts, so actors already hold
		// this frame's tweened values when drawn.
		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Clamps the stage step to 1/30 s, so a 0.1 s stall moves actions as if only about 0.033 s
		// had passed.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		stage.draw();

		// Particles use their own batch after stage.draw(), so they appear over every actor; both
		// share the camera matrix set just above.
		batch.begin();
		if (animazioneFinita)
			particleEffect.draw(batch, delta);

		if (animazione2Finita)
			particleEffect2.draw(batch, delta);

		batch.end();

		// TRATTO UI
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// Checked every frame while the key is held, and -1 is passed in place of a scene
			// number.
			ScreenManager.getInstance().nextLevel(this, - 1);
		}

	}

	@Override
	public void resize(int width, int height) {
		// The StretchViewport keeps the 480x800 world and stretches it to the new window size.
		stage.getViewport().update(width, height);
	}

	@Override
	public void show() {
		// DISPOSE IL PRECEDENTE
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		// CREA LA NUOVA CAMERA E STAGE PARTICOLARI
		camera = new OrthographicCamera();
		// A y-up world the same size as the viewport, so the stage and the particle batch share
		// coordinates.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		// Must follow the stage creation; from here on, touches reach the stage's actors and
		// listeners.
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// CARICO LA SACCA
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		portaTexture = new Texture(Gdx.files.internal("data/scene1/door1.png"));
		// per ultima animazione
		animazioneFrames = TextureRegion.split(portaTexture, 294, 423)[0];

		backgroundTexture = new Texture(Gdx.files.internal("data/scene2/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top edge of the background with the top of the 800-high world, whatever the
		// image height.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		TextureRegion textureDoor = animazioneFrames[0];
		porta = new Image(new TextureRegionDrawable(textureDoor));
		porta.setPosition(170, 272);

		stellaTexture = new Texture(Gdx.files.internal("data/scene2/stella.png"));
		// An anonymous Image subclass, so that fineDrag lives per instance and the listener can
		// call its setPosition/setX/setY directly.
		stella = new Image(stellaTexture) {

			boolean fineDrag = false;
			{
				this.addListener(new InputListener() {

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// Returning true claims the touch, so drag and up events follow; only the
						// first pointer counts, and nothing is claimed once the star is locked.
						return pointer == 0 && !fineDrag;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (pointer == 0 && !fineDrag) {
							// centro la stella sul punto toccato
							setPosition(event.getStageX() - getWidth() / 2, event.getStageY() - getHeight() / 2);
						}
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (pointer == 0 && !fineDrag) {
							// trovo dove sono
							if (checkStellaOK(event.getStageX(), event.getStageY())) {
								SuoniSingleton.getInstance().playClickmetallico2();
								// Locks the star so later touches are ignored, then snaps it
								// exactly onto the target.
								fineDrag = true;
								setX(posizioneXStella);
								setY(posizioneYStella);

								// Centres the stars effect on the snapped star.
								particleEffect2.setPosition(posizioneXStella + stella.getWidth() / 2,
										posizioneYStella + stella.getHeight() / 2);
								particleEffect2.start();
								animazione2Finita = true;
								animaPorta();
							}
						}
					}

				});
			}
		};
		// Same spot as the first present, so the star appears where the present fades out.
		stella.setPosition(8, 194);

		// luci lampeggiano
		luciTexture = new Texture(Gdx.files.internal("data/scene2/luci.png"));
		luci = new Image(luciTexture);
		luci.setPosition(-160, 193);
		stage.addActor(luci);
		// Endless 3 s loop: a 1.5 s linear tween on the lights toward 0, then 1.5 s back to 1.
		Timeline timeline = Timeline.createSequence().beginSequence()
				.push(Tween.to(luci, 5, 1.5f).target(0).ease(Linear.INOUT))
				.push(Tween.to(luci, 5, 1.5f).target(1).ease(Linear.INOUT)).end().repeat(Tween.INFINITY,
						0);
		timeline.start(manager);

		// regalo da aprire
		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(8, 194);

		// regalo 2 da aprire
		regalo2Texture = new Texture(Gdx.files.internal("data/regalo1.png"));
		regalo2 = new Image(regalo2Texture);
		regalo2.setPosition(255, 422);

		// Door and present are added after the lights, so they are drawn over the background and
		// the lights.
		stage.addActor(porta);
		stage.addActor(regalo);
		// Endless pulse: both values go to 0.95 in 0.5 s and back to 1 in 0.5 s.
		animazione = Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(
						Tween.INFINITY, 0);
		animazione.start(manager);

		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playCampanelle();
				// Removed on the first click, so this whole step and the particle load run only
				// once.
				regalo.removeListener(this);

				// Alpha 0 makes the star invisible when it joins the stage; the timeline below
				// brings it in.
				stella.setColor(1, 1, 1, 0);
				stage.addActor(stella);
				// Stops the pulse so it no longer drives the present while the present fades.
				animazione.kill();
				// Sequential: 3 s on the present toward 0, then 3 s on the star toward 1, 6 s in
				// all.
				Timeline timeline = Timeline.createSequence().beginSequence()
						.push(Tween.to(regalo, 5, 3f).target(0).ease(Linear.INOUT))
						.push(Tween.to(stella, 5, 3f).target(1).ease(Linear.INOUT)).end();
				timeline.start(manager);

				// particelle
				particleEffect = new ParticleEffect();
				particleEffect.load(Gdx.files.internal("data/particle/scarto.p"), Gdx.files.internal("data/particle"));
				// Centres the effect on the present, which still sits at 8, 194.
				particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);
				particleEffect.start();
				animazioneFinita = true;
			}
		});

		// santa
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(165, 271);

		// stelle
		particleEffect2 = new ParticleEffect();
		// Loaded up front but started only when the star lands on its target.
		particleEffect2.load(Gdx.files.internal("data/particle/stars.p"), Gdx.files.internal("data/particle"));

		// PORTA INIZIALE
		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		// iscia
		scia = new Scia(stage, camera, manager);
	}

	// ANIMAZIONE DELLA PORTA FINALE
	private void animaPorta() {
		// Swaps in the second door frame.
		TextureRegion textureDoor = animazioneFrames[1];
		porta.setDrawable(new TextureRegionDrawable(textureDoor));

		portaAperta = true;
		stage.addActor(santa);
		// Added last so they draw above everything else, including the star.
		stage.addActor(regalo2);

		// le metto invisibili
		santa.setColor(1, 1, 1, 0);
		regalo2.setColor(1, 1, 1, 0);

		// Same endless 0.95/1 pulse as the first present, now on regalo2.
		Timeline timeline = Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo2, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo2, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(
						Tween.INFINITY, 0);
		timeline.start(manager);
		SuoniSingleton.getInstance().playHohoho();

		// animazione santa
		timeline = Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(santa, 5, 3).target(1).ease(Elastic.INOUT))
				.beginParallel()
				.push(Tween.to(regalo2, 5, 3).target(1).ease(Elastic.INOUT))
				.end().end();
		timeline.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				animazioneFinita = true;
			}
		});
		timeline.start(manager);

		// One-shot: the listener removes itself, plays the jingle and requests scene NUM_SCENA + 1
		// = 3.
		regalo2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				regalo2.removeListener(this);

				SuoniSingleton.getInstance().playCampanajingle();

				ScreenManager.getInstance().nextLevel(Scene2.this, NUM_SCENA + 1);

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
		// Frees textures, effects, batch, stage and trail made in show().
		super.dispose();

		backgroundTexture.dispose();
		portaTexture.dispose();
		regaloTexture.dispose();
		regalo2Texture.dispose();
		santaTexture.dispose();
		luciTexture.dispose();
		stellaTexture.dispose();

		// particelle
		if (particleEffect != null)
			particleEffect.dispose();

		// particleEffect2 is always loaded in show(), so no check is needed here.
		particleEffect2.dispose();

		batch.dispose();
		Common.dispose(stage);
		// sciaaa
		scia.dispose();
	}
}
