/*
 * Runs one playable scene: show builds the stage with a clickable closed door, and clicking the
 * door calls apriPorta. apriPorta swaps in the open-door frame, fades in Santa and the gift, and
 * makes the gift pulse. The flags portaAperta and animazioneFinita are shared by the click
 * handlers, the fade's completion callback and render, which draws the particle effect at the gift
 * only once the fade has finished. Clicking the gift closes the scene's initial door through
 * Common and asks ScreenManager for scene NUM_SCENA + 1.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Cloni per creazione nuova scena modificare
 * NUM_SCENA,
 * nome classe SceneTemplate
 * FORSE occoore specificare stage nella camera input
 *
 */
public class SceneTemplate extends GameScreen {

	SpriteBatch batch;

	int NUM_SCENA = 1;
	/**
	 * Built from NUM_SCENA during field initialisation, so NUM_SCENA must stay declared above it;
	 * with 1 this gives data/scene1/.
	 */
	String PRE = "data/scene" + NUM_SCENA + "/";

	Texture backgroundTexture;
	Image background;

	Texture portaTexture;
	Image porta;
	/**
	 * Lets the door open only once; init resets it.
	 */
	boolean portaAperta = false;
	/**
	 * Set by the fade callback; until then render skips the particle effect.
	 */
	boolean animazioneFinita = false;

	Texture santaTexture;
	Image santa;
	
	Texture regaloTexture;
	Image regalo;	
	
	OrthographicCamera camera;
	TextureRegion[] animazioneFrames;
	public ParticleEffect particleEffect;
	

	public SceneTemplate() {
		super();
		init();
	}

	public void init() {
		super.init();
		// Resets both flags so a reused instance starts with a closed door and no particles.
		portaAperta = false;
		animazioneFinita = false;
	}

	@Override
	public void render(float delta) {
		// the following code clears the screen with the given RGB color 
		// (black)
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// update the tweens
		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// and draw them!
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();
		// Particles appear only after Santa and the gift have finished fading in.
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
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480,
				800, camera));
		// set the input processor
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		//sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "door.png"));
		// The door sheet holds two frames side by side, each half the texture width: frame 0 is
		// closed and frame 1 is open.
		animazioneFrames = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(140, 273);
		porta.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored once the door is open, so apriPorta never re-adds actors or
				// restarts tweens.
				if (!portaAperta) apriPorta();
			}
		});

		// Santa and the gift are created here but only added to the stage in apriPorta, so they
		// stay off screen until the door opens; Santa shares the door's position.
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(140, 273);
		
		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(221, 420);

		// add the actor to the stage
		stage.addActor(porta);
		
		// keep only the third emitter of the effect
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// Copies the emitters, empties the effect and puts back only index 2, so test.p must
		// define at least three emitters.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// Centres the effect on the gift: its position is the gift's corner plus half its size.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);

		//apre la porta delle scene dalla home
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
	}

	private void apriPorta() {
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		// Added after the door, so they draw over it.
		stage.addActor(santa);
		stage.addActor(regalo);
		// Both start fully transparent; the sequence below then runs tween type 5 to 1 over 2 s on
		// each, Santa first and then the gift.
		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);
		SuoniSingleton.getInstance().playHohoho();
		
		Timeline.createSequence().beginSequence()
			//appare santa
			.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
			.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().playCampanelle();
				animazioneFinita = true;
				}
			}).start(manager);
		// The gift is clickable as soon as the door opens, even while it is still fading in; the
		// listener removes itself so a second click cannot request the next scene again.
		regalo.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(SceneTemplate.this, NUM_SCENA + 1);
			}			
		});
		
		// Endless pulse of tween type 3 between 0.95 and 1.0, 0.5 s each way; the sequence
		// restarts from the beginning each cycle instead of yoyoing.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
		.push(Tween.to(regalo, 3, 0.5f).target(1.0f, 1.0f).ease(Linear.INOUT))
	.end().repeat(Tween.INFINITY, 0f).start(manager);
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
		// Each resource created in show is released through Common.dispose, one call per field.
		super.dispose();
		
		Common.dispose(particleEffect);
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
	}

}
