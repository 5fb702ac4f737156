/*
 * Runs an ordered puzzle in which eight clickable images must be clicked in index order. Each
 * click raises the image's count and tweens it to count*90, and an image is done when its count
 * modulo 4 equals a fixed target. A click is accepted only on the current image, or again on the
 * one just completed; any other click plays an error sound and returns all eight to zero. When the
 * last image matches, the images tween together and lose input. The door then swaps frames, santa
 * and the gift fade in, and a click on the gift moves to scene 30. show must run first, because it
 * creates the camera, stage, batch, textures and listeners.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene29a extends GameScreen {
	int NUM_SCENA = 29;
	String PRE = "data/scene"+NUM_SCENA+"a/";
	
	OrthographicCamera camera;
	SpriteBatch batch;
	
	Image background;
	Texture backgroundTexture;

	TextureRegion[] animazioneFrames;
	Texture portaTexture;
	Image porta;
	boolean portaAperta = false;
	
	Texture santaTexture;
	Image santa;
	
	Texture regaloTexture;
	Image regalo;
	
	boolean animazioneFinita = false;
	
	public ParticleEffect particleEffect;

	Scia scia;
	
	/**
	 * Eight clickable images; each one's index is also its place in the required click order.
	 */
	Image[] ruota = new Image[8];
	
	/**
	 * Positions paired by index with yRouta; x is always 0 or 394, which gives a left and a right
	 * column.
	 */
	float[] xRouta = {0,394,0,394, 394,0,394,0};
	float[] yRouta = {437,437,523,609, 523,351,351,609};
	/**
	 * Picks per index which of the two textures an image uses; the solution check never reads it.
	 */
	boolean[] iconaAttiva = {true,false,true,false, false,true,false,true};
	/**
	 * Required count modulo 4 per image; from a fresh start the shortest solve is 3+1+1+3+1+2+2+1
	 * = 14 clicks.
	 */
	int[] soluzione = {3,1,1,3, 1,2,2,1};
	/**
	 * Clicks per image since the last reset; it is never wrapped, so it can exceed 3.
	 */
	int[] situazione = new int[8];
	Texture ruotaTexture;
	Texture cappelloTexture;
	
	/**
	 * Index of the image that may be clicked next; reaching 8, soluzione.length, means solved.
	 */
	int contatore = 0;
	/**
	 * Last image accepted by a click, used to allow more clicks on it after contatore has moved
	 * one past it.
	 */
	int ultimaRotazione = 0;
	
	public Scene29a() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
		portaAperta = false;
		animazioneFinita = false;
	}

	  @Override
	  public void render (float delta) {
		  {
		    // Make the background black
		    Gdx.gl.glClearColor( 0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
			// Advances the tween manager that every tween in this class is started on.
			if (manager!= null)
				manager.update(delta);
	
			camera.update();
			batch.setProjectionMatrix( camera.combined);

			// Actor time step capped at 1/30 s per frame.
			stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		    stage.draw();
		    
		    
		    batch.begin();
		    if (animazioneFinita)
		    	particleEffect.draw(batch, delta);
		    batch.end();
		  }
			    
		//torno al gioco precedente
		if (Gdx.input.isKeyPressed(Keys.BACK)){
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	  }

	  @Override
	  public void resize (int width, int height) {
	  	stage.getViewport().update(width, height);
	  }

	  @Override
	  public void show () {
			camera = new OrthographicCamera();
			camera.setToOrtho(false, 480, 800);
			stage = new Stage(new StretchViewport(480, 800, camera));
			
			Gdx.input.setInputProcessor(stage);
			batch = new SpriteBatch();
			
			SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
	
			backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
			background = new Image(backgroundTexture);
			// Aligns the background's top edge with the top of the 800-high world.
			background.setPosition(0,800-background.getHeight()); 
			stage.addActor(background);

			portaTexture = new Texture(Gdx.files.internal(PRE+"door.png"));
	   		// Two side-by-side door frames: index 0 closed now, index 1 set in apriPorta.
	   		animazioneFrames = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
	   		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
			porta.setPosition(118,317);
			
			santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
			santa = new Image(santaTexture);
			santa.setPosition(140, 273);
			
			regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
			regalo = new Image(regaloTexture);
			regalo.setPosition(221, 420);	
			
			// The door is added before the images, so they draw over it; santa and the gift stay
			// off the stage until apriPorta.
			stage.addActor(porta);

			particleEffect = new ParticleEffect();
			particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
			
			Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
			particleEffect.getEmitters().clear();
			// Keeps only the third emitter of test.p, so that file must define at least three.
			particleEffect.getEmitters().add(emitters.get(2)); 	
			particleEffect.setPosition(regalo.getX() + regalo.getWidth()/2, regalo.getY() + regalo.getHeight()/2);
			

			ruotaTexture = new Texture(Gdx.files.internal(PRE+"rosso.png"));
			cappelloTexture = new Texture(Gdx.files.internal(PRE+"blu.png"));
			

			for(int i=0;i<ruota.length;i++){
				final int indice = i;
				
				if(iconaAttiva[i])
					ruota[i] = new Image(ruotaTexture);
				else
					ruota[i] = new Image(cappelloTexture);
				
				ruota[i].setPosition(xRouta[i], yRouta[i]);
				Common.centraOrigine(ruota[i]);

				stage.addActor(ruota[i]);
				
				// Each image starts at count 0 whenever show runs.
				situazione[i] = 0;
				
				ruota[i].addListener(new ClickListener(){
					public void clicked(InputEvent event, float x, float y) { 
						// Example with image 0 (target 3): counts go 1, 2, 3 and contatore becomes
						// 1 at 3. A fourth click on 0 still passes the second test, gives count 4,
						// 4 % 4 = 0, and drops contatore back to 0.
						if(contatore == indice || (contatore-1 == indice && ultimaRotazione == indice)){
							ultimaRotazione = indice;
							
							SuoniSingleton.getInstance().playRuota2();
							
							situazione[indice]++;
							
							// Integer math gives count*90 exactly, e.g. count 3 gives 270 and
							// count 5 gives 450; the target keeps growing rather than wrapping at
							// 360.
							float rotazione = ((situazione[indice]*360)/4);
							Tween.to(ruota[indice], 4, 0.5f).target(rotazione).ease(Linear.INOUT).start(manager);
							// A match unlocks the next index; a miss keeps contatore on this index
							// or returns it there.
							if(situazione[indice] % 4 == soluzione[indice])
								contatore = indice+1;
							else
								contatore = indice;
							// Only the click that matches image 7 can set contatore to 8, so the
							// win sequence starts from that click.
							if(contatore == soluzione.length){
								
								SuoniSingleton.getInstance().playCampanelle();
								
								Timeline t = Timeline.createSequence().beginParallel();
								for(int i=0;i<ruota.length;i++){
									t.push(Tween.to(ruota[i], 3, 2).target(15,15).ease(Linear.INOUT));
									t.push(Tween.to(ruota[i], 5, 2).target(0).ease(Linear.INOUT));
									// With input disabled, later clicks can no longer call reset
									// while the win tweens run.
									ruota[i].setTouchable(Touchable.disabled);
								}
								t.end().setCallback(new TweenCallback(){
									public void onEvent(int type, BaseTween<?> source) {
										apriPorta();
									}
								}).start(manager);
							}
						}
						else{
							// Any other click, including on an image done earlier, restarts the
							// whole puzzle.
							reset();
						}
					}
				});
			}
			
			Common.apriPortaInizale(stage, manager,NUM_SCENA);
			scia = new Scia(stage, camera, manager);
	  }

	/**
	 * Sets contatore and every count to 0 and tweens each image back to 0 over 0.5 s.
	 * ultimaRotazione keeps its old value, but with contatore at 0 the second acceptance test
	 * would need index -1, so it cannot pass.
	 */
	private void reset() {
		
		SuoniSingleton.getInstance().playErrore();
		
		contatore = 0;
		for(int i=0;i<situazione.length;i++){
			Tween.to(ruota[i], 4, 0.5f).target(0).ease(Linear.INOUT).start(manager);
			situazione[i] = 0;
		}
	}
	
	private void apriPorta() {
		// Shows the open door frame and puts santa and the gift above every other actor, starting
		// both transparent.
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);
		
		santa.setColor(1,1,1,0);
		regalo.setColor(1,1,1,0);

		SuoniSingleton.getInstance().playHohoho();
		
		// Santa's 2 s tween runs, then the gift's; only after both does particle drawing begin.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
		.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback(){
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().playCampanelle();
				animazioneFinita = true;
			}
		}).start(manager);
		
		// Removes itself on the first click, so moving to scene 30 is requested once.
		regalo.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) { 
				Common.chiudiPortaInizale(stage, manager,NUM_SCENA);
				regalo.removeListener(this);
				
				SuoniSingleton.getInstance().playCampanajingle();

				ScreenManager.getInstance().nextLevel(Scene29a.this, NUM_SCENA+1);
			}
		});
			
		// Endless pulse of the gift between (0.95, 0.95) and (1, 1), 0.5 s each way.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(regalo, 3, 0.5f).target(0.95f,0.95f).ease(Linear.INOUT))
		.push(Tween.to(regalo, 3, 0.5f).target(1f,1f).ease(Linear.INOUT))
		.end().repeat(Tween.INFINITY, 0).start(manager);
	}

	@Override
	public void hide () {}

	@Override
	public void pause () {
	 
	}

	@Override
	public void resume () {
	 
	}

	@Override
	public void dispose () {
		// Releases everything show created through Common.dispose, plus the Scia instance.
		super.dispose();
		Common.dispose(particleEffect);
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(santaTexture);
		Common.dispose(regaloTexture);
		
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
		Common.dispose(ruotaTexture);
		Common.dispose(cappelloTexture);
	}

}
