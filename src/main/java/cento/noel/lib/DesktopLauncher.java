/*
 * Starts the game on the desktop in a 480x800 window, capped at 60 frames per second while in the
 * foreground.
 */
package cento.noel.lib;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * The desktop start: a 480x800 window.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Cento Noel");
		config.setWindowedMode(480, 800);
		config.setForegroundFPS(60);
		// MainGame.commentiDialogHandler is never set here, so on the desktop it stays null.
		new Lwjgl3Application(new MainGame(), config);
	}

}
