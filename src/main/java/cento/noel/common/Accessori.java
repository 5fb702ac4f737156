/*
 * Lets the Universal Tween Engine animate actors, the orthographic camera and particle effects.
 * registra installs one shared instance for all three classes. The engine then calls getValues
 * once to read the start values and setValues on each step to write the interpolated ones. The
 * camera and particle checks come before the tween-type switch, so on those targets the tween type
 * is ignored and any number behaves the same. The count that getValues returns tells the engine
 * how many slots of values to interpolate.
 */
package cento.noel.common;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The tween types the screens use. On actors: 1 position, 3 scale, 4 rotation, 5 alpha, 6 colour
 * r,g,b. On the camera: 2 zoom. On a particle effect: 1 position.
 */
public class Accessori implements TweenAccessor<Object> {

	/**
	 * Must run before any Tween.to on these classes. MainGame.create calls it first thing.
	 */
	public static void registra() {
		Accessori accessori = new Accessori();
		Tween.registerAccessor(Actor.class, accessori);
		Tween.registerAccessor(OrthographicCamera.class, accessori);
		Tween.registerAccessor(ParticleEffect.class, accessori);
	}

	@Override
	public int getValues(Object target, int tweenType, float[] values) {
		if (target instanceof OrthographicCamera) {
			values[0] = ((OrthographicCamera) target).zoom;
			return 1;
		}
		if (target instanceof ParticleEffect) {
			// The effect's position is read from its first emitter, while setValues moves the
			// whole effect. A tween therefore starts from where that emitter stands.
			ParticleEmitter emitter = ((ParticleEffect) target).getEmitters().first();
			values[0] = emitter.getX();
			values[1] = emitter.getY();
			return 2;
		}
		// Any target that is neither a camera nor a particle effect is cast to Actor, so another
		// type fails here with a ClassCastException.
		Actor actor = (Actor) target;
		switch (tweenType) {
		case 1: values[0] = actor.getX(); values[1] = actor.getY(); return 2;
		case 3: values[0] = actor.getScaleX(); values[1] = actor.getScaleY(); return 2;
		case 4: values[0] = actor.getRotation(); return 1;
		case 5: values[0] = actor.getColor().a; return 1;
		case 6: values[0] = actor.getColor().r; values[1] = actor.getColor().g; values[2] = actor.getColor().b; return 3;
		// Type 2 and unknown types fall here on an actor. Returning -1 means the engine gets no
		// values to interpolate.
		default: return -1;
		}
	}

	@Override
	public void setValues(Object target, int tweenType, float[] values) {
		if (target instanceof OrthographicCamera) {
			((OrthographicCamera) target).zoom = values[0];
			return;
		}
		if (target instanceof ParticleEffect) {
			((ParticleEffect) target).setPosition(values[0], values[1]);
			return;
		}
		Actor actor = (Actor) target;
		switch (tweenType) {
		case 1: actor.setPosition(values[0], values[1]); break;
		case 3: actor.setScale(values[0], values[1]); break;
		case 4: actor.setRotation(values[0]); break;
		// Only the alpha of the actor's own Color is written, leaving r, g and b as they are.
		case 5: actor.getColor().a = values[0]; break;
		// Alpha is passed back unchanged, so a colour tween never undoes a fade made with type 5.
		case 6: actor.setColor(values[0], values[1], values[2], actor.getColor().a); break;
		}
	}

}
