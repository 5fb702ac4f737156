/*
 * Runs a three-wheel puzzle scene in which each wheel is turned by a different input. Tapping the
 * horse turns wheel 0, shaking the device turns wheel 1, and the gesture detector's onDown
 * callback turns wheel 2. Every input goes through ruota, which advances that wheel's step, tweens
 * its rotation and calls checkFinito. Once every wheel has made whole turns, apriPorta records the
 * next level and reveals Santa and a gift, and tapping the gift moves on to scene 26. render polls
 * the accelerometer each frame before updating tweens and drawing, and portaAperta and
 * animazioneFinita gate input and particle drawing.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class Scene25 extends GameScreen {

	OrthographicCamera camera;
	SpriteBatch batch;
	
	Texture backgroundTexture;
	Image background;
	
	int NUM_SCENA = 25;
	
	/**
	 * Steps per full turn for each wheel, giving 60, 30 and 90 degrees per step.
	 */
	int[] stepRotazione = { 6, 12, 4 };
	/**
	 * Step count per wheel, only ever incremented, so the target angle keeps rising.
	 */
	int[] situazione = new int[3];
	
	Texture cavalloTexture;
	Image cavallo;
	
	Texture luciTexture;
	Image luci;
	
	Texture[] ruoteTexture = new Texture[3];
	Image[] ruote = new Image[3];
	
	Texture santaTexture;
	Image santa;
	
	Texture regaloTexture;
	Image regalo;
	
	boolean portaAperta = false;
	boolean animazioneFinita = false;
	
	public ParticleEffect particleEffect;
	
	/**
	 * Times in milliseconds. lastUpdate starts at -1 so the first frame always samples, and that
	 * sample compares against zeroed readings over a huge time gap, which yields a tiny speed.
	 */
	private long lastUpdate = -1;
	private long lastShakeTime = -1;
	/**
	 * Current and previous accelerometer readings, kept from one sample to the next.
	 */
	private float x, y, z;
	private float last_x, last_y, last_z;

	public Scene25 () {
		init();
	}
	
	@Override
	public void init() {
		super.init();
		portaAperta = false;
		animazioneFinita = false;
	}
	
	private void mischia() {
		for (int i = 0; i < situazione.length; i++) {
			// Random start step in [0, stepRotazione[i]). All wheels can start at 0, but
			// checkFinito only runs after an input.
			situazione[i] = new Random().nextInt(stepRotazione[i]);
		}
	}

	@Override
	public void render(float delta) {
		// Polled every frame before the tween manager updates, so a shake's tween starts in the
		// same frame.
		detectShake();
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (manager != null) {
			manager.update(delta);
		}
		
		camera.update();
		
		batch.setProjectionMatrix(camera.combined);
		
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		stage.draw();
		
		batch.begin();
		
		if (animazioneFinita) {
			particleEffect.draw(batch, delta);
		}
		
		
		batch.end();
		
		
		if(Gdx.input.isKeyPressed(Keys.BACK)) {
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
		
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		backgroundTexture = new Texture(Gdx.files.internal("data/scene25/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		cavalloTexture = new Texture(Gdx.files.internal("data/scene25/cavallo.png"));
		cavallo = new Image(cavalloTexture);
		cavallo.setPosition(22, 187);
		stage.addActor(cavallo);
		
		// The origin is set before the looping tween below starts, so the tween works around the
		// point (80, 10).
		cavallo.setOrigin(80, 10);
		
		// Alternates between targets 5 and -5, one second each, and repeatYoyo plays it back and
		// forth forever.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(cavallo, 4, 1).target(5).ease(Linear.INOUT))
		.push(Tween.to(cavallo, 4, 1).target(-5).ease(Linear.INOUT))
		.end()
		.repeatYoyo(Tween.INFINITY, 0)
		.start(manager);
		
		cavallo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playCavallo();
				
				// A tap goes through ruota like the other inputs, so it is ignored once the door
				// is open.
				ruota(0);
			}
		});
		
		luciTexture = new Texture(Gdx.files.internal("data/scene25/luci.png"));
		luci = new Image(luciTexture);
		luci.setPosition(131, 158);
		stage.addActor(luci);
		
		// Endless 3 s loop on the lights, tweening to 0 and back to 1.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(luci, 5, 1.5f).target(0).ease(Linear.INOUT))
		.push(Tween.to(luci, 5, 1.5f).target(1).ease(Linear.INOUT))
		.end()
		.repeat(Tween.INFINITY, 0)
		.start(manager);
		
		mischia();
		
		for (int i = 0; i < ruote.length; i++) {
			ruoteTexture[i] = new Texture(Gdx.files.internal("data/scene25/"+(i+1)+".png"));
			ruote[i] = new Image(ruoteTexture[i]);
			ruote[i].setPosition(40, 360);
			
			Common.centraOrigine(ruote[i]);
			
			// 360 / stepRotazione[i] is integer division done before the multiply: wheel 1 at step
			// 5 gives 5*30 = 150 degrees.
			float gradi = situazione[i] * (360 / stepRotazione[i]);
			ruote[i].setRotation(gradi);
			stage.addActor(ruote[i]);
		}
		
		// The stage stays first in the multiplexer, so actor clicks are handled before gestures
		// are seen.
		InputMultiplexer  inputMultiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
		
		inputMultiplexer.addProcessor(new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
			
			@Override
			public void onUp() {
				
				
			}
			
			@Override
			public void onRight() {
				
				
			}
			
			@Override
			public void onLeft() {
				
				
			}
			
			@Override
			public void onDown() {
				SuoniSingleton.getInstance().playClickmetallico2();
				
				ruota(2);
			}
		}));
		
		// Replaces the stage-only processor that was set above.
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(140, 273);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(221, 424);
		
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// Keeps only the third emitter of the loaded effect, so the file needs at least three.
		Array <ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
	}
	
	private void detectShake() {

		long curTime = System.currentTimeMillis();
		
        // The accelerometer is sampled at most once every 100 ms.
        if ((curTime - lastUpdate) > 100) {
            long diffTime = (curTime - lastUpdate);
            lastUpdate = curTime;

            x = Gdx.input.getAccelerometerX();
            y = Gdx.input.getAccelerometerY();
            z = Gdx.input.getAccelerometerZ();

            // Change in the summed axes, scaled by elapsed time: a change of 25 over 100 ms gives
            // 25/100*10000 = 2500, which is above the 2000 threshold.
            float speed = Math.abs(x + y + z - last_x - last_y - last_z)
                                / diffTime * 10000;
			
            if (speed > 2000) { // (cambia questo numero per modificare la sensibilita') 
				// Continuous shaking turns the wheel at most once every 1.5 s.
				if (curTime - lastShakeTime > 1500) {
					lastShakeTime = curTime;
					
					SuoniSingleton.getInstance().playClickmetallico();
					
                    ruota(1);
				}   
            }
            
            // Stored at every sample, shake or not, so the next sample compares against this one.
            last_x = x;
            last_y = y;
            last_z = z;
        }
    }
	
	/**
	 * Ignored once portaAperta is set. Each call tweens to a new absolute angle that is always one
	 * step higher, so the wheel only moves forward.
	 */
	private void ruota (int indice) {
		if (!portaAperta) {
			situazione[indice] = situazione[indice] + 1;
			
			float gradi = situazione[indice] * (360 / stepRotazione[indice]);
			
			Tween.to(ruote[indice], 4, .5f)
			.target(gradi)
			.ease(Linear.INOUT)
			.start(manager);
			
			
		
		
			checkFinito();
		}
		
	}
	
	/**
	 * Solved when every step is a multiple of its wheel's step count, for example 6, 12 and 4 (a
	 * full turn each).
	 */
	private void checkFinito() {
		boolean corretto = true;
		
		for (int i = 0; i < situazione.length; i++) {
			
			if (situazione[i] % stepRotazione[i] != 0) {
				corretto = false;
				break;
			}
			
		}
		
		if (corretto) {			
			apriPorta();
		}
	}
	
	private void apriPorta() {
		// The next level is recorded as soon as the puzzle is solved, before the gift is tapped.
		ScreenManager.getInstance().setLivello(NUM_SCENA + 1);
		
		portaAperta = true;
		
		stage.addActor(santa);
		stage.addActor(regalo);
		
		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);
		
		SuoniSingleton.getInstance().playHohoho();
		
		// Santa fades in over 2 s, then the gift. The callback plays the bells and lets render
		// draw the particles.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
		.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT))
		.end()
		.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().playCampanelle();
				
				animazioneFinita = true;
			}
		})
		.start(manager);
		
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				
				// The listener removes itself so repeated taps cannot close the door and change
				// level twice.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene25.this, NUM_SCENA + 1);
			}
		});
		
		// The gift pulses in an endless 1 s cycle while the screen is shown.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(regalo, 3, .5f).target(.95f, .95f).ease(Linear.INOUT))
		.push(Tween.to(regalo, 3, .5f).target(1, 1).ease(Linear.INOUT))
		.end()
		.repeat(Tween.INFINITY, 0)
		.start(manager);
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
	 * Frees the textures, the particle effect, the batch and the stage created in show.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		backgroundTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		cavalloTexture.dispose();
		luciTexture.dispose();
		
		for (int i = 0; i < ruoteTexture.length; i++) {
			ruoteTexture[i].dispose();
		}
		
		particleEffect.dispose();
		
		batch.dispose();
		Common.dispose(stage);
	}
}
