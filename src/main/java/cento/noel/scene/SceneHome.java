/*
 * Runs a libGDX menu screen on a 480x800 stage that is stretched to the window: a background, a
 * pulsing title, two sleigh images on a looping curved path, a Spine figure pacing sideways, four
 * swaying buttons and falling snow. show() builds every actor and texture and starts all tweens on
 * the inherited manager. render() advances that manager, then acts and draws the stage, then draws
 * the particle effect above it. A button click plays a short shrink-and-grow tween and does its
 * work only in the tween's completion callback. dispose() frees what show() created, so show()
 * must run before it.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

import cento.noel.common.Common;
import cento.noel.common.Pub;
import cento.noel.common.PubInterface;
import cento.noel.common.SpineActor;
import cento.noel.common.SuoniSingleton;
import cento.noel.lib.MainGame;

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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class SceneHome extends GameScreen
{
	Image background;
	Image titolo;
	
	Image bottoneContinue;
	Image bottoneLevels;
	Image bottoneSuoni;
	Image bottoneVibrazioni;
	
	Image slitta;
	Image slitta2;
	
	/**
	 * Shared by the stage's viewport and the particle batch, so both draw in the same 480x800
	 * world units.
	 */
	OrthographicCamera camera;
	/**
	 * Used only to draw the particle effect, after the stage has drawn.
	 */
	SpriteBatch batch;
	SpineActor babbo;
	
	/**
	 * Each frame array holds two halves of one texture: index 0 is the left half, index 1 the
	 * right half, and index 1 is shown while the setting is on.
	 */
	TextureRegion[] suoniFrames;
	TextureRegion[] vibrazioniFrames;
	TextureRegion[] continueFrames;
	

	/**
	 * Kept as fields because the split frames share these textures, so dispose() frees them here
	 * and not through the images.
	 */
	Texture vibrazioniTx;
	Texture soundTx;
	Texture continueFr;
	
	public ParticleEffect particleEffect;
	
	/**
	 * Stays true once set; the screen never resets it, so the wall can show at most once per
	 * SceneHome instance.
	 */
	boolean wallMostrato = false;
	
	/**
	 * The constructor builds no actors; all scene setup waits for show().
	 */
	public SceneHome() 
	{
		init();
		
	}
	
	public void init() {
		super.init();
		
		
	}

	@Override
	public void render(float delta) 
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    // When manager is null, none of the timelines started in show() advance, and the scene
	    // stays still.
	    if(manager != null) manager.update(delta);
	    
	    // The batch takes the camera's matrix each frame so the snow lines up with the stage in
	    // world coordinates.
	    camera.update();
	    batch.setProjectionMatrix(camera.combined);
	    
	    // The step fed to the stage is capped at 1/30 s, so after a long stall the actors advance
	    // at most one 30 fps frame instead of jumping ahead.
	    stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
	    stage.draw();
	    
	    batch.begin();
	    // Drawn after stage.draw(), so the snow covers every actor, the buttons included.
	    particleEffect.draw(batch, delta);
	    batch.end();
	    
				
	    // Each press counts once, however long it is held. wallMostrato makes sure showWall is called
	    // at most once; without a handler, or on a later press, the else branch runs instead.
	    if( Gdx.input.isKeyJustPressed(Keys.BACK)) {
	    	if(MainGame.commentiDialogHandler != null && !wallMostrato) {
	    		wallMostrato = true;
	    		MainGame.commentiDialogHandler.showWall();
	    	}
	    	else {
		    	System.exit(0);
		    	Gdx.app.exit();
	    	}
	    }
		
	}

	@Override
	public void resize(int width, int height) {
		// StretchViewport maps the whole 480x800 world onto the window, so on a different aspect
		// ratio the art is squashed or stretched, not cropped.
		stage.getViewport().update(width, height);
		
		
	}


	@Override
	public void show() {
		

		camera = new OrthographicCamera();
		// A y-up camera, so y = 0 is the bottom edge and 800 the top.
		camera.setToOrtho(false, 480, 800);
		stage= new Stage(new StretchViewport(480, 800, camera));
		// The stage must be the input processor for the button ClickListeners to receive touches.
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();
		
		background = new Image ( new Texture(Gdx.files.internal("data/copertina.jpg") )  );
		// Aligns the image's top edge with the top of the world; a 1000 px tall image gets y =
		// -200 and is cut off at the bottom.
		background.setPosition(0, 800 - background.getHeight() );
		stage.addActor(background);
		
		slitta = new Image ( new Texture(Gdx.files.internal("data/slitta.png") )  );
		// slitta waits at the last path point and slitta2 at the first; the timeline's set steps
		// move each one 200 up before it starts moving.
		slitta.setPosition(posizioneXSlitta[8], posizioneYSlitta[8]);
		stage.addActor(slitta);
		
		TextureRegion t1 = new TextureRegion( new Texture(Gdx.files.internal("data/slitta.png") ) );
		// slitta2 is mirrored horizontally because it travels left to right, against slitta.
		t1.flip(true, false);
		slitta2 = new Image (t1);
		slitta2.setPosition(posizioneXSlitta[0], posizioneYSlitta[0]);
		stage.addActor(slitta2);
		
		// --- animazione slitta ---
		int spostamentoY = 200;
		
		// One loop takes 24 s: slitta2 runs points 0 to 8 in four 3 s curves, then slitta runs 8
		// back to 0. repeat(Tween.INFINITY, 0) loops forever with no pause.
		Timeline.createSequence()
		.beginSequence()
		.push( Tween.set(slitta2, 1).target(posizioneXSlitta[0], posizioneYSlitta[0] + spostamentoY ) )
		.push( Tween.to(slitta2, 1, 3).waypoint( posizioneXSlitta[1], posizioneYSlitta[1] + spostamentoY )
				.target(posizioneXSlitta[2], posizioneYSlitta[2] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		
		.push( Tween.to(slitta2, 1, 3).waypoint( posizioneXSlitta[3], posizioneYSlitta[3] + spostamentoY )
				.target(posizioneXSlitta[4], posizioneYSlitta[4] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		.push( Tween.to(slitta2, 1, 3).waypoint( posizioneXSlitta[5], posizioneYSlitta[5] + spostamentoY )
				.target(posizioneXSlitta[6], posizioneYSlitta[6] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		.push( Tween.to(slitta2, 1, 3).waypoint( posizioneXSlitta[7], posizioneYSlitta[7] + spostamentoY )
				.target(posizioneXSlitta[8], posizioneYSlitta[8] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		
		.push( Tween.set(slitta, 1).target(posizioneXSlitta[8], posizioneYSlitta[8] + spostamentoY) )
		.push( Tween.to(slitta, 1, 3).waypoint( posizioneXSlitta[7], posizioneYSlitta[7] + spostamentoY )
				.target(posizioneXSlitta[6], posizioneYSlitta[6] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		
		.push( Tween.to(slitta, 1, 3).waypoint( posizioneXSlitta[5], posizioneYSlitta[5] + spostamentoY )
				.target(posizioneXSlitta[4], posizioneYSlitta[4] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		.push( Tween.to(slitta, 1, 3).waypoint( posizioneXSlitta[3], posizioneYSlitta[3] + spostamentoY )
				.target(posizioneXSlitta[2], posizioneYSlitta[2] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		.push( Tween.to(slitta, 1, 3).waypoint( posizioneXSlitta[1], posizioneYSlitta[1] + spostamentoY )
				.target(posizioneXSlitta[0], posizioneYSlitta[0] + spostamentoY ).ease(Quad.INOUT)
				.path(TweenPaths.catmullRom) )
		.end()
		.repeat(Tween.INFINITY, 0).start(manager);
		
	
	
		// --- fine animazione slitta ---
		
		
		titolo= new Image ( new Texture(Gdx.files.internal("data/100Santa.png") )  );
		titolo.setPosition(25, 525);
		stage.addActor(titolo);
		
		Common.centraOrigine(titolo);
		
		// The title scales to 0.95 in 0.5 s and back to 1 in 0.5 s, a 1 s pulse that repeats.
		Timeline.createSequence()
		.beginSequence()
		.push( Tween.to(titolo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
		.push( Tween.to(titolo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(Tween.INFINITY, 0).start(manager);
		
		
		
		vibrazioniTx = new Texture(Gdx.files.internal("data/bottone_vibrazioni.png") );
		soundTx = new Texture(Gdx.files.internal("data/bottone_suoni.png") );
				
		// --- definire i frames dei bottoni ---
		vibrazioniFrames = TextureRegion.split(vibrazioniTx, vibrazioniTx.getWidth() / 2, vibrazioniTx.getHeight() )[0];
		// split returns a grid of rows; with the width halved and the full height, row [0] holds
		// exactly two frames, e.g. a 200x80 texture gives two 100x80 frames.
		suoniFrames = TextureRegion.split(soundTx, soundTx.getWidth() / 2, soundTx.getHeight() )[0];
		
		
		continueFr = new Texture(Gdx.files.internal("data/bottone_continue.png") );
		continueFrames = TextureRegion.split(continueFr, continueFr.getWidth() / 2, continueFr.getHeight() )[0];
		
		
		// --- bottoni ---
		int ultimo = Common.getNextLevel();
		// A next level of 0 or 1 shows frame 1, any other value frame 0; the click listener is
		// attached either way.
		if(ultimo == 0 || ultimo == 1) {
			bottoneContinue = new Image( new TextureRegionDrawable( continueFrames[1] ) );
		}
		else {
			bottoneContinue = new Image( new TextureRegionDrawable( continueFrames[0] ) );
		}
		
		bottoneLevels = new Image( new Texture(Gdx.files.internal("data/bottone_levels.png")) );
		
		
		if(Common.getSoundOn()) {
			bottoneSuoni = new Image( new TextureRegionDrawable(suoniFrames[1]) );
		}
		else {
			bottoneSuoni = new Image( new TextureRegionDrawable(suoniFrames[0]) );
		}
		
		if(Common.getVibrazioneOn()) {
			bottoneVibrazioni = new Image( new TextureRegionDrawable(vibrazioniFrames[1]) );
		}
		else {
			bottoneVibrazioni = new Image( new TextureRegionDrawable(vibrazioniFrames[0]) );
		}
		
		
		
		Common.centraOrigine(bottoneContinue);
		Common.centraOrigine(bottoneLevels);
		Common.centraOrigine(bottoneSuoni);
		Common.centraOrigine(bottoneVibrazioni);
		
		bottoneContinue.setPosition(119, 440);
		bottoneLevels.setPosition(119, 303);
		bottoneSuoni.setPosition(47, 178);
		bottoneVibrazioni.setPosition(248, 178);
		
		// Each button sways to -2 and then to 2 over 0.75 s each; repeatYoyo plays the sequence
		// backward on every other loop, so it swings smoothly without a jump.
		Timeline.createSequence()
		.beginSequence()
		.push( Tween.to(bottoneContinue, 4, 0.75f).target(-2).ease(Linear.INOUT))
		.push( Tween.to(bottoneContinue, 4, 0.75f).target(2).ease(Linear.INOUT))
		.end()
		.repeatYoyo(Tween.INFINITY, 0).start(manager);
		
		Timeline.createSequence()
		.beginSequence()
		.push( Tween.to(bottoneLevels, 4, 0.75f).target(-2).ease(Linear.INOUT))
		.push( Tween.to(bottoneLevels, 4, 0.75f).target(2).ease(Linear.INOUT))
		.end()
		.repeatYoyo(Tween.INFINITY, 0).start(manager);
		
		Timeline.createSequence()
		.beginSequence()
		.push( Tween.to(bottoneSuoni, 4, 0.75f).target(-2).ease(Linear.INOUT))
		.push( Tween.to(bottoneSuoni, 4, 0.75f).target(2).ease(Linear.INOUT))
		.end()
		.repeatYoyo(Tween.INFINITY, 0).start(manager);
		
		Timeline.createSequence()
		.beginSequence()
		.push( Tween.to(bottoneVibrazioni, 4, 0.75f).target(-2).ease(Linear.INOUT))
		.push( Tween.to(bottoneVibrazioni, 4, 0.75f).target(2).ease(Linear.INOUT))
		.end()
		.repeatYoyo(Tween.INFINITY, 0).start(manager);
		
		babbo = new SpineActor("data/babbo/skeleton.atlas", "data/babbo/skeleton.json");
		babbo.animStart("animation", true);
		babbo.setPosition(234, 150);
		babbo.setSize(100, 100);
		Common.centraOrigine(babbo);
		stage.addActor(babbo);
		
		// From x = 234 the figure moves to 84 in 5 s, then to 384 in 5 s; the yoyo then retraces
		// 384 to 84 to 234. The second leg covers twice the distance in the same time, so it is
		// twice as fast.
		Timeline.createSequence()
		.beginSequence()
		.push( Tween.to(babbo, 1, 5).target(84, 150).ease(Linear.INOUT) )
		.push( Tween.to(babbo, 1, 5).target(384, 150).ease(Linear.INOUT)  )
		.end()
		.repeatYoyo(Tween.INFINITY, 0).start(manager);
		
		
		// --- listener bottoni --- 
		
		bottoneContinue.addListener( new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {				
				 SuoniSingleton.getInstance().playCampana1();
				 
				 // The press effect takes 0.4 s: 0.2 s down to 0.8 scale and 0.2 s back to 1, and
				 // the callback fires when it completes.
				 Timeline.createSequence().beginSequence()
				.push( Tween.to(bottoneContinue, 3, 0.2f).target(0.8f, 0.8f).ease(Linear.INOUT) )
				.push( Tween.to(bottoneContinue, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
				.end()
				.setCallback( new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// The music stops before the screen change; the level is read again here,
						// at callback time, not when the click happened.
						SuoniSingleton.getInstance().stopMusica();
						 
						ScreenManager.getInstance().nextLevel(SceneHome.this, Common.getNextLevel());
					}
				})
				.start(manager);
				
				  
			}
			
			
		});
		
		bottoneLevels.addListener( new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {				
				 SuoniSingleton.getInstance().playCampana1();
				 Timeline.createSequence().beginSequence()
					.push( Tween.to(bottoneLevels, 3, 0.2f).target(0.8f, 0.8f).ease(Linear.INOUT) )
					.push( Tween.to(bottoneLevels, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
					.end()
					.setCallback( new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							// Passes 0 as the level and leaves the music playing, unlike the
							// continue button.
							ScreenManager.getInstance().nextLevel(SceneHome.this, 0);
						}
					})
					.start(manager);
			}
			
			
		});
		
		bottoneSuoni.addListener( new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				
				Timeline.createSequence().beginSequence()
				.push( Tween.to(bottoneSuoni, 3, 0.2f).target(0.8f, 0.8f).ease(Linear.INOUT) )
				.push( Tween.to(bottoneSuoni, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
				.end()
				.setCallback( new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// The current setting is read when the tween ends, so two quick clicks
						// flip it twice, each one as its own tween finishes.
						if(Common.getSoundOn() ) {
							Common.setSound(false);
							SuoniSingleton.getInstance().pauseMusica();
							bottoneSuoni.setDrawable( new TextureRegionDrawable( suoniFrames[0]) );
						}
						else {
							// Turning sound on resumes the paused music, not a fresh start, and
							// the button shows frame 1, matching the frame picked in show().
							SuoniSingleton.getInstance().resumeMusica();
							Common.setSound(true);
							bottoneSuoni.setDrawable( new TextureRegionDrawable( suoniFrames[1]) );
						}
						
					}
				})
				.start(manager);
				
				 
				  
			}
			
			
		});
		
		bottoneVibrazioni.addListener( new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Timeline.createSequence().beginSequence()
				.push( Tween.to(bottoneVibrazioni, 3, 0.2f).target(0.8f, 0.8f).ease(Linear.INOUT) )
				.push( Tween.to(bottoneVibrazioni, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
				.end()
				.setCallback( new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if(Common.getVibrazioneOn() ) {
							Common.setVibrazione(false);
							bottoneVibrazioni.setDrawable( new TextureRegionDrawable( vibrazioniFrames[0]) );
						}
						else {
							Common.setVibrazione(true);
							bottoneVibrazioni.setDrawable( new TextureRegionDrawable( vibrazioniFrames[1]) );
						}
						
					}
				})
				.start(manager);
				 
				  
			}
			
			
		});
		
		
		// The buttons are added last, so they draw and take touches above the background, sleighs,
		// title and Spine figure.
		stage.addActor(bottoneContinue);
		stage.addActor(bottoneSuoni);
		stage.addActor(bottoneVibrazioni);
		stage.addActor(bottoneLevels);
		
		
		particleEffect = new ParticleEffect();
		// The second handle is the folder where the effect's image files are looked up.
		particleEffect.load(Gdx.files.internal("data/particle/snow.p"), Gdx.files.internal("data/particle")  );

		// The emitter sits at the top centre of the 480x800 world.
		particleEffect.setPosition(240, 800);
		
		// The music starts again each time show() runs.
		SuoniSingleton.getInstance().suonaMusica();
		
		// Pub receives this stage, and its start and finish callbacks do nothing here.
		Pub.getInstance().setStage(stage);
		Pub.getInstance().executeAction(new PubInterface() {
			
			@Override
			public void startPub() {
			}
			
			@Override
			public void finishPub() {
			}
		});
				
		
	}

	/**
	 * Nothing is released on hide, so the textures, batch and stage live on until dispose() is
	 * called.
	 */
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
		// Each resource here was created in show(); calling dispose() before show() would reach
		// fields that are still null.
		batch.dispose();
		particleEffect.dispose();
		Common.dispose(stage);
		vibrazioniTx.dispose();
		soundTx.dispose();
		continueFr.dispose();
		babbo.dispose();
		// The other textures are only held by their images.
		for(Image image : new Image[] {background, slitta, slitta2, titolo, bottoneLevels}) {
			((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture().dispose();
		}
	}
	
	/**
	 * Nine points shared by both sleighs, walked 0 to 8 by slitta2 and 8 to 0 by slitta; x runs
	 * from -300 to 500, so both paths start and end outside the 480-wide world.
	 */
	int[] posizioneXSlitta = {-300, -280, -205, -51, 19, 200, 344, 430, 500 };
	/**
	 * The timeline adds 200 to each y, so point 5 is reached at y = 719 and point 0 at y = 410.
	 */
	int[] posizioneYSlitta = {210, 350, 275, 452, 278, 519, 280, 350, 420 };
	

}
