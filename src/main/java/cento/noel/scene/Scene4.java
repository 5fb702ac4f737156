/*
 * Runs the fourth scene, in which the player drags each of four candies onto the stocking with the
 * same index. show() builds the stage and hooks a drag listener to each candy. A drop that
 * collides with the right stocking removes the candy, plays a bell and star particles, and starts
 * that stocking pulsing. When all four stockings are filled, checkFinito() calls animaElfo(),
 * which fades in the elf and the gift. A click on the gift closes the door and moves to scene 5.
 * The candy listeners, the tween manager and render() share stato, particleOK and animazione.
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
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene4 extends GameScreen{

    /**
     * Scene number: show() disposes scene 3 (NUM_SCENA-1), the gift click asks for scene 5
     * (NUM_SCENA+1), and the bag and door helpers receive 4.
     */
    int NUM_SCENA = 4;

    SpriteBatch batch;

    OrthographicCamera camera;

    Texture backgroundTexture;
    Image background;

    Texture[] calzeTexture = new Texture[4];
    Image[] calze = new Image[4];

    Texture[] canditiTexture = new Texture[4];
    Image[] canditi = new Image[4];

    Scia scia;

    Image regalo2;
    Texture regalo2Texture;

    Texture elfoTexture;
    Image elfo;

    /**
     * Four stockings in a row at y 500, laid out left to right; candy i only counts when dropped
     * on stocking i.
     */
    int[] posizioneCalzeX = { 30, 150, 270, 390 };
    int[] posizioneCalzeY = { 500, 500, 500, 500 };

    /**
     * Candies start right to left, so candy 0 starts at x 310 while its stocking sits at x 30, and
     * the player has to cross them over.
     */
    int[] posizioneCanditiX = { 310, 230, 150, 70 };
    int[] posizioneCanditiY = { 230, 230, 230, 230 };

    /**
     * stato[i] turns true once candy i lands on its stocking; all four true triggers the ending.
     */
    boolean[] stato = new boolean[4];
    
    /**
     * Holds whichever timeline was started last; each new start overwrites it.
     */
    Timeline animazione;
    
    public ParticleEffect particleEffect;
    /**
     * Stays false until the first correct drop, so render() draws no particles before then.
     */
    boolean particleOK = false;

    public Scene4(){
    	init();
    }
    
    @Override
    public void init() {
    	// init() also runs from the constructor, so a fresh screen starts with every stocking
    	// empty and no particles.
    	super.init();

        for( int i = 0; i < stato.length; i++ ) {
          stato[i] = false;
        }	
    	
        particleOK = false;     
    }    
    
    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if(manager != null)
        	manager.update(delta);
          
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // Caps the step at 1/30 s so a long frame does not make the stage actions jump.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();

        // The particle batch is drawn after the stage, so the stars show on top of every actor.
        batch.begin();
        if (particleOK) {
        	particleEffect.draw(batch, delta);
        }
        batch.end();

        if( Gdx.input.isKeyPressed( Input.Keys.BACK ) ) {
        	// The Back key hands this screen to ScreenManager with level -1 instead of a scene
        	// number.
        	ScreenManager.getInstance().nextLevel(this ,-1);
        }        
    }

    @Override
    public void resize(int width, int height) {
    	stage.getViewport().update(width, height);
    }

    @Override
    public void show() {
    	// Releases the previous scene (index 3) before this one builds its own resources.
    	ScreenManager.getInstance().dispose(NUM_SCENA-1);

        camera = new OrthographicCamera();
        // A fixed 480x800 virtual area with y pointing up; the StretchViewport stretches it to any
        // window size.
        camera.setToOrtho(false, 480f, 800f);
        
        stage = new Stage(new StretchViewport(480f, 800f, camera));
        Gdx.input.setInputProcessor(stage);
        
        batch = new SpriteBatch();

        SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
        
        backgroundTexture = new Texture(Gdx.files.internal("data/scene4/bg.jpg"));
        background = new Image(backgroundTexture);
        // Pins the background's top edge to y 800; a 900-pixel-tall image would get y = -100, so
        // any overflow is cut off at the bottom.
        background.setPosition(0, 800-background.getHeight());
        stage.addActor(background);

        for( int i = 0; i < calze.length; i++ ) {
          calzeTexture[i] = new Texture(Gdx.files.internal("data/scene4/c" + i + ".png"));
          calze[i] = new Image(calzeTexture[i]);
          calze[i].setPosition(posizioneCalzeX[i], posizioneCalzeY[i]);
          stage.addActor(calze[i]);
          stato[i] = false;
        }

        for( int i = 0; i < canditi.length; i++ ) {
        // A final copy of i, so each listener keeps its own candy and stocking index.
        final int indice = i;  
          canditiTexture[i] = new Texture(Gdx.files.internal("data/scene4/canditi" + i + ".png"));
          canditi[i] = new Image(canditiTexture[i]) {
            // se è stato trascinato su calza e deve restare lì
            boolean fineDrag = false;

            {
              this.addListener(new InputListener() {
                // Only the first pointer starts a drag, and the image grows to 1.2x while held;
                // returning true makes this listener receive the later drag and up events for that
                // touch.
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                  if( pointer == 0 && ! fineDrag ) {
                    setScale(1.2f);
                    return true;
                  }
                  return false;
                }
 
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                  if( pointer == 0 && ! fineDrag ) {
                    // Centres the candy under the finger: an 80-pixel-wide candy with the finger
                    // at stage x 200 is placed at x 160.
                    float x_ = event.getStageX() - getWidth() / 2f;
                    float y_ = event.getStageY() - getHeight() / 2f;
                    setPosition(x_, y_);
                  }
                }
 
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                  if( pointer == 0 && ! fineDrag ) {
                    setScale(1f);
                    // Checks only the stocking with the same index; on a miss the candy simply
                    // stays where it was dropped.
                    if( Common.collisione(canditi[indice], calze[indice]) ) {
                    	SuoniSingleton.getInstance().playCampana1();
                    	                    	                   
                    	particleOK = true;
                    	
                    	// caso in cui ha trascinato correttamente il candito sulla calza
                      canditi[indice].remove();
                      // Centres the stars on the stocking's starting position plus half its size,
                      // for example x = 270 + width/2 for stocking 2.
                      particleEffect.setPosition( posizioneCalzeX[indice] + calze[indice].getWidth()/2, posizioneCalzeY[indice] + calze[indice].getHeight()/2);
                      particleEffect.start();
                      
                      stato[indice] = true;

                      // Loops forever on the tween manager: two half-second tweens of type 3, to
                      // 0.95 and back to 1, on the filled stocking.
                      animazione = Timeline.createSequence()
                      .beginSequence()
                      .push(Tween.to(calze[indice], 3, .5f).target(0.95f, 0.95f).ease(Linear.INOUT))
                      .push(Tween.to(calze[indice], 3, .5f).target(1, 1).ease(Linear.INOUT))
                      .end()
                      .repeat(Tween.INFINITY, 0f);
                      animazione.start(manager);
                      // Only the last stocking to be filled passes the check inside, so
                      // animaElfo() runs once.
                      checkFinito();
                    }
                  }
                }
 
              });
            };
          };
          canditi[i].setPosition(posizioneCanditiX[i], posizioneCanditiY[i]);
          stage.addActor(canditi[i]);
        }
        
        // The gift and the elf are built here but join the stage only in animaElfo().
        regalo2Texture   = new Texture(Gdx.files.internal("data/regalo3.png"));
        regalo2    = new Image(regalo2Texture);
        regalo2.setPosition(237, 312);

        elfoTexture = new Texture(Gdx.files.internal("data/scene4/elf1.png"));
        elfo = new Image(elfoTexture);
        elfo.setPosition(165, 305);

        particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("data/particle/stelle.p"), Gdx.files.internal("data/particle"));    

        // Runs the shared door-opening intro for scene 4 on this stage and tween manager.
        Common.apriPortaInizale(stage, manager, NUM_SCENA);

      scia = new Scia(stage, camera, manager);

    }

    /**
     * Stops at the first empty stocking; with all four filled it starts the ending.
     */
    private void checkFinito() {
      boolean finito = true;
        
      for( int i = 0; i < stato.length; i++ ) {
        if( ! stato[i] ) {
          finito = false;
          break;
        }        
      }
        
      if( finito ) {
        // tutte le calze riempite: compaiono l'elfo e il regalo
        animaElfo();
      }
    }

    private void animaElfo() {
    	
      SuoniSingleton.getInstance().playCampanelle();    	
    	
      // Added last, so they draw above the stockings and the background.
      stage.addActor(elfo);
      stage.addActor(regalo2);
 
      // An alpha of zero hides both images until the type-5 tweens below raise them to 1.
      elfo.setColor(1f, 1f, 1f, 0f);
      regalo2.setColor(1f, 1f, 1f, 0f);
      
   	  animazione = Timeline.createSequence()
    	      .beginSequence()
    	      .push(Tween.to(regalo2, 3, .5f).target(0.95f, 0.95f).ease(Linear.INOUT))
    	      .push(Tween.to(regalo2, 3, .5f).target(1, 1).ease(Linear.INOUT))
    	      .end()
    	      .repeat(Tween.INFINITY, 0f);
    	  animazione.start(manager);   	  
   	  
   	  // Runs as a sequence: the elf tween takes 3 s, then the parallel block holding only the gift
   	  // tween takes the next 3 s; particleOK is set on completion.
   	  animazione = Timeline.createSequence()
    	      .beginSequence()
    	      .push(Tween.to(elfo, 5, 3f).target(1).ease(Elastic.INOUT))
    	      .beginParallel()
      	      .push(Tween.to(regalo2, 5, 3f).target(1).ease(Elastic.INOUT))
      	      .end()
      	  .end()
          .setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
            	particleOK = true;
            }
          });
      animazione.start(manager);
 
      // The listener removes itself on its first click, so the door closes and the scene changes
      // only once.
      regalo2.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
              Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
              regalo2.removeListener(this);
              SuoniSingleton.getInstance().playCampanajingle();
              ScreenManager.getInstance().nextLevel(Scene4.this,NUM_SCENA+1);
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
    	elfoTexture.dispose();
    	regalo2Texture.dispose();
    	// One loop frees both arrays, since calzeTexture and canditiTexture both hold four
    	// textures.
    	for( int i = 0; i < calzeTexture.length; i++ ) {
    	  calzeTexture[i].dispose();
    	  canditiTexture[i].dispose();
    	}
    	particleEffect.dispose();
    	batch.dispose();
    	Common.dispose(stage);
    	scia.dispose();
    };
    
}
