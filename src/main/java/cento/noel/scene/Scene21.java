/*
 * Runs scene 21, a lock puzzle: three star images each hold a click counter from 0 to 9, and each
 * click turns its star and rechecks all three against the target counts. When they match, the
 * stars and the floating number images fade out, the door switches to its open frame, and Santa
 * and the gift fade in one after the other. A particle burst is then drawn over the gift, and
 * tapping the gift moves on to scene 22. All animation runs on tweens started on the inherited
 * manager, which render advances each frame.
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

public class Scene21 extends GameScreen{
	
	SpriteBatch batch;
	
	//camera
	OrthographicCamera camera;
	
	//numero scena
	int NUM_SCENA = 21;
	
	//testure
	Texture backgroundTexture;
	Texture portaTexture;
	Texture regaloTexture;
	Texture santaTexture;
	Texture stelleTexture;
	Texture[] quesitiTexture = new Texture[3];
	
	//oggetti
	Image background;
	Image porta;
	Image santa;
	Image regalo;
	Image[] quesiti = new Image[3];
	Image[] stelle = new Image[3];
	
	//frame da estrarre
	TextureRegion[] animazioneFrames;
	TextureRegion[] stelleFrames;
	
	//numero dei cerchi
	int[] situazione = new int[3];
	/**
	 * Target click counts, compared index by index with situazione in checkOK; with the 60-degree
	 * step these are star angles of -300, -240 and -240.
	 */
	int[] soluzione = new int[] { 5, 4, 4 };
	
	//posizione
	int[] posizioneQuesitiX = new int[] { 5, 171, 355 };
	int[] posizioneQuesitiY = new int[] { 322, 506, 306 };
	
	int[] posizioneStelleX = new int[] { 10, 178, 354 };
	int[] posizioneStelleY = new int[] { 208, 406, 208 };
	
	
	int[] posizioneNumeroX = new int[] { 53, 220, 397 };
	int[] posizioneNumeroY = new int[] { 244, 443, 247 };
	
	//stato porta
	boolean portaAperta = false;
	/**
	 * Set only when the Santa and gift fade-in ends; render draws the particle effect only while
	 * it is true.
	 */
	boolean animazioneFinita = false;
	
	//particelle
	public ParticleEffect particleEffect;
	
	//scia
	Scia scia;
	
	public Scene21(){
		super();
		init();
	}
	
	/**
	 * Resets the three counters and the door flags; the constructor calls it, so a new instance
	 * starts with every star at count 0.
	 */
	@Override
	public void init(){
		super.init();
		//azzero situazione
		for(int i = 0; i < situazione.length; i++) situazione[i] = 0;
		portaAperta = false;
		animazioneFinita = false;
	}
	
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		//aggiorno manager
		if(manager != null) manager.update(delta);
		
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
		// Stage actions get at most 1/30 s per frame, so a long frame cannot jump actors forward;
		// the tween manager above still gets the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		stage.draw();
		
		//disegno particle
		batch.begin();
		// Drawn after stage.draw so the particles appear over the actors, with the same camera
		// projection as the stage.
		if(animazioneFinita) particleEffect.draw(batch, delta);
		batch.end();

		//tasto back
		if(Gdx.input.isKeyPressed(Keys.BACK)){
			// The back key passes -1 to ScreenManager instead of a scene number.
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void show() {
		
		// libero risorse della scena precedente
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);
		
		camera = new OrthographicCamera();
		// All positions below are in a fixed 480 by 800 world that StretchViewport scales to the
		// window.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();	
		
		//leggo numero sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		
		//porta
		portaTexture = new Texture(Gdx.files.internal("data/scene21/porta.png"));
		// Only the first row of 176 by 348 cells is kept; frame 0 is shown here and apriPorta
		// switches to frame 1 for the open door.
		animazioneFrames = TextureRegion.split(portaTexture, 176, 348)[0];

		//background della scena
		backgroundTexture = new Texture(Gdx.files.internal("data/scene21/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		//creo porta e santa
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(149, 235);
		
		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		santa.setPosition(109, 200);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(193, 351);
			
		// Later actors draw on top, so the door sits above the background and below the numbers
		// and stars; santa and regalo are added only in apriPorta.
		stage.addActor(porta);
		
		//creo quesiti
		for(int i = 0; i < quesiti.length; i++){
			quesitiTexture[i] = new Texture(Gdx.files.internal("data/scene21/number" + i +  ".png"));
			quesiti[i] = new Image(quesitiTexture[i]);	
			quesiti[i].setPosition(posizioneQuesitiX[i], posizioneQuesitiY[i]);
			
			stage.addActor(quesiti[i]);
			
			// Each number bobs 4 units up and back forever; durations of 0.5, 0.7 and 0.9 s for i
			// = 0, 1, 2 keep them out of step.
			Timeline.createSequence().beginSequence().push(
				Tween.to(quesiti[i], 1, 0.5f + i * 0.2f).target(quesiti[i].getX(), quesiti[i].getY() + 4).ease(Linear.INOUT)
			).end().repeatYoyo(Tween.INFINITY, 0f).start(manager);
			
		}
		
		//creo stelle
		stelleTexture = new Texture(Gdx.files.internal("data/scene21/stelle.png"));
		stelleFrames = TextureRegion.split(stelleTexture, 113, 127)[0];
		
		for(int i = 0; i< stelle.length; i++){
			// Copied to a final local so each listener reads its own star's index.
			final int indice = i;
			stelle[i] = new Image(new TextureRegionDrawable(stelleFrames[i]));
			stelle[i].setPosition(posizioneStelleX[i], posizioneStelleY[i]);
			Common.centraOrigine(stelle[i]);
			
			
			//aggiungo listener
			stage.addActor(stelle[i]);
			stelle[i].addListener(new ClickListener(){
				@Override
				public void clicked (InputEvent event, float x, float y) {
					//metto angolazione giusta
					SuoniSingleton.getInstance().playClickmetallico();
					situazione[indice] = (situazione[indice] + 1) % 10;
					
					//angolo di rotazione della stella
					float angolazione = -(situazione[indice] * 360) / 6;
					Tween.to(stelle[indice], 4, 0.5f).target(angolazione).ease(Linear.INOUT).start(manager);
					
					//controllo soluzione
					checkOK();
				}
			});
			
			

		}

		//particleEffect
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// The emitters are copied first because clearing the live list would lose them; only the
		// emitter at index 2 is added back.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// Centred on the gift, whose position and texture size are already set here even though it
		// is not yet on the stage.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);		
		
		//apro sipario
		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		
		scia = new Scia(stage, camera, manager);

	}
	
	private void checkOK(){
		//verifico soluzione
		boolean finito = true;
		// Stops at the first mismatch; finito stays true only if all three counters equal
		// soluzione.
		for(int i = 0; i < situazione.length; i++){
			if(situazione[i] != soluzione[i]){
				finito = false;
				break;
			}
		}
		
		if(finito){
			SuoniSingleton.getInstance().playCampanelle();
			//lascio solo la porta
			Timeline t = Timeline.createSequence().beginParallel();
			for(int i = 0; i < stelle.length; i++){
				// Disabling touch keeps further clicks from changing counters or calling checkOK
				// again, which would start the fade a second time.
				stelle[i].setTouchable(Touchable.disabled);
				// Stars and numbers tween to 0 on type 5, all in parallel over 2.5 s; apriPorta
				// runs only when the whole group ends.
				t.push(Tween.to(stelle[i], 5, 2.5f).target(0).ease(Linear.INOUT));
				t.push(Tween.to(quesiti[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			
			t.end().setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
					
				}
			}).start(manager);
		}
	}
	
	private void apriPorta(){
		SuoniSingleton.getInstance().playHohoho();
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;
		
		//aggiungo regalo e santa
		stage.addActor(santa);
		stage.addActor(regalo);
		
		// Alpha is set to 0 first so the type 5 tweens below fade both in from invisible.
		santa.setColor(1f, 1f, 1f, 0f);
		regalo.setColor(1f, 1f, 1f, 0f);
		
		// Santa fades over 2 s, then the gift over 2 s; the callback fires after both and turns on
		// the particles.
		Timeline.createSequence().beginSequence().push(
				Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT)
		).push(
				Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT)
		).end().setCallback(new TweenCallback() { public void onEvent(int type, BaseTween<?> source) {
			//finita animazione
			//far partire le particelle
			SuoniSingleton.getInstance().playCampanelle();
			animazioneFinita = true;
		}}).start(manager);
		
		regalo.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				// Removing the listener on the first tap keeps later taps from closing the curtain
				// and calling nextLevel again.
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene21.this, NUM_SCENA + 1);
			}
		});
		
		// A type 3 tween pulses the gift to 0.95 and back in 1 s cycles, repeating forever.
		Timeline.createSequence().beginSequence().push(
				Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT)
		).push(
				Tween.to(regalo, 3, 0.5f).target(1f, 1f).ease(Linear.INOUT)
		).end().repeat(Tween.INFINITY, 0f).start(manager);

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
		// The door and star frame regions share portaTexture and stelleTexture, so disposing these
		// textures releases them too.
		backgroundTexture.dispose();
		portaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		stelleTexture.dispose();
		
		for(int i = 0; i < quesitiTexture.length; i++) quesitiTexture[i].dispose();
		
		
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}
	
	
}
