/*
 * Wraps a Spine skeleton as a scene2d actor. The constructor and setAnimation() load an atlas and
 * a skeleton JSON from internal files. act() copies the actor's position and rotation onto the
 * skeleton and advances the animation; draw() renders the posed skeleton with the parent's alpha.
 * Animations are started by name through animStart().
 */
package cento.noel.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineActor extends Actor {

	private AnimationState animationState;
	private SkeletonRenderer skeletonRenderer;
	private Skeleton skeleton;
	
	TextureAtlas atlas;
	Bone root;
	
	String atlasName;
	String jsonName;
	String animation;
	
	public SpineActor(String atlasName,String jsonName) {
		setAnimation(atlasName,jsonName);
	}
	
	/**
	 * Each call loads a new atlas and frees the one before. The actor size is always 200x50,
	 * whatever the skeleton's size.
	 */
	public void setAnimation(String atlasName,String jsonName) {
		this.atlasName = atlasName;
		this.jsonName = jsonName;
		
		setWidth(200);
		setHeight(50);

		loadAnimation();
	}
	
	private void loadAnimation() {
		// Frees the previous atlas when reloading; on the first load there is none.
		if(atlas != null) dispose();
		atlas = new TextureAtlas(Gdx.files.internal(atlasName));
		
		SkeletonJson json = new SkeletonJson(atlas);
		SkeletonData data = json.readSkeletonData(Gdx.files.internal(jsonName));
		AnimationStateData stateData = new AnimationStateData(data);
		animationState = new AnimationState(stateData);

		skeleton = new Skeleton(data);
		// The setup pose and world transform give a drawable pose before the first act().
		skeleton.setToSetupPose();
		skeleton.updateWorldTransform();
		skeletonRenderer = new SkeletonRenderer();
		// Draws the atlas textures with non-premultiplied alpha blending.
		skeletonRenderer.setPremultipliedAlpha(false);
		
		root = skeleton.findBone("root");
	}
	
	/**
	 * Replaces whatever is playing on track 0.
	 */
	public void animStart(String animation, boolean loop) {
		animationState.setAnimation(0, animation, loop);
	}
	
	/**
	 * Overload for Spine animation events; scene2d listeners still go to Actor.addListener.
	 */
	public void addListener(AnimationState.AnimationStateListener listener) {
		animationState.addListener(listener);
	}
	
	/**
	 * Frees the atlas and its textures, once the actor is no longer drawn.
	 */
	public void dispose() {
		atlas.dispose();
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Overwrites the skeleton's alpha each frame, so only the parent's fading shows.
		skeleton.getColor().a = parentAlpha;
		skeletonRenderer.draw(batch, skeleton);
		super.draw(batch, parentAlpha);
	}

	@Override
	public void act(float delta) {
		
		// Copied each frame, so scene2d actions that move or rotate the actor also move the
		// skeleton.
		skeleton.setX(getX());
		skeleton.setY(getY());
		
		root.setRotation(getRotation());

		// Advance, apply, then recompute the world transforms; without the last step, draw would
		// use the previous frame's bone positions.
		animationState.update(delta);
		animationState.apply(skeleton);
		skeleton.updateWorldTransform();

		super.act(delta);
	}

}
