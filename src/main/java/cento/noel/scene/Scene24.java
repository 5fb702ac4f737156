/*
 * Runs a clock puzzle scene. Two buttons each advance one of two clock hands by a twelfth of a
 * turn. Once hand 0 sits at step 0 and hand 1 at step 9, the buttons, hands and clock fade out,
 * Santa and a gift appear, and tapping the gift moves on to scene 25. show builds every actor and
 * tween, the click listeners feed checkFinito, and its timeline callback calls apriPorta. render
 * drives the shared tween manager and the stage, and once the reveal has ended it also draws a
 * particle effect over the gift; portaAperta and animazioneFinita gate input and that drawing.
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class Scene24 extends GameScreen {

	OrthographicCamera camera;
	SpriteBatch batch;
	
	Texture backgroundTexture;
	Image background;
	
	Texture orologioTexture;
	Image orologio;
	
	Texture[] lancetteTexture;
	Image[] lancette;
	
	Texture bottoniTexture;
	Image[] bottoni;
	
	int NUM_SCENA = 24;
	
	/**
	 * Button positions, indexed like lancette, so button i turns hand i.
	 */
	int[] posizioneBottiniX = { -9, 327 };
	int[] posizioneBottiniY = { 205, 202 };
	
	/**
	 * Step count per hand. It is only ever incremented and never wrapped, so it keeps growing with
	 * clicks and is reduced mod 12 only when compared with soluzione.
	 */
	int[] situazione;
	/**
	 * Target step for each hand, compared mod 12, so each value lies in 0..11.
	 */
	int[] soluzione = { 0, 9 };
	
	Texture santaTexture;
	Image santa;
	
	Texture regaloTexture;
	Image regalo;

	/**
	 * Set only in apriPorta; once true, button clicks do nothing.
	 */
	boolean portaAperta = false;
	/**
	 * Set by the reveal timeline's callback; render draws the particle effect only while this is
	 * true.
	 */
	boolean animazioneFinita = false;

	public ParticleEffect particleEffect;
	
	Scia scia;

	/**
	 * The arrays are sized for two hands and buttons here and filled in show; init resets both
	 * flags.
	 */
	public Scene24 () {
		lancetteTexture = new Texture[2];
		lancette = new Image[2];
		bottoni = new Image[2];
		situazione = new int[2];

		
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
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (manager != null) {
			manager.update(delta);
		}
		
		camera.update();
		
		batch.setProjectionMatrix(camera.combined);
		
		// Clamps the step to 1/30 s so a long frame cannot jump actions far ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		stage.draw();
		
		// The batch draws after the stage, so the particles appear above every actor.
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
	
	/**
	 * Gives each hand a random start step from 0 to 11. The hands can start on the solution, but
	 * checkFinito runs only after a click.
	 */
	private void mischia() {
		for (int i = 0; i < situazione.length; i++) {
			situazione[i] = new Random().nextInt(12);
		}
	}

	@Override
	public void show() {
		
		// Releases the previous scene through ScreenManager before this one builds its own
		// resources.
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);
		
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		backgroundTexture = new Texture(Gdx.files.internal("data/scene24/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit-high world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background); 
		
		mischia();
		
		orologioTexture = new Texture(Gdx.files.internal("data/scene24/orologio.png"));
		orologio = new Image(orologioTexture);
		orologio.setPosition(48, 218);
		stage.addActor(orologio);
		
		for (int i = 0; i < lancette.length; i++) {
			lancetteTexture[i] = new Texture(Gdx.files.internal("data/scene24/lancetta"+(i+1)+".png"));
			lancette[i] = new Image(lancetteTexture[i]);
			lancette[i].setPosition(231, 419);
			
			// Integer math happens before the float conversion: step 3 gives -3*360/12 = -90
			// degrees, and the minus sign turns the hands clockwise.
			float rotazione = -situazione[i] * 360 / 12;
			lancette[i].setRotation(rotazione);
			
			stage.addActor(lancette[i]);
		}
		
		// Each hand texture gets its own pivot, set after the loop has positioned it.
		lancette[0].setOrigin(11, 13);
		lancette[1].setOrigin(10, 16);
		
		bottoniTexture = new Texture(Gdx.files.internal("data/scene24/bottone.png"));
		
		for (int i = 0; i < bottoni.length; i++) {
			// Copy of i that the listener can capture.
			final int indice = i;
			
			bottoni[i] = new Image(bottoniTexture);
			bottoni[i].setPosition(posizioneBottiniX[i], posizioneBottiniY[i]);
			stage.addActor(bottoni[i]);
			
			Common.centraOrigine(bottoni[i]);
			
			bottoni[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (!portaAperta) {
						Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(bottoni[indice], 3, .2f).target(.9f, .9f).ease(Linear.INOUT))
						.push(Tween.to(bottoni[indice], 3, .2f).target(1, 1).ease(Linear.INOUT))
						.end().start(manager);
					
						SuoniSingleton.getInstance().playRuota2();
					
						// Because the step is not wrapped, each target angle lies 30 degrees past
						// the last, so the tween never swings back from -330 to 0.
						situazione[indice] = situazione[indice] + 1;
					
						float rotazione = -situazione[indice] * 360 / 12;
						Tween.to(lancette[indice], 4, .5f).target(rotazione).ease(Linear.INOUT).start(manager);
					
						checkFinito();
					}
				}
			});
		}
		
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(51, 174);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(135, 328);
		
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// Copies the loaded emitters, clears the effect and keeps only the third one, so the file
		// needs at least three emitters.
		Array <ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// regalo must already exist here, since its size centres the effect on it.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		
		scia = new Scia(stage, camera, manager);
	}
	
	/**
	 * Compares each hand's step mod 12 with soluzione. For example, starting steps 11 and 7 need
	 * one click on button 0 (12 % 12 = 0) and two on button 1 (9).
	 */
	private void checkFinito () {
		boolean corretto = true;
		
		for (int i = 0; i < soluzione.length; i++) {
			if (situazione[i] % 12 != soluzione[i]) {
				corretto = false;
				break;
			}
			
		}
		
		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			
			Timeline t = Timeline.createSequence() 
			.beginParallel();
			
			for (int i = 0; i < bottoni.length; i++) {
				// Buttons are disabled at once because portaAperta only turns true when the 2.5 s
				// fade ends.
				bottoni[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(bottoni[i], 5, 2.5f).target(0).ease(Linear.INOUT));
				t.push(Tween.to(lancette[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			
			t.push(Tween.to(orologio, 5, 2.5f).target(0).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			})
			.start(manager);
		}
	}
	
	/**
	 * Reached only from the fade timeline's callback in checkFinito.
	 */
	private void apriPorta() {
		portaAperta = true;
		
		SuoniSingleton.getInstance().playHohoho();
		
		stage.addActor(santa);
		stage.addActor(regalo);
		
		// Santa and the gift are added fully transparent before their timeline starts.
		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);
		
		// Santa first (3 s, elastic), a half-second pause, then the gift (3 s). The callback then
		// lets render draw the particles.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(santa, 5, 3).target(1).ease(Elastic.INOUT))
		.pushPause(.5f)
		.beginParallel()
		.push(Tween.to(regalo, 5, 3).target(1).ease(Elastic.INOUT))
		.end().end()
		.setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				animazioneFinita = true;
			}
		})
		.start(manager);
		
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				
				// The listener removes itself so a second tap cannot close the door and change
				// level again.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene24.this, NUM_SCENA + 1);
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
	 * Frees the textures, the particle effect, the batch, the stage and the Scia helper that were
	 * created in show.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		for (int i = 0; i < lancetteTexture.length; i++) {
			lancetteTexture[i].dispose();
		}

		backgroundTexture.dispose();
		orologioTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		bottoniTexture.dispose();
		particleEffect.dispose();
		
		batch.dispose();
		Common.dispose(stage);
		
		scia.dispose();
	}
}
