/*
 * Callbacks for Pub.executeAction(): startPub() when it begins, finishPub() when the shown content
 * ends.
 */
package cento.noel.common;

public interface PubInterface {
	
	public void startPub();
	public void finishPub();

}
