/*
 * A tilt puzzle in which a present, rolled by the accelerometer, presses a left and a right
 * button. Each render frame moves and spins the ball, then checks it against each button. A press
 * is registered when the ball starts to overlap a button, and it counts as one step of the
 * solution only when the ball leaves that button again. When the five-step sequence soluzione is
 * matched, apriPorta reveals Santa and a final image, and records NUM_SCENA + 1 with ScreenManager
 * without adding any click-to-continue handler. show must run before render, because render reads
 * the ball and buttons that show creates.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene34 extends GameScreen {

	// variabili layout
	int NUM_SCENA = 34;
	/**
	 * Resolves to "data/scene34/", the folder for the buttons, background and rolling present.
	 */
	String PRE = "data/scene" + NUM_SCENA + "/";
	SpriteBatch batch;
	OrthographicCamera camera;

	// immagini
	Image background;
	Texture backgroundTexture;

	Image santa;
	Texture santaTexture;
	Image regalo;
	Texture regaloTexture;
	public ParticleEffect particleEffect;

	Scia scia;

	TextureRegion[] animazioneFrames;

	// stato livello
	boolean portaAperta = false;
	boolean animazioneFinita = false;

	Image buttonSin;
	Texture buttonSinTexture;
	Image buttonDes;
	Texture buttonDesTexture;

	Image ball;
	Texture pallaTexture;
	
	float rotazione = 0f;
	/**
	 * The ball's x position in the previous frame; its starting value of 212 matches the position
	 * set in show, so the first frame adds no spin.
	 */
	float lastX = 212;

	/**
	 * Each flag is true while its button is held down by the ball, which limits the click sound
	 * and the step count to once per press.
	 */
	boolean sin = false;
	boolean des = false;

	/**
	 * Expected order of button releases; the correct input is right, right, left, right, left.
	 */
	int[] soluzione = {2,2,1,2,1};  // 1 sin, 2 des
	/**
	 * How many steps of soluzione have been matched so far; it ranges from 0 to soluzione.length.
	 */
	int sequenza = 0;
	
	boolean livelloFinito = false;
	
	public Scene34() {
		this.init();
	}
	
	@Override
	public void init() {
		super.init();
		portaAperta = false;
		animazioneFinita = false;
		sin = false;
		des = false;
		rotazione = 0f;
		lastX = 212;
		// init resets the input state so a reused instance starts with no steps matched and the
		// ball tracking from x = 212.
		sequenza = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta); // gestisce le animazioni

		camera.update();

		batch.setProjectionMatrix(camera.combined);

		// gestisce gli attori dello stage (posizioni, stati)
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		// disegna gli attori sullo stage
		stage.draw();

		// disegna particelle
		batch.begin();

		// Particles appear only after the reveal timeline has finished and set animazioneFinita.
		if (animazioneFinita) {
			particleEffect.draw(batch, delta);
		}
		
		batch.end();
		

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}

		// la palla rotola seguendo l'accelerometro
		float nuovoX = ball.getX() - Common.getAccelerometerX() / 4f;
		// The clamp keeps x within [-25, 461], so the ball can hang partly off either edge of the
		// 480-wide world.
		if (nuovoX > 461) nuovoX = 461;
		if (nuovoX < -25) nuovoX = -25;
		
		float deltaX = nuovoX - lastX;
		// Spin follows distance: moving 4 units right turns the ball by -4 degrees, which makes it
		// look as if it is rolling.
		rotazione -= deltaX; 
		ball.setRotation(rotazione);
		lastX = nuovoX;
		ball.setPosition(nuovoX, ball.getY());
		
		
		// While the ball overlaps the left button, the button shrinks and the click sound plays
		// only on the first frame of contact.
		if (Common.collisione(ball, buttonSin, 30)) {
			if (!sin) {
				SuoniSingleton.getInstance().playClickmetallico();
				sin = true;
				buttonSin.setScale(.8f);
			}
		} else {
			buttonSin.setScale(1f);
			
			if (sin) {
				
				// Once sequenza reaches soluzione.length, releases are no longer counted.
				if (sequenza < soluzione.length) {
					sin = false;
					
					if (soluzione[sequenza] == 1)
						sequenza ++;
					else {
						// On a wrong release, the count restarts at 1 if that button matches the
						// first step, otherwise at 0. Because soluzione[0] is 2, a wrong left
						// release resets to 0, and a wrong right release resets to 1. For example,
						// right, right, right gives 1, 2, 1.
						if (soluzione[0] == 1)
							sequenza = 1;
						else
							sequenza = 0;
						
					}
					
					// Reaching the full length opens the door; sequenza then equals
					// soluzione.length, so both release branches stop counting.
					if (sequenza == soluzione.length) {
						livelloFinito = true;
						apriPorta();
					}
				}
			}
		}
		
		if (Common.collisione(ball, buttonDes, 30)) {
			if (!des) {
				SuoniSingleton.getInstance().playClickmetallico2();
				des = true;
				buttonDes.setScale(.8f);
			}
		} else {
			buttonDes.setScale(1f);
			if (des) {
				
				if (sequenza < soluzione.length) {
					des = false;
					
					// Unlike the left branch, the right release also checks livelloFinito before
					// counting.
					if (!livelloFinito) {
						
						if (soluzione[sequenza] == 2)
							sequenza ++;
						else {
							if (soluzione[0] == 2)
								sequenza = 1;
							else
								sequenza = 0;
							
						}
						
						if (sequenza == soluzione.length) {
							
						
							livelloFinito = true;
							apriPorta();
						}
					}

					
				}
			}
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
		// The background is aligned to the top of the 480x800 world.
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		buttonSinTexture = new Texture(Gdx.files.internal(PRE + "sacco0.png"));
		buttonSin = new Image(buttonSinTexture);
		buttonSin.setPosition(0,178);
		stage.addActor(buttonSin);
		// The origin is centred so that setScale(.8f) shrinks each button around its middle.
		Common.centraOrigine(buttonSin);
		

		buttonDesTexture = new Texture(Gdx.files.internal(PRE + "sacco1.png"));
		buttonDes = new Image(buttonDesTexture);
		buttonDes.setPosition(355,178);
		stage.addActor(buttonDes);
		
		Common.centraOrigine(buttonDes);
		
		
		pallaTexture = new Texture(Gdx.files.internal(PRE + "regalo.png"));
		ball = new Image(pallaTexture);
		ball.setPosition(212,201);
		// A centred origin makes the ball turn around its middle when render sets its rotation.
		Common.centraOrigine(ball);
		stage.addActor(ball);
		
		
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(140, 273);

		regaloTexture = new Texture(Gdx.files.internal("data/moreComing.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(34, 644);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"),
				Gdx.files.internal("data/particle"));

		// Keeps only the emitter at index 2 of the effect file, centred on the final image's
		// bounds.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);
		

		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		
		scia = new Scia(stage, camera, manager);		
		
	}

	
	// metodo che si occupa di aprire la porta del livello
	private void apriPorta() {
		// The revealed images are added to the stage only now and start fully transparent, with
		// the tweens of type 5 moving them to 1.
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);
		
		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);

		SuoniSingleton.getInstance().playHohoho();
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
				.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
			    @Override
			    public void onEvent(int type, BaseTween<?> source) {
			    	SuoniSingleton.getInstance().playCampanelle();

					// abilita il disegno delle particelle
					animazioneFinita = true;
			    }
			})
			.start(manager);
		
		// Records the next level number with ScreenManager right away; no click handler is added
		// here to move to it.
		ScreenManager.getInstance().setLivello(NUM_SCENA+1);

		// animazione pulsante del regalo
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(regalo, 3, .5f).target(.95f, .95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, .5f).target(1, 1).ease(Linear.INOUT))
			.end().repeat(Tween.INFINITY, 0)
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

	@Override
	public void dispose() {
		// Every texture created in show is disposed here, along with the batch, stage, particle
		// effect and scia.
		super.dispose();
		
		Common.dispose(particleEffect);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
		Common.dispose(buttonSinTexture);
		Common.dispose(buttonDesTexture);
		Common.dispose(pallaTexture);
	}

}
