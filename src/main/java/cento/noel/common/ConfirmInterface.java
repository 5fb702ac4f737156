/*
 * Receives the player's answer from the rate dialog that MainActivity shows.
 */
package cento.noel.common;

/**
 * The three answers of the rate dialog.
 */
public interface ConfirmInterface {

	public void remind();
	public void rate();
	public void no();

}
