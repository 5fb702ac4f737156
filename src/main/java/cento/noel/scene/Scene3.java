/*
 * Runs scene 3 of the game as a screen: a background, a door, a gift, a draggable cushion and a
 * hidden key, all laid out on a 480x800 stage. Tapping the gift fades it out, fades the key in and
 * plays a particle burst; the key can then be handled through slot 0 of the bag singleton. With
 * slot 0 in state 2, tapping the door swaps its frame, reveals Santa and a second gift, and
 * tapping that gift moves to scene 4. Each frame, render advances the shared tween manager, then
 * draws the stage, then draws the particles on top of it.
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

public class Scene3 extends GameScreen {
	/**
	 * Scene number: show uses it to free scene 2, the bag uses it, and the last gift uses it to go
	 * to scene 4.
	 */
	int NUM_SCENA = 3;
	SpriteBatch batch;
	Texture backgroundTexture;
	Image background;
	Texture porta_texture;
	/**
	 * Frames from the first row of the door sheet: frame 0 is the closed door and frame 1 is shown
	 * after animaPorta runs.
	 */
	TextureRegion[] frames;
	Image porta;
	public ParticleEffect particleEffect;
	Image regalo;
	Image chiave;
	Texture chiave_texture;
	Texture regaloTexture;
	Texture regalo2Texture;
	Image regalo2;
	Image santa;
	Texture santaTexture;
	Timeline animazione;
	/**
	 * Set once by animaPorta, so later door clicks no longer open the door.
	 */
	boolean portaAperta = false;
	/**
	 * Gates particle drawing in render; it only turns true after the gift click has created
	 * particleEffect.
	 */
	boolean animazioneFinita = false;
	Image cuscino;
	Texture cuscino_texture;
	OrthographicCamera camera;
	Scia scia;

	public Scene3() {
		super();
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

		// Tweens advance only when the inherited manager exists.
		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Aggiorna e disegna lo stage
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		// Particles go in a separate batch after stage.draw, so they appear over every actor.
		batch.begin();
		if (animazioneFinita)
			particleEffect.draw(batch, delta);
		batch.end();

		// esci se premuto tasto "indietro" di android
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The Android back key hands -1 to the screen manager.
			ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);

	}

	@Override
	public void show() {
		// elimino la scena 2
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		// lo stage e' gestito dalla classe base
		camera = new OrthographicCamera();
		// Fixed 480x800 world; StretchViewport scales it to fill any window, so every position
		// below is in these units.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		// The stage must receive input, or none of the click and drag listeners below will fire.
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		// creo la sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// carico texture porta
		porta_texture = new Texture(Gdx.files.internal("data/scene3/door.png"));
		// Cuts the sheet into 231x399 cells and keeps only row 0.
		frames = TextureRegion.split(porta_texture, 231, 399)[0];

		backgroundTexture = new Texture(Gdx.files.internal("data/scene3/3.jpg"));

		background = new Image(backgroundTexture);
		// Pins the background to the top edge: for an image 700 units tall, y = 800 - 700 = 100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		porta = new Image(new TextureRegionDrawable(frames[0]));
		porta.setPosition(144, 272);
		chiave_texture = new Texture(Gdx.files.internal("data/scene3/key.png"));
		chiave = new Image(chiave_texture);
		// The key shares the gift's position (44,313) and is added to the stage only when the gift
		// is clicked.
		chiave.setPosition(44, 313);
		// carica cuscino
		cuscino_texture = new Texture(Gdx.files.internal("data/scene3/cuscino.png"));
		// Anonymous subclass whose initializer adds a drag listener to the cushion.
		cuscino = new Image(cuscino_texture) {
			{
				addListener(new InputListener() {

					public boolean touchDown(InputEvent event, float x, float y, int pointer,
							int button) {
						// Only the first finger grabs the cushion; returning false means this
						// listener gets no touchUp or drag for other pointers.
						if (pointer != 0)
							return false;
						setScale(1.2f);
						return true;
					}

					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (pointer == 0)
							setScale(1f);
					}

					public void touchDragged(InputEvent event, float x, float y, int pointer) {

						if (pointer == 0) {

							// Centres the cushion under the finger: stage point minus half the
							// width and height.
							float posX = event.getStageX() - getWidth() / 2;
							float posY = event.getStageY() - getHeight() / 2;
							setPosition(posX, posY);
						}
					}
				});
			}

		};
		cuscino.setPosition(24, 287);
		regaloTexture = new Texture(Gdx.files.internal("data/regalo1.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(44, 313);
		regalo2Texture = new Texture(Gdx.files.internal("data/regalo2.png"));
		regalo2 = new Image(regalo2Texture);
		regalo2.setPosition(201, 411);

		// Later actors draw over earlier ones, so the cushion is drawn above the gift and the
		// door.
		stage.addActor(porta);
		stage.addActor(regalo);
		stage.addActor(cuscino);

		// Endless loop of tween type 3 on the gift, going to 0.95 and back to 1 over 0.5 s each.
		// It is kept in a field so the gift click can kill it.
		animazione = Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0);

		animazione.start(manager);

		// se clicco porta e ho la chiave apro la porta
		porta.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The door opens once, only while slot 0 of the bag reports state 2; any other
				// state ignores the click.
				if (SaccaSingleton.getInstance().getSelezionato(0) == 2 && !portaAperta)
					animaPorta();
			}
		});

		// se clicco regalo compare la chiave, e scompare il regalo
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// suono campanelle
				SuoniSingleton.getInstance().playCampanelle();
				// inizializzo la chiave
				stage.addActor(chiave);
				// Removing this listener makes the gift react to a single click only.
				regalo.removeListener(this);
				chiave.setColor(1, 1, 1, 0);
				stage.addActor(chiave);
				// Stops the looping gift tween before the fade-out sequence targets the same
				// actor.
				animazione.kill();
				// animo regalo che sparisce e chiave che compare
				// chiave comparsa
				TweenCallback cb = new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// questo serve per prendere la chiave
						chiave.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								// suono click
								SuoniSingleton.getInstance().playClickmetallico2();
								// Slot 0 state 0 stores the key in the bag, state 1 selects it,
								// and state 2 deselects it; any other state only plays the sound.
								if (SaccaSingleton.getInstance().getSelezionato(0) == 0)
									SaccaSingleton.getInstance().inserisciOggetto(0, chiave);
								else if (SaccaSingleton.getInstance().getSelezionato(0) == 1)
									SaccaSingleton.getInstance().selezionaOggetto(0);
								else if (SaccaSingleton.getInstance().getSelezionato(0) == 2)
									SaccaSingleton.getInstance().deselezionaOggetto(0);
							}
						});
					}
				};
				// Type 5 tweens: the gift goes to 0 over 3 s, then the key goes to 1 over 3 s, so
				// the key listener is attached after 6 s.
				Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(regalo, 5, 3).target(0).ease(Linear.INOUT))
						.push(Tween.to(chiave, 5, 3).target(1).ease(Linear.INOUT)).end()
						.setCallback(cb).start(manager);

				// si vedono scarti dal regalo

				// Carico l'effetto particellare
				particleEffect = new ParticleEffect();
				particleEffect.load(Gdx.files.internal("data/particle/scarto.p"),
						Gdx.files.internal("data/particle"));
				// Starts the burst at the centre of the gift.
				particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY()
						+ regalo.getHeight() / 2);
				particleEffect.start();

				// From now on render draws particleEffect every frame.
				animazioneFinita = true;

			}
		});
		// Santa is created here but is added to the stage only by animaPorta.
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(123, 266);

		// apro porta sfigata
		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		// scie
		scia = new Scia(stage, camera, manager);
	}

	/**
	 * Opens the door: swaps the frame, adds Santa and the second gift at alpha 0, brings them in,
	 * and arms the exit click.
	 */
	private void animaPorta() {
		// suono
		SuoniSingleton.getInstance().playHohoho();
		// Shows the second frame of the door sheet.
		porta.setDrawable(new TextureRegionDrawable(frames[1]));
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo2);
		santa.setColor(1, 1, 1, 0);
		regalo2.setColor(1, 1, 1, 0);
		// Same endless 0.95/1 type 3 loop as the first gift, here on regalo2.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo2, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo2, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0).start(manager);

		TweenCallback cb = new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// ora attendiamo che clicchi sul regalo
				animazioneFinita = true;
			}
		};

		// Santa runs for 3 s, then a parallel block holding only the regalo2 tween runs for 3 s;
		// the callback fires after about 6 s.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(santa, 5, 3).target(1).ease(Elastic.INOUT)).beginParallel()
				.push(Tween.to(regalo2, 5, 3).target(1).ease(Elastic.INOUT)).end().end()
				.setCallback(cb).start(manager);

		// clicco regalo
		regalo2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// chiudo sfigata
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				regalo2.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				// Passes Scene3.this, not the listener, and moves on to scene 4.
				ScreenManager.getInstance().nextLevel(Scene3.this, NUM_SCENA + 1);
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
		super.dispose();

		backgroundTexture.dispose();
		porta_texture.dispose();
		regaloTexture.dispose();
		regalo2Texture.dispose();
		santaTexture.dispose();
		cuscino_texture.dispose();
		chiave_texture.dispose();
		// particleEffect exists only if the gift was clicked, so it may still be null here.
		if (particleEffect != null)
			particleEffect.dispose();

		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}

}
