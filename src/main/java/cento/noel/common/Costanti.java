/*
 * Constants for the whole game. The two addresses are fixed when the class initialises, so a
 * system property set later no longer changes them.
 */
package cento.noel.common;

/**
 * Game-wide constants. The two addresses are settings: a system property, else this machine.
 */
public class Costanti {

	public static final boolean DEBUG = false;

	/**
	 * Minutes Pub waits before fetching its configuration again.
	 */
	public static final int MINUTI_ATTESA = 60;

	public static final String PUB_URL = System.getProperty("cento.noel.pub.url", "http://localhost:8000/pub.txt");
	public static final String WALL_URL = System.getProperty("cento.noel.wall.url", "http://localhost:8000/wall.html");
}
