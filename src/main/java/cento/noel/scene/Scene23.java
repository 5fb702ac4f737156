/*
 * Runs a nine-tile cycling puzzle: a 3x3 grid of images where tile i shows frame situazione[i],
 * and each click advances that tile's frame by one modulo 9. show draws a random starting frame
 * for every tile through mischia, builds the stage and wires the clicks, and each click ends in
 * checkFinito. When tile i shows frame i for all nine tiles, the board is hidden, the tiles are
 * tweened out and apriPorta adds the open door, santa and a pulsing gift whose click requests
 * scene 24. render advances the tween manager and stage and draws the particles only after the
 * reveal ends.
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
import com.badlogic.gdx.Input;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

public class Scene23 extends GameScreen {

	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	/**
	 * NUM_SCENA + 1, so 24, is the scene requested when the gift is clicked.
	 */
	int NUM_SCENA = 23;
	Image porta;
	Texture portaTexture;
	
	// animazione apertura porta
	TextureRegion[] animazioneFrames;
	boolean portaAperta = false;

	// animazione finale
	boolean animazioneFinita = false;
	/**
	 * Drawn in render only after the reveal callback in apriPorta sets animazioneFinita.
	 */
	public ParticleEffect particleEffect;

	Image santa;
	Texture santaTexture;

	Image regalo;
	Texture regaloTexture;
	Scia scia;

	public Scene23() {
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
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();

		batch.setProjectionMatrix(camera.combined);
		// Stage actions advance by at most 1/30 s per frame, while manager uses the delta passed
		// in.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		// animazione finale
		batch.begin();
		if (animazioneFinita) {
			particleEffect.draw(batch, delta);
		}
		batch.end();

		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	Image bg1;
	Texture bg1Texture;


	Texture oggettiTexture;
	/**
	 * Tiles in row-major order; situazione[i] is the frame 0 to 8 shown by tile i, and show
	 * replaces oggettiFrames with the regions split from oggetti.png.
	 */
	Image[] oggetti = new Image[9];
	int[] situazione = new int[9];
	TextureRegion[] oggettiFrames = new TextureRegion[9];

	
	/**
	 * Each tile gets an independent value from 0 to 8, so frames may repeat across tiles.
	 */
	private void mischia() {
		
		for (int i = 0; i < situazione.length; i++) {
			situazione[i] = new Random().nextInt(9);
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

		portaTexture = new Texture(Gdx.files.internal("data/scene23/door.png"));
		// Door frames are 167x351 cells from the first row; frame 1 is the open door used in
		// apriPorta.
		animazioneFrames = TextureRegion.split(portaTexture, 167, 351)[0];
		backgroundTexture = new Texture(Gdx.files.internal("data/scene23/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// Frame 0 is replaced by frame 1 in apriPorta before porta is ever added to the stage.
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(155, 294);
		// porta is added to the stage only inside apriPorta, so this listener can react only after
		// the door has opened, when it no longer opens it again.
		porta.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!portaAperta) apriPorta();
			}
		});
		
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(113, 246);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(197, 397);
		

		bg1Texture = new Texture(Gdx.files.internal("data/scene23/bg1.jpg"));
		bg1 = new Image(bg1Texture);
		// Added before the tiles, so the tiles draw over it.
		bg1.setPosition(45, 317);
		stage.addActor(bg1);
		// Must run before the loop below, which picks each tile's starting frame from situazione.
		mischia();
		oggettiTexture = new Texture(Gdx.files.internal("data/scene23/oggetti.png"));
		// Needs at least nine 117x115 cells in the first row, since situazione values reach 8.
		oggettiFrames = TextureRegion.split(oggettiTexture, 117, 115)[0];
		for (int i = 0; i < oggetti.length; i++) {
			final int indice = i;
			int x = i % 3;
			int y = i / 3;
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[situazione[i]]));
			// Example: tile 4 is col 1, row 1, placed at (188, 459).
			oggetti[i].setPosition(68 + (120 * x), 579 - (120 * y));
			oggetti[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClickmetallico();
					// Wraps around: a tile on frame 8 goes back to frame 0.
					situazione[indice] = (situazione[indice] + 1) % 9;
					oggetti[indice].setDrawable(new TextureRegionDrawable(oggettiFrames[situazione[indice]]));
					checkFinito();
				}
			});
			stage.addActor(oggetti[i]);
		
		}
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		// Copy before clear, since getEmitters returns the effect's own array; only the third
		// emitter is kept.
		particleEffect.getEmitters().add(emitters.get(2));
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		this.scia = new Scia(stage, camera, manager);
	}

	/**
	 * Solved only when all nine tiles match their index, i.e. situazione is 0, 1, ..., 8.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != i) {
				corretto = false;
				break;
			}
		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			// The board disappears at once, touch is disabled so no further clicks count, and all
			// nine tiles get parallel 2.5 s type 5 tweens to 0 before apriPorta runs.
			bg1.setVisible(false);
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < oggetti.length; i++) {
				oggetti[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(oggetti[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			}).start(manager);
		}
	}

	private void apriPorta() {
		// Adding porta here is what makes its click listener reachable.
		stage.addActor(porta);
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;

		stage.addActor(santa);
		stage.addActor(regalo);
		
		santa.setColor(1,1,1,0);
		regalo.setColor(1,1,1,0);
		
		SuoniSingleton.getInstance().playHohoho();
		Timeline.createSequence().beginSequence()
		.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
		.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT)).end()
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().playCampanelle();
				animazioneFinita = true;
			}
		})

		.start(manager);

		// Removes itself so that repeated clicks request the next scene only once.
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene23.this, NUM_SCENA + 1);
			}
		});

		// Endless 1 s pulse: type 3 to 0.95, 0.95 and back to 1, 1.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT)).end()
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
		// Releases the textures, particle effect and batch created in show, then the stage through
		// Common.dispose and scia.
		super.dispose();
		backgroundTexture.dispose();
		bg1Texture.dispose();
		portaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		oggettiTexture.dispose();
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		this.scia.dispose();
	}
}
