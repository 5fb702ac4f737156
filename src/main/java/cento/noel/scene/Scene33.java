/*
 * A puzzle screen with five clickable bells, where the goal is to get all of them ringing at the
 * same time. Each click swaps a bell to its second frame and sets its flag in stato, and a
 * one-second tween timeline clears the flag again when it ends. After every click, checkFinito
 * scans the flags and, the first time all five are set, calls apriPorta. apriPorta reveals the
 * Santa and present images, starts the particles once the reveal timeline ends, and makes the
 * present the button that leads to scene 34. show must run before render, because render uses the
 * camera, batch and stage that show builds.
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

public class Scene33 extends GameScreen {

	// variabili layout
	int NUM_SCENA = 33;
	/**
	 * Resolves to "data/scene33/", the folder for the scene-specific assets; shared assets are
	 * loaded from "data/" directly.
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
	
	Texture campaneTexture;
	TextureRegion[] campaneTextureRegions;
		
	TextureRegion[] animazioneFrames;
	
	// stato livello
	boolean portaAperta = false;
	boolean animazioneFinita = false;

	/**
	 * Bell i is placed at (xCampane[i], yCampane[i]), so campane, stato, xCampane and yCampane
	 * must all keep the same length of five.
	 */
	Image[] campane = new Image[5];
	
	// stato delle campane (true finche' la campana sta suonando)
	boolean[] stato = new boolean[5];
	
	/**
	 * Total seconds of a bell's ringing timeline; each of its two tweens takes durata/2, so 0.5 s.
	 */
	float durata = 1f;

	float[] xCampane = {42,341,5,191,388};
	float[] yCampane = {590, 590, 248, 184, 255};

	/**
	 * Latched by checkFinito so that apriPorta runs once even if all bells line up again later.
	 */
	boolean fine = false;
	
	public Scene33() {
		// init runs from the constructor so the level flags start cleared before show builds the
		// stage.
		this.init();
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

		// The tween manager is advanced with the raw frame delta, which drives the bell, reveal
		// and pulse timelines.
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

		// Particles are drawn only after the reveal timeline's callback sets animazioneFinita, and
		// they appear on top of the stage because they are drawn after it.
		if (animazioneFinita) {
			particleEffect.draw(batch, delta);
		}
		
		batch.end();
		

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The back key leaves through ScreenManager with -1 instead of a scene number.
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
		// The scene is laid out in a fixed 480x800 world that StretchViewport scales to the
		// window, so every coordinate here is in that space.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image's top edge with the top of the world; for example, a 900-pixel-tall
		// background sits at y = -100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		
		
        campaneTexture = new Texture(Gdx.files.internal(PRE + "scatola.png"));   
        // Cuts the sheet into two side-by-side frames of half its width; frame 0 is shown at rest
        // and frame 1 while ringing.
        campaneTextureRegions = TextureRegion.split(campaneTexture, campaneTexture.getWidth() / 2, campaneTexture.getHeight())[0];
        
		for (int i = 0; i < campane.length; i++) {
			// A final copy of the loop index for the click listener and the timeline callback,
			// which run later.
			final int indice = i;
			
			stato[i] = false;
			campane[i] = new Image(new TextureRegionDrawable(campaneTextureRegions[0]));
			campane[i].setPosition(xCampane[i], yCampane[i]);
			stage.addActor(campane[i]);
			
			campane[i].setColor(255,255,255,1);
			
			campane[i].addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					campane[indice].setDrawable(new TextureRegionDrawable(campaneTextureRegions[1]));
					
					stato[indice] = true;
					
					SuoniSingleton.getInstance().playCampana1();
					// Each click starts its own timeline on the shared manager; when that timeline
					// ends, its callback returns the bell to frame 0 and clears its flag.
					Timeline.createSequence()
						.beginSequence()
							.push(Tween.to(campane[indice], 6, durata/2).target(255,255,255).ease(Linear.INOUT))
							.push(Tween.to(campane[indice], 6, durata/2).target(0,255,255).ease(Linear.INOUT))
						.end()
						.setCallback(new TweenCallback() {
						    @Override
						    public void onEvent(int type, BaseTween<?> source) {
						    	campane[indice].setDrawable(new TextureRegionDrawable(campaneTextureRegions[0]));
						    	stato[indice] = false;
						    }
						})
						.start(manager);
					
					// Runs after stato[indice] is set, so the bell just clicked counts toward the
					// all-five check.
					checkFinito();
				}

			});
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

		// Copies the loaded emitters, then keeps only the one at index 2; the effect file must
		// define at least three emitters.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// Centres the effect on the present's bounds, using the position set just above.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);
		

		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		
		scia = new Scia(stage, camera, manager);		
		
	}

	/**
	 * Checks whether all five flags in stato are set at this moment; a single false flag, such as
	 * one from a bell whose one-second timeline has already ended, blocks completion.
	 */
	private void checkFinito() {
		// controllare se ho finito... true se tutte le campane suonano insieme
		if (!fine) {
			boolean finito = true;
			for (int i = 0; i < stato.length; i++)
				if (stato[i] == false)
					finito = false;
			
			if (finito) {
				fine = true;
				apriPorta();
			}
			
			return;
				
		}
		
		
	}


	// metodo che si occupa di aprire la porta del livello
	private void apriPorta() {
		// Santa and the present join the stage only now, so they stay hidden and unclickable until
		// the puzzle is solved.
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);
		
		// The alpha is set to zero before the tweens of type 5 move these actors to 1, one after
		// the other over two seconds each.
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
		
		// Clicking the present closes the door, plays the jingle and moves on to scene NUM_SCENA +
		// 1, which is 34.
		regalo.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// The listener removes itself, so repeated clicks cannot request the next level
				// more than once.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene33.this, NUM_SCENA + 1);
			}
		});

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
		// dispose calls scia.dispose() directly, so it depends on show having created scia first.
		super.dispose();
		
		Common.dispose(particleEffect);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
		Common.dispose(campaneTexture);
	}

}
