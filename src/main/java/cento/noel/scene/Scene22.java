/*
 * Runs a sliding-tile puzzle: fifteen pieces and one gap on a 4x4 grid, tracked in posizione,
 * where each cell index holds a piece number or -1 for the gap. show builds the stage and textures
 * and places each piece at the cell posizione gives it. A click on a piece goes to checkMovimento,
 * which swaps it into an adjacent empty cell, starts a slide tween and tests for the solved order.
 * When solved, the pieces and board are tweened out and apriPorta reveals the door, santa and a
 * pulsing gift whose click requests scene 23; render advances the tween manager and stage each
 * frame and draws the particles only after that reveal ends.
 */
package cento.noel.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import cento.noel.common.Common;
import cento.noel.common.Costanti;
import cento.noel.common.SaccaSingleton;
import cento.noel.common.SuoniSingleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class Scene22 extends GameScreen {

	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Image background1;
	Texture backgroundTexture;
	Texture background1Texture;
	/**
	 * Passed to SaccaSingleton, Common and ScreenManager; NUM_SCENA - 1 goes to
	 * ScreenManager.dispose in show and NUM_SCENA + 1 to nextLevel when the gift is clicked.
	 */
	int NUM_SCENA = 22;
	Image porta;
	Texture portaTexture;
	
	// animazione apertura porta
	TextureRegion[] animazioneFrames;
	boolean portaAperta = false;

	// animazione finale
	boolean animazioneFinita = false;
	/**
	 * Drawn in render only once animazioneFinita is set by the reveal callback in apriPorta.
	 */
	public ParticleEffect particleEffect;

	// puzzle
	Texture oggettiTexture;
	/**
	 * One region per piece, indexed by piece number, cut from the first row of 84x95 cells of
	 * palline.png.
	 */
	TextureRegion[] oggettiFrames;

	/**
	 * Index is the cell in row-major order (cell = row * 4 + col), value is the piece in it, -1
	 * the gap; e.g. cell 1 holds piece 6 and cell 15 starts empty. Pieces 0 to 14 each appear
	 * exactly once.
	 */
	int[] posizioneIniziale = {
			0, 6, 2, 3,
			10, 5, 11, 7,
			8, 14, 4, 9,
			12, 1, 13, -1
	};
	/**
	 * Live board in the same layout; moves only swap a piece with the -1, so it keeps exactly one
	 * gap and every piece stays findable by trovaTessera.
	 */
	int[] posizione = new int[16];

	boolean finito = false;

	/**
	 * init fills posizione here, so the board is ready before show places the pieces.
	 */
	public Scene22() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
		finito = false;
		// Copied entry by entry so that moves never change posizioneIniziale, and a new init
		// restarts from the same layout.
		for (int i = 0; i < posizioneIniziale.length; i++) {
			posizione[i] = posizioneIniziale[i];
		}
		portaAperta = false;
		animazioneFinita = false;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Slides, fades and the gift pulse are all started on manager, so they advance only
		// through this call.
		if (manager != null)
			manager.update(delta);

		camera.update();

		batch.setProjectionMatrix(camera.combined);
		// Stage actions advance by at most 1/30 s per frame; a 0.5 s stall counts as about 0.033
		// s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		// animazione finale
		batch.begin();
		// Drawn after stage.draw with the stage's camera, so the particles sit over the gift in
		// the same 480x800 world coordinates.
		if (animazioneFinita) {
			particleEffect.draw(batch, delta);
		}
		batch.end();

		// Checked every frame the key is held; passes -1 to nextLevel.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
		if (Gdx.input.isKeyPressed(Input.Keys.SPACE) && Costanti.DEBUG) {
			apriPorta();
		}
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	Image santa;
	Texture santaTexture;

	Image regalo;
	Texture regaloTexture;

	Image[] oggetti = new Image[15];
	/**
	 * Cell (col, row) is drawn at (54 + 100 * col, 650 - 100 * row), so higher rows in the array
	 * sit lower on screen.
	 */
	float posizionePuzzleX = 54;
	float posizionePuzzleY = 650;

	Scia scia;

	@Override
	public void show() {
		// Passes 21, the number of the preceding scene.
		ScreenManager.getInstance().dispose(NUM_SCENA - 1);

		camera = new OrthographicCamera();
		// 480x800 world with y pointing up; the StretchViewport below stretches it over the whole
		// window.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800, camera));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		portaTexture = new Texture(Gdx.files.internal("data/scene1/door1.png"));
		animazioneFrames = TextureRegion.split(portaTexture, 294, 423)[0];
		backgroundTexture = new Texture(Gdx.files.internal("data/scene22/bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top edge of the background with the top of the 800-unit world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		background1Texture = new Texture(Gdx.files.internal("data/scene22/bg1.jpg"));
		background1 = new Image(background1Texture);
		background1.setPosition(42, 344);
		stage.addActor(background1);

		// Starts on frame 0; apriPorta switches it to frame 1.
		porta = new Image(new TextureRegionDrawable(animazioneFrames[0]));
		porta.setPosition(140, 273);
		// Behind the puzzle's board, which fades away when the puzzle is solved.
		stage.getRoot().addActorBefore(background1, porta);

		oggettiTexture = new Texture(Gdx.files.internal("data/scene22/palline.png"));
		oggettiFrames = TextureRegion.split(oggettiTexture, 84, 95)[0];
		
		for (int i = 0; i < oggetti.length; i++) {

			final int indice = i;
			int x = i % 4;
			int y = i / 4;
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[i]));
			// This grid slot by piece index is only provisional: posiziona moves the piece at once
			// to the cell posizione assigns it.
			oggetti[i].setPosition(posizionePuzzleX + x * 100, posizionePuzzleY - y * 100);
			posiziona(i);
			oggetti[i].setOrigin(oggetti[i].getWidth() / 2, oggetti[i].getHeight() / 2);
			stage.addActor(oggetti[i]);
			// The listener captures the piece number, not a cell, so clicks keep working as the
			// piece moves around.
			oggetti[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					checkMovimento(indice);
				}
			});
			// An index past the child count puts the piece last among the actors added so far,
			// drawing it above the backgrounds.
			oggetti[i].setZIndex(100);
		}

		santaTexture = new Texture(Gdx.files.internal("data/santa.png"));
		santa = new Image(santaTexture);
		// Shares the door's position (140, 273); added to the stage only in apriPorta.
		santa.setPosition(140, 273);

		regaloTexture = new Texture(Gdx.files.internal("data/regalo.png"));
		regalo = new Image(regaloTexture);
		regalo.setPosition(221, 420);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/test.p"), Gdx.files.internal("data/particle"));
		// getEmitters returns the effect's own array, so it is copied before clearing; only the
		// emitter at index 2 is kept, which needs test.p to define at least three.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
		particleEffect.getEmitters().clear();
		particleEffect.getEmitters().add(emitters.get(2));
		// Centres the effect on the gift image.
		particleEffect.setPosition(regalo.getX() + regalo.getWidth() / 2, regalo.getY() + regalo.getHeight() / 2);

		Common.apriPortaInizale(stage, manager, NUM_SCENA);
		this.scia = new Scia(stage, camera, manager);
	}

	/**
	 * Places the piece instantly on its current cell, with no tween.
	 */
	private void posiziona(int numeroPezzo) {
		sposta(numeroPezzo, trovaTessera(numeroPezzo));
	}

	/**
	 * Linear scan returning the first cell whose value equals pezzo, or -1 if none; called with -1
	 * it would return the gap cell.
	 */
	private int trovaTessera(int pezzo) {
		int i = -1;
		for (int j = 0; j < posizione.length; j++) {
			if (posizione[j] == pezzo) {
				i = j;
				break;
			}
		}
		return i;
	}

	/**
	 * Example: cell 6 gives col 2, row 1, so the piece goes to (254, 550).
	 */
	private void sposta(int pezzo, int casella) {
		int x = casella % 4;
		int y = casella / 4;
		oggetti[pezzo].setPosition(posizionePuzzleX + x * 100, posizionePuzzleY - y * 100);
	}

	/**
	 * Each case lists the orthogonal neighbours of the piece's cell that lie on the grid and tries
	 * them in order, stopping at the first empty one; with one gap at most one move happens per
	 * click. Example: a piece on cell 5 with the gap on 9 tries 1, 4 and 6, then moves to 9. A
	 * piece with no empty neighbour does not move.
	 */
	private void checkMovimento(int pezzo) {
		// muovo se mi trovo a sinistra/destra/su/giu di un -1
		int posizioneCorrente = trovaTessera(pezzo);
		switch (posizioneCorrente) {
		case 0:
			// The empty bodies only end the else-if chain once a move has been made.
			if (checkMovimento(1, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(4, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
		case 1:
			if (checkMovimento(0, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(2, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(5, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 2:
			if (checkMovimento(1, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(3, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(6, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 3:
			if (checkMovimento(2, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(7, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 4:
			if (checkMovimento(0, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(5, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(8, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 5:
			if (checkMovimento(1, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(4, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(6, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(9, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 6:
			if (checkMovimento(2, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(5, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(7, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(10, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 7:
			if (checkMovimento(3, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(6, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(11, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 8:
			if (checkMovimento(4, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(9, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(12, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
		
		case 9:
			if (checkMovimento(5, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(8, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(10, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(13, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 10:
			if (checkMovimento(6, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(9, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(11, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(14, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
		case 11:
			if (checkMovimento(7, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(10, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(15, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
			
		case 12:
			if (checkMovimento(8, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(13, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			}
			break;
			
		case 13:
			if (checkMovimento(9, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(12, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(14, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			}
			break;
			
		case 14:
			if (checkMovimento(10, posizioneCorrente, pezzo)) {
				// muovi in verticale
			} else if (checkMovimento(13, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(15, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			}
			break;
			
		case 15:
			if (checkMovimento(14, posizioneCorrente, pezzo)) {
				// muovi in orizzontale
			} else if (checkMovimento(11, posizioneCorrente, pezzo)) {
				// muovi in verticale
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves only when destinazione holds the gap: updates the board, starts the slide, then tests
	 * the solved state; returns whether a move was made.
	 */
	private boolean checkMovimento(int destinazione, int posizioneCorrente, int pezzo) {
		boolean spostato = false;
		if (posizione[destinazione] == -1) {
			posizione[destinazione] = pezzo;
			posizione[posizioneCorrente] = -1;
			// The board is updated before the 0.5 s slide finishes, so a click during the slide
			// already sees the new cells.
			anima(pezzo, destinazione);
			checkFinito();
			spostato = true;
		}
		return spostato;
	}

	/**
	 * Only cells 0 to 14 are compared; if each holds its own number, the one remaining value, -1,
	 * must be in cell 15. The starting layout fails at cell 1, which holds 6.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < posizione.length-1; i++) {
			if (posizione[i] != i) {
				corretto = false;
				break;
			}
		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < oggetti.length; i++) {
				// Disabling touch stops further moves; every piece and background1 get a 2.5 s
				// type 5 tween to 0 in parallel, and the callback runs once the whole group ends.
				oggetti[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(oggetti[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			t.push(Tween.to(background1, 5, 2.5f).target(0).ease(Linear.INOUT));
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			}).start(manager);
		}
	}

	/**
	 * Same cell-to-coordinate rule as sposta, tweened over 0.5 s with type 1 instead of set at
	 * once.
	 */
	private void anima(int pezzo, int casella) {
		SuoniSingleton.getInstance().playSoffio();
		int x = casella % 4;
		int y = casella / 4;
		Tween.to(oggetti[pezzo], 1, 0.5f).target(posizionePuzzleX + x * 100, posizionePuzzleY - y * 100)
		.ease(Linear.INOUT).start(manager);
	}

	/**
	 * Reached from the end of the solved tween group, or from the SPACE key in render when
	 * Costanti.DEBUG is set.
	 */
	private void apriPorta() {
		
		SuoniSingleton.getInstance().playHohoho();
		porta.setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
		portaAperta = true;

		// Added after the pieces so both draw on top; their colours start with alpha 0 and the
		// sequence tweens santa, then the gift, 2 s each, before the callback enables the
		// particles.
		stage.addActor(santa);
		stage.addActor(regalo);

		santa.setColor(1, 1, 1, 0);
		regalo.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence()
		.push(Tween.to(santa, 5, 2).target(1).ease(Linear.INOUT))
		.push(Tween.to(regalo, 5, 2).target(1).ease(Linear.INOUT)).end()
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				SuoniSingleton.getInstance().playCampanelle();
				animazioneFinita = true;
			}
		}).start(manager);

		// The listener removes itself, so a second click on the gift cannot request the next level
		// again.
		regalo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA);
				regalo.removeListener(this);
				SuoniSingleton.getInstance().playCampanajingle();
				ScreenManager.getInstance().nextLevel(Scene22.this, NUM_SCENA + 1);
			}
		});

		// Endless loop with no delay between repeats: type 3 to 0.95, 0.95, then back to 1, 1, 0.5
		// s each, so one cycle lasts 1 s.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(regalo, 3, 0.5f).target(0.95f, 0.95f).ease(Linear.INOUT))
		.push(Tween.to(regalo, 3, 0.5f).target(1, 1).ease(Linear.INOUT)).end()
		.repeat(Tween.INFINITY, 0)
		.start(manager);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Releases every texture, the particle effect and the batch created in show, then hands
		// the stage to Common.dispose and releases scia.
		super.dispose();
		backgroundTexture.dispose();
		background1Texture.dispose();
		portaTexture.dispose();
		regaloTexture.dispose();
		santaTexture.dispose();
		oggettiTexture.dispose();
		particleEffect.dispose();
		batch.dispose();
		Common.dispose(stage);
		scia.dispose();
	}
}
