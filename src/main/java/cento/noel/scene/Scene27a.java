/*
 * Runs a five-word rearrangement puzzle on a 480x800 stage. Clicking the word in the leftmost slot
 * or the rightmost slot rotates four of the words. Once every slot holds its target word, the door
 * switches to its second frame, a santa and a gift appear, and clicking the gift moves on to scene
 * 28. Slot contents live in situazioneAttuale: the click handlers read it to choose tween targets,
 * and the tween callbacks rotate it when an animation ends. Every timeline runs on the inherited
 * manager, which render advances each frame, so show must run before render or any click.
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

public class Scene27a extends GameScreen {

	int NUM_SCENA = 27;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	boolean portaAperta = false;
	SpriteBatch batch;
	OrthographicCamera camera;
	Texture backgroundTexture;
	Image background;

	Texture grigliaTexture;
	Image griglia;
	Texture portaTexture;
	TextureRegion[] animazioneFrames;
	Scia scia;
	Image porta;
	Texture[] paroleTexture = new Texture[5];
	Image[] parole = new Image[5];
	Texture santaTexture;
	Image santa;
	Image regalo;
	Texture regaloTexture;
	/**
	 * Set only by the callback of apriPorta's reveal timeline; render draws the particle effect
	 * only while it is true.
	 */
	boolean animazioneFinita = false;
	public ParticleEffect particleEffect;

	/**
	 * Slots sit 90 apart starting at x 24, so xPosizioni works out to 24, 114, 204, 294, 384, all
	 * at y 659.
	 */
	int posX = 24, posY = 659, stepX = 90;

	int[] xPosizioni = new int[] { posX + stepX * 0, posX + stepX * 1, posX + stepX * 2, posX + stepX * 3, posX + stepX * 4 };
	int[] yPosizioni = new int[] { posY, posY, posY, posY, posY, };
	/**
	 * Maps slot to word: situazioneAttuale[s] is the parole index of the word now in slot s. Show
	 * fills it with 0..4, and after that only the tween callbacks change it.
	 */
	int[] situazioneAttuale = new int[5];
	int[] soluzione1 = new int[] { 0, 1, 2, 3, 4 };
	/**
	 * Word i is drawn with texture permutazione[i], and checkFinito maps each slot's word through
	 * this array before comparing with soluzione1. With both arrays as given, the puzzle counts as
	 * solved when situazioneAttuale[s] == s for every s.
	 */
	int[] permutazione = new int[] { 0, 1, 2, 3, 4 };
	/**
	 * These offsets set the detour height: a word leaving slot 0 travels 58 above the row, and one
	 * leaving slot 4 travels 61 below it.
	 */
	int spostamento1 = 58;
	int spostamento2 = 61;
	/**
	 * True from a click until that move's callback has rotated situazioneAttuale; clicks in
	 * between are ignored, so a timeline never targets words using stale slot contents.
	 */
	boolean inMovimento = false;

	public Scene27a() {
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

		// Advancing the manager here drives every timeline in the scene, so no move, callback or
		// reveal completes unless render keeps running.
		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The stage step is capped at 1/30 s, while the tween manager above still receives the
		// uncapped delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();

		// Drawn after stage.draw, so the particles appear over the actors.
		if (animazioneFinita)
			particleEffect.draw(batch, delta);

		batch.end();

		// Checked every frame, so holding BACK calls nextLevel with -1 on each frame until the
		// screen changes.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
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
		// The stretch viewport keeps the 480x800 coordinates used by all positions below at any
		// window size.
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "door.png"));
		// The door texture is cut into two equal halves side by side; frame 0 is shown now and
		// apriPorta swaps in frame 1.
		animazioneFrames = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(145, 259);
		stage.addActor(porta);

		grigliaTexture = new Texture(Gdx.files.internal(PRE + "griglia.png"));
		griglia = new Image(grigliaTexture);
		griglia.setPosition(9, 633);
		Common.centraOrigine(griglia);
		stage.addActor(griglia);

		for (int i = 0; i < paroleTexture.length; i++) {
			paroleTexture[i] = new Texture(Gdx.files.internal(PRE + i + "a.png"));
		}

		// mettere in moto le parole

		for (int i = 0; i < parole.length; i++) {
			situazioneAttuale[i] = i; // indice parola
			parole[i] = new Image(paroleTexture[permutazione[i]]);
			parole[i].setPosition(xPosizioni[i], yPosizioni[i]);
			Common.centraOrigine(parole[i]);
			stage.addActor(parole[i]);

			// Copied into a final local for the listener. It is compared against situazioneAttuale
			// rather than a slot number, because words move between slots.
			final int indice = i;
			parole[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only the word in slot 0 reacts here. Example from the start state 0,1,2,3,4:
					// clicking word 0 sends it up to y 717, across to x 294, then down into slot 3
					// while words 1, 2, 3 slide into slots 0, 1, 2. Slot 4 is untouched.
					if (indice == situazioneAttuale[0] && !inMovimento) {
						inMovimento = true;
						SuoniSingleton.getInstance().playCampana1();

						Timeline.createSequence()
								.beginSequence()
								// 1. salire
								.push(Tween.to(parole[indice], 1, 0.5f).target(
										xPosizioni[0], yPosizioni[0] + spostamento1).ease(Linear.INOUT))
								.push(Tween.to(parole[indice], 1, 0.5f).target(
										xPosizioni[3], yPosizioni[0] + spostamento1).ease(Linear.INOUT))
								// 2. scendere e spostare tutti
								.beginParallel()
								.push(Tween.to(parole[indice], 1, 0.5f).target(
										xPosizioni[3], yPosizioni[3]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[1]], 1, 0.5f).target(
										xPosizioni[0], yPosizioni[0]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[2]], 1, 0.5f).target(
										xPosizioni[1], yPosizioni[1]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[3]], 1, 0.5f).target(
										xPosizioni[2], yPosizioni[2]).ease(Linear.INOUT))

								.end()
								.end()
								.setCallback(new TweenCallback() {

									@Override
									public void onEvent(int type, BaseTween<?> source) {
										// Rotates slots 0 to 3 left to match what the tweens just
										// showed, turning 0,1,2,3,4 into 1,2,3,0,4, before
										// checking for a solution and unlocking input.
										int temp = situazioneAttuale[0];
										situazioneAttuale[0] = situazioneAttuale[1];
										situazioneAttuale[1] = situazioneAttuale[2];
										situazioneAttuale[2] = situazioneAttuale[3];
										situazioneAttuale[3] = temp;

										checkFinito();
										inMovimento = false;
									}
								})
								.start(manager);

					} else if (indice == situazioneAttuale[4] && !inMovimento) {
						// Mirror case for the word in slot 4: it dips to y 598, runs left to x 114
						// and rises into slot 1 while the words in slots 1 to 3 shift right. Slot
						// 0 stays put.
						inMovimento = true;
						SuoniSingleton.getInstance().playCampana1();

						Timeline.createSequence()
								.beginSequence()
								// 1. scendere
								.push(Tween.to(parole[indice], 1, 0.5f).target(
										xPosizioni[4], yPosizioni[4] - spostamento2).ease(Linear.INOUT))
								.push(Tween.to(parole[indice], 1, 0.5f).target(
										xPosizioni[1], yPosizioni[4] - spostamento2).ease(Linear.INOUT))
								// 2. salire e spostare tutti
								.beginParallel()
								.push(Tween.to(parole[indice], 1, 0.5f).target(
										xPosizioni[1], yPosizioni[1]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[1]], 1, 0.5f).target(
										xPosizioni[2], yPosizioni[2]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[2]], 1, 0.5f).target(
										xPosizioni[3], yPosizioni[3]).ease(Linear.INOUT))
								.push(Tween.to(parole[situazioneAttuale[3]], 1, 0.5f).target(
										xPosizioni[4], yPosizioni[4]).ease(Linear.INOUT))

								.end()
								.end()
								.setCallback(new TweenCallback() {

									@Override
									public void onEvent(int type, BaseTween<?> source) {
										// Rotates slots 1 to 4 right, so 0,1,2,3,4 becomes
										// 0,4,1,2,3.
										int temp = situazioneAttuale[4];
										situazioneAttuale[4] = situazioneAttuale[3];
										situazioneAttuale[3] = situazioneAttuale[2];
										situazioneAttuale[2] = situazioneAttuale[1];
										situazioneAttuale[1] = temp;

										checkFinito();
										inMovimento = false;
									}
								})
								.start(manager);
					}
				}
			});
		}

		// Santa and gift are built now but only added to the stage by apriPorta.
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(121, 214);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(201, 366);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// Copies the loaded emitters, empties the effect's own list and puts back only the third
		// one. The particle file must therefore define at least three emitters, or get(2) throws.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// The effect is centred on the gift, at x = 201 + width / 2 and y = 366 + height / 2.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		scia = new Scia(stage, camera, manager);
	}

	/**
	 * controllo di vincitta
	 */
	private void checkFinito() {
		// Stays true only if every one of the five slots matches; a single mismatch is enough to
		// leave the puzzle unsolved.
		boolean corretto = true;

		for (int i = 0; i < situazioneAttuale.length; i++) {
			if (permutazione[situazioneAttuale[i]] != soluzione1[i])
				corretto = false;
		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			// animazione soluzione
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < parole.length; i++) {
				t.push(Tween.to(parole[i], 3, 2f).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(parole[i], 5, 2f).target( 0).ease(Linear.INOUT));
				// Disabling touch on every word stops further moves while the 2-second closing
				// tweens run and afterwards.
				parole[i].setTouchable(Touchable.disabled);
			}

			// The callback fires once all parallel word tweens have finished, and only then does
			// the door reveal start.
			t.end()
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					})
					.start(manager);

		}
	}

	private void apriPorta() {
		// Swaps the door to the second half of its texture.
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);
		// Both images start with alpha 0, and the sequence below tweens santa and then the gift to
		// 1, two seconds each, so they appear one after the other.
		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);

		SuoniSingleton.getInstance().playHohoho();

		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(santa, 5, 2f).target(1).ease(Linear.INOUT))
				.push(Tween.to(regalo, 5, 2f).target(1).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						SuoniSingleton.getInstance().playCampanelle();
						// From here on render also draws the particle effect over the gift.
						animazioneFinita = true;
					}
				})
				.start(manager);

		// Attached straight away, so the gift responds to clicks as soon as it is on the stage,
		// even while the sequence above is still running.
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removing the listener inside its own handler means a second click can't call
				// nextLevel again.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene27a.this, NUM_SCENA + 1);
			}
		});

		// Pulses the gift toward 0.95 and back to 1, half a second each way, repeating forever
		// with no delay between cycles.
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT))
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

	@Override
	public void dispose() {
		// Releases the parent's resources first, then every texture, batch, stage and effect that
		// show created.
		super.dispose();
		Common.dispose(particleEffect);
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
		Common.dispose(grigliaTexture);
		for (int i = 0; i < paroleTexture.length; i++) {
			Common.dispose(paroleTexture[i]);
		}
	}

}
