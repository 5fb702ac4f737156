/*
 * Builds the inventory bar on a game screen's stage and tracks three item slots. initSacca() must
 * run first: it adds the background, three shield images, a reload button that restarts the
 * current scene, an optional rate button and the scene number. The other methods then move item
 * sprites into slots and switch each slot's state in selezionato (0 set at init, 1 holding, 2
 * selected, 3 removed), swapping its shield between two frames. All tweens run on the screen's
 * TweenManager.
 */
package cento.noel.common;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Circ;
import aurelienribon.tweenengine.equations.Linear;

import cento.noel.lib.MainGame;
import cento.noel.scene.GameScreen;
import cento.noel.scene.ScreenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class SaccaSingleton {
	/**
	 * One shared instance; each initSacca() call rebuilds its actors on the stage it is given.
	 */
	private static SaccaSingleton instance = null;
	
	TweenManager manager;
	
	private Image sacca;
	private Image reload;
	private Image rate;
	
	/**
	 * Per-slot state, indexed like oggetti and scudo and reset to 0 by initSacca().
	 */
	int[] selezionato = new int[3];
	/**
	 * Sprites handed to inserisciOggetto(); a slot stays null until then, and removeOggetto()
	 * needs it to be set.
	 */
	Image[] oggetti = new Image[3];
	Image[] scudo = new Image[3];
	
	
	/**
	 * Two frames cut from scudo.png: frame 0 is shown for a normal slot, frame 1 for the selected
	 * slot.
	 */
	TextureRegion[] animazioneFrames;
	
	/**
	 * Scene number from the latest initSacca(), read by the reload callback.
	 */
	int numScena = 1;
	
	
	protected SaccaSingleton() {}

	public static SaccaSingleton getInstance() {
		if(instance == null) {
			instance = new SaccaSingleton();
		}
		return instance;
	}
	
	public void initSacca(Stage stage, final GameScreen screen, int num) {
		this.manager = screen.manager;
		this.numScena = num;
		
		Texture saccaTexture= new Texture(Gdx.files.internal("data/sacca.jpg"));
		sacca = new Image(saccaTexture);
		sacca.setPosition(0,0);
		stage.addActor(sacca);
		
		Texture texture = new Texture(Gdx.files.internal("data/scudo.png"));
		// Splits the texture into two equal halves side by side; its single row, tmp[0], holds
		// both frames.
		TextureRegion[][] tmp = TextureRegion.split(texture, texture.getWidth() / 2,texture.getHeight());
		animazioneFrames = tmp[0];
		
		for(int i = 0; i< scudo.length; i++) {
			scudo[i] = new Image(new TextureRegionDrawable(animazioneFrames[0]));
			// Slots sit 99 px apart, at x = 111, 210 and 309.
			scudo[i].setPosition(111+i*99, 99);
			selezionato[i] = 0;
			stage.addActor(scudo[i]);
		}
		
		Texture reloadTexture = new Texture(Gdx.files.internal("data/reload.png"));
		reload = new Image(reloadTexture);
		reload.setPosition(400, 75);
		
		stage.addActor(reload);
		reload.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
					// Tweens reload to 0.85 and back to 1, 0.2 s each way. Only when the sequence
					// ends does it call nextLevel with the stored scene number and re-initialise
					// the screen.
					Timeline.createSequence().beginSequence()
					.push(Tween.to(reload, 3, 0.2f).target(0.85f, 0.85f).ease(Linear.INOUT))
					.push(Tween.to(reload, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						ScreenManager.getInstance().nextLevel(null, numScena, false);
						screen.init();
					}
				}).start(manager);
			}
		});
		
		// The rate button appears only until the player has chosen rate or no once, a choice saved
		// as noShow2.
		boolean noShow2 = Gdx.app.getPreferences("dati").getBoolean("noShow2",false);
		if(!noShow2) {
			rate = new Image(MainGame.istanza.assets.get("data/rate.png", Texture.class));
			rate.setPosition(307, 105);
			rate.setSize(60, 60);
			Common.centraOrigine(rate);
			stage.addActor(rate);
			// The high z-index keeps the button above the actors added before it.
			rate.setZIndex(999);
	
			rate.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Timeline.createSequence().beginSequence()
					.push(Tween.to(rate, 3, 0.2f).target(0.85f, 0.85f).ease(Linear.INOUT))
					.push(Tween.to(rate, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if(MainGame.commentiDialogHandler!=null) {
								final Preferences myPrefs = Gdx.app.getPreferences("dati");
								// Read again at click time, because the preference may have
								// changed since the button was made.
								boolean noShow2 = myPrefs.getBoolean("noShow2",false);
								 
								if(!noShow2) {
									MainGame.commentiDialogHandler.showCommentDialog(new ConfirmInterface() {
										// Remind changes nothing, so the button stays and the
										// dialog can open again on the next click.
										@Override
										public void remind() {
											
										}

										// Rate and no both save noShow2 and hide the button;
										// flush() writes the preference to storage.
										@Override
										public void rate() {
											myPrefs.putBoolean("noShow2",true);
											rate.setVisible(false);
											myPrefs.flush();
										}

										@Override
										public void no() {
											myPrefs.putBoolean("noShow2",true);
											rate.setVisible(false);
											myPrefs.flush();
										}
									});
								}
							}
						}
					}).start(manager);
					
				}
			});
		}

		Label l = new Label(""+num,new Label.LabelStyle(FontManager.getInstance().getD120(),Color.WHITE));
		// Centres the label on x = 46 using its measured width.
		l.setPosition(46-l.getWidth()/2, 112);
		stage.addActor(l);

	}
	
	public int getSelezionato(int indice) {
		return selezionato[indice];
	}
	
	/**
	 * Marks the slot as holding the sprite and flies the sprite there at 600 px per second. For
	 * example, from (420, 509) to slot 0 at (120, 109) is 500 px, so durata is about 0.83 s. While
	 * moving, it goes to 1.2 in the first half, then to the size that fits 50 by 50; a sprite 100
	 * px wide gets 0.5.
	 */
	public void inserisciOggetto(final int indice,Image sprite) {
		selezionato[indice] = 1;
		this.oggetti[indice] = sprite;
		Common.resetOrigine(sprite);
		final float scaleX = 50.0f/sprite.getWidth();
		final float scaleY = 50.0f/sprite.getHeight();
		// Slot targets are 97 px apart, at x = 120, 217 and 314.
		float x = 120 + indice*97;
		float y = 109;
		double l1 = x-sprite.getX();
		double l2 = y-sprite.getY();
		float durata = (float) (Math.sqrt(Math.pow(l1, 2.0)+Math.pow(l2, 2.0))/600.0);
		
		Timeline.createSequence().beginParallel()
		.push(Tween.to(sprite, 1, durata).target(x, y).ease(Circ.INOUT))
		.beginSequence()
		.push(Tween.to(sprite, 3, durata/2).target(1.2f, 1.2f).ease(Circ.INOUT))
		.push(Tween.to(sprite, 3, durata/2).target(scaleX, scaleY).ease(Circ.INOUT))
		.end().end().start(manager);
		
		scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
		
	}
	
	/**
	 * Needs inserisciOggetto() to have filled this slot first, because it hides oggetti[indice].
	 */
	public void removeOggetto(int indice) {
		selezionato[indice] = 3;
		oggetti[indice].setVisible(false);
		scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
	}
	
	/**
	 * Drops the slot back to holding without touching the other slots.
	 */
	public void deselezionaOggetto(int indice) {
		selezionato[indice] = 1;
		scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
	}
	
	/**
	 * Keeps at most one slot selected. Any other slot at 2 returns to 1, and indice is set to 2
	 * whatever its state, even 0 or 3.
	 */
	public void selezionaOggetto(int indice) {
		for(int i =0;i<selezionato.length;i++) {
			if(i!=indice) {
				if(selezionato[i]==2) {
					selezionato[i] = 1;
					scudo[i].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
				}
			} else {
				selezionato[indice] = 2;
				scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
			}
		}
	}

}
