/*
 * Gives the game access to platform features through MainGame.commentiDialogHandler, which
 * MainActivity fills on Android.
 */
package cento.noel.common;

/**
 * What the platform offers the game: opening an address, the wall and the rate dialog.
 */
public interface CommentiDialogHandler {

	public void showRate(String url);
	public void showWall();
	public void showCommentDialog(ConfirmInterface confirmInterface);

}
