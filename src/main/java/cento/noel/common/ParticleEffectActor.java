/*
 * A stage actor that advances and draws a particle effect.
 */
package cento.noel.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that updates and draws a particle effect.
 */
public class ParticleEffectActor extends Actor {

	ParticleEffect effect;

	public void setEffect(ParticleEffect effect) {
		this.effect = effect;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// setEffect must be called before the stage first acts on or draws this actor, because
		// effect starts as null.
		effect.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The effect draws at its own position. The actor's position and parentAlpha play no part.
		effect.draw(batch);
	}

}
