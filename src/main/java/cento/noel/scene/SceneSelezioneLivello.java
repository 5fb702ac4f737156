/*
 * Builds and runs a level-select screen. show lays out 25 numbered tiles in a five-by-five grid
 * over a background and marks the first Common.getNextLevel() tiles as unlocked and clickable. It
 * also starts endless tweens on the tiles and on two star particle effects, all on the inherited
 * manager, which render advances every frame before acting and drawing the stage and then the
 * particles. A click on an unlocked tile or its number goes through caricaLivello, which plays a
 * short tween and, when it completes, hands the 1-based level number to ScreenManager. show must
 * run before render, resize or dispose, because it creates the camera, stage, batch and effects
 * they use.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import cento.noel.common.Common;
import cento.noel.common.SuoniSingleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class SceneSelezioneLivello extends GameScreen {

	SpriteBatch batch;
	Texture backgroundTexture;
	Image background;
	OrthographicCamera camera;
	TextureRegion[] animazioneFrames;
	Texture stendTexture;
	public ParticleEffect particleEffectUp;
	public ParticleEffect particleEffectDown;
	BitmapFont font;

	int NUM_SCENA = 0;

	/**
	 * Parallel arrays indexed by tile: stend[i] is the tile image and livello[i] its number label;
	 * the loop in show runs over stend.length and fills both, so their lengths must stay equal.
	 */
	Image[] stend = new Image[25];
	Label[] livello = new Label[25];
	/**
	 * Grid origin and spacing: tile i sits at (stendPosX + deltaStendX * column, stendPosY -
	 * deltaStendY * row), so rows go downward from y 650.
	 */
	int stendPosX = 25;
	int stendPosY = 650;
	int deltaStendX = 90;
	int deltaStendY = 100;

	public SceneSelezioneLivello() {
		super();
		init();
	}

	public void init() {
		super.init();
	}

	@Override
	public void render(float delta) {
		// the following code clears the screen with the given RGB color 
		// (black)
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// update the tweens
		if (manager != null) {
			// Tweens advance before the stage acts, so changes they make to actors show in this
			// frame's draw.
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// and draw them!
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		

		// The particles are drawn after the stage, so they appear over the tiles and background.
		batch.begin();
		particleEffectDown.draw(batch, delta);
		particleEffectUp.draw(batch, delta);
		batch.end();
		
		// The back key hands -1 to nextLevel instead of a level number.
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
		// Tiles with an index below this value are unlocked: with 3, indices 0 to 2 (labels 1 to
		// 3) get frame 1 and click listeners, and the rest get frame 0.
		final int ultimoLivello = Common.getNextLevel();
		camera = new OrthographicCamera();
		// The world is 480x800 units; the stretch viewport scales it to any window, and every
		// position below is in these units.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480,
				800, camera));
		// set the input processor
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		backgroundTexture = new Texture(Gdx.files.internal("data/continueMenu.jpg"));

		background = new Image(backgroundTexture);
		// Aligns the top edge of the background with the top of the 800-unit world, whatever the
		// image height.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		stendTexture = new Texture(Gdx.files.internal("data/stend1.png"));
		// Takes the first row of 72x82 tiles: frame 0 is used for locked tiles and frame 1 for
		// unlocked ones, so the sheet needs at least two tiles across.
		animazioneFrames = TextureRegion.split(stendTexture, 72, 82)[0];
		
		font = new BitmapFont(Gdx.files.internal("data/font/f38.fnt"), Gdx.files.internal("data/font/f38.png"), false);
		
		for (int i = 0; i < stend.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own tile index.
			final int indice = i;
			
			// Column and row in the grid: i = 7 gives column 2 and row 1, so the tile lands at (25
			// + 180, 650 - 100) = (205, 550).
			int x = i % 5;
			int y = i / 5;

			livello[i] = new Label("" + (i + 1), new Label.LabelStyle(font, Color.BLACK));
			int deltaXLabel = 15;
			// Single-digit labels 1 to 9 get a larger x offset than two-digit ones; label 8 sits
			// at (205 + 25, 550 + 10).
			if (i < 9) {
				deltaXLabel = 25;
			}
			livello[i].setPosition(stendPosX + deltaStendX * x + deltaXLabel, stendPosY - deltaStendY * y + 10);
			
			// only unlocked levels are clickable
			if (i < ultimoLivello) {
				stend[i] = new Image(new TextureRegionDrawable(animazioneFrames[1]));

				// The label and the tile both listen, because the label is drawn on top of the
				// tile and a click on the number would otherwise not reach the tile.
				livello[i].addListener(new ClickListener() {
					public void clicked (InputEvent event, float x, float y) {
						caricaLivello(indice);
					}				
				});
				stend[i].addListener(new ClickListener() {
					public void clicked (InputEvent event, float x, float y) {
						caricaLivello(indice);
					}				
				});
			} else {
				stend[i] = new Image(new TextureRegionDrawable(animazioneFrames[0]));
			}
			
			stend[i].setPosition(stendPosX + deltaStendX * x, stendPosY - deltaStendY * y);
			// Centres the origin so transforms of the tile pivot around its middle.
			stend[i].setOrigin(stend[i].getWidth() / 2f, stend[i].getHeight() / 2f);
			
			// Endless yoyo of tween type 4 between -2 and 2, 0.75 s per leg, started on the shared
			// manager so render drives it.
			Timeline.createSequence().beginSequence()
				.push(Tween.to(stend[i], 4, 0.75f).target(-2.0f).ease(Linear.INOUT))
				.push(Tween.to(stend[i], 4, 0.75f).target(2.0f).ease(Linear.INOUT))
			.end().repeatYoyo(Tween.INFINITY, 0f).start(manager);
			
			// add the actor to the stage
			stage.addActor(stend[i]);
			// Added after the tile, so the number draws above it.
			stage.addActor(livello[i]);
		}
		
		// The two star effects move in opposite phase: this one starts at y 200 and the other at y
		// 800, and each tweens to the other end over 5 s and back forever.
		particleEffectDown = new ParticleEffect();
		particleEffectDown.load(Gdx.files.internal("data/particle/stars.p"), Gdx.files.internal("data/particle"));
		particleEffectDown.setPosition(240, 200);
		particleEffectDown.start();
		Timeline.createSequence().beginSequence()
			.push(Tween.to(particleEffectDown, 1, 5).target(240, 200).ease(Linear.INOUT))
			.push(Tween.to(particleEffectDown, 1, 5).target(240, 800).ease(Linear.INOUT))
		.end().repeatYoyo(Tween.INFINITY, 0f).start(manager);
		
		particleEffectUp = new ParticleEffect();
		particleEffectUp.load(Gdx.files.internal("data/particle/stars.p"), Gdx.files.internal("data/particle"));
		particleEffectUp.setPosition(240, 800);
		particleEffectUp.start();
		Timeline.createSequence().beginSequence()
			.push(Tween.to(particleEffectUp, 1, 5).target(240, 800).ease(Linear.INOUT))
			.push(Tween.to(particleEffectUp, 1, 5).target(240, 200).ease(Linear.INOUT))
		.end().repeatYoyo(Tween.INFINITY, 0f).start(manager);
	}
	
	private void caricaLivello(final int num) {
		SuoniSingleton.getInstance().playCampana1();
		// Level numbers are 1-based, so tile index 0 opens level 1.
		final int numero = num + 1;
		// Tween type 3 goes to 0.8 and back to 1.0 in 0.2 s steps; the callback fires when the
		// sequence completes, so the screen change waits for this 0.4 s of feedback.
		Timeline.createSequence().beginSequence()
			.push(Tween.to(stend[num], 3, 0.2f).target(0.8f, 0.8f).ease(Linear.INOUT))
			.push(Tween.to(stend[num], 3, 0.2f).target(1.0f, 1.0f).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().stopMusica();
				ScreenManager.getInstance().nextLevel(SceneSelezioneLivello.this, numero, false);
				}
			}).start(manager);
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
		// Releases the native resources created in show, so it relies on show having run first.
		batch.dispose();
		backgroundTexture.dispose();
		stendTexture.dispose();
		particleEffectDown.dispose();
		particleEffectUp.dispose();
		font.dispose();
		Common.dispose(stage);
	}

}
