/*
 * Runs scene 7, where the player puts the matches in the bag, selects them and uses them on the
 * candle. Lighting the candle starts two flame effects and reveals a reindeer and a gift behind
 * the window, and tapping the gift moves on to scene 8. The state of the bag slot 0 in
 * SaccaSingleton decides what a tap on the matches or the candle does. render draws the flames
 * once accendiCandele is set, and it slides the books with the device tilt.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene7 extends GameScreen{

	int 				NUM_SCENA = 7;
		
	Texture 			backgroundTexture, finestraTexture, libriTexture, regaloTexture, rennaTexture, fiammiferiTexture, candleTexture;
	TextureRegion[] 	animazioneFrames;
	Image 				background, finestra, libri, regalo, renna, fiammiferi, candle;
	
	SpriteBatch 		batch;
	OrthographicCamera 	camera;
	
	public ParticleEffect	particleEffect, particleEffect2;

	Scia scia;

	/**
	 * State is reset here in the constructor and not in show, so the flags are cleared once for
	 * each instance.
	 */
	public Scene7(){
		init();
	}
	
	@Override
	public void init() {
		super.init();
		
		portaAperta 	= false;
		accendiCandele 	= false;
	}

	@Override
	public void render (float delta) {
		
	    Gdx.gl.glClearColor(0, 0, 0, 1);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

	    if (manager != null)	manager.update(delta); 

	    camera.update();
	    batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		stage.draw();
		
		batch.begin();	
			// The flames appear only after a successful candle tap, which sets accendiCandele.
			if (accendiCandele){
				particleEffect.draw(batch, delta);
				particleEffect2.draw(batch, delta);
			}
		batch.end();	
	    
		// Each frame, the books move by half the accelerometer X value, in the opposite direction;
		// a reading of 4 moves them 2 units left.
		libri.setPosition(libri.getX()-Gdx.input.getAccelerometerX()/2, libri.getY());
		
		// Keeps the books' x between -143 and 465, so part of the image always stays on the
		// 480-wide screen.
		if (libri.getX() >= 480-15){
			libri.setPosition(480-15, libri.getY());
		}
    	if (libri.getX() < -143){
    		libri.setPosition(-143, libri.getY());
    	}

        if( Gdx.input.isKeyPressed( Keys.BACK ) )
        {
        	ScreenManager.getInstance().nextLevel(this, -1);
        }
		
	}

	@Override
	public void resize (int width, int height) {
		stage.getViewport().update(width, height);
		
	}
	
	@Override
	public void show () {
		
		ScreenManager.getInstance().dispose(this.NUM_SCENA-1);
	
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
	    stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, this.NUM_SCENA);

		finestraTexture		= new Texture(Gdx.files.internal("data/scene7/finestra.png"));
		// Splits the image into two equal halves: frame 0 is shown at first and frame 1 after
		// apriFinestra.
		animazioneFrames 	= TextureRegion.split(finestraTexture, finestraTexture.getWidth()/2, finestraTexture.getHeight())[0];
			
		backgroundTexture	= new Texture(Gdx.files.internal("data/scene7/bg.jpg"));
		background 			= new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		finestra 			= new Image(new TextureRegionDrawable(animazioneFrames[0]));
		finestra.setPosition(100, 464);
		stage.addActor(finestra);
		// Z-index 10 for the window and 12 for the books keep the books drawn in front of the
		// window.
		finestra.setZIndex(10);

		fiammiferiTexture	= new Texture(Gdx.files.internal("data/scene7/fiammiferi.png"));
		fiammiferi 			= new Image(fiammiferiTexture);
		fiammiferi.setPosition(131, 243);
		stage.addActor(fiammiferi);

		fiammiferi.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	
		    	SuoniSingleton.getInstance().playClickmetallico2();
		    	
		    	// Each tap moves slot 0 one step: state 0 inserts the matches, state 1 selects
		    	// them and state 2 deselects them.
		    	if (SaccaSingleton.getInstance().getSelezionato(0) == 0){
		    		SaccaSingleton.getInstance().inserisciOggetto(0, fiammiferi);
		    	} else if (SaccaSingleton.getInstance().getSelezionato(0) == 1){
		    		SaccaSingleton.getInstance().selezionaOggetto(0);
		    	} else if (SaccaSingleton.getInstance().getSelezionato(0) == 2){
		    		SaccaSingleton.getInstance().deselezionaOggetto(0);
		    	}
		    }
		});

		
		candleTexture		= new Texture(Gdx.files.internal("data/scene7/candle.png"));
		candle 				= new Image(candleTexture);
		candle.setPosition(226, 356);
		stage.addActor(candle);

		candle.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	
		    	// Only a tap made while slot 0 is in state 2 lights the candle; turning off touch
		    	// makes this happen only once.
		    	if (SaccaSingleton.getInstance().getSelezionato(0) == 2){
			    	candle.setTouchable(Touchable.disabled);
			    	
			    	SuoniSingleton.getInstance().playFire();
			    	particleEffect.start();
			    	particleEffect2.start();
			    	accendiCandele = true;
			    	
			    	apriFinestra();
		    	}
		    }
		});

		rennaTexture		= new Texture(Gdx.files.internal("data/scene7/renna.png"));
		renna 				= new Image(rennaTexture);
		// The reindeer and the gift are built here but only added to the stage in apriFinestra.
		renna.setPosition(90, 443);
		
		regaloTexture		= new Texture(Gdx.files.internal("data/regalo7.png"));
		regalo 				= new Image(regaloTexture);
		regalo.setPosition(124, 442);
		
		particleEffect		= new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/fuoco_candela.p"), Gdx.files.internal("data/particle"));
		// Two copies of the same flame file, at (275,450) and (305,420), one for each wick.
		particleEffect.setPosition(275, 450);
		
		particleEffect2		= new ParticleEffect();
		particleEffect2.load(Gdx.files.internal("data/particle/fuoco_candela.p"), Gdx.files.internal("data/particle"));
		particleEffect2.setPosition(305, 420);
		
		libriTexture		= new Texture(Gdx.files.internal("data/scene7/libri.png"));
		libri 				= new Image(libriTexture);
		// The books are added after the candle and the matches, so they are drawn above them.
		libri.setPosition(122, 238);
		stage.addActor(libri);
		libri.setZIndex(12);

		Common.apriPortaInizale(stage, manager, this.NUM_SCENA);	
		scia = new Scia(stage, camera, manager);
	}
	
	// LOGICA
	
	// variabili 
	boolean portaAperta 		= false;
	boolean accendiCandele 		= false;
	
	private void apriFinestra(){
		
    	SuoniSingleton.getInstance().playCampanelle();
    	
		finestra.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		
		portaAperta = true;
	
		// Adding the actors here puts them above everything already on the stage, and alpha 0
		// hides them until the type 5 tweens raise it to 1.
		stage.addActor(renna);
		stage.addActor(regalo);

		renna.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);		
		  
		Timeline.createSequence()
		.beginSequence() 

			.push(Tween.to(renna, 5, 3f).target(1f).ease(Elastic.INOUT))
			.pushPause(.5f)
			.beginParallel()
			.push(Tween.to(regalo, 5, 3f).target(1f).ease(Elastic.INOUT))
			.end().end()
		
		.setCallback(new TweenCallback() 
				{
					@Override
					public void onEvent(int type, BaseTween<?> source) 
					{
					}
				})
		.start(manager);

		regalo.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);    	
				// Removes the listener so that repeated taps do not trigger the door close and the
				// level change again.
				regalo.removeListener(this);
				
				SuoniSingleton.getInstance().playCampanajingle();
				
		    	ScreenManager.getInstance().nextLevel(Scene7.this, NUM_SCENA+1);
		    }
		});
		
		// Animazione pulsante del regalo
		Timeline.createSequence()
		.beginSequence() 
			.push(Tween.to(regalo, 3, .5f).target(.95f, .95f).ease(Linear.INOUT))
			.push(Tween.to(regalo, 3, .5f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeat(Tween.INFINITY, 0).start(manager);
		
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
		// Every resource created in show is released here, so show must have run before dispose.
		super.dispose();
		
		backgroundTexture.dispose();
		finestraTexture.dispose();
		libriTexture.dispose();
		regaloTexture.dispose();
		rennaTexture.dispose();
		fiammiferiTexture.dispose();
		candleTexture.dispose();
		
		particleEffect.dispose();
		particleEffect2.dispose();
		
		batch.dispose();
		Common.dispose(stage);

		scia.dispose();
	}

}
