package cento.noel;

import cento.noel.common.Pub;
import cento.noel.lib.MainGame;
import cento.noel.scene.GameScreen;
import cento.noel.scene.ScreenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Peripheral;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;

/**
 * Starts the game as the program does (MainGame on a headless application) and plays it: frames of
 * 1/30 s, touches at world coordinates, keys and a tilt. GL and audio are stand-ins that record.
 */
public abstract class Gioco {

	protected HeadlessApplication app;
	protected MainGame game;
	protected final Tasti input = new Tasti();
	/** Every play, pause and stop of sounds and music, as "play:data/suoni/x.ogg". */
	protected final List<String> suoni = new ArrayList<String>();
	/**
	 * Holds the files whose most recent call was play. A pause or stop removes them.
	 */
	protected final Set<String> musicaInCorso = new HashSet<String>();
	protected int vibrazioni;
	/** The window's size in pixels. */
	protected int larghezza = 480, altezza = 800;

	/** A free local port for the content server; Costanti reads its address once. */
	protected static final int PORTA_PUB;
	static {
		// Port 0 makes the system pick a free port. The socket closes right away, leaving only the
		// number.
		try (ServerSocket s = new ServerSocket(0)) {
			PORTA_PUB = s.getLocalPort();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Runs when Gioco is initialised, before any test touches Costanti, which reads the
		// address only once.
		System.setProperty("cento.noel.pub.url", "http://localhost:" + PORTA_PUB + "/pub.txt");
	}

	@Before
	public void avvia() throws Exception {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// With -1 the headless loop never renders, so frames run only when a test calls render.
		config.updatesPerSecond = -1;
		config.preferencesDirectory = ".prefs-cento-noel-test/";
		// An empty listener: the real game is created and driven by hand in riavvia.
		app = new HeadlessApplication(new ApplicationAdapter() {}, config);
		// These assignments replace the objects the headless backend installed, which is why they
		// come after its construction.
		Gdx.gl = Gdx.gl20 = gl();
		Gdx.graphics = new MockGraphics() {
			@Override public int getWidth() { return larghezza; }
			@Override public int getHeight() { return altezza; }
			// A fixed frame time makes every second exactly 30 frames.
			@Override public float getDeltaTime() { return 1 / 30f; }
		};
		Gdx.input = input;
		Gdx.audio = audio();
		// Clearing and flushing makes each test start as a first install.
		Gdx.app.getPreferences("dati").clear();
		Gdx.app.getPreferences("dati").flush();
		Gdx.files.local("1.txt").delete();
		Gdx.files.local("libgdx1.jpg").delete();
		// No platform handler by default, as on the desktop.
		MainGame.commentiDialogHandler = null;
		prima();
		riavvia();
	}

	/** Runs before the game starts. */
	protected void prima() throws Exception {
	}

	/** A new run of the program: create, then the loading screen until the home screen shows. */
	protected void riavvia() {
		// Resets the singletons that hold state between runs, so the new game gets fresh ones.
		for (Class<?> c : new Class<?>[] { Pub.class, ScreenManager.class }) {
			try {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		game = new MainGame();
		game.create();
		long fine = System.currentTimeMillis() + 60000;
		// Renders until the screen is a GameScreen, with a 60-second cap so a stuck load ends
		// instead of hanging.
		while (!(game.getScreen() instanceof GameScreen) && System.currentTimeMillis() < fine) {
			game.render();
		}
	}

	protected GameScreen schermo() {
		return (GameScreen) game.getScreen();
	}

	protected void secondi(float s) {
		// s × 30 frames. For example, 0.5 gives 15 frames.
		for (int i = 0; i < s * 30; i++) {
			// Posted runnables run before each frame, as the backend would run them.
			app.executeRunnables();
			game.render();
		}
	}

	/** A tap at world (x, y). */
	protected void tocca(float x, float y) {
		InputProcessor p = input.getInputProcessor();
		// Flips y against the 800-pixel height, which assumes the default window. The resize test
		// sends raw pixels instead.
		p.touchDown((int) x, (int) (800 - y), 0, Buttons.LEFT);
		p.touchUp((int) x, (int) (800 - y), 0, Buttons.LEFT);
	}

	/** A tap on the centre of an actor, wherever it is moved, scaled or turned. */
	protected void tocca(Actor a) {
		// Goes through the actor's own transform, so moves, scaling and rotation are all taken
		// into account.
		Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		tocca(c.x, c.y);
	}

	/** Presses a key for one frame. */
	protected void premi(int key) {
		tieni(key, 1 / 30f);
	}

	/** Presses a key and holds it for s seconds. */
	protected void tieni(int key, float s) {
		// A key reads as "just pressed" for the first frame only, and as held for the whole time.
		// For example, tieni(BACK, 0.2f) gives 1 frame plus about 5 more frames.
		input.premuti.add(key);
		input.appena.add(key);
		secondi(1 / 30f);
		input.appena.remove(key);
		secondi(s - 1 / 30f);
		input.premuti.remove(key);
	}

	protected Actor attoreIn(float x, float y) {
		return schermo().stage.hit(x, y, true);
	}

	protected static Object campo(Object o, String nome) {
		try {
			Class<?> c = o.getClass();
			while (true) {
				try {
					// Walks up the superclasses to reach fields declared in a parent. When none
					// has the field, the failure is wrapped in a RuntimeException.
					Field f = c.getDeclaredField(nome);
					f.setAccessible(true);
					return f.get(o);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
					if (c == null) throw e;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public class Tasti extends MockInput {
		public final Set<Integer> premuti = new HashSet<Integer>();
		/** Keys pressed in this frame. */
		public final Set<Integer> appena = new HashSet<Integer>();
		/**
		 * Null means no accelerometer, so Common.getAccelerometerX falls back to the arrow keys.
		 */
		public Float accelerometroX;
		public float accelerometroY;
		InputProcessor processor;

		@Override public boolean isKeyPressed(int key) { return premuti.contains(key); }
		@Override public boolean isKeyJustPressed(int key) { return appena.contains(key); }
		@Override public float getAccelerometerX() { return accelerometroX == null ? 0 : accelerometroX; }
		@Override public float getAccelerometerY() { return accelerometroY; }
		@Override public boolean isPeripheralAvailable(Peripheral p) { return p == Peripheral.Accelerometer && accelerometroX != null; }
		@Override public void setInputProcessor(InputProcessor p) { processor = p; }
		@Override public InputProcessor getInputProcessor() { return processor; }
		@Override public void vibrate(int ms) { vibrazioni++; }
		public long tempo;
		@Override public long getCurrentEventTime() { return tempo; }
	}

	private Audio audio() {
		// Every newSound or newMusic call returns a proxy that logs play, pause and stop for its
		// file. Other Audio methods return null.
		return (Audio) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Audio.class }, (p, m, a) -> {
			if (m.getName().equals("newSound") || m.getName().equals("newMusic")) {
				final String file = a[0].toString();
				Class<?> tipo = m.getName().equals("newSound") ? Sound.class : Music.class;
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { tipo }, (p2, m2, a2) -> {
					String n = m2.getName();
					if (n.equals("play") || n.equals("pause") || n.equals("stop")) {
						suoni.add(n + ":" + file);
						if (n.equals("play")) musicaInCorso.add(file); else musicaInCorso.remove(file);
					}
					if (n.equals("isPlaying")) return musicaInCorso.contains(file);
					// Default results: a long of 1 stands in for a sound id, a float gives 0 and a
					// boolean gives false. Everything else gives null.
					return m2.getReturnType() == long.class ? 1L : m2.getReturnType() == float.class ? 0f
							: m2.getReturnType() == boolean.class ? false : null;
				});
			}
			return null;
		});
	}

	/** A GL stand-in: every object is created and compiled, nothing is drawn. */
	private static GL20 gl() {
		return (GL20) Proxy.newProxyInstance(Gioco.class.getClassLoader(), new Class<?>[] { GL20.class }, (p, m, a) -> {
			String n = m.getName();
			if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
				int pname = (Integer) a[1];
				((IntBuffer) a[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
				return null;
			}
			Class<?> r = m.getReturnType();
			// glGen and glCreate calls return 1, so every GL object looks created, and disposal
			// can set handles back to 0.
			if (r == int.class) return n.startsWith("glGen") || n.startsWith("glCreate") ? 1 : 0;
			if (r == boolean.class) return false;
			if (r == String.class) return "";
			return null;
		});
	}
}
