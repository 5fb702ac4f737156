/*
 * Draggable SpineActor for placing a skeleton by hand: dragging with the first pointer centres the
 * actor on the touch and prints its new position to the console.
 */
package cento.noel.common;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class SpineActorDebug extends SpineActor{

	public SpineActorDebug(String atlasName, String jsonName) {
		super(atlasName, jsonName);
		
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch, which scene2d needs before it sends
                // touchDragged and touchUp to this listener; other pointers are ignored.
                if(pointer==0 && !fineDrag)
                    return true;
                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer==0 && !fineDrag) {
                    // Subtracts half of the 200 by 50 size, so a touch at (300, 400) puts the
                    // actor at (200, 375).
                    float x1 = (event.getStageX()-getWidth()/2);
                    float y1 = (event.getStageY()-getHeight()/2);
                	setPosition(x1, y1);
                	System.out.println("X :"+x1+" Y:"+y1);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(pointer==0 && fineDrag) {
                }
            }
        });
	}
	
	 boolean fineDrag = false;

}
