/*
 * Runs an ordered placement puzzle in which five draggable pieces, loaded from g0 to g4, must be
 * dropped in index order within delta units of their targets. A correct drop snaps the piece into
 * place, locks it and advances sequenza. A wrong drop plays an error sound and tweens the piece
 * back to its start. After the fifth piece the hat is hidden and all pieces tween together for 2.5
 * s; that timeline's callback calls apriPorta, which reveals Santa and a gift whose click moves to
 * scene 18. Rendering, input capture and particle trimming follow the same frame loop, with
 * particles drawn only after the reveal finishes.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene17 extends GameScreen{
	int NUM_SCENA=17;
	SpriteBatch batch;
	Texture backgroundTexture;
	Texture cappelloTexture;
	Texture portaTexture;
	Texture regaloTexture;
	Texture santaTexture;	
	/**
	 * Both arrays hold five entries, matching the four position arrays; index i in each describes
	 * the same piece.
	 */
	Texture [] gingerTexture=new Texture [5];
	
	Image background;
	Image cappello;
	Image porta;
	Image regalo;
	Image santa;	
	Image [] ginger=new Image[5];
	
	TextureRegion[] animazioneFrames; 
	
	public ParticleEffect particleEffect;
	OrthographicCamera camera;
	Scia scia;
	
	/**
	 * Starting coordinates, which are also where a rejected piece is sent back to.
	 */
	int [] posizioneInizialeX={148,368,258,-27,71};
	int [] posizioneInizialeY={193,189,185,183,186};
	/**
	 * Target coordinates that a piece snaps to when accepted.
	 */
	int [] posizioneFinaleX={181,110,244,161,253};
	int [] posizioneFinaleY={502,443,443,306,312};
	/**
	 * Tolerance in world units on each axis; inside render, the float parameter of the same name
	 * hides this field.
	 */
	int delta=30;
	/**
	 * Index of the next piece expected, from 0 up to 5 once all are placed.
	 */
	int sequenza=0;
	
	boolean portaAperta=false;
	boolean animazioneFinita=false;

	public Scene17() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
		sequenza=0;
		portaAperta=false;
		animazioneFinita=false;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Advances every timeline started on manager, including snap pulses, return moves and the
		// final reveal.
		if (manager!=null) manager.update(delta);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		

		batch.begin();
		// Particles start only after apriPorta's timeline callback.
		if(animazioneFinita) particleEffect.draw(batch, delta);
		batch.end();
		
		
		// Polled per frame, so nextLevel(-1) repeats while the key stays down.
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
		// Frees scene 16's resources before this scene allocates its own.
		ScreenManager.getInstance().dispose(NUM_SCENA-1);
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480f, 800f);
		stage = new Stage(new StretchViewport(480f, 800f, camera));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		
		portaTexture=new Texture(Gdx.files.internal("data/scene17/door.png"));
		// Door sheet cut into 184x368 cells; frame 0 is the closed door and frame 1 is used by
		// apriPorta.
		animazioneFrames = TextureRegion.split(portaTexture, 184, 368)[0];		
		
		backgroundTexture=new Texture(Gdx.files.internal("data/scene17/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800f-background.getHeight());
		stage.addActor(background);


		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(151, 259);
		// Added before the pieces, so the pieces draw above the door.
		stage.addActor(porta);
		
		cappelloTexture=new Texture(Gdx.files.internal("data/scene17/cappello.png"));
		cappello = new Image(cappelloTexture);
		cappello.setPosition(149, 558);
		stage.addActor(cappello);
		

		for (int i = 0; i < ginger.length; i++) {
			// A final copy of i that the anonymous listener and callbacks can capture, since the
			// loop variable itself cannot be.
			final int indice=i;
			gingerTexture[i]=new Texture(Gdx.files.internal("data/scene17/g"+i+".png"));
			ginger[i] = new Image(gingerTexture[i]){
				// Per-piece flag, true while its return tween runs and cleared by that tween's
				// callback.
				boolean animazione=false;
				{
					addListener(new InputListener(){

						@Override
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int button) {
							// Returning true for pointer 0 is what delivers the later drag and
							// touchUp events.
							if (pointer!=0) return false;						
							return true;
						}
						
						@Override
						public void touchDragged(InputEvent event, float x, float y,
								int pointer) {
							if (pointer==0) {
								float newX = event.getStageX() - getWidth()/2;
								float newY = event.getStageY() - getHeight()/2;
								setPosition(newX,newY);
							}
						}
						
						@Override
						public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {		
							if (pointer!=0) return;						
							// pieces must be placed in order, close enough to their target position
							if(sequenza==indice && checkBabboOK(indice) && !animazione){
								SuoniSingleton.getInstance().playClickmetallico2();
								float finalX=posizioneFinaleX[indice];
								// Snaps exactly to the target, discarding the small drop offset.
								setX(finalX);
								float finalY=posizioneFinaleY[indice];
								setY(finalY);
								// A placed piece stays where it is.
								setTouchable(Touchable.disabled);
								
								// A single shrink-and-restore pulse, not repeated.
								Timeline.createSequence().beginSequence()
								.push(Tween.to(ginger[indice], 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
								.push(Tween.to(ginger[indice], 3, 0.5f).target(1, 1).ease(Linear.INOUT))					
								.end()
								.start(manager);
								
								// Increments only on an accepted drop, so it can reach 5 and no
								// higher.
								sequenza++;	
								
								if(sequenza==5){		
									SuoniSingleton.getInstance().playCampanelle();
									cappello.setVisible(false);																		
									// Builds one parallel timeline by pushing a tween for each
									// piece, all lasting 2.5 s.
									Timeline t=Timeline.createSequence().beginParallel();
									for (int i = 0; i < ginger.length; i++) {
										// Locks every piece so none can be moved during or after
										// the finale.
										ginger[i].setTouchable(Touchable.disabled);
										t=t.push(Tween.to(ginger[i], 5, 2.5f).target(0).ease(Linear.INOUT));
										}
									// Fires once all parallel tweens have ended, opening the door.
									t.end().setCallback(new TweenCallback() {
										@Override
										public void onEvent(int type, BaseTween<?> source) {
											apriPorta();	
										}
									})
									.start(manager);		
									}							
								
							}else{
								// Reached for a wrong order, a drop outside the tolerance, or a
								// drop while this piece is still returning.
								animazione=true;
								SuoniSingleton.getInstance().playErrore();
								// One-second linear tween toward the piece's starting coordinates;
								// its callback clears the flag.
								Timeline.createSequence().beginSequence()
								.push(Tween.to(ginger[indice], 1, 1).target(posizioneInizialeX[indice], posizioneInizialeY[indice]).ease(Linear.INOUT))					
								.end()
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										animazione=false;
									}									
								})
								.start(manager);
							}
						}
						
					});
				}					
			};
			// Initial placement from the start arrays; this is where the pieces are found again
			// after a rejected drop.
			ginger[i].setPosition(posizioneInizialeX[i], posizioneInizialeY[i]);
			stage.addActor(ginger[i]);
		}
		
		santaTexture=new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		// Santa and the gift are positioned now but only added to the stage in apriPorta.
		santa.setPosition(111, 222);
		
		regaloTexture=new Texture(Gdx.files.internal("data/regalo18.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(192, 373);
		
		particleEffect = new ParticleEffect();	
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		
		// keep only the third emitter of the effect
		@SuppressWarnings("unchecked")
		Array<ParticleEmitter> emitters=new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		// The effect file must hold at least three emitters for get(2) to succeed.
		particleEffect.getEmitters().add(emitters.get(2));		
		particleEffect.setPosition(regalo.getX()+regalo.getWidth()/2, regalo.getY()+regalo.getHeight()/2);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		
		scia =new Scia(stage, camera, manager);
	
	}
	
	/**
	 * Bounds are inclusive: piece 0 with target x 181 and delta 30 passes for any x from 151 to
	 * 211, and the same applies to y.
	 */
	private boolean checkBabboOK(int i) {
		if (ginger[i].getX() > posizioneFinaleX[i]+delta) return false;
		if (ginger[i].getX() < posizioneFinaleX[i]-delta) return false;
		if (ginger[i].getY() > posizioneFinaleY[i]+delta) return false;
		if (ginger[i].getY() < posizioneFinaleY[i]-delta) return false;
		return true;
	}

	/**
	 * Called only from the completion timeline's callback, after the fifth piece is placed.
	 */
	private void apriPorta() {
		SuoniSingleton.getInstance().playHohoho();
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta=true;
		
		stage.addActor(santa);	
		
		stage.addActor(regalo);
		
		santa.setColor(1,1,1,0);
		regalo.setColor(1,1,1,0);
		
		// Santa's 3 s tween, a 0.5 s pause, then the gift's 3 s tween; the callback turns on the
		// particles.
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
		
		// Removes itself on the first click, so nextLevel is requested only once.
		regalo.addListener(new ClickListener() {
        	@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager,NUM_SCENA);
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene17.this,NUM_SCENA + 1);
			}
        });	
        
        // Endless pulse on the gift until the screen changes.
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
		super.dispose();
		backgroundTexture.dispose();
		cappelloTexture.dispose();
		portaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		// Releases all five piece textures loaded in show's loop.
		for (int i = 0; i < gingerTexture.length; i++) {
			gingerTexture[i].dispose();
		}
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}
	

}
