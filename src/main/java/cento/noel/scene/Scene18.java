/*
 * Runs an accelerometer puzzle screen: each press of the button samples the device tilt and
 * compares it with the next direction in a four-step sequence. A match starts a looping pulse on
 * that step's sign, and a mismatch resets all progress. show() builds the stage and every actor,
 * and the button listener drives contatore through the sequence. Reaching the end calls
 * apriPorta(), which swaps the door frame, brings in the figure and the gift, and arms the gift to
 * advance to the next scene. render() advances the shared tween manager before the stage, and
 * draws the particle burst only after the opening timeline has finished.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Linear;

import cento.noel.common.Common;
import cento.noel.common.Costanti;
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene18 extends GameScreen{
	
	
	//scene18: smartphone
	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	
	Texture portaTexture;
	/**
	 * Frames cut from the single-row door sheet; index 0 is shown while closed and index 1 is
	 * swapped in by apriPorta().
	 */
	TextureRegion animazioneFrames[];
	Image porta;
	
	Image bottone;
	Texture bottoneTexture;
	
	Image regalo;
	Texture regaloTexture;
	Image santa;
	Texture santaTexture;
	
	Scia scia;
	
	//scene18: variabili
	int NUM_SCENA=18;
	
	//direzioni lette dall'accelerometro
	int SINISTRA=0;
	/**
	 * Direction codes returned by decodificaMovimento(); there is no code 3, and NIENTE never
	 * appears in soluzione, so a reading that matches no direction always counts as a wrong step.
	 */
	int CENTRO=1;
	int DESTRA=2;
	int BASSO=4;
	int NIENTE=5;
	/**
	 * Tolerance passed to Common.inRange for both axes of every direction test.
	 */
	float tolleranza=2;
	
	/**
	 * Expected order of directions; contatore indexes it, so its length of 4 must match
	 * animazioni, cartelli and the contatore==4 end check.
	 */
	int soluzione[]={DESTRA, SINISTRA, BASSO, DESTRA}; //<--- PASSWORD
	/**
	 * Looping pulse started for each correctly entered step, kept so that a wrong step can kill
	 * the ones already running.
	 */
	Timeline animazioni[]=new Timeline[4];
	
	Texture cartelliTexture[]=new Texture[4];
	Image cartelli[]=new Image[4];
	
	/**
	 * Number of steps entered correctly so far, from 0 to 4.
	 */
	int contatore=0;
	boolean portaAperta=false;
	/**
	 * Set by the door timeline's callback; gates the particle draw in render().
	 */
	boolean animazioneFinita=false;
	
	//particle effect
	public ParticleEffect particleEffect;
	
	/**
	 * Starting coordinates of the four signs, indexed like cartelli.
	 */
	int posizioneInizialeX[]={76, 7, 58, 76};
	int posizioneInizialeY[]={344, 309, 215, 188};
	
	
	public Scene18(){
		init();
	}
	
	@Override
	public void init() {	
		// Resets puzzle progress; the constructor calls it too, so a fresh instance starts at step
		// 0 with the door closed.
		super.init();
		contatore=0;
		portaAperta=false;
		animazioneFinita=false;
	}
	
	@Override
	public void render(float delta) {
		//clear screen & draw BG
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// MIXED UPDATE
		if(manager!=null){
			// The tween manager is advanced before stage.act, so actor values changed by tweens
			// are already current when the stage draws.
			manager.update(delta);
		}
		
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The stage time step is capped at 1/30 s so a long frame does not make actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1f/30f));
		stage.draw();		
		
		// The batch is drawn after the stage, so the particles appear on top of every actor.
		batch.begin();
		if(animazioneFinita){
			particleEffect.draw(batch, delta);
		}
		batch.end();
		
		//----------------------------------
		//HANDLE BACK BUTTON
		//----------------------------------
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// -1 is passed as the target level for the back key.
			ScreenManager.getInstance().nextLevel(this, -1);
		}
		
		//DEBUG
		if(Gdx.input.isKeyPressed(Keys.SPACE)&& Costanti.DEBUG){
			// Debug shortcut that opens the door without solving the puzzle, active only when
			// Costanti.DEBUG is set.
			apriPorta();
		}
		
	}

	
	@Override
	public void resize(int width, int height) {
		// StretchViewport scales the fixed 480x800 world to the window without keeping the aspect
		// ratio.
		stage.getViewport().update(width, height);
	
	}

	/**
	 * Builds the whole scene; render() and dispose() use fields created only here, so this must
	 * run first.
	 */
	@Override
	public void show() {
		//----------------------------------------------------
		//Dispose previous scene
		//----------------------------------------------------
		ScreenManager.getInstance().dispose(NUM_SCENA-1);
		
		//----------------------------------------------------
		//Setup camera, sprite batch
		//----------------------------------------------------
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		// The stage becomes the input processor so the button and gift listeners receive touches.
		stage=new Stage(new StretchViewport(480, 800, camera));//generica scena
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		//SACCA
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		portaTexture = new Texture(Gdx.files.internal("data/scene18/specchio2.png"));
		// Splits the sheet into 287x356 cells and keeps row 0 as the door frames.
		animazioneFrames = TextureRegion.split(portaTexture, 287, 356)[0];
			
		//----------------------------------------------------
		//SETUP BG e porta
		//----------------------------------------------------
		backgroundTexture = new Texture(Gdx.files.internal("data/scene18/bg.jpg"));
		background=new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit world.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		//setup porta chiusa
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		// The door is added to the stage after the signs and the button, so it is drawn over them;
		// santa and regalo are added later still, in apriPorta(), and so appear in front of it.
		porta.setPosition(140, 320);
		
		//CARTELLI
		for(int i=0;i<cartelli.length;i++){
			cartelliTexture[i]=new Texture(Gdx.files.internal("data/scene18/d"+i+".png"));
			cartelli[i]=new Image(cartelliTexture[i]);
			cartelli[i].setPosition(posizioneInizialeX[i], posizioneInizialeY[i]);	
			stage.addActor(cartelli[i]);
		}
		
		//BOTTONE
		bottoneTexture=new Texture(Gdx.files.internal("data/scene18/button.png"));
		bottone=new Image(bottoneTexture);
		bottone.setPosition(63, 589);
		stage.addActor(bottone);
		Common.centraOrigine(bottone);
		bottone.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Short press feedback on the button: targets 0.9 then back to 1, 0.2 s each way.
				Timeline t=Timeline.createSequence().beginSequence()
						.push(Tween.to(bottone, 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
						.push(Tween.to(bottone, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
						.end();
				t.start(manager);
				
				
				// Tilt is read at the moment of the tap. For example, a first tap while
				// decodificaMovimento() returns DESTRA matches soluzione[0] and moves contatore to
				// 1, while a tap returning CENTRO or NIENTE fails at any step.
				if(soluzione[contatore]!=decodificaMovimento()){
					SuoniSingleton.getInstance().playErrore();
					//richiudiamo tutto
					for(int i=0;i<contatore;i++){
						// Only indices below contatore hold started timelines, so the loop never
						// touches an empty slot.
						animazioni[i].kill();
					}
					// A wrong step restarts the whole sequence from the first direction.
					contatore=0;
					return;
				}else{
					SuoniSingleton.getInstance().playCampana1();
				}
				
				// The sign for this step gets a tween between targets 0.95 and 1, 0.5 s each way,
				// repeated forever.
				animazioni[contatore]=Timeline.createSequence().beginSequence()
					.push(Tween.to(cartelli[contatore], 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
					.push(Tween.to(cartelli[contatore], 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))
					.end()
					.repeat(Tween.INFINITY, 0);
				animazioni[contatore].start(manager);
				contatore++;
				if(contatore==4){
					// Disabling the button stops further taps, which would otherwise read
					// soluzione[4] past the end of the array.
					bottone.setTouchable(Touchable.disabled);
					apriPorta();
				}
			}

			
		});
		
		//santa
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(175, 251);
		
		//regalo
		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(255, 404);
		
		stage.addActor(porta);
		
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"),
				Gdx.files.internal("data/particle"));
		
		// The emitter list is copied before clearing, because clear() empties the list the effect
		// itself holds. Only the emitter at index 2 is kept, so the effect file must define at
		// least three.
		Array<ParticleEmitter> emitters=new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// Centres the emission on the gift.
		particleEffect.setPosition(regalo.getX()+regalo.getWidth()/2,
				regalo.getY()+regalo.getHeight()/2);


		//--------------------
		//apri porta freccia
		//--------------------
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		
		scia=new Scia(stage, camera, manager);
	}
	
	/**
	 * Maps the current accelerometer X and Y to a direction code. The branches are checked in
	 * order, and the first one whose two Common.inRange tests both pass wins; otherwise NIENTE is
	 * returned.
	 */
	private int decodificaMovimento(){
		float vx=Gdx.input.getAccelerometerX();
		float vy=Gdx.input.getAccelerometerY();
		if(Common.inRange(-10f, vx, tolleranza) && Common.inRange(0f, vy, tolleranza)){
			return SINISTRA;
		}else if(Common.inRange(0f, vx, tolleranza) && Common.inRange(10f, vy, tolleranza)){
			return CENTRO;
		}else if(Common.inRange(10f, vx, tolleranza) && Common.inRange(0f, vy, tolleranza)){
			return DESTRA;
		}else if(Common.inRange(0f, vx, tolleranza) && Common.inRange(-10f, vy, tolleranza)){
			return BASSO;
		}else{
			return NIENTE;
		}
		
	}
	
	/**
	 * Shows door frame 1, then adds the figure and the gift with zero alpha. It runs a 3 s tween
	 * on the figure, a 0.5 s pause and a 3 s tween on the gift, then flags animazioneFinita so the
	 * particles start. It also makes the gift clickable and starts its endless pulse.
	 */
	private void apriPorta(){
		SuoniSingleton.getInstance().playHohoho();
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta=true;
		stage.addActor(santa);
		stage.addActor(regalo);
		santa.setColor(1f, 1f, 1f, 0f);
		regalo.setColor(1f, 1f, 1f, 0f);
		Timeline.createSequence().beginSequence()
			.push(Tween.to(santa, 5, 3f).target(1f).ease(Elastic.INOUT))
			.pushPause(0.5f)
			.beginParallel()
				.push(Tween.to(regalo, 5, 3f).target(1f).ease(Elastic.INOUT))
			.end().end()
			.setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Runs when the whole sequence completes, about 6.5 s after it starts.
					animazioneFinita=true;
				}
			})
		.start(manager);
		
		regalo.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removing the listener first means a second tap during the transition cannot
				// request the next level again.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				// Moves on to scene 19 (NUM_SCENA+1).
				ScreenManager.getInstance().nextLevel(Scene18.this, NUM_SCENA+1);
			}
		});
		Timeline.createSequence().beginSequence()
			.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
			.push(Tween.to(regalo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))
			.end()
			.repeat(Tween.INFINITY, 0).
		start(manager);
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
		// Every texture created in show() is released here, along with the particle effect, the
		// batch, the stage and scia.
		backgroundTexture.dispose();
		portaTexture.dispose();
		bottoneTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		for(int i=0;i<cartelliTexture.length;i++){
			cartelliTexture[i].dispose();
		}
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}


}
