/*
 * Runs a clock puzzle screen: tapping the hand turns it in 30° steps, and the player drags four
 * balls onto target spots. A ball locks in place only when it is dropped near its target while the
 * hand points at that ball's required position. show() creates the actors and attaches a drag
 * listener to each ball, and touchUp calls checkPallineOK(). Once situazione is true for all four
 * balls, the puzzle actors are tweened to 0 and apriPorta() reveals the figure and the gift.
 * posizioneLancetta and situazione are shared by the listeners and reset by init(), while render()
 * advances the tween manager, the stage and, after the ending, the particle burst.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene19 extends GameScreen{
		
	//scene19
	Texture backgroundTexture;
	Image background;
	Image orologio;
	Texture orologioTexture;
	Image lancetta;
	Texture lancettaTexture;
	TextureRegion pallineFrames[];
	Texture pallineTexture;
	
	//scene19 ending
	Image regalo;
	Texture regaloTexture;
	Image santa;
	Texture santaTexture;	
	
	//objs
	SpriteBatch batch;
	OrthographicCamera camera;
	Scia scia;
	
	//scene19: var
	int NUM_SCENA=19;
	/**
	 * Start and target coordinates of the four balls, indexed like palline.
	 */
	int posizioneInizialeX[]={2, 72, 142, 212};
	int posizioneInizialeY[]={194, 194, 194, 194};
	int posizioneFinaleX[]={294, 384, 109, 296};
	int posizioneFinaleY[]={614, 460, 312, 312};
	/**
	 * Snap tolerance in world units on each axis; render's parameter of the same name shadows this
	 * field.
	 */
	int delta=15;
	/**
	 * Total taps on the hand; it is never wrapped, only reduced modulo 12 when compared.
	 */
	int posizioneLancetta=0;
	/**
	 * Required hand position, modulo 12, for each ball.
	 */
	int soluzione[]={1, 3, 7, 5};
	
	Image palline[]=new Image[4];
	/**
	 * True once a ball is locked at its target; a locked ball ignores further touches.
	 */
	boolean situazione[]=new boolean[4];
	boolean portaAperta=false;
	/**
	 * Set by the ending timeline's callback; gates the particle draw.
	 */
	boolean animazioneFinita=false;
	
	//particle effect
	public ParticleEffect particleEffect;
	
	
	public Scene19(){
		init();
	}
	
	@Override
	public void init() {	
		// Clears progress and the lock flags; the constructor calls it too.
		super.init();
		posizioneLancetta=0;
		for(int i=0;i<situazione.length;i++){
			situazione[i]=false;
		}
		portaAperta=false;
		animazioneFinita=false;
	}
	
	@Override
	public void render(float delta) {
		//clear screen & draw BG
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// MIXED UPDATE
		if(manager!=null){
			// Here delta is the frame-time parameter, not the snap-tolerance field.
			manager.update(delta);
		}
		
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The stage step is capped at 1/30 s so a long frame does not make actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1f/30f));
		stage.draw();	
		
		// The batch is drawn after the stage, so the particles appear over every actor.
		batch.begin();
		if(animazioneFinita){
			particleEffect.draw(batch, delta);
		}
		batch.end();
		
		//----------------------------------
		//HANDLE BACK BUTTON
		//----------------------------------
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}	
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	
	}

	/**
	 * Builds the whole scene; render() and dispose() use fields created only here, so this must
	 * run first.
	 */
	@Override
	public void show() {
		//----------------------------------------------------
		//Dispose previous scene
		//----------------------------------------------------
		ScreenManager.getInstance().dispose(NUM_SCENA-1);
		//----------------------------------------------------
		//Setup camera, sprite batch
		//----------------------------------------------------
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage=new Stage(new StretchViewport(480, 800, camera));//generica scena
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		//SACCA
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		//---------------------------
		//BG
		//---------------------------
		backgroundTexture = new Texture(Gdx.files.internal("data/scene19/bg.jpg"));
		background=new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit world.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		//---------------------------
		//orologio
		//---------------------------
		orologioTexture = new Texture(Gdx.files.internal("data/scene19/orologio.png"));
		orologio=new Image(orologioTexture);
		orologio.setPosition(6, 248);
		stage.addActor(orologio);
		
		//---------------------------
		//lancetta
		//---------------------------
		lancettaTexture = new Texture(Gdx.files.internal("data/scene19/lancetta.png"));
		lancetta=new Image(lancettaTexture);
		lancetta.setPosition(40, 301);
		Common.centraOrigine(lancetta);
		stage.addActor(lancetta);
		
		lancetta.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				//ruotiamo di 30°
				SuoniSingleton.getInstance().playRuota2();
				// Example: the third tap gives posizioneLancetta 3 and rotazione -3*360/12 = -90,
				// computed in integers. After twelve taps the target is -360, so the hand keeps
				// turning the same way instead of snapping back.
				posizioneLancetta++;
				float rotazione=-posizioneLancetta*360/12;
				Tween.to(lancetta, 4, 0.5f)
					.target(rotazione).ease(Linear.INOUT).start(manager);
			}

		});
		
		//---------------------------
		//PALLINE
		//---------------------------
		//load
		pallineTexture=new Texture(Gdx.files.internal("data/scene19/p.png"));
		// Splits the sheet into 75x76 cells from row 0; frame i is ball i, so the sheet needs at
		// least four cells.
		pallineFrames=TextureRegion.split(pallineTexture, 75, 76)[0];
		
		for(int i=0;i<palline.length;i++){
			situazione[i]=false;
			// Final copy of i that the listeners capture, since they run long after the loop ends.
			final int indice=i;
			// Anonymous Image subclass whose instance initializer adds the listener, so
			// setPosition, setX and setY inside it act on this ball.
			palline[i]=new Image(new TextureRegionDrawable(pallineFrames[i])){
				{
				addListener(new InputListener() {
					
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						//stiamo attaccando un pallino
						return ((pointer==0) && (situazione[indice]==false));
					}
					
					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if((pointer==0) && (situazione[indice]==false)){
							//trasciniamo il pallino dove necessario
							float nx=event.getStageX()-palline[indice].getWidth()/2;
							float ny=event.getStageY()-palline[indice].getHeight()/2;
							setPosition(nx, ny);
						}
					}
					
					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

						if((pointer==0) && (situazione[indice]==false)){
							// On release the ball locks only if both its position and the hand
							// match; otherwise it tweens back to its start over 1 s and stays
							// draggable.
							if(checkPallineOK(indice)){
								//pallino ok
								SuoniSingleton.getInstance().playCampana1();
								palline[indice].setZIndex(11);
								situazione[indice]=true;
								// Snaps to the exact target, since the drop may be up to delta off
								// on each axis.
								float nx=posizioneFinaleX[indice];
								setX(nx);
								float ny=posizioneFinaleY[indice];
								setY(ny);
								
								//animiamo il pallino
								Timeline.createSequence().beginSequence()
									.push(Tween.to(palline[indice], 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
									.push(Tween.to(palline[indice], 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))
									.end()
									.repeat(Tween.INFINITY, 0)
								.start(manager);
								
								//check finale: sono tutti ok per aprire la porta?
								boolean finito=true;
								// Any ball still unlocked keeps the puzzle running.
								for(int j=0;j<situazione.length;j++){
									if(situazione[j]==false){
										finito=false;
										break;
									}
								}
								if(finito){
									//nascondiamo tutto
									lancetta.setTouchable(Touchable.disabled);
									SuoniSingleton.getInstance().playCampanelle();
									// All balls, the clock and the hand are tweened to 0 together
									// over 2.5 s; apriPorta() runs only after this parallel group
									// completes.
									Timeline t=Timeline.createSequence().beginParallel();
									for(int i=0;i<palline.length;i++){
										t.push(Tween.to(palline[i], 5, 2.5f)
												.target(0f).ease(Linear.INOUT));
									}
									t.push(Tween.to(orologio, 5, 2.5f)
											.target(0f).ease(Linear.INOUT));
									t.push(Tween.to(lancetta, 5, 2.5f)
											.target(0f).ease(Linear.INOUT));
									t.end()
										.setCallback(new TweenCallback() {
											
											@Override
											public void onEvent(int type, BaseTween<?> source) {
												//apriamo porta
												apriPorta();
											}
										})
									.start(manager);
									
								}
							}else{
								//pallino non ok: torna alla posizione iniziale
								Timeline.createSequence().beginSequence()
										.push(Tween.to(palline[indice], 1, 1)
												.target(posizioneInizialeX[indice],
														posizioneInizialeY[indice])
												.ease(Linear.INOUT))
										.end()
										.start(manager);
							}
						}
						
					}
				});
				}
			};
			// The z index of i+12 is set after addActor, because it orders the ball among the
			// stage's children.
			palline[i].setPosition(posizioneInizialeX[i], posizioneInizialeY[i]);
			stage.addActor(palline[i]);
			palline[i].setZIndex(i+12);
		}
		
		//santa
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(51, 174);
		
		//regalo
		regaloTexture = new Texture(Gdx.files.internal("data/regalo17.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(135, 328);
		
		//particle effect: CORIANDOLI
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"),
				Gdx.files.internal("data/particle"));
		
		// The emitter list is copied before clearing, because clear() empties the effect's own
		// list; only the emitter at index 2 is kept.
		Array<ParticleEmitter> emitters=new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		particleEffect.setPosition(regalo.getX()+regalo.getWidth()/2,
				regalo.getY()+regalo.getHeight()/2);
		
	
		//--------------------
		//apri porta freccia
		//--------------------
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		scia=new Scia(stage, camera, manager);
	}
	
	/**
	 * Returns true only when ball i lies within delta of its target on both axes, bounds included,
	 * and the hand position modulo 12 equals soluzione[i]. Example: ball 2 targets (109, 312) and
	 * hand 7. Dropped at (120, 300), it is 11 and 12 units off, inside 15, so it passes when
	 * posizioneLancetta is 7, 19, 31 and so on.
	 */
	private boolean checkPallineOK(int i){
		if((palline[i].getX()>posizioneFinaleX[i]+delta) ||
		(palline[i].getX()<posizioneFinaleX[i]-delta ) ||
		(palline[i].getY()>posizioneFinaleY[i]+delta)   ||
		(palline[i].getY()<posizioneFinaleY[i]-delta  )){
			return false;
		}
		
		//se il pallino e' spostato nel punto giusto, controllo lancetta
		if(posizioneLancetta%12==soluzione[i]){
			//tutto ok
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Adds the figure and the gift with zero alpha, then runs a 3 s tween on the figure, a 0.5 s
	 * pause and a 3 s tween on the gift, and then enables the particles. It also makes the gift
	 * clickable and starts its endless pulse between 0.95 and 1.
	 */
	private void apriPorta(){
		SuoniSingleton.getInstance().playHohoho();
		stage.addActor(santa);
		stage.addActor(regalo);
		santa.setColor(1f, 1f, 1f, 0f);
		regalo.setColor(1f, 1f, 1f, 0f);
		Timeline.createSequence().beginSequence()
			.push(Tween.to(santa, 5, 3f).target(1f).ease(Elastic.INOUT))
			.pushPause(0.5f)
			.beginParallel()
				.push(Tween.to(regalo, 5, 3f).target(1f).ease(Elastic.INOUT))
			.end().end()
			.setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Runs when the whole sequence completes, about 6.5 s after it starts.
					animazioneFinita=true;
				}
			})
		.start(manager);
		
		regalo.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removing the listener first means a second tap during the transition cannot
				// request the next level again.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				// Moves on to scene 20 (NUM_SCENA+1).
				ScreenManager.getInstance().nextLevel(Scene19.this, NUM_SCENA+1);
			}
		});
		Timeline.createSequence().beginSequence()
			.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
			.push(Tween.to(regalo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))
			.end()
			.repeat(Tween.INFINITY, 0).
		start(manager);
		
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
		// Every texture created in show() is released here, along with the particle effect, the
		// batch, the stage and scia.
		backgroundTexture.dispose();
		orologioTexture.dispose();
		lancettaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		pallineTexture.dispose();
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}
	


}
