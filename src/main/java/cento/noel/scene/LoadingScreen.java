/*
 * Queues every asset the game needs on a new AssetManager stored in game.assets, then shows
 * loading progress until the queue is empty. The constructor only queues paths. Each render call
 * lets the manager load a slice and draws a background, a progress bar and a percentage. When
 * loading completes, render switches to the HOME screen through ScreenManager and frees the
 * textures, batch and font this screen made. The loaded assets stay in game.assets, and later
 * screens read them from there.
 */
package cento.noel.scene;

import cento.noel.common.Common;
import cento.noel.common.Pub;
import cento.noel.lib.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

public class LoadingScreen implements Screen {
	MainGame game;

	OrthographicCamera camera;
	SpriteBatch batch;
	
	Texture loadingT;

	NinePatch empty;
	NinePatch full;
	
	Texture emptyT;
	Texture fullT;
	
	BitmapFont font;

	public LoadingScreen (MainGame pGame) {
		this.game = pGame;
		Pub.getInstance().start();
		camera = new OrthographicCamera();
		// The camera uses a 480x800 space with y pointing up, and every draw coordinate in render
		// is in these units.
		camera.setToOrtho(false, 480, 800);
		font = new BitmapFont();
		batch = new SpriteBatch();

		emptyT = new Texture(Gdx.files.internal("data/empty.png"));
		fullT = new Texture(Gdx.files.internal("data/full.png"));
		// Each bar uses the top-left 24x24 region of its texture with 8-pixel borders on all four
		// sides, so stretching keeps the corners and only the middle grows.
		empty = new NinePatch(new TextureRegion(emptyT, 24, 24), 8, 8, 8, 8);
		full = new NinePatch(new TextureRegion(fullT, 24, 24), 8, 8, 8, 8);
		
		loadingT = new Texture(Gdx.files.internal("data/loading.jpg"));
		
		// A fresh manager replaces any earlier one on the game. The load calls below only queue
		// paths; nothing is read from disk until update() runs in render.
		game.assets = new AssetManager();
		//Load skin
		game.assets.load("data/uiskin.json", Skin.class);
		game.assets.load("data/default.fnt", BitmapFont.class);
		game.assets.load("data/close.png", Texture.class);
		// Set loader for particle effects
         game.assets.setLoader(ParticleEffect.class, new ParticleEffectLoader(new InternalFileHandleResolver()));
         
 		game.assets.load("data/font/d120.fnt", BitmapFont.class);
 		game.assets.load("data/font/big.fnt", BitmapFont.class);

		//	IMG
		//	STAGE0
		
		game.assets.load("data/tenda.jpg", Texture.class);
		
		//	STAGE1
		game.assets.load("data/frecciasx.png", Texture.class);
		game.assets.load("data/frecciadx.png", Texture.class);
		
		game.assets.load("data/continueMenu.jpg", Texture.class);
		game.assets.load("data/stend1.png", Texture.class);
		game.assets.load("data/rate.png", Texture.class);
		
		
		//	AUDIO
		String ex="ogg";
		// All sound paths share the extension in ex, so each asset is registered under its full
		// path, for example data/suoni/hohoho.ogg, and must be looked up by that exact string.
		game.assets.load("data/suoni/hohoho."+ex, Sound.class);
		game.assets.load("data/suoni/campanelle."+ex, Sound.class);
		game.assets.load("data/suoni/campana1."+ex, Sound.class);
		game.assets.load("data/suoni/campanajingle."+ex, Sound.class);
		game.assets.load("data/suoni/clickmetallico."+ex, Sound.class);
		game.assets.load("data/suoni/clickmetallico2."+ex, Sound.class);
		game.assets.load("data/suoni/tenda."+ex, Sound.class);
		game.assets.load("data/suoni/finestra."+ex, Sound.class);
		game.assets.load("data/suoni/soffio."+ex, Sound.class);
		game.assets.load("data/suoni/uccello."+ex, Sound.class);
		game.assets.load("data/suoni/uccello2."+ex, Sound.class);
		game.assets.load("data/suoni/fire."+ex, Sound.class);
		game.assets.load("data/suoni/errore."+ex, Sound.class);
		game.assets.load("data/suoni/ahi."+ex, Sound.class);
		game.assets.load("data/suoni/ruota2."+ex, Sound.class);
		game.assets.load("data/suoni/ingoia."+ex, Sound.class);
		game.assets.load("data/suoni/trombetta."+ex, Sound.class);
		game.assets.load("data/suoni/cavallo."+ex, Sound.class);
		game.assets.load("data/suoni/warp."+ex, Sound.class);
		game.assets.load("data/suoni/interruttore."+ex, Sound.class);
		game.assets.load("data/suoni/inizio."+ex, Sound.class);
		
		
		//music
		game.assets.load("data/suoni/musica2."+ex, Music.class);
		
	}

	@Override
	public void render (float delta) {
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// update() loads part of the queue and returns true only when everything is loaded. The
		// switch happens before anything is drawn, and the return keeps this frame from using the
		// batch and font that dispose just freed.
		if (game.assets.update()) {

			ScreenManager.getInstance().show(null,ScreenEnum.HOME);
			dispose();
			return;
		}

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.begin();
		batch.draw(loadingT, 0, 0);
		empty.draw(batch, 40, 225, 400, 30);
		// The filled width scales with progress from 0 to 1. For example, a progress of 0.5 gives
		// 200 of the 400 pixels, and the empty bar underneath shows the rest.
		full.draw(batch, 40, 225, 400 * game.assets.getProgress(), 30);
		font.setColor(Color.BLACK);
		// The percentage is truncated, so a progress of 0.996 shows 99. A target width of 0 with
		// Align.center centres the text on x=240.
		font.draw(batch, (int)(game.assets.getProgress() * 100) + "%", 240, 247, 0, Align.center, false);
		batch.end();
	}

	@Override public void resize (int width, int height) {
	}

	@Override public void show () {
	}

	@Override public void hide () {
	}

	@Override public void pause () {
	}

	@Override public void resume () {
	}

	/**
	 * Frees only what this screen made; assets in game.assets stay loaded for later
	 * screens.
	 */
	@Override public void dispose () {
		Common.dispose(emptyT);
		Common.dispose(fullT);
		Common.dispose(loadingT);
		Common.dispose(batch);
		Common.dispose(font);
	}
}
