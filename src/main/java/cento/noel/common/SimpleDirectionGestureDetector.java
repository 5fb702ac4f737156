/*
 * Decides each fling's direction by its dominant axis and reports exactly one of four callbacks.
 */
package cento.noel.common;

import com.badlogic.gdx.input.GestureDetector;

/**
 * A GestureDetector that turns each fling into one of four directions.
 */
public class SimpleDirectionGestureDetector extends GestureDetector {

	public interface DirectionListener {
		void onLeft();
		void onRight();
		void onUp();
		void onDown();
	}

	public SimpleDirectionGestureDetector(final DirectionListener directionListener) {
		super(new GestureAdapter() {
			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				// Screen coordinates: y grows downwards.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0) directionListener.onRight();
					else directionListener.onLeft();
				} else {
					if (velocityY > 0) directionListener.onDown();
					else directionListener.onUp();
				}
				// GestureAdapter's fling returns false, so the gesture is reported as unhandled
				// and other processors still get it.
				return super.fling(velocityX, velocityY, button);
			}
		});
	}

}
