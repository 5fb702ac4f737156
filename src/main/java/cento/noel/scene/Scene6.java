/*
 * Runs scene 6, a stage where the player taps a bird through four moves, after which the window
 * changes frame and an elf and a gift appear; tapping the gift moves on to scene 7. show builds
 * the camera, stage, actors and particle effect, and registers the bird's click listener. That
 * listener advances the shared counter sequenza, and inAnimazione blocks a new move while one is
 * still running. After the last move, apriFinestra reveals the gift, and its timeline callback
 * sets animazioneFinita so render starts drawing the particles. All tweens run on the inherited
 * manager, which render updates every frame.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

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

public class Scene6 extends GameScreen{

	/**
	 * Used to pick the previous scene to dispose, the scene passed to the door helpers, and the
	 * next level (7).
	 */
	int 				NUM_SCENA = 6;
		
	Texture 			backgroundTexture, finestraTexture, regaloTexture, elfoTexture;
	TextureRegion[] 	animazioneFrames;
	Image 				background, finestra, elfo, regalo;
	
	SpriteBatch 		batch;
	OrthographicCamera 	camera;
	
	/**
	 * Trimmed in show to one emitter and drawn by render only once animazioneFinita is true.
	 */
	public ParticleEffect	particleEffect;
	
	Scia scia;

	@Override
	public void init() {
		super.init();
		
		// Resets the bird and reveal state, so calling show again restarts the puzzle from the
		// first move.
		portaAperta 		= false;
		animazioneFinita 	= false;
		sequenza 			= 0;
		inAnimazione 		= false;
	}

	@Override
	public void render (float delta) {
		
	    Gdx.gl.glClearColor(0, 0, 0, 1);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

	    // The tween manager gets the raw frame delta, while the stage gets a delta capped at 1/30
	    // s (about 0.033).
	    if (manager != null)	manager.update(delta); 

	    camera.update();
	    batch.setProjectionMatrix(camera.combined);
	    
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		stage.draw();
		
		
		batch.begin();	
			// The particles are only drawn after the reveal timeline in apriFinestra has finished.
			if (animazioneFinita == true){
				particleEffect.draw(batch, delta);
			}
		batch.end();	
		
        // The BACK key is polled every frame, so nextLevel(this, -1) is called on each frame the
        // key is held down.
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
		
		// Disposes scene 5 (NUM_SCENA - 1) before this scene builds its own resources.
		ScreenManager.getInstance().dispose(this.NUM_SCENA-1);
		
		init();
	
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
	    stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, this.NUM_SCENA);
		
		finestraTexture		= new Texture(Gdx.files.internal("data/scene6/windows.png"));
		// Cuts the sheet into 112x223 cells and keeps the first row; frame 0 is shown at first and
		// frame 1 after apriFinestra.
		animazioneFrames 	= TextureRegion.split(finestraTexture, 112, 223)[0];
			
		backgroundTexture	= new Texture(Gdx.files.internal("data/scene6/bg.jpg"));
		background 			= new Image(backgroundTexture);
		// Puts the background's top edge at y = 800; for example, an image 900 high is placed at y
		// = -100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		finestra 			= new Image(new TextureRegionDrawable(animazioneFrames[0]));
		finestra.setPosition(42, 497);

		elfoTexture 		= new Texture(Gdx.files.internal("data/scene6/elf.png"));
		elfo 				= new Image(elfoTexture);
		elfo.setPosition(25, 485);
		
		regaloTexture		= new Texture(Gdx.files.internal("data/regalo5.png"));
		regalo 				= new Image(regaloTexture);
		regalo.setPosition(143, 607);
		
		// The elf and the gift are not added here; apriFinestra adds them later, so they sit above
		// the window and the bird.
		stage.addActor(finestra);
		
		particleEffect		= new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));

		// Copies the emitter list before clearing it, because clearing the original would drop the
		// reference to the third emitter (index 2), which is the only one kept.
		Array <ParticleEmitter> currentEmitters = new Array <ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		
		particleEffect.getEmitters().add(currentEmitters.get(2));
		
		// Centres the effect on the gift, for example x = 143 + width / 2.
		particleEffect.setPosition(regalo.getX()+regalo.getWidth()/2, regalo.getY()+regalo.getHeight()/2);

		uccelloTexture		= new Texture(Gdx.files.internal("data/scene6/bird.png"));
		uccello 				= new Image(uccelloTexture);
		uccello.setPosition(posizioniX[0], posizioniY[0]);
		
		stage.addActor(uccello);
		
		// Idle pulse on the bird with tween type 3 between 0.95 and 1, repeated forever; it is
		// stored so case 3 can kill it.
		animazione = Timeline.createSequence()
				.beginSequence() 
					.push(Tween.to(uccello, 3, .5f).target(.95f, .95f).ease(Linear.INOUT))
					.push(Tween.to(uccello, 3, .5f).target(1f, 1f).ease(Linear.INOUT))
				.end().repeat(Tween.INFINITY, 0).start(manager);
		
		uccello.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	
		    	SuoniSingleton.getInstance().playUccello2();
		    	
		    	// Case k moves the bird from posizioni[k] to posizioni[k+1] over 3 s along a
		    	// Catmull-Rom path through interpolazione[k]; case 0 goes from (379,385) through
		    	// (261,479) to (198,324).
		    	switch (sequenza){
		    	// Case 0 needs no busy check, because sequenza is 0 only on the first tap.
		    	case 0:
		    		inAnimazione = true;
		    		Timeline.createSequence().beginSequence()
		    		.push(Tween.to(uccello, 1, 3f).waypoint(interpolazioneX[0], interpolazioneY[0]).target(posizioniX[1], posizioniY[1])
		    				.ease(Quad.INOUT).path(TweenPaths.catmullRom))
		    		.end()
		    		.setCallback(new TweenCallback() 
					{
		    	    	
		    	        @Override
		    	        public void onEvent(int type, BaseTween<?> source) 
		    	        {
		    	        	inAnimazione = false;
		    	        }
		    	    })
		    		.start(manager);
		    		sequenza++;
		    		break;
		    	case 1:
		    		if (inAnimazione == false){
			    		inAnimazione = true;
			    		Tween.to(uccello, 1, 3f).waypoint(interpolazioneX[1], interpolazioneY[1]).target(posizioniX[2], posizioniY[2])
			    				.ease(Quad.INOUT).path(TweenPaths.catmullRom)
			    				.setCallback(new TweenCallback() 
								{
					    	    	
					    	        @Override
					    	        public void onEvent(int type, BaseTween<?> source) 
					    	        {
					    	        	inAnimazione = false;
					    	        }
					    	    })
								.start(manager);
			    		sequenza++;
		    		}
		    		break;
		    	case 2:
		    		if (inAnimazione == false){
			    		inAnimazione = true;
			    		Tween.to(uccello, 1, 3f).waypoint(interpolazioneX[2], interpolazioneY[2]).target(posizioniX[3], posizioniY[3])
			    				.ease(Quad.INOUT).path(TweenPaths.catmullRom)
			    				.setCallback(new TweenCallback() 
								{
					    	    	
					    	        @Override
					    	        public void onEvent(int type, BaseTween<?> source) 
					    	        {
					    	        	inAnimazione = false;
					    	        }
					    	    })
					    		.start(manager);
			    		sequenza++;
		    		}
		    		break;
		    	// The final move has no waypoint and does not set inAnimazione; once sequenza
		    	// reaches 4, no case matches, so later taps only play the sound.
		    	case 3:
		    		if (inAnimazione == false){
			    		animazione.kill();
			    		Tween.to(uccello, 1, 3f).target(posizioniX[4], posizioniY[4]).ease(Quad.INOUT).path(TweenPaths.catmullRom)
			    				.setCallback(new TweenCallback() 
			    				{
			    					
			    	    	        @Override
			    	    	        public void onEvent(int type, BaseTween<?> source) 
			    	    	        {
					    		// When the bird arrives, it starts an endless yoyo between 0.8 and
					    		// 2 on type 3, then reveals the elf and the gift.
					    		Timeline.createSequence()
								.beginSequence() 
									.push(Tween.to(uccello, 3, .5f).target(.8f, .8f).ease(Linear.INOUT))
									.push(Tween.to(uccello, 3, .5f).target(2f, 2f).ease(Linear.INOUT))
								.end().repeatYoyo(Tween.INFINITY, 0).start(manager);
					    		apriFinestra();		
			    	    	        }
			    				}).start(manager);
			    		sequenza++;
		    		}
		    		break;
		    	}
		    }
		});

		Common.apriPortaInizale(stage, manager, this.NUM_SCENA);	
		// The Scia is created last, so its actors are added after the scene's actors.
		scia = new Scia(stage, camera, manager);
	}
	
	// LOGICA
	
	// variabili
	Timeline animazione;
	
	/**
	 * Five bird stops, indexed by sequenza; entry 0 is the start position and entry 4 is the final
	 * position.
	 */
	int	 					posizioniX[] 			= {379, 198, 		102, 382, 378};
	int	 					posizioniY[] 			= {385, 324, 		445, 712, 658};
	/**
	 * One waypoint per curved move (cases 0 to 2).
	 */
	int						interpolazioneX[]		= {261, 145,		2}; 
	int						interpolazioneY[]		= {479, 550,		735};
	
	boolean portaAperta 		= false;
	boolean animazioneFinita	= false;
	Image uccello;
    Texture uccelloTexture;
    int sequenza = 0;
    boolean inAnimazione = false;
	
	private void apriFinestra(){
		
    	SuoniSingleton.getInstance().playCampanelle();
    	
		// Switches the window to the second frame of the split sheet.
		finestra.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		
		portaAperta = true;
	
		stage.addActor(elfo);
		stage.addActor(regalo);

		// Alpha 0 hides both actors until the type 5 tweens bring them to 1: the elf first, then
		// the gift after a 0.5 s pause.
		elfo.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);		
		  
		Timeline.createSequence()
		.beginSequence() 

			.push(Tween.to(elfo, 5, 3f).target(1f).ease(Elastic.INOUT))
			.pushPause(.5f)
			.beginParallel()
			.push(Tween.to(regalo, 5, 3f).target(1f).ease(Elastic.INOUT))
			.end().end()
		
		.setCallback(new TweenCallback() 
				{
					@Override
					public void onEvent(int type, BaseTween<?> source) 
					{
						animazioneFinita = true;
					}
				})
		.start(manager);

		regalo.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);    	
				// Removes the listener so that further taps during the transition do not close the
				// door again or call nextLevel again.
				regalo.removeListener(this);
				
				SuoniSingleton.getInstance().playCampanajingle();
				
		    	ScreenManager.getInstance().nextLevel(Scene6.this, NUM_SCENA+1);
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
		super.dispose();
		
		// Frees every texture, the effect, the batch, the stage and the trail; show must have run
		// first, otherwise these fields are null.
		backgroundTexture.dispose();
		finestraTexture.dispose();
		regaloTexture.dispose();
		elfoTexture.dispose();
		uccelloTexture.dispose();
		
		particleEffect.dispose();
		
		batch.dispose();
		Common.dispose(stage);

		scia.dispose();
	}

}
