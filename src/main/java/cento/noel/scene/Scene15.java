/*
 * Runs a placement puzzle with four hats cut from one strip. They start in a row at y = 194, and
 * each must be dragged to its own slot at x = 63 (y 592, 501, 410 or 322) within 15 units on both
 * axes. A correct drop snaps the hat into place, locks it and starts a pulse. When the fourth flag
 * in `situazione` turns true the hats are hidden and `apriPorta` reveals `santa` and `regalo`.
 * Each frame `render` also slides `libreria` horizontally from the accelerometer X reading,
 * clamped to [-186, 467]. Clicking `regalo` closes the scene and requests scene 16, and `show`
 * creates every resource that `render` and `dispose` use.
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
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene15 extends GameScreen {

	/**
	 * Selects the previous scene to dispose, the sacca setup, the transitions and the next scene
	 * (16).
	 */
	int NUM_SCENA = 15;
	Scia scia;
	
	OrthographicCamera camera;
    SpriteBatch batch;
    
    Image background;
    Texture backgroundTexture;
    
    TextureRegion[] animazioneFrames;
    Image porta;
    Texture portaTexture;
    
    Image libreria;
    Texture libreriaTexture;
    /**
     * Start position of hat i: x 142, 212, 2, 72, all at y 194; wrong drops tween back here.
     */
    int[] posizioneInizialeX = {142,212,2,72};
    int[] posizioneInizialeY = {194,194,194,194};
    /**
     * Target slot of hat i; for example, hat 3 belongs at (63, 322).
     */
    int[] posizioneFinaleX = {63,63,63,63};
    int[] posizioneFinaleY = {592,501,410,322};
    
    /**
     * Tolerance used by checkCappelliOK; inside render the parameter named `delta` hides this
     * field.
     */
    int delta = 15;
    
    Image[] cappelli = new Image[4];
    TextureRegion[] cappelliFrames;
    Texture cappelliTexture;
    
    /**
     * True once hat i has been placed; its listener then ignores every touch.
     */
    boolean[] situazione = new boolean[4];
    
    boolean portaAperta = false;
    boolean animazioneFinita = false;
       
    
    Image regalo;
    Texture regaloTexture;
    
    Texture santaTexture;
    Image santa;
    
    public ParticleEffect particleEffect;
    
    public Scene15(){
    	
           		
    	// Resets the placement flags and the door state for a fresh round.
    	this.init();
    }
    
    @Override
    public void init() {
    	super.init();
    	
    	for (int i = 0; i < situazione.length; i++) {

    		situazione[i] = false;
    		
		}
    	
    	portaAperta = false;
    	animazioneFinita = false;
    }

    @Override
    public void render (float delta) {
    	Gdx.gl.glClearColor(0f, 0, 0, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        if(manager != null)
        	manager.update(delta);
        
        camera.update();
        
        batch.setProjectionMatrix(camera.combined);
        
        // The stage step is capped at 1/30 s while the tween manager gets the raw delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();
        
        /**
         * PARTICLE EFFECT
         */
        batch.begin();
            
        // Particles appear only after apriPorta's reveal timeline completes.
        if(animazioneFinita)
        	particleEffect.draw(batch, delta);
        
        batch.end();
        
        // movimento libreria
        
        float nuovoX = libreria.getX() - (Gdx.input.getAccelerometerX() / 2);
        
        // Clamps x to [-186, 467] so that `libreria` can never slide out of that range.
        if(nuovoX > 467)
        	nuovoX = 467;
        if( nuovoX < -186){
        	nuovoX = -186;
        }
        
        libreria.setPosition(nuovoX, libreria.getY());
        
        // bottone premuto
        if(Gdx.input.isKeyPressed(Keys.BACK))
        	ScreenManager.getInstance().nextLevel(this, -1);
        
        
        
    }

    @Override
    public void resize (int width, int height) {
    	stage.getViewport().update(width, height);
    }

    @Override
    public void show() {
    	
    	// ho disposato (pulito la memoria dal background della scena prececente)
    	ScreenManager.getInstance().dispose(NUM_SCENA - 1);
    	
		camera = new OrthographicCamera();
        camera.setToOrtho(false, 480f, 800f);
        // A new stage per show, set as the input processor so the hat listeners receive touches.
        stage = new Stage(new StretchViewport(480f, 800f, camera));
		        
        Gdx.input.setInputProcessor(stage);
		
		
		batch = new SpriteBatch();
		
		/**
		 * SACCA
		 */
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
				
		/**
		 * PORTA
		 */
		portaTexture = new Texture(Gdx.files.internal("data/scene15/door.png"));
		// First row of 302x445 cells: index 0 closed at start, index 1 set by apriPorta.
		animazioneFrames = TextureRegion.split(portaTexture, 302, 445)[0];
		
		/**
		 * BACKGROUND
		 */
		backgroundTexture = new Texture(Gdx.files.internal("data/scene15/bg.jpg"));
		background= new Image(backgroundTexture);
		// Aligns the top of the background with the top of the 800-unit world.
		background.setPosition(0, 800f - background.getHeight());
		
		stage.addActor(background);
		
		/**
		 * PORTA
		 */
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(8, 271);
		
		stage.addActor(porta);
		
		// setZIndex changes the draw order among the stage's children: lower indices are drawn
		// first.
		porta.setZIndex(10);
		
		/**
		* CAPPELLI
		*/
		cappelliTexture = new Texture(Gdx.files.internal("data/scene15/cappelli.png"));
		// One 91x83 cell per hat; hat i uses cell i.
		cappelliFrames = TextureRegion.split(cappelliTexture, 91, 83)[0];

		for (int i = 0; i < cappelli.length; i++) {
			
			// Final copy of the index for the anonymous listener.
			final int indice = i;
			
			situazione[i] = false;
			
			cappelli[i]  = new Image( new TextureRegionDrawable(cappelliFrames[i])) {
        		{
        			this.addListener(new InputListener(){
        				 public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        					 
        					 // se la pedina che sto prendendo e' stata azzeccata ritorna falso
        					 //se ritorno falso non faccio partire touch dragged
        					 if (pointer != 0  || situazione[indice] == true) return false;
        					 
        					 // Accepting the touch makes scene2d send the following drag and up
        					 // events here.
        					 return true;
        				 }
        				 public void touchDragged (InputEvent event, float x, float y, int pointer) {
        					 if (pointer == 0 && situazione[indice] == false) {
        						 // Centres the hat under the finger.
        						 float newX = event.getStageX() - getWidth()/2;
        						 float newY = event.getStageY() - getHeight()/2;
        						 setPosition(newX, newY);
        					 }
        				 }
        				 public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        					 // The drop is judged at the last dragged position. If it misses, the
        					 // hat is tweened back to its start over 1 second and stays movable.
        					 if (pointer == 0 && situazione[indice] == false) {
        						  							 
        						 // la posizione e' gia' settata dal trascinamento
        						 
        						 //se azzeccato
        						 if( checkCappelliOK(indice) ){
        							
        							 SuoniSingleton.getInstance().playCampana1();
        							 
        							 // Moves the placed hat to draw index 11 in the stage's child
        							 // order.
        							 cappelli[indice].setZIndex(11);
        							 
        							 // se lo posiziono nel punto giusto..
        							 situazione[indice] = true;
        							 
        							 // Snapping to the exact slot removes any offset of up to 15
        							 // units accepted by checkCappelliOK.
        							 float finalX = posizioneFinaleX[indice];
        							 setX(finalX);
        							 
        							 float finalY = posizioneFinaleY[indice];
        							 // After the snap, the hat pulses without end through two 0.5
        							 // s type 3 tweens.
        							 setY(finalY);

        							 // animazione cappello.. che lampeggia..
        							 Timeline.createSequence()
        						 		.beginSequence()
        						 			.push(Tween.to(cappelli[indice], 3, 0.5f)
        						 				.target(0.95f,0.95f)
        						 				.ease(Linear.INOUT)
        						 			)
        						 			.push(Tween.to(cappelli[indice], 3, 0.5f)
        						 				.target(1.f, 1.f)
        						 				.ease(Linear.INOUT)
        						 			)
        						 		.end()
        						 		.repeat(Tween.INFINITY, 0)
        						 		.start(manager);
        							 
        							 	// controllo se ho finito 					 
        							 	boolean finito = true;
	        							 // Scans all four flags. Because placed hats refuse
	        							 // touches, this becomes true only on the drop that
	        							 // completes the fourth placement.
	        							 for (int j = 0; j < situazione.length; j++) {
	        								if(situazione[j] == false){
	        									finito = false;
												break;
	        								}
										}
	        							 
	        							 // se finito procedere verso la prossima scena
	        							 if(finito){
	        								 // sparisco tutti i cappelli
	        								 for (int j = 0; j < cappelli.length; j++) {
	        									 // Hides every hat, pulsing ones included, before the
	        									 // door opens.
	        									 cappelli[j].setVisible(false);
	    									}
	        								 
	        								 // apro la porta
	        								 apriPorta();

	        							 }
        							
        						 }
        						 //se non azzeccato
        						 else{
        							// riporto il cappello alla posizione iniziale
        							 
        							 Timeline.createSequence()
        						 		.beginSequence()
        						 			.push(Tween.to(cappelli[indice],1,1)
        						 				.target(posizioneInizialeX[indice],posizioneInizialeY[indice])
        						 				.ease(Linear.INOUT)
        						 				)
        						 			.end()
        						 		.start(manager);
        							
        						 }
        					 }
        				 }
        			});
        			
        		}
        		 
        	}; 
        	
        	
			// Hat i starts at its start position at draw index i + 12.
			cappelli[i].setPosition(posizioneInizialeX[i], posizioneInizialeY[i]);
			
			stage.addActor(cappelli[i]);
			cappelli[i].setZIndex(i+12);
		}
		 
		
		/**
		 * SANTA	
		 */
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
        santa = new Image(santaTexture);
        // Created here but added to the stage only by apriPorta.
        santa.setPosition(0, 251);
        
		/**
		 * REGALO	
		 */
        regaloTexture = new Texture(Gdx.files.internal("data/regalo6.png"));
        regalo = new Image(regaloTexture);
        // Created here but added to the stage only by apriPorta, like `santa`.
        regalo.setPosition(80, 402);
        
       /**
        * PARTICELLE		
        */
        particleEffect = new ParticleEffect();
	    particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
	    // Keeps only the third emitter of the loaded effect, so the file needs at least three
	    // emitters.
	    Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
	    particleEffect.getEmitters().clear();
	    particleEffect.getEmitters().add(emitters.get(2));
	    
	    // The particles are centred on `regalo`, whose position is fixed above.
	    particleEffect.setPosition(regalo.getX() + regalo.getWidth()/2, regalo.getY() + regalo.getHeight()/2); 
		
	    /**
	     * LIBRERIA
	     */
        libreriaTexture = new Texture(Gdx.files.internal("data/scene15/libreria.png"));
		libreria= new Image(libreriaTexture);
		// Starts at x = 8; render then moves it with the accelerometer.
		libreria.setPosition(8, 280);
		
		stage.addActor(libreria);
		
		libreria.setZIndex(12);
	    	    
		 /**
		 * APRO LA STAGE
		 */
        Common.apriPortaInizale(stage, manager, NUM_SCENA);
                
        /**
         * SCIA APPENA APERTA LA SCENA
         */
		scia = new Scia(stage, camera, manager);
		
    }

    /**
     * Inclusive bounds of ±`delta` on each axis around hat i's slot. For hat 0 (slot 63, 592),
     * (70, 600) passes, while (80, 592) fails because 80 > 78.
     */
    private boolean checkCappelliOK(int i) {
    	
    	if(cappelli[i].getX() > posizioneFinaleX[i] + delta){
    		return false;
    	}
    	
    	if(cappelli[i].getX() < posizioneFinaleX[i] - delta){
    		return false;
    	}
    	if(cappelli[i].getY() > posizioneFinaleY[i] + delta){
    		return false;
    	}
    	if(cappelli[i].getY() < posizioneFinaleY[i] - delta){
    		return false;
    	}
    	
		return true;
	}
    
    /**
     * Called once all hats are placed. It shows the open frame and adds `santa` and `regalo` last
     * so they draw on top, both starting at alpha 0.
     */
    private void apriPorta() {
    	  
    	SuoniSingleton.getInstance().playHohoho();
		
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		
		portaAperta = true;
		
		stage.addActor(santa);
		stage.addActor(regalo);
		
		santa.setColor(1,1,1,0);
		regalo.setColor(1,1,1,0);
	     
		
		// `santa` tweens for 3 s, then a 0.5 s pause, then `regalo` for 3 s; the completion
		// callback lets render draw the particles.
		Timeline.createSequence()
			.beginSequence()
	 			.push(Tween.to(santa, 5, 3)
	 				.target(1)
	 				.ease(Elastic.INOUT)
	 			)
	 			.pushPause(0.5f)
	 			.beginParallel()
	 				.push(Tween.to(regalo, 5, 3)
	 					.target(1)
	 					.ease(Elastic.INOUT)
	 				)
	 			.end().end()
			.setCallback(new TweenCallback(){
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					animazioneFinita = true;
					
				}
			})
	 		.start(manager);

		
		regalo.addListener(new ClickListener(){
			 
			@Override
            public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				
				// The listener removes itself so that the next level is requested only once.
				regalo.removeListener(this);
				
				//musichetta
				SuoniSingleton.getInstance().playCampanajingle();
				
				ScreenManager.getInstance().nextLevel(Scene15.this, NUM_SCENA + 1);
				
            }
		});
		
		// Endless pulse on `regalo`: two 0.5 s type 3 tweens, repeated with no delay.
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(regalo, 3, 0.5f)
					.target(0.95f,0.95f)
					.ease(Linear.INOUT)
				)
				.push(Tween.to(regalo, 3, 0.5f)
					.target(1.f, 1.f)
					.ease(Linear.INOUT)
				)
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
    	// Every texture, the batch and the stage are created in show, so dispose relies on show
    	// having run.
    	super.dispose();
    	
    	backgroundTexture.dispose();
    	portaTexture.dispose();
    	libreriaTexture.dispose();
    	regaloTexture.dispose();
    	santaTexture.dispose();
    	cappelliTexture.dispose();
    	particleEffect.dispose();

    	batch.dispose();
    	Common.dispose(stage);
    	scia.dispose();
    	
    }
	
	
}
