/*
 * Runs a switch puzzle scene in which eight clickable images each flip between two frames of one
 * texture. After every click the on/off pattern is compared with a fixed solution. A match plays a
 * sound, tweens all eight at once and disables their input. When that timeline ends, the door
 * swaps to its second frame and santa and the gift fade in. Once the fade finishes, render starts
 * drawing a one-emitter particle effect, and a click on the gift moves to scene 29. show must run
 * before render, resize or dispose, because it creates the camera, stage, batch and textures they
 * use.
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

public class Scene28a extends GameScreen {
	int NUM_SCENA = 28;
	/**
	 * Asset folder for this scene, built from NUM_SCENA as data/scene28a/; shared sprites such as
	 * santa.png are read from data/ directly.
	 */
	String PRE = "data/scene"+NUM_SCENA+"a/";
	
	OrthographicCamera camera;
	SpriteBatch batch;
	
	Image background;
	Texture backgroundTexture;

	TextureRegion[] animazioneFrames;
	Texture portaTexture;
	Image porta;
	boolean portaAperta = false;
	
	Texture interruttoreTexture;
	TextureRegion [] interruttoreTextureRegions;
	
	Texture santaTexture;
	Image santa;
	
	Texture regaloTexture;
	Image regalo;
	
	/**
	 * Set only by the callback at the end of the fade-in in apriPorta; render draws the particle
	 * effect only while it is true.
	 */
	boolean animazioneFinita = false;
	
	public ParticleEffect particleEffect;

	Scia scia;
	
	Image[] interruttori = new Image[8];
	
	/**
	 * Switch positions in the 480x800 world, paired by index with yInterruttori; the first four
	 * share y 616 and the last four sit at y 174 or 231.
	 */
	float[] xInterruttori = {11,90,343,416, 0,62,355,410};
	float[] yInterruttori = {616,616,616,616, 231,174,174,231};
	/**
	 * Current on/off state per switch; show sets all eight back to false each time it runs.
	 */
	boolean[] stato = new boolean[8];
	
	
	/**
	 * Target pattern checked by checkFinito: switches 1, 2, 6 and 7 must be on and the other four
	 * off, so from a fresh start the shortest solve is four clicks, one on each of those.
	 */
	boolean[] soluzione = {false,true,true,false, false,false,true,true};
	
	public Scene28a() {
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
			
			// Tweens started with start(manager) in this class only advance here, so without this
			// update the win timeline, fade-in and gift pulse would stall.
			if (manager!= null)
				manager.update(delta);
	
			camera.update();
			// Gives the batch the stage's world coordinates so the particle effect lines up with
			// the gift image.
			batch.setProjectionMatrix( camera.combined);

			// Caps the actor step at 1/30 s so a long frame does not jump actions forward; the
			// tween manager above still gets the raw delta.
			stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		    stage.draw();
		    
		    
		    // Drawn after the stage so the particles appear above every actor.
		    batch.begin();
		    if (animazioneFinita)
		    	particleEffect.draw(batch, delta);
		    batch.end();
		  }
			    
		//torno al gioco precedente
		if (Gdx.input.isKeyPressed(Keys.BACK)){
			// Leaves with -1 as the level passed to the screen manager; isKeyPressed stays true
			// while the key is held, so this runs on each such frame.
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
			// Fixed 480x800 world that the StretchViewport scales to the window, so every
			// coordinate below is in this space.
			camera.setToOrtho(false, 480, 800);
			stage = new Stage(new StretchViewport(480, 800, camera));
			
			Gdx.input.setInputProcessor(stage);
			batch = new SpriteBatch();
			
			SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
	
			backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
			background = new Image(backgroundTexture);
			// Aligns the top of the background with the top of the 800-high world whatever the
			// image height.
			background.setPosition(0,800-background.getHeight()); 
			stage.addActor(background);

			portaTexture = new Texture(Gdx.files.internal(PRE+"door.png"));
	   		// Splits the door sheet into two equal halves side by side: frame 0 is shown now,
	   		// frame 1 after the puzzle is solved.
	   		animazioneFrames = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
	   		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
			porta.setPosition(135,305);
			stage.addActor(porta);
			
			interruttoreTexture = new Texture(Gdx.files.internal(PRE+"lanterna.png"));
			interruttoreTextureRegions = TextureRegion.split(interruttoreTexture, interruttoreTexture.getWidth() / 2, interruttoreTexture.getHeight())[0];
			for(int i = 0; i< interruttori.length ; i++){
				// Copy of the loop index captured by the listener, which runs long after the loop
				// has ended.
				final int indice = i;
				stato[i] = false;
				interruttori[i] = new Image(new TextureRegionDrawable(interruttoreTextureRegions[0]));
				interruttori[i].setPosition(xInterruttori[i], yInterruttori[i]);
				interruttori[i].addListener(new ClickListener(){
					public void clicked(InputEvent event, float x, float y) { 
						SuoniSingleton.getInstance().playFire();
						
						// State and frame change together, so frame 1 always matches true; the
						// check runs after every click, including ones that turn a switch off.
						if(stato[indice]){
							stato[indice] = false;
							interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[0]));
						}
						else{
							stato[indice] = true;
							interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[1]));
						}
						checkFinito();
					}
				});
				stage.addActor(interruttori[i]);
			}
			
			// Santa and the gift are built here but added to the stage only in apriPorta, so they
			// stay hidden until the puzzle is solved.
			santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
			santa = new Image(santaTexture);
			santa.setPosition(140, 273);
			
			regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
			regalo = new Image(regaloTexture);
			regalo.setPosition(221, 420);	

			particleEffect = new ParticleEffect();
			particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
			
			// Copies the emitter list, empties the effect and puts back only the third emitter;
			// test.p must hold at least three emitters or get(2) fails.
			Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
			particleEffect.getEmitters().clear();
			particleEffect.getEmitters().add(emitters.get(2)); 	
			// Centers the effect on the gift, whose position and size are already set above.
			particleEffect.setPosition(regalo.getX() + regalo.getWidth()/2, regalo.getY() + regalo.getHeight()/2);
			
			Common.apriPortaInizale(stage, manager,NUM_SCENA);
			scia = new Scia(stage, camera, manager);
	  }

	private void checkFinito() {
		// Every index is compared, and any single mismatch leaves finito false so nothing happens.
		boolean finito = true;
		for(int i=0;i<stato.length;i++){
			if(stato[i] != soluzione[i]) finito = false;
		}
		if(finito){

			SuoniSingleton.getInstance().playCampanelle();
			
			Timeline t = Timeline.createSequence().beginParallel();
			for(int i=0;i<interruttori.length;i++){
				t.push(Tween.to(interruttori[i], 3, 2).target(15,15).ease(Linear.INOUT));
				t.push(Tween.to(interruttori[i], 5, 2).target(0).ease(Linear.INOUT));
				// With touch disabled no switch can be clicked again, so this win timeline cannot
				// be started a second time.
				interruttori[i].setTouchable(Touchable.disabled);
			}
			// The door opens only after the whole parallel group of 2-second tweens has finished.
			t.end().setCallback(new TweenCallback(){
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			}).start(manager);			
		}
	}

	private void apriPorta() {
		// Swaps to the second door frame and adds santa and the gift on top of all existing
		// actors, starting both fully transparent.
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		stage.addActor(santa);
		stage.addActor(regalo);
		
		santa.setColor(1,1,1,0);
		regalo.setColor(1,1,1,0);

		SuoniSingleton.getInstance().playHohoho();
		
		// Santa's tween runs first and the gift's second, 2 s each; the callback after both plays
		// the bells and turns on particle drawing.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
		.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback(){
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().playCampanelle();
				animazioneFinita = true;
			}
		}).start(manager);
		
		// The listener removes itself on its first click, so the level change is requested once.
		regalo.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) { 
				Common.chiudiPortaInizale(stage, manager,NUM_SCENA);
				regalo.removeListener(this);
				
				SuoniSingleton.getInstance().playCampanajingle();

				ScreenManager.getInstance().nextLevel(Scene28a.this, NUM_SCENA+1);
			}
		});
	
		// The gift tweens between (0.95, 0.95) and (1, 1), 0.5 s each way, repeating with no delay
		// for as long as the manager is updated.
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
		// Releases the particle effect, the textures, the batch and the stage made in show, then
		// the Scia instance.
		super.dispose();
		particleEffect.dispose();
		portaTexture.dispose();
		backgroundTexture.dispose();
		santaTexture.dispose();
		regaloTexture.dispose();
		Common.dispose(interruttoreTexture);
		
		Common.dispose(batch);
		Common.dispose(stage);
		scia.dispose();
	}

}
