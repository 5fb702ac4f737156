/*
 * Runs the fifth scene, a chain of steps gated one after another. Shaking the phone, which
 * detectShake() reads from the accelerometer on each frame, or holding SPACE calls
 * nascondiTenda(). That method plays the curtain tween and, once it ends, removes the curtain and
 * makes the window clickable. Clicking the window slides it up and plays a second tween on it,
 * then animaFenicottero() fades in the flamingo and the gift. A click on the gift moves to scene
 * 6. The carpet bounces on click at any time, and animazioneFinita stops it from restarting in
 * mid-bounce.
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
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene5 extends GameScreen {

    /**
     * Scene number: show() disposes scene 4, the gift click asks for scene 6, and the bag and door
     * helpers receive 5.
     */
    int NUM_SCENA = 5;

    SpriteBatch batch;

    OrthographicCamera camera;

    Texture backgroundTexture;
    Image background;

    Scia scia;

    Texture tenda1Texture, tappetoTexture, fenicotteroTexture, finestraTexture;
    Texture tendaTexture;
    Image tenda, tenda1, tappeto, fenicottero, finestra;
    Texture regalo2Texture;
    Image regalo2;

    Timeline animazione;
    
    public ParticleEffect particleEffect;
    boolean particleOK = false;

    /**
     * True while the carpet is at rest; a click sets it false and the bounce timeline's callback
     * sets it back.
     */
    boolean animazioneFinita = true; 

    // sensori
    private float last_x, last_y, last_z;
    /**
     * Current accelerometer readings; last_x, last_y and last_z keep the previous sample for the
     * speed comparison.
     */
    private float x, y, z;
    /**
     * Both start at -1, so the first frame always takes a sample; with the previous readings at
     * zero, that first speed comes out near zero.
     */
    private long lastUpdate = -1; 
    private long lastShakeTime = -1;


    public Scene5(){
    	init();
    }
       
    @Override
    public void init() {
    	super.init();
        
    	particleOK = false;
    	animazioneFinita = true;    	
    }    
    
    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Polled every frame, before the tween manager and stage update.
        detectShake();
        
        if(manager != null)
        	manager.update(delta);
          
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();

        batch.begin();
        if (particleOK) {
        	particleEffect.draw(batch, delta);
        }
        batch.end();
        
        // isKeyPressed stays true while SPACE is held, so this runs on every frame; the guard at
        // the top of nascondiTenda() prevents a restart.
        if( Gdx.input.isKeyPressed( Input.Keys.SPACE ) ) {
            nascondiTenda();
        }
        
        if( Gdx.input.isKeyPressed( Input.Keys.BACK ) ) {
        	ScreenManager.getInstance().nextLevel(this,-1);
        }        
    }

    @Override
    public void resize(int width, int height) {
    	stage.getViewport().update(width, height);
    }

    @Override
    public void show() {
    	ScreenManager.getInstance().dispose(NUM_SCENA-1);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480f, 800f);
        
        stage = new Stage(new StretchViewport(480f, 800f, camera));
        Gdx.input.setInputProcessor(stage);
        
    	batch = new SpriteBatch();
    	
        SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
        
        backgroundTexture = new Texture(Gdx.files.internal("data/scene5/bg.jpg"));
        background = new Image(backgroundTexture);
        background.setPosition(0, 800f-background.getHeight());
        stage.addActor(background);

        finestraTexture = new Texture(Gdx.files.internal("data/scene5/finestra.png"));
        finestra = new Image(finestraTexture);
        finestra.setPosition(147, 476);
        stage.addActor(finestra);

        tendaTexture = new Texture(Gdx.files.internal("data/scene5/tenda.png"));
        tenda = new Image(tendaTexture);
        tenda.setPosition(65, 335);
        stage.addActor(tenda);

        tenda1Texture = new Texture(Gdx.files.internal("data/scene5/tenda1.png"));
        tenda1 = new Image(tenda1Texture);
        // tenda1 is added after the curtain and is drawn over it, but disabled touch lets clicks
        // pass through to the actors beneath.
        tenda1.setTouchable(Touchable.disabled);
        tenda1.setPosition(0, 296);
        stage.addActor(tenda1);

        tappetoTexture = new Texture(Gdx.files.internal("data/scene5/tappeto.png"));
        tappeto = new Image(tappetoTexture);
        tappeto.setPosition(0, 210);
        stage.addActor(tappeto);
        // Each click sends the carpet 100 units up over 1 s and back over 1 s, provided the last
        // bounce has finished.
        tappeto.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	if (animazioneFinita == true) {
            		SuoniSingleton.getInstance().playSoffio();
            		animazioneFinita = false;
            		animazione = Timeline.createSequence()
                  	      .beginSequence()
            	          .push(Tween.to(tappeto, 1, 1f).target(tappeto.getX(), tappeto.getY()+100).ease(Linear.INOUT))
                	      .push(Tween.to(tappeto, 1, 1f).target(tappeto.getX(), tappeto.getY()).ease(Linear.INOUT))
                	      .end()
                	      .setCallback(new TweenCallback() {
                	    	  @Override
                	    	  public void onEvent(int type, BaseTween<?> source) {
                	    		  animazioneFinita = true;
                	    	  }
                	      });
            		
            		animazione.start(manager);
            	}
            }        	  
        });

        // The gift and the flamingo stay off the stage until the window animation ends and calls
        // animaFenicottero().
        regalo2Texture   = new Texture(Gdx.files.internal("data/regalo9.png"));
        regalo2    = new Image(regalo2Texture);
        regalo2.setPosition(191, 337);

        fenicotteroTexture = new Texture(Gdx.files.internal("data/scene5/feni.png"));
        fenicottero = new Image(fenicotteroTexture);
        fenicottero.setPosition(138, 253);

        particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("data/particle/stelle.p"), Gdx.files.internal("data/particle"));    

        Common.apriPortaInizale(stage, manager, NUM_SCENA);

      scia = new Scia(stage, camera, manager);
    }

    /**
     * Like the scene 4 ending: both images are added at alpha 0, the gift pulses forever, and the
     * flamingo then the gift are tweened to 1.
     */
    private void animaFenicottero() {
      
      SuoniSingleton.getInstance().playCampanelle();
      
      stage.addActor(fenicottero);
      stage.addActor(regalo2);
 
      fenicottero.setColor(1f, 1f, 1f, 0f);
      regalo2.setColor(1f, 1f, 1f, 0f);
      
    	 animazione = Timeline.createSequence()
    	      .beginSequence()
    	      .push(Tween.to(regalo2, 3, .5f).target(0.95f, 0.95f).ease(Linear.INOUT))
    	      .push(Tween.to(regalo2, 3, .5f).target(1, 1).ease(Linear.INOUT))
    	      .end()
    	      .repeat(Tween.INFINITY, 0f);
    	 animazione.start(manager);   
    	 
    	 // In sequence, with linear easing: the flamingo takes 3 s, then the gift takes the next 3
    	 // s, and the particles start when both are done.
    	 animazione = Timeline.createSequence()
    	      .beginSequence()
    	      .push(Tween.to(fenicottero, 5, 3f).target(1).ease(Linear.INOUT))
    	      .beginParallel()
          .push(Tween.to(regalo2, 5, 3f).target(1).ease(Linear.INOUT))
          .end()
    	    .end()
          .setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
            	particleOK = true;
            }
          });        
    	  animazione.start(manager);
         
        // Removes itself on its first click, so the door closes and scene 6 is requested only
        // once.
        regalo2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
                regalo2.removeListener(this);
                SuoniSingleton.getInstance().playCampanajingle();
                ScreenManager.getInstance().nextLevel(Scene5.this,NUM_SCENA+1);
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

    /**
     * Takes a sample at most every 100 ms and calls nascondiTenda() when the summed change across
     * the three axes is fast enough.
     */
    private void detectShake() {
    		      long curTime = System.currentTimeMillis();  
              // only allow one update every 100ms.  
              if ((curTime - lastUpdate) > 100) {  
                  long diffTime = (curTime - lastUpdate);  
                  lastUpdate = curTime;  
        
                  x = Gdx.input.getAccelerometerX();  
                  y = Gdx.input.getAccelerometerY();  
                  z = Gdx.input.getAccelerometerZ();  
        
                  // Scales the change in x+y+z per millisecond; a change of 25 over 100 ms gives
                  // 25 / 100 * 10000 = 2500.
                  float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;  /* velocità scuotimento  del telefono */
        
                  // A speed above 2000 counts as a shake, and further shakes are ignored for 1500
                  // ms.
                  if (speed > 2000 && (curTime - lastShakeTime  > 1500)) {
                	  lastShakeTime = curTime;
                      nascondiTenda();
                  }                  
                  // The previous sample is updated only on sampled frames, so the difference
                  // always spans at least 100 ms.
                  last_x = x;  
                  last_y = y;  
                  last_z = z;  
              }             	
    }

    private void nascondiTenda() {
        // Once only: the curtain that is already rising, or gone, is not raised again.
        if (manager.containsTarget(tenda) || tenda.getStage() == null) return;
        SuoniSingleton.getInstance().playTenda();
        // A single 3 s elastic tween of type 5 brings the curtain's value to 0; the timeline's
        // completion callback sets up the next step.
        animazione = Timeline.createSequence()
      	      .beginSequence()
                .push(Tween.to(tenda, 5, 3f)
                    .target(0).ease(Elastic.INOUT))
                .end()
              .setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                  // The curtain leaves the stage, and only then does the window get its click
                  // listener.
                  tenda.remove();
                  finestra.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The window opens once.
                        finestra.removeListener(this);
                        SuoniSingleton.getInstance().playFinestra();
                        // The window first moves 300 units up over 3 s, then a 2 s type-5 tween
                        // takes it to 0, and only after both does the flamingo appear.
                        animazione = Timeline.createSequence()
                      	      .beginSequence()
                            .push(Tween.to(finestra, 1, 3f)
                              .target(finestra.getX(), finestra.getY()+300).ease(Linear.INOUT))
                            .push(Tween.to(finestra, 5, 2f)
                                .target(0).ease(Linear.INOUT))
                            .end()
                            .setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int type, BaseTween<?> source) {
                                  animaFenicottero();
                                }
                            });
            
                        animazione.start(manager);
                    }        	  
                  });
                }
            });
            
        animazione.start(manager);     
    }

    @Override
    public void dispose() {
    	// Frees every texture, the particle effect and the batch that show() created, along with
    	// the stage and the trail.
    	super.dispose();
    	
    	backgroundTexture.dispose();
    	tappetoTexture.dispose();
    	fenicotteroTexture.dispose();
    	finestraTexture.dispose();
    	tendaTexture.dispose();
    	tenda1Texture.dispose();
      regalo2Texture.dispose();
    	particleEffect.dispose();
    	batch.dispose();
    	Common.dispose(stage);
      scia.dispose();
    };
    
}
