/*
 * Runs a drag-and-drop ordering puzzle. Five `regali` images can each be dropped on a target near
 * `slitta`, and each accepted drop hides the image and appends its index to `stato`. After the
 * fifth drop the recorded order is compared with `soluzione`. A match sends `slitta` off to the
 * left and then `animaPorta` reveals `santa` and `regalo2`, while a mismatch shows every image
 * again and tweens it home. Clicking `regalo2` closes the scene and asks `ScreenManager` for scene
 * 15. All tweens run on the inherited `manager`, which `render` advances each frame, so `show`
 * must build the stage and textures before `render` or `dispose` runs.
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

public class Scene14 extends GameScreen {

	/**
	 * Used to set up the sacca for this scene, to dispose scene 13 in show, for the opening and
	 * closing transitions, and to request scene 15 when the scene ends.
	 */
	int NUM_SCENA = 14;
	Scia scia;
	
	OrthographicCamera camera;
    SpriteBatch batch;
    
    Image background;
    Texture backgroundTexture;
    
    Image slitta;
    Texture slittaTexture;
    
    /**
     * One entry per gift; the array index is the value stored in `stato` and compared with
     * `soluzione`, and texture i is loaded from regalo(i+1).png.
     */
    Texture[] regaliTexture = new Texture[5];
    Image[] regali = new Image[5];
    
    /**
     * Home coordinates for each gift index, used at creation and as the target of every return
     * tween; only the first five of the six entries are read because the loop runs over
     * `regali.length`.
     */
    int[] posizioneRegaliX = {-8,70,8,-8,65,100};
    int[] posizioneRegaliY = {186,176,307,227,261,100};
    
    /**
     * Drop target for the gift's lower-left corner as computed in touchUp (finger position minus
     * half the image size), tested on each axis with tolerance `deltaIngresso` through
     * `Common.inRange`.
     */
    int puntoIngressoX = 339;
    int puntoIngressoY = 478;
    int deltaIngresso = 50;
    
    /**
     * Cells of door.png: index 0 is shown at start and index 1 is swapped in by animaPorta.
     */
    TextureRegion[] animazioneFrames;
    Image porta;
    Texture portaTexture;
    /**
     * `portaAperta` keeps a door click from opening an already open door; `animazioneFinita` is
     * set by the reveal timeline's callback and lets render draw the particles.
     */
    boolean portaAperta = false;
    boolean animazioneFinita = false;
        
    Timeline animazione; 
    
    Image regalo2;
    Texture regalo2Texture;
    
    Texture santaTexture;
    Image santa;
    
    public ParticleEffect particleEffect;
    
    /**
     * `contatore` is the next free slot in `stato` (0 to 5); `stato` lists dropped gift indices in
     * drop order, with -1 for an empty slot.
     */
    int contatore = 0;
    int[] stato = new int[5];
    int[] soluzione;
    
    public Scene14(){

    	// Required drop order: gift 1 first, then 4, 0, 2, 3; dropping gift 4 first fails the
    	// check at slot 0.
    	soluzione = new int[]{1,4,0,2,3};
    	            			
    	this.init();
    }
    
    @Override
    public void init() {
    	// Runs from the constructor; it clears the puzzle state so that a new round starts with an
    	// empty `stato` and the door closed.
    	super.init();
    	portaAperta = false;
    	animazioneFinita = false;
    
    	for (int i = 0; i < stato.length; i++) {
			stato[i] = -1;
		}
    	
    	contatore = 0;
    }

    @Override
    public void render (float delta) {
    	// Each frame: clear, advance tweens with the raw delta, draw the stage, then draw
    	// particles over it.
    	Gdx.gl.glClearColor(0f, 0, 0, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        if(manager != null)
        	manager.update(delta);
        
        camera.update();
        
        batch.setProjectionMatrix(camera.combined);
        
        // The stage step is capped at 1/30 s, so a long frame never advances scene2d actions by
        // more than that, while `manager` still receives the uncapped delta.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();
        
        /**
         * PARTICLE EFFECT
         */
        batch.begin();
            
        // Particles stay hidden until the reveal timeline has finished.
        if(animazioneFinita)
        	particleEffect.draw(batch, delta);
        
        batch.end();
        
        // bottone premuto
        if(Gdx.input.isKeyPressed(Keys.BACK))
        	ScreenManager.getInstance().nextLevel(this, -1);
        
        
    }

    @Override
    public void resize (int width, int height) {
    	// The 480x800 world is stretched to fill any window size.
    	stage.getViewport().update(width, height);
    }

    @Override
    public void show() {
    	
    	// ho disposato (pulito la memoria dal background della scena prececente)
    	ScreenManager.getInstance().dispose(NUM_SCENA - 1);
    	
		// A new camera and stage are built on every show; the stage becomes the input processor so
		// that the actor listeners receive touches.
		camera = new OrthographicCamera();
        camera.setToOrtho(false, 480f, 800f);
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
		portaTexture = new Texture(Gdx.files.internal("data/scene14/door.png"));
		// Only the first row of 302x333 cells is kept.
		animazioneFrames = TextureRegion.split(portaTexture, 302, 333)[0];
		
		/**
		 * BACKGROUND
		 */
		backgroundTexture = new Texture(Gdx.files.internal("data/scene14/bg.jpg"));
		background= new Image(backgroundTexture);
		// Aligns the top of the background with the top of the 800-unit world.
		background.setPosition(0, 800f - background.getHeight());
		
		stage.addActor(background);
		
		/**
		 * PORTA
		 */
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(97, 295);
		
		// Actors draw in the order they are added, so the door sits above the background and below
		// the gifts and `slitta`.
		stage.addActor(porta);
		
		
        /**
         * SLITTA CON RENNA
         */
        slittaTexture = new Texture(Gdx.files.internal("data/scene14/slitta.png"));
        // `slitta` is added to the stage only near the end of show, so it draws above the gifts.
        slitta = new Image(slittaTexture);  
        slitta.setPosition(177, 246);
        
		/**
		 * REGALI
		 */
        for (int i = 0; i < regali.length; i++) {
        	// Final copy of the loop index so that the anonymous listener can identify its gift.
        	final int indice = i;
        	
        	stato[i] = -1;
        	
        	regaliTexture[i] = new Texture(Gdx.files.internal("data/scene14/regalo" + (i+1) + ".png"));
        	
        	// Anonymous Image subclass whose instance initializer attaches the drag listener to
        	// the new image.
        	regali[i] = new Image(regaliTexture[i]) {
        		{
        			this.addListener(new InputListener(){
        				 public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
        					 // Only the first pointer is handled; returning true makes scene2d
        					 // send the following drag and up events to this listener.
        					 if (pointer != 0) return false;
        					 
        					 setScale(1.2f);
        					 
        					 return true;
        				 }
        				 public void touchDragged (InputEvent event, float x, float y, int pointer) {
        					 if (pointer == 0) {
        						 // Keeps the image centred under the finger while dragging.
        						 float newX = event.getStageX() - getWidth()/2;
        						 float newY = event.getStageY() - getHeight()/2;
        						 setPosition(newX, newY);
        					 }
        				 }
        				 public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
        					 if (pointer == 0) {
        						 // tolgo lo zoom
        						 setScale(1.0f);
        						 
        						 // setto la posizione
        						 float newX = event.getStageX() - getWidth()/2;
        						 // The same centring is used for the drop test, so `puntoIngresso`
        						 // refers to the corner of a centred image, not to the finger
        						 // itself.
        						 float newY = event.getStageY() - getHeight()/2;
        						 
        						 // Accepted drop: play a sound, squeeze `slitta` with tween type 3
        						 // in a sequence that repeat(1, 0) plays twice, hide the gift and
        						 // record it.
        						 if( Common.inRange(puntoIngressoX, newX, deltaIngresso) && Common.inRange(puntoIngressoY, newY, deltaIngresso)){
        							 // se lo posiziono slla slitta
        							 SuoniSingleton.getInstance().playIngoia();
        							 
        							 // ANIMAZIONE SLITTA
        							 Timeline.createSequence()
        							 	.beginSequence()
        							 		.push(Tween.to(slitta, 3, 0.2f)
			        							.target(0.95f,0.95f)
			        							.ease(Linear.INOUT)
			        						)
			        						.push(Tween.to(slitta, 3, 0.2f)
			        							.target(1.f, 1.f)
			        							.ease(Linear.INOUT)
			        						)
			        					.end()
			        					.repeat(1, 0)
			        					.start(manager);
        							 
        							 // IMPOSTO LA SPARIZIONE DELL'OGGETTO
        							 regali[indice].setVisible(false);
        							 
        							 // alla casella contatore gli assegno lo stato del regalo dove sono stato depositato
        							 stato[contatore] = indice; 
        							 // After three accepted drops, for example, `contatore` is 3
        							 // and `stato` slots 0 to 2 are filled.
        							 contatore++;
        							 
        							 // se e' piena la slitta
        							 if(contatore == 5){
        								 
        								 // se giusto ho finito scena '
        								 // altrmenti reinizializzo
        								 contatore = 0;
        								 
        								 // `contatore` is reset before the check so that the next
        								 // round writes from slot 0; `stato` is not cleared
        								 // because every slot is overwritten in the next round.
        								 boolean finito = true;
        								 // controllo che sia giusto
        								 for (int j = 0; j < stato.length; j++) {
											// The first mismatching slot ends the scan; for
											// example, order 1,4,2,0,3 fails at j = 2.
											if(stato[j] != soluzione[j]){
												finito = false;
												break;
											} 
										}
        								 
        								 if(finito){
        									
        									 // Success: `slitta` is tweened to x = -400 over 5
        									 // seconds at its current y, and the timeline callback
        									 // (fired on completion) calls animaPorta.
        									 SuoniSingleton.getInstance().playCampanelle();
        									 // andare avanti di un tot..a velocita' folle
        									 
        									 Timeline.createSequence()
        									 	.beginSequence()
        									 		.push(Tween.to(slitta, 1, 5)
        									 			.target(-400, slitta.getY())
        									 			.ease(Linear.INOUT)
        									 		)
        									 	.end()
        									 	.setCallback(new TweenCallback(){
        											@Override
        											public void onEvent(int type, BaseTween<?> source) {
        												// apro la porta
        												animaPorta();
        											}
        										})
        									 	.start(manager);
        									 
        								 } else{
        									 // Failure: every gift is shown again and tweened back
        									 // to its home over 1 second, so that the player can
        									 // retry the whole order.
        									 SuoniSingleton.getInstance().playTrombetta();
        									 // altrmenti sbatto tutto fuori
        									 for (int i = 0; i < regali.length; i++) {
												regali[i].setVisible(true);
												
												Timeline.createSequence()
													.beginSequence()
														.push(Tween.to(regali[i],1,1)
															.target(posizioneRegaliX[i],posizioneRegaliY[i])
															.ease(Linear.INOUT)
														)
													.end()
													.start(manager);
												
											}
        								 }
        							 }							 
        							 
        							 
        						 } else{
        							// rimettere a posto con un dolce tween
        							 Timeline.createSequence()
        							 	.beginSequence()
        							 		.push(Tween.to(regali[indice],1,1)
        							 			.target(posizioneRegaliX[indice],posizioneRegaliY[indice])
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
        	
        	regali[i].setPosition(posizioneRegaliX[i], posizioneRegaliY[i]);
        	stage.addActor(regali[i]);
        	
		}
        
        // `regalo2` is created here but is added to the stage only by animaPorta.
        regalo2Texture = new Texture(Gdx.files.internal("data/regalo2.png"));
        regalo2 = new Image(regalo2Texture);
        regalo2.setPosition(218, 383);
        
        porta.addListener(new ClickListener(){

			@Override
            public void clicked(InputEvent event, float x, float y) {
				
				// Clicking the shut door while the bag's getSelezionato(0) returns 2 also opens it,
				// without the gift puzzle.
				if(SaccaSingleton.getInstance().getSelezionato(0) == 2 && !portaAperta){
					// animaPorta sets `portaAperta`, so later clicks on the door do nothing.
					animaPorta();
				}
				
            }
		});
        
        particleEffect = new ParticleEffect();
	    particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
	    // Copies the emitters and then keeps only the third one, so the effect file needs at least
	    // three emitters or get(2) fails.
	    Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
	    particleEffect.getEmitters().clear();
	    particleEffect.getEmitters().add(emitters.get(2));
	    
	    // The particles are centred on `regalo2`, whose position is fixed above.
	    particleEffect.setPosition(regalo2.getX() + regalo2.getWidth()/2, regalo2.getY() + regalo2.getHeight()/2);     
        
        santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
        santa = new Image(santaTexture);
        santa.setPosition(136, 236);
        
        /**
         * APRO LA STAGE
         */
        stage.addActor(slitta);
        // Starts the opening transition once every actor is in place.
        Common.apriPortaInizale(stage, manager, NUM_SCENA);
        
        /**
         * SCIA APPENA APERTA LA SCENA
         */
		scia = new Scia(stage, camera, manager);
    }

	/**
	 * Called from the door click or from the solved-puzzle callback. It shows the open frame and
	 * adds `santa` and `regalo2` last so they draw on top.
	 */
	private void animaPorta() {
		SuoniSingleton.getInstance().playHohoho();
		
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		
		portaAperta = true;
		
		stage.addActor(santa);
		stage.addActor(regalo2);
		
		// Both start with alpha 0 and are then driven by the type 5 tweens below.
		santa.setColor(1,1,1,0);
		regalo2.setColor(1,1,1,0);
	     
		// Endless pulse on `regalo2`: two 0.5 s type 3 tweens, repeated with no delay.
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(regalo2, 3, 0.5f)
					.target(0.95f,0.95f)
					.ease(Linear.INOUT)
				)
				.push(Tween.to(regalo2, 3, 0.5f)
					.target(1.f, 1.f)
					.ease(Linear.INOUT)
				)
			.end()
			.repeat(Tween.INFINITY, 0)
			.start(manager);
		
			
		
		// `santa` animates for 3 s and then `regalo2` for 3 s (the parallel block holds one
		// tween). The completion callback enables the particles about 6 s after the door opens.
		Timeline.createSequence()
			.beginSequence()
	 			.push(Tween.to(santa, 5, 3)
	 				.target(1)
	 				.ease(Elastic.INOUT)
	 			)
	 			
	 			.beginParallel()
	 				.push(Tween.to(regalo2, 5, 3)
	 					.target(1)
	 					.ease(Elastic.INOUT)
	 				)
	 			.end()
	
	 		.end()
			.setCallback(new TweenCallback(){
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					animazioneFinita = true;
					

				}
			})
	 		.start(manager);
		
		regalo2.addListener(new ClickListener(){

			@Override
            public void clicked(InputEvent event, float x, float y) {

					Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
					
					// The listener removes itself so that a second click cannot request the next
					// level again.
					regalo2.removeListener(this);
					
					SuoniSingleton.getInstance().playCampanajingle();
						
					// Passes this screen so that ScreenManager can switch from it to scene 15.
					ScreenManager.getInstance().nextLevel(Scene14.this, NUM_SCENA + 1);
				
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
    	// Every resource below is created in show, so dispose relies on show having run.
    	super.dispose();
    	
    	for (int i = 0; i < regaliTexture.length; i++) {
			regaliTexture[i].dispose();
		}
    	backgroundTexture.dispose();
    	portaTexture.dispose();
    	regalo2Texture.dispose();
    	santaTexture.dispose();
    	slittaTexture.dispose();
    	particleEffect.dispose();

    	batch.dispose();
    	Common.dispose(stage);
    	scia.dispose();
    	
    }
	
	
}
