package cento.noel.common;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * Loads particle effects through the AssetManager with libGDX's own loader.
 */
public class ParticleEffectLoader extends com.badlogic.gdx.assets.loaders.ParticleEffectLoader {

	public ParticleEffectLoader(FileHandleResolver resolver) {
		super(resolver);
	}

}
