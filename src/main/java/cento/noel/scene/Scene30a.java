/*
 * Runs scene 30a as a screen: a scroll covers the door area, and two buttons must be pressed in an
 * 11-step order to remove it. Each press plays a bell, runs a short press tween and moves a
 * progress counter along the solution array. When the counter reaches the end, the buttons and the
 * scroll are removed, and apriPorta fades in Santa and a gift. Tapping that gift moves to scene
 * 31. Rendering follows the same order as the other scenes: tween manager, then stage, then one
 * particle emitter once the reveal ends.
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene30a extends GameScreen {
	int NUM_SCENA = 30;
	SpriteBatch batch;
	Texture backgroundTexture;
	OrthographicCamera camera;
	Image background;
	public ParticleEffect particleEffect;
	Texture portaTexture;
	Image porta;
	Texture regaloTexture;
	Texture santaTexture;
	Image regalo;
	Image santa;
	boolean portaAperta = false;
	boolean animazioneFinita = false;
	Scia scia;
	Texture[] pulsanteTexture = new Texture[2];
	float[] xPulsante = { 11, 368 };
	float[] yPulsante = { 178, 178 };
	
	Image[] pulsante = new Image[2];
	/**
	 * Field initialisers run in order, so NUM_SCENA is already 30 here, which gives the folder
	 * "data/scene30a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	String[] nomiImmagini = { "pulsante1.png", "pulsante2.png" };
	
	//soluzione del puzzle
	int[] soluzione = { 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1 };
	/**
	 * Count of correct presses in a row, from 0 to soluzione.length.
	 */
	int sequenza=0;

	public Scene30a() {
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

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Aggiorna e disegna lo stage
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();
		if (animazioneFinita)
			particleEffect.draw(batch, delta);
		batch.end();

		// esci se premuto tasto "indietro" di android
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

		// lo stage e' gestito dalla classe base
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// creo la sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// porta
		portaTexture = new Texture(Gdx.files.internal(PRE + "pergamena.png"));
		// The scroll is added after the loop, so it draws above the buttons; it is removed once
		// the puzzle is solved.
		porta = new Image(portaTexture);

		porta.setPosition(78, 297);

		// pulsanti
		for (int i = 0; i < pulsante.length; i++) {
			// Final copy of i so each listener knows which button it belongs to.
			final int indice=i;
			pulsanteTexture[i] = new Texture(Gdx.files.internal(PRE + nomiImmagini[i]));
			pulsante[i] = new Image(pulsanteTexture[i]);
			pulsante[i].setPosition(xPulsante[i], yPulsante[i]);
			Common.centraOrigine(pulsante[i]);
			stage.addActor(pulsante[i]);
			
			//gestisco evento di click
		
			pulsante[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// suono
					SuoniSingleton.getInstance().playCampana1();
					// Press feedback: tween type 3 goes to 0.9 and back to 1, 0.2 s each, running
					// once.
					Timeline.createSequence()
							.beginSequence()
							.push(Tween.to(pulsante[indice], 3, 0.2f).target(0.9f, 0.9f)
									.ease(Linear.INOUT))
							.push(Tween.to(pulsante[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).end()
							.start(manager);
					
					// se clicco il pulsante esatto incremento sequenza
					if (sequenza < soluzione.length) {
						// A wrong button restarts at 1 if it matches soluzione[0], and at 0
						// otherwise. For example, after 1,1,0 the counter is 3; pressing 1 then
						// sets it to 1, and pressing 0 sets it to 0.
						if (soluzione[sequenza] == indice)
							sequenza++;
						else
						if (soluzione[0] == indice)
							{sequenza=1;}
						else
							{sequenza=0;}//reset
						// nel caso di sequenza giusta
						if (sequenza == soluzione.length) {
							//rimuovo i pulsanti
							for (int j = 0; j < pulsante.length; j++) {
								pulsante[j].remove();
							}
							porta.remove();
							apriPorta();
						}
					}
				}
			});
		}

		// Santa and the gift are created here but are added to the stage only by apriPorta.
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(140, 273);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(221, 420);

		stage.addActor(porta);

		// Carico l'effetto particellare
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"),
				Gdx.files.internal("data/particle"));
		// uno solo degli emettitori
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));

		// Particles are centred on the gift, which is not yet on stage.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2,
				regalo.getY() + regalo.getHeight() / 2);

		// apro porta sfigata
		Common.apriPortaInizale(stage, manager, NUM_SCENA);

		// scie
		scia = new Scia(stage, camera, manager);

	}

	private void apriPorta() {
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);
		// Alpha 0, so both actors start invisible until the type 5 tweens raise them to 1.
		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);
		// suono
		SuoniSingleton.getInstance().playHohoho();

		TweenCallback cb = new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// suono
				SuoniSingleton.getInstance().playCampanelle();
				animazioneFinita = true;
			}
		};

		// Santa goes first and the gift second, 2 s each; after 4 s the callback rings the bells
		// and starts particle drawing.
		Timeline timeline = Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
				.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT)).end().setCallback(cb);
		timeline.start(manager);

		// clicco regalo
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing this listener means a double tap cannot request scene 31 twice.
				regalo.removeListener(this);
				// suono
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene30a.this, NUM_SCENA + 1);
			}
		});

		// animo il regalo
		timeline = Timeline.createSequence().beginSequence()
				.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
				.push(Tween.to(regalo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0);

		timeline.start(manager);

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

		// Every resource goes through Common.dispose, including particleEffect, which show always
		// creates.
		Common.dispose(particleEffect);
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
		for (int i = 0; i < pulsanteTexture.length; i++)
			Common.dispose(pulsanteTexture[i]);

	}

}
