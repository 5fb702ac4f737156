/*
 * Tests Pub, the content configured from a server. prima starts an HttpServer on PORTA_PUB that
 * answers .jpg paths with stubs/pub.jpg and every other path with the text in configurazione, each
 * with its own status code, and counts the text requests. configura clears the stored text in
 * 1.txt and the fetch time in the preference "data", restarts so the game fetches, waits for the
 * file, then restarts again so the home screen acts on it. indirizzi collects every URL handed to
 * showRate.
 */
package cento.noel;

import static org.junit.Assert.*;

import cento.noel.common.CommentiDialogHandler;
import cento.noel.common.ConfirmInterface;
import cento.noel.common.Pub;
import cento.noel.common.PubInterface;
import cento.noel.lib.MainGame;
import cento.noel.scene.SceneHome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Remote-configured content: a server on a free local port serves the configuration, the first run
 * fetches it while loading, the next run's home screen acts on it.
 */
public class PubTest extends Gioco {

	HttpServer server;
	String configurazione;
	/**
	 * Counts only configuration requests, not image ones.
	 */
	int richieste;
	/**
	 * The status codes sent back; tests change them to make a fetch fail.
	 */
	int statoConfigurazione = 200, statoImmagine = 200;
	final List<String> indirizzi = new ArrayList<String>();

