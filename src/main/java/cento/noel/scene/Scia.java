/*
 * Adds a touch trail to a stage. The constructor plays a zoom on the camera using the given tween
 * manager, wraps a particle effect in a hidden ParticleEffectActor on the stage, and installs a
 * stage-wide listener that moves the effect to each touch. Touching down starts and shows the
 * effect, dragging moves it, and releasing lets the running particles finish.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;

import cento.noel.common.ParticleEffectActor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class Scia {

	public ParticleEffect particleEffect;

	ParticleEffectActor particleEffectActor;

	public Scia(Stage stage, Camera camera, TweenManager manager) {
		
		// zoom the camera back in with a bounce
		Timeline.createSequence().beginSequence()
		.push(Tween.set(camera, 2).target(2.5f))
		.push(Tween.to(camera, 2, 1.5f).target(1).ease(Bounce.OUT))
	.end().start(manager);
		
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/scia.p"), Gdx.files.internal("data/particle"));

		particleEffectActor = new ParticleEffectActor();
		particleEffectActor.setEffect(particleEffect);
		stage.addActor(particleEffectActor);
		// Hidden and parked at (-200, -200) until the first touch.
		particleEffectActor.setVisible(false);
		particleEffect.setPosition(-200, -200);
		
		// the trail follows the touch
		stage.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				particleEffect.setPosition(x, y);
				particleEffect.start();
				particleEffectActor.setVisible(true);
				// The result from super tells the stage whether this listener receives the drag
				// and up events that follow.
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				particleEffect.setPosition(x, y);
				super.touchDragged(event, x, y, pointer);
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Stops new particles but lets the live ones run out, so the trail fades instead
				// of vanishing.
				particleEffect.allowCompletion();
				super.touchUp(event, x, y, pointer, button);
			}			
		});
	}
	

	public void dispose() {
		if (particleEffect != null) {
			particleEffect.dispose();
		}
	}
}
