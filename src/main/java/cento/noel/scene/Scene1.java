/*
 * Runs the first interactive scene. show() builds a 480x800 stage with a background, a clickable
 * door, a clickable horse looping on a tween and a particle effect. The first door click switches
 * the door to its second frame, adds santa and regalo, and plays a tween sequence whose callback
 * turns on particle drawing. Clicking regalo calls Common.chiudiPortaInizale and moves
 * ScreenManager to scene NUM_SCENA+1. Every tween runs on the inherited manager, which render
 * advances each frame, and the back key sends ScreenManager to level -1.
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

/*
 *Carica la prima scena( porta chiusa)
 *al click apre la porta
 */

public class Scene1 extends GameScreen {


	
	/**
	 * The scene index passed to SaccaSingleton, the Common door helpers and nextLevel; advancing
	 * uses NUM_SCENA+1, so scene 1 leads to scene 2.
	 */
	int NUM_SCENA=1;
	
	public ParticleEffect particleEffect;
	
	// camera
	OrthographicCamera camera;
	
	// batch
	SpriteBatch batch;
	
	Texture backgroundTexture;
	Image background;
	
	//porta
	Texture portaTexture;
	Image porta;
	
	/**
	 * portaAperta stops apriPorta from running on a second door click, and animazioneFinita keeps
	 * the particle effect undrawn until the open sequence's callback fires.
	 */
	boolean portaAperta=false;
	boolean animazioneFinita=false;
	
	//santa
	Texture santaTexture; 
	Image santa;
	
	//regalo
	Texture regaloTexture;
	Image regalo;
	
	//cavallo
	Texture cavalloTexture; 
	Image cavallo;
	
	//scia
	Scia scia;

	/**
	 * Frames cut from the door texture: index 0 is shown first and index 1 after apriPorta.
	 */
	TextureRegion[] animazioneFrames;
	
	public Scene1() {
		init();
	}
	
	@Override
	public void init() {
		// Resets both flags, so an instance that is initialised again starts with the first door
		// frame and no particles.
		super.init();
		portaAperta=false;
		animazioneFinita=false;
	}

	@Override
	public void render(float delta) {
	    Gdx.gl.glClearColor(0, 0, 0, 1);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); 
	    // manager may be null. When it is set, advancing it here drives every tween started in
	    // show and apriPorta.
	    if (manager!=null)
	    	manager.update(delta);
	    

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
		// The stage step is capped at 1/30 s so that a long frame cannot jump the actors forward;
		// it uses the graphics delta rather than the delta argument.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		

		//particelle
		batch.begin();
		// Until the open sequence finishes, the effect is neither drawn nor advanced.
		if (animazioneFinita)
		particleEffect.draw(batch, delta);
		batch.end();
		 
