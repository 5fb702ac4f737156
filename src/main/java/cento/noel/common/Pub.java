/*
 * Fetches a remote line-based configuration and caches it in the local file 1.txt, adding an image
 * in libgdx1.jpg when the first line is 1, then later acts on the cached copy. start() sends the
 * request only when Common.getDate() is null or more than Costanti.MINUTI_ATTESA minutes old.
 * executeAction() reads the cached lines back and, going by the command on the first line, either
 * finishes at once, shows a timed full-screen image, shows a two-button dialog, or goes straight
 * to showRate. The caller's PubInterface gets startPub() first and finishPub() when the shown
 * content ends.
 */
package cento.noel.common;

import cento.noel.lib.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class Pub {
	
	/**
	 * Created lazily by getInstance() with no locking, so one Pub serves the whole game and its
	 * executed flag lasts for the life of the process.
	 */
	private static Pub instance = null;
	
	/**
	 * Trimmed response lines from the last successful fetch, in order; writeLocalFile() saves them
	 * to 1.txt.
	 */
	ArrayList<String> stringhe;
	/**
	 * Lines read back from 1.txt by executeAction(). Index 0 is the command; the display methods
	 * read the rest (1 is the run divisor, 2 the wall seconds, 3 and 4 the text or showRate
	 * argument).
	 */
	ArrayList<String> stringheLette;
	Image pubImage,closeImage;
	Stage stageUI;
	Texture texture,closeTexture;
	/**
	 * Guards closeAll() so that the timer, the image click and the close click together finish the
	 * wall only once.
	 */
	boolean closed = false;
	/**
	 * Set on the first executeAction() call; any later call does nothing.
	 */
	boolean executed = false;
	PubInterface pubInterface;
	
	protected Pub() {
		closed = false;
		executed = false;
	}
	
	public static Pub getInstance() {
		if(instance == null) {
			instance = new Pub();
		}
		return instance;
	}
	
	public void setStage(Stage s) {
		stageUI = s;
	}
	
	public void start() {
		try {
			
			boolean mostraDialogo = false;
			Date data1 = Common.getDate();
			Date data2 = new Date();
			if(data1!=null) {
				Calendar calendar1 = Calendar.getInstance();
				Calendar calendar2 = Calendar.getInstance();
				calendar1.setTime(data1);
				calendar2.setTime(data2);
				
				long milsecs1 = calendar1.getTimeInMillis();
				long milsecs2 = calendar2.getTimeInMillis();
				
				// Integer division truncates, so a gap of 150000 ms gives 2 minutes. A clock set
				// backwards gives a negative gap, which never passes the check.
				long dminutes = (milsecs2-milsecs1)/(1000*60);
				if(dminutes > Costanti.MINUTI_ATTESA) {
					mostraDialogo = true;	
				}
			} else {
				mostraDialogo = true;
			}
		
			if(mostraDialogo) {
				HttpRequest httpGet = new HttpRequest(HttpMethods.GET);
				httpGet.setUrl(Costanti.PUB_URL);
		
				Gdx.net.sendHttpRequest (httpGet, new HttpResponseListener() {
					public void handleHttpResponse(HttpResponse httpResponse) {
						// An error page is no configuration: nothing is stored, so the next start() fetches again.
						if(httpResponse.getStatus().getStatusCode() / 100 != 2) return;
						BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getResultAsStream()));
						
						stringhe = new ArrayList<String>();
						String letto = null;
						try {
							do {
								letto = br.readLine();
								// Lines are trimmed before they are stored, so spaces around them
								// in the response never reach 1.txt.
								if(letto!=null)
									stringhe.add(letto.trim());
							} while(letto!=null);
						} catch (IOException e) {
							e.printStackTrace();
							// A read error stops here, before 1.txt is written and before
							// Common.setDate() is called.
							return;
						}
						
						if(stringhe.get(0).equals("1")) {
							HttpRequest httpGet = new HttpRequest(HttpMethods.GET);
							httpGet.setUrl(stringhe.get(3));
							
							Gdx.net.sendHttpRequest (httpGet, new HttpResponseListener() {
								public void handleHttpResponse(HttpResponse httpResponse) {
									if(httpResponse.getStatus().getStatusCode() / 100 != 2) return;
									FileHandle file = Gdx.files.local("libgdx1.jpg");
									// Overwrites any earlier image, because append is false.
									file.write(httpResponse.getResultAsStream(), false);
									writeLocalFile();
								}
							
								public void failed(Throwable t) {

								}
							
								public void cancelled() {
							    	
								}
							});
						} else {
							// Other commands need no image, so the lines are saved at once.
							writeLocalFile();
						}
					}
							    	
					public void failed(Throwable t) {

					}
							    	
					public void cancelled() {
							    	
					}
				});
			}
		} catch(Exception e) {
			
		} catch (Throwable e) {
			
		}
	}
	
	/**
	 * Joins stringhe with a newline after each line and overwrites 1.txt. Only after that does it
	 * call Common.setDate().
	 */
	private void writeLocalFile() {
		FileHandle handle = Gdx.files.local("1.txt");
		String ris = "";
		for(int i=0;i<stringhe.size();i++) {
			ris+=stringhe.get(i)+"\n";
		}
		handle.writeString(ris, false);
		
		Common.setDate();
	}
	
	/**
	 * Runs once per Pub: it calls startPub(), then picks what to show from the first cached line.
	 * A missing file, an unknown command, or any thrown Exception or Throwable ends in
	 * finishPub(); commands 1 to 3 may hand that call on to the method they open.
	 */
	public void executeAction(PubInterface pubIf) {
		if(!executed) {
			executed = true;
			try {
				pubInterface = pubIf;
				pubInterface.startPub();
				
				if(Gdx.files.local("1.txt").exists()) {
					stringheLette = new ArrayList<String>();
					
					String letto = Gdx.files.local("1.txt").readString();
					// StringTokenizer treats a run of newlines as one separator, so blank lines
					// are dropped and the lines after them move to lower indices.
					StringTokenizer st = new StringTokenizer(letto,"\n");
					
					while(st.hasMoreTokens()){
						stringheLette.add(st.nextToken());
					}
					
					String comando = stringheLette.get(0);
					if(comando.equals("0")) {
						pubInterface.finishPub();
						return;
					}
					if(comando.equals("1")) {
						Preferences prefs = Gdx.app.getPreferences("dati");

						int numRun = prefs.getInteger("numRun",0);
						if(numRun%Integer.parseInt(stringheLette.get(1).trim())==0){
							mostraWall();
							return;
						} else {
							pubInterface.finishPub();
							return;
						}
					}
					if(comando.equals("2")) {
						mostaDialog();
						return;
					}
					if(comando.equals("3")) {
						forwardImmediato();
						return;
					}
					// Any other command shows nothing.
					pubInterface.finishPub();
				} else {
					pubInterface.finishPub();
					return;
				}
				
			} catch(Exception e) {
				pubInterface.finishPub();
			} catch (Throwable e) {
				pubInterface.finishPub();
			}
		}
	}
	
	public void forwardImmediato() {
		if(MainGame.commentiDialogHandler!=null) {
			pubInterface.finishPub();
			MainGame.commentiDialogHandler.showRate(stringheLette.get(3));
		}
	}

	public void mostaDialog() {
		final Skin skin = MainGame.istanza.assets.get("data/uiskin.json", Skin.class);
		Dialog d = new Dialog("",skin) {
			{
				String testo = stringheLette.get(3).replace('#', '\n');
				BitmapFont f = FontManager.getInstance().getDefault();
				f.getData().setScale(2);
				text(testo,new Label.LabelStyle(f, Color.RED));
				button("no Thanks","no",new TextButton.TextButtonStyle(skin.getDrawable("default-round-down"), skin.getDrawable("default-round"), null,f));
				button("OK Great","ok",new TextButton.TextButtonStyle(skin.getDrawable("default-round-down"), skin.getDrawable("default-round"), null,f));
			}
			
			protected void result(Object result) {
				if(result.toString().equals("ok")) {
					if(MainGame.commentiDialogHandler!=null) {
						pubInterface.finishPub();
						MainGame.commentiDialogHandler.showRate(stringheLette.get(4));
					}
				} else if(result.toString().equals("no")) {
					pubInterface.finishPub();
				}
			}
		};
		d.setModal(true);
		d.setMovable(false);
		d.setResizable(false);
		d.show(stageUI);
		
	}
	
	public void mostraWall() {
		if(!Gdx.files.local("libgdx1.jpg").exists()) {
			pubInterface.finishPub();
			return;
		} else {
			// Reset so that this new wall can be closed.
			closed = false;
			texture = new Texture(Gdx.files.local("libgdx1.jpg"));
			pubImage = new Image(texture);
			Common.centraOrigine(pubImage);
			pubImage.setPosition(0, 0);
			pubImage.setVisible(true);
			stageUI.addActor(pubImage);
		
			pubImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					closeAll();
					if(MainGame.commentiDialogHandler!=null) {
						MainGame.commentiDialogHandler.showRate(stringheLette.get(4));
					}
				}
			});
			
			// The delay is in seconds. The task still runs after a click has closed the wall, and
			// the closed flag then makes it do nothing.
			Timer.schedule(new Timer.Task() {
			    @Override
			    public void run() {
			    	closeAll();
			    }
			}, Integer.parseInt(stringheLette.get(2).trim()));
			
			closeTexture = new Texture(Gdx.files.internal("data/close.png"));
			closeImage = new Image(closeTexture);
			Common.centraOrigine(closeImage);
			closeImage.setPosition(419, 747);
			closeImage.setVisible(true);
			stageUI.addActor(closeImage);
			
			closeImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					closeAll();
				}
			});
		}
	}
	
	/**
	 * Removes both actors, disposes both textures and calls finishPub(). The closed flag makes
	 * this happen once per wall, however many triggers fire.
	 */
	private void closeAll() {
		if(!closed) {
	    	closed = true;
	    	pubImage.remove();
	    	closeImage.remove();
	    	texture.dispose();
	    	closeTexture.dispose();
	    	pubInterface.finishPub();
    	}
	}

}
