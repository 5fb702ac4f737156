/*
 * A lazily created singleton that hands out fonts. Each getter looks the font up in
 * MainGame.istanza.assets on every call, so the fonts must already be loaded. Nothing is cached
 * here, and nothing is disposed here.
 */
package cento.noel.common;

import cento.noel.lib.MainGame;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * The fonts that LoadingScreen queues.
 */
public class FontManager {
	private static FontManager instance = null;

	protected FontManager() {}

	public static FontManager getInstance() {
		if(instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	public BitmapFont getDefault() {
		return MainGame.istanza.assets.get("data/default.fnt", BitmapFont.class);
	}

	public BitmapFont getD120() {
		return MainGame.istanza.assets.get("data/font/d120.fnt", BitmapFont.class);
	}

	public BitmapFont getBig() {
		return MainGame.istanza.assets.get("data/font/big.fnt", BitmapFont.class);
	}

}