		//icona del telefono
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
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		// StretchViewport maps the 480x800 space onto any window size and stretches rather than
		// keeping the aspect ratio; resize only passes the new size on.
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		batch= new SpriteBatch();
		
		
		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);
		
		// init background
				backgroundTexture = new Texture(Gdx.files.internal("data/bg.jpg"));
				background = new Image(backgroundTexture);
				background.setPosition(0, 800 - background.getHeight());
				stage.addActor(background);
				
				
				// porta
				portaTexture = new Texture(Gdx.files.internal("data/scene1/door1.png"));
				// Splits the door sheet into 294x423 cells and keeps the first row. Frames 0 and 1
				// are both used, so the sheet must be at least 588 pixels wide.
				animazioneFrames = TextureRegion.split(portaTexture, 294, 423)[0];
				porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));		
			    porta.setPosition(140,273);
			    porta.addListener(new ClickListener() { 
					@Override
					public void clicked (InputEvent event, float x, float y) {
			    	if (!portaAperta) apriPorta();
			    	}
			    });
			    
			    // regalo/santa
				santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
				santa = new Image(santaTexture);
			    // santa and regalo are created here but only added to the stage by apriPorta.
			    santa.setPosition(140,273);
			    
			    regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
				regalo = new Image(regaloTexture);
			    regalo.setPosition(221,420);
				
			    //aggiungo
				stage.addActor(porta);
				
				//cavallo
				cavalloTexture = new Texture(Gdx.files.internal("data/scene25/cavallo.png"));
				cavallo =new Image(cavalloTexture);
				cavallo.setPosition(22,187);
				stage.addActor(cavallo);
				
				//tween cavallo
				cavallo.setOrigin(100,10);
				// Tween type 4 moves the horse to 5 and then to -5, one second each, about the
				// origin set just above, and yoyo repeats it forever with no delay.
				Timeline.createSequence().beginSequence().
						push(Tween.to(cavallo, 4, 1).target(5).ease(Linear.INOUT)).
						push(Tween.to(cavallo, 4, 1).target(-5).ease(Linear.INOUT)).end().
						repeatYoyo(Tween.INFINITY, 0).start(manager);
				cavallo.addListener(new ClickListener() { 
					@Override
					public void clicked (InputEvent event, float x, float y) {
			    	SuoniSingleton.getInstance().playCavallo();
			    	}
			    });
				
				
				// Load the particle effect
		        particleEffect = new ParticleEffect();	      
		        particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		        
		        // keep only the third emitter of the effect
		        Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		        // The copy is taken first because clearing the effect's own list would lose
		        // emitter 2. test.p must hold at least three emitters, or get(2) throws.
		        particleEffect.getEmitters().clear();
		        particleEffect.getEmitters().add(emitters.get(2));
 
		        // And reposition
		        particleEffect.setPosition(regalo.getX()+regalo.getWidth()/2, regalo.getY()+regalo.getHeight()/2);
		        
		        
		        //aggiungo la porta e anime
		        Common.apriPortaInizale(stage,manager,NUM_SCENA);
		        
		        
		        scia= new  Scia( stage,  camera, manager);
		}
	
	private void apriPorta() {
			
			// The flag is set before any tween starts, so door clicks made during the animation
			// are ignored.
			porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
			portaAperta=true;
			stage.addActor(santa);
			stage.addActor(regalo);
			// Both actors are made transparent as they are added, so they stay unseen until the
			// tweens of type 5 below reach their targets.
			santa.setColor(1, 1, 1, 0);
			regalo.setColor(1,1,1,0);
			
			SuoniSingleton.getInstance().playHohoho();
			
			// The sequence runs santa and then regalo for two seconds each. Its callback fires
			// after both have finished, playing the bells and allowing particles to draw.
			Timeline.createSequence().beginSequence().
					push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT)).
					push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT)).
					end().setCallback(new TweenCallback() {
		            @Override
		            public void onEvent (int type, BaseTween<?> source) {
		            	SuoniSingleton.getInstance().playCampanelle();
		            	animazioneFinita=true;		               
		            }
		            
		    }	).start(manager);
			
			
			// The listener is attached straight away, so regalo can be clicked before its tween
			// sequence has finished.
			regalo.addListener(new ClickListener() { 
				@Override
				public void clicked (InputEvent event, float x, float y) {
					Common.chiudiPortaInizale(stage,manager,NUM_SCENA);
					regalo.removeListener(this); // per evitare che 2 click raddoppiao la schermata successiva
					SuoniSingleton.getInstance().playCampanajingle();
					ScreenManager.getInstance().nextLevel(Scene1.this, NUM_SCENA+1);
		    	}
		    });
			//li faccio pulsare
			Timeline.createSequence().beginSequence().
					push(Tween.to(regalo, 3, 0.5f).target(0.95f,0.95f).ease(Linear.INOUT)).
					push(Tween.to(regalo, 3, 0.5f).target(1f,1f).ease(Linear.INOUT)).
					end().repeat(Tween.INFINITY,0).start(manager);
			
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
		// Frees the resources that show created, so it needs show to have run first; before show,
		// these fields are null.
		super.dispose();
		particleEffect.dispose();
		portaTexture.dispose();
		backgroundTexture.dispose();
		santaTexture.dispose();
		regaloTexture.dispose();	
		cavalloTexture.dispose();	
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}
	
	
	
	
}
