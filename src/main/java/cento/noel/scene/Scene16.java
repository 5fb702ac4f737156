/*
 * Runs a hold-to-open puzzle screen, where the player must keep a button pressed long enough to
 * open a door. The button's touch listener stores a nanosecond timestamp in tempoStart, and each
 * render turns the elapsed time into a rising alpha on the star; once the hold passes
 * numeroSecondiPressione seconds, apriPorta runs exactly once. show builds the 480x800 stretched
 * stage, its actors and a particle effect trimmed to one emitter. render advances the shared tween
 * manager, draws the stage, and draws particles only after the reveal timeline's callback sets
 * animazioneFinita. Clicking the revealed gift asks ScreenManager for scene 17, and dispose frees
 * what show created, so it needs show to have run first.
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
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene16 extends GameScreen{
	int NUM_SCENA=16;
	SpriteBatch batch;
	Texture backgroundTexture;
	Texture portaTexture;
	Texture pulsanteTexture;
	Texture regaloTexture;
	Texture stellaTexture;
	Texture santaTexture;	
	Texture pupazzoTexture;
	
	Image background;
	Image porta;
	Image pulsante;	
	Image stella;	
	Image regalo;
	Image santa;	
	Image pupazzo;
	
	TextureRegion[] animazioneFrames; 
	
	public ParticleEffect particleEffect;
	OrthographicCamera camera;
	Scia scia;
	/**
	 * Holds the nanoTime of the current press on pulsante, or 0 while nothing is held; render
	 * treats 0 as "not pressed".
	 */
	long tempoStart=0;
	boolean portaAperta=false;
	boolean animazioneFinita=false;
	/**
	 * Latches true once the hold threshold is crossed, so apriPorta is not called again and
	 * touchUp stops resetting the star.
	 */
	boolean finito=false;
	/**
	 * Both the hold threshold and the divisor of the alpha ramp in render.
	 */
	int numeroSecondiPressione=5;
	
	public Scene16() {
		init();
	}

	@Override
	public void init() {
		// Resets the puzzle flags after the base setup, so the screen starts with the door closed
		// and no press in progress.
		super.init();
		finito=false;
		tempoStart=0;
		portaAperta=false;
		animazioneFinita=false;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Advances every tween started with start(manager), including the reveal and pulse
		// timelines; nothing animates if manager is null.
		if (manager!=null) manager.update(delta);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		

		// Caps the step at 1/30 s so a long frame does not make stage actions jump ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		

		batch.begin();
		// Drawn after stage.draw so the particles appear above the actors; draw with delta also
		// advances the effect.
		if(animazioneFinita) particleEffect.draw(batch, delta);
		batch.end();
		
		// while the button is held the star brightens; after enough seconds the door opens
		if(tempoStart!=0 && !finito){
			// Example: after 2.5 s, alpha = 0.8 * (2.5 / 5) = 0.4, so the star sits at 0.6; just
			// before 5 s it approaches 1.0.
			double deltaTempo = ((TimeUtils.nanoTime()-tempoStart)/1000000000.0);
			float alpha=(float) (0.8*(deltaTempo/numeroSecondiPressione));
			// Strictly greater, so the door opens on the first frame after the full hold time.
			if(deltaTempo>numeroSecondiPressione){
				finito=true;
				apriPorta();
			}else stella.setColor(stella.getColor().r, stella.getColor().g, stella.getColor().b, 0.2f+alpha);					
			
		}		
		
		// Polled every frame, so nextLevel(-1) is requested on each frame the key stays down.
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)){
			ScreenManager.getInstance().nextLevel(this,-1);
		}
	}
	
	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
		
	}
	
	@Override
	public void show() {
		// Frees the previous scene's resources before this one allocates its own.
		ScreenManager.getInstance().dispose(NUM_SCENA-1);
		camera = new OrthographicCamera();
		// Y-up world of 480x800 units; every setPosition below uses these coordinates.
		camera.setToOrtho(false, 480f, 800f);
		stage = new Stage(new StretchViewport(480f, 800f, camera));
		// The stage must receive input, or none of the actor listeners below would fire.
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		
		portaTexture=new Texture(Gdx.files.internal("data/scene16/door.png"));
		// Cuts the door sheet into 142x349 cells and keeps the first row: frame 0 is shown now,
		// and frame 1 is used by apriPorta, so the sheet must be at least two cells wide.
		animazioneFrames = TextureRegion.split(portaTexture, 142, 349)[0];		
		
		backgroundTexture=new Texture(Gdx.files.internal("data/scene16/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top of the background with the top of the 800-unit world, whatever its
		// height.
		background.setPosition(0, 800f-background.getHeight());
		stage.addActor(background);


		// Created here but added to the stage further down, so it draws above the button and below
		// the snowman.
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(175, 269);
		
		pulsanteTexture=new Texture(Gdx.files.internal("data/scene16/pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		// Centring the origin makes the 1.2 press scale grow around the button's middle.
		Common.centraOrigine(pulsante);
		pulsante.addListener(new InputListener(){			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {				
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Only the first pointer counts; returning true is what makes this listener
				// receive the matching touchUp.
				if (pointer!=0) return false;
				pulsante.setScale(1.2f);
				tempoStart=TimeUtils.nanoTime();
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if (pointer!=0) return;
				pulsante.setScale(1f);
				// Clearing the start time means the hold must be continuous; letting go early
				// drops the star back to its base 0.2 alpha.
				tempoStart=0;
				if(!finito) stella.setColor(stella.getColor().r, stella.getColor().g, stella.getColor().b,0.2f);
			}
			
		});
		pulsante.setPosition(20, 260);
		stage.addActor(pulsante);
		
		pupazzoTexture=new Texture(Gdx.files.internal("data/scene16/pupazzo.png"));
		// Anonymous subclass with an instance initializer, so the listener can call getWidth and
		// setPosition on the image itself.
		pupazzo = new Image(pupazzoTexture){
			{
				addListener(new InputListener(){

					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						if (pointer!=0) return false;
						setScale(1.2f);
						return true;
					}
					
					@Override
					public void touchDragged(InputEvent event, float x, float y,
							int pointer) {
						if (pointer==0) {
							// Centres the image under the finger in stage coordinates; there is no
							// clamping, so it can be dragged off screen.
							float newX = event.getStageX() - getWidth()/2;
							float newY = event.getStageY() - getHeight()/2;
							setPosition(newX,newY);
						}
					}
					
					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {		
						if (pointer!=0) return;
						setScale(1);
					}
					
				});
			}
		};
		// Placed at the button's own spot and added after it, so it draws over the button and
		// takes touches there first until dragged aside.
		pupazzo.setPosition(20, 260);
		stage.addActor(porta);
		stage.addActor(pupazzo);

		
		stellaTexture=new Texture(Gdx.files.internal("data/scene16/stella.png"));
		stella = new Image(stellaTexture);
		// Starts at 0.2 alpha, the same base the render ramp adds to.
		stella.setColor(stella.getColor().r, stella.getColor().g, stella.getColor().b,0.2f);
		stella.setPosition(401, 609);
		stage.addActor(stella);

		
		santaTexture=new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		// Santa and the gift are built now but only added to the stage in apriPorta.
		santa.setPosition(95, 223);
		
		regaloTexture=new Texture(Gdx.files.internal("data/regalo16.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(172, 377);
		
		particleEffect = new ParticleEffect();	
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		
		// keep only the third emitter of the effect
		@SuppressWarnings("unchecked")
		Array<ParticleEmitter> emitters=new Array<ParticleEmitter>(particleEffect.getEmitters());
		// The copy is taken before clearing, since clearing the live array would otherwise lose
		// the emitters; the effect file must hold at least three.
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		
		// Centres the remaining emitter on the gift.
		particleEffect.setPosition(regalo.getX()+regalo.getWidth()/2, regalo.getY()+regalo.getHeight()/2);
		
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		
		// Built on the same stage, camera and tween manager, and released in dispose.
		scia =new Scia(stage, camera, manager);
		
		
	}

	/**
	 * Reached only from render, guarded by finito, so it runs once per show.
	 */
	private void apriPorta() {
		SuoniSingleton.getInstance().playHohoho();
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta=true;
		
		stage.addActor(santa);	
		
		stage.addActor(regalo);
		
		// Both start fully transparent before the timeline runs.
		santa.setColor(1,1,1,0);
		regalo.setColor(1,1,1,0);
		
		// Santa's 3 s tween, a 0.5 s pause, then the gift's 3 s tween; the callback fires after
		// about 6.5 s and turns the particles on.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(santa, 5, 3).target(1).ease(Elastic.INOUT))
		.pushPause(0.5f)
		.beginParallel()
		.push(Tween.to(regalo, 5, 3).target(1).ease(Elastic.INOUT))					
		.end().end()
		.setCallback(new TweenCallback() {				
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				animazioneFinita=true;							
			}
		})
		.start(manager);	
		
		// The listener removes itself on the first click, so a second click cannot call nextLevel
		// again.
		regalo.addListener(new ClickListener() {
        	@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager,NUM_SCENA);
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene16.this,NUM_SCENA + 1);
			}
        });	
        
        // Endless pulse with two 0.5 s halves and no delay between repeats.
        Timeline.createSequence().beginSequence()
		.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
		.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT))					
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
		// Base cleanup first, then each texture and object that show created.
		super.dispose();
		backgroundTexture.dispose();
		portaTexture.dispose();
		pulsanteTexture.dispose();
		stellaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		pupazzoTexture.dispose();
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}

}