	@Override
	protected void prima() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", PORTA_PUB), 0);
		server.createContext("/", scambio -> {
			boolean immagine = scambio.getRequestURI().getPath().endsWith(".jpg");
			byte[] corpo = immagine ? Files.readAllBytes(Paths.get("stubs/pub.jpg")) : configurazione.getBytes("UTF-8");
			if (!immagine) richieste++;
			scambio.sendResponseHeaders(immagine ? statoImmagine : statoConfigurazione, corpo.length);
			try (OutputStream o = scambio.getResponseBody()) {
				o.write(corpo);
			}
		});
		server.start();
		// Command 0 by default, so runs before a test's own configuration add nothing.
		configurazione = "0\n1\n1\nx\ny\n";
		// Replaces the game's handler: showRate records its URL, and the other two do nothing.
		MainGame.commentiDialogHandler = new CommentiDialogHandler() {
			public void showRate(String url) { indirizzi.add(url); }
			public void showWall() {}
			public void showCommentDialog(ConfirmInterface c) {}
		};
	}

	@After
	public void ferma() {
		server.stop(0);
	}

	/** The first run fetches the configuration; the next one acts on it. */
	private void configura(String testo) throws Exception {
		configurazione = testo;
		richieste = 0;
		Gdx.files.local("1.txt").delete();
		Gdx.app.getPreferences("dati").remove("data");
		riavvia();
		// Waits at most 100 × 50 ms = 5 s for the fetched text, then 100 ms more.
		for (int i = 0; i < 100 && !Gdx.files.local("1.txt").exists(); i++) Thread.sleep(50);
		Thread.sleep(100);
		assertEquals(testo, Gdx.files.local("1.txt").readString());
		riavvia();
		assertTrue(schermo() instanceof SceneHome);
		secondi(0.5f);
	}

	private String url(String nome) {
		return "http://localhost:" + PORTA_PUB + "/" + nome;
	}

	@Test
	public void commandZeroDoesNothing() throws Exception {
		int attori = schermo().stage.getActors().size;
		configura("0\n1\n1\nx\ny\n");
		assertEquals(attori, schermo().stage.getActors().size);
		assertTrue(indirizzi.isEmpty());
	}

	@Test
	public void commandOneShowsTheImageOnItsRunsAndClosesOnTimeCloseOrTap() throws Exception {
		// run 3 is not a multiple of 2: nothing shows
		configura("1\n2\n1\n" + url("pub.jpg") + "\n" + url("rate") + "\n");
		assertTrue(Gdx.files.local("libgdx1.jpg").exists());
		// numRun is 3, not a multiple of the interval 2, so no image shows; each riavvia adds one
		// run.
		assertEquals(3, Gdx.app.getPreferences("dati").getInteger("numRun"));
		assertNull(campo(Pub.getInstance(), "pubImage"));

		// run 4: the image shows, and closes by itself after line 2's second
		riavvia();
		Actor pub = (Actor) campo(Pub.getInstance(), "pubImage");
		// The image covers world (100, 400).
		assertSame(pub, attoreIn(100, 400));
		// 1.6 s of real time, past the one second it shows, then one frame to remove it.
		Thread.sleep(1600);
		secondi(0.1f);
		assertNull(pub.getStage());
		assertTrue(indirizzi.isEmpty());

		// run 6: the close button closes it
		riavvia();
		riavvia();
		pub = (Actor) campo(Pub.getInstance(), "pubImage");
		// (430, 760) is the close button, near the top right.
		tocca(430, 760);
		assertNull(pub.getStage());
		assertTrue(indirizzi.isEmpty());

		// run 8: a tap on it hands line 4 on
		riavvia();
		riavvia();
		tocca(100, 400);
		assertEquals(url("rate"), indirizzi.get(0));
	}

	@Test
	public void commandTwoShowsTheDialogWithItsText() throws Exception {
		configura("2\n1\n1\nciao#mondo\n" + url("rate") + "\n");
		Dialog d = null;
		for (Actor a : schermo().stage.getActors()) if (a instanceof Dialog) d = (Dialog) a;
		assertNotNull(d);
		// The # in the text became a line break.
		assertEquals("ciao\nmondo", ((Label) d.getContentTable().getChildren().first()).getText().toString());
		TextButton ok = (TextButton) d.getButtonTable().getChildren().get(1);
		assertEquals("OK Great", ok.getText().toString());
		secondi(1);
		Vector2 centro = ok.localToStageCoordinates(new Vector2(ok.getWidth() / 2, ok.getHeight() / 2));
		tocca(centro.x, centro.y);
		assertEquals(url("rate"), indirizzi.get(0));
	}

	@Test
	public void commandThreeHandsLineThreeOn() throws Exception {
		configura("3\n1\n1\n" + url("subito") + "\ny\n");
		// No tap is needed: command 3 hands the URL on at once.
		assertEquals(url("subito"), indirizzi.get(0));
	}

	@Test
	public void fetchesAgainOnlyAfterTheWait() throws Exception {
		configura("0\n1\n1\nx\ny\n");
		assertEquals(1, richieste);
		configurazione = "3\n1\n1\nz\ny\n";
		riavvia();
		// Within the wait no new request goes out, so the command 3 text is never fetched.
		Thread.sleep(300);
		assertEquals(1, richieste);
		// 61 minutes later
		Gdx.app.getPreferences("dati").putLong("data", System.currentTimeMillis() - 61 * 60000L).flush();
		riavvia();
		for (int i = 0; i < 100 && richieste < 2; i++) Thread.sleep(50);
		assertEquals(2, richieste);
	}

	@Test
	public void anErrorPageIsNotStored() throws Exception {
		statoConfigurazione = 500;
		richieste = 0;
		Gdx.files.local("1.txt").delete();
		Gdx.app.getPreferences("dati").remove("data");
		riavvia();
		for (int i = 0; i < 100 && richieste == 0; i++) Thread.sleep(50);
		Thread.sleep(300);
		// The body of the 500 response is not written to 1.txt.
		assertFalse(Gdx.files.local("1.txt").exists());
		// the configuration is fine, its image is missing
		statoConfigurazione = 200;
		statoImmagine = 404;
		configurazione = "1\n1\n1\n" + url("pub.jpg") + "\ny\n";
		riavvia();
		for (int i = 0; i < 100 && richieste == 1; i++) Thread.sleep(50);
		Thread.sleep(300);
		assertFalse(Gdx.files.local("1.txt").exists());
		assertFalse(Gdx.files.local("libgdx1.jpg").exists());
		// With no fetch time stored, the next start fetches again.
		assertNull(Gdx.app.getPreferences("dati").getString("data", null));
	}

	@Test
	public void everyConfigurationEndsTheFlowOnce() throws Exception {
		// an unknown command, and an interval of 0
		assertEquals(1, esegui("9\n1\n1\nx\ny\n")[0]);
		// Each of these ends the flow at once, with one finishPub.
		assertEquals(1, esegui("1\n0\n1\nx\ny\n")[0]);
		// the wall, closed by a tap on it
		Gdx.files.local("libgdx1.jpg").writeBytes(Files.readAllBytes(Paths.get("stubs/pub.jpg")), false);
		int[] fine = esegui("1\n1\n60\nx\n" + url("rate") + "\n");
		// A shown time of 60 keeps the wall up and unfinished until the tap on it.
		assertEquals(0, fine[0]);
		tocca(100, 400);
		assertEquals(url("rate"), indirizzi.get(0));
		assertEquals(1, fine[0]);
	}

	/** A new Pub acts on the stored configuration over the home screen; counts its finishPub calls. */
	private int[] esegui(String testo) throws Exception {
		Gdx.files.local("1.txt").writeString(testo, false);
		// Clearing the static field instance makes getInstance build a fresh Pub, which reads the
		// text written just above.
		Field f = Pub.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		final int[] fine = new int[1];
		Pub.getInstance().setStage(schermo().stage);
		Pub.getInstance().executeAction(new PubInterface() {
			public void startPub() {}
			public void finishPub() { fine[0]++; }
		});
		// The array is returned so a test can see finishPub calls made after executeAction
		// returns, as the tap in the test above does.
		return fine;
	}

	@Test
	public void unreachableServerLeavesTheGameRunning() throws Exception {
		// With the server down the fetch fails; the home screen still comes up and nothing is
		// stored.
		server.stop(0);
		riavvia();
		Thread.sleep(300);
		secondi(1);
		assertTrue(schermo() instanceof SceneHome);
		assertFalse(Gdx.files.local("1.txt").exists());
		assertNull(Gdx.app.getPreferences("dati").getString("data", null));
	}
}
