/*
 * A lazily created singleton for sounds and music. Each call looks the asset up in
 * MainGame.istanza.assets, so LoadingScreen must have loaded it first. Sound effects and
 * suonaMusica check the sound setting at the moment they play. Pausing and stopping always act, so
 * music can be silenced whatever the setting.
 */
package cento.noel.common;

import cento.noel.lib.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays the sounds and the music that LoadingScreen queues; nothing plays while sound is off.
 */
public class SuoniSingleton {
	private static SuoniSingleton instance = null;

	protected SuoniSingleton() {}

	public static SuoniSingleton getInstance() {
		if(instance == null) {
			instance = new SuoniSingleton();
		}
		return instance;
	}

	/**
	 * Builds the path from the name. For example, playTenda plays data/suoni/tenda.ogg.
	 */
	private void play(String nome) {
		if(Common.getSoundOn()) {
			MainGame.istanza.assets.get("data/suoni/" + nome + ".ogg", Sound.class).play();
		}
	}

	private Music musica() {
		// The asset manager returns the same Music object on every call, so looping set on one
		// call holds for the next.
		return MainGame.istanza.assets.get("data/suoni/musica2.ogg", Music.class);
	}

	public void suonaMusica() {
		if(Common.getSoundOn()) {
			musica().setLooping(true);
			musica().play();
		}
	}

	public void pauseMusica() {
		musica().pause();
	}

	/**
	 * The home screen resumes the music just before it turns sound on, so this plays regardless.
	 */
	public void resumeMusica() {
		musica().setLooping(true);
		musica().play();
	}

	public void stopMusica() {
		musica().stop();
	}

	public void playErrore() {
		// The vibration follows its own setting, not the sound setting. With sound off and
		// vibration on, the phone still vibrates for 200 ms.
		play("errore");
		if(Common.getVibrazioneOn()) {
			Gdx.input.vibrate(200);
		}
	}

	public void playAhi() { play("ahi"); }
	public void playCampana1() { play("campana1"); }
	public void playCampanajingle() { play("campanajingle"); }
	public void playCampanelle() { play("campanelle"); }
	public void playCavallo() { play("cavallo"); }
	public void playClickmetallico() { play("clickmetallico"); }
	public void playClickmetallico2() { play("clickmetallico2"); }
	public void playFinestra() { play("finestra"); }
	public void playFire() { play("fire"); }
	public void playHohoho() { play("hohoho"); }
	public void playIngoia() { play("ingoia"); }
	public void playRuota2() { play("ruota2"); }
	public void playSoffio() { play("soffio"); }
	public void playTenda() { play("tenda"); }
	public void playTrombetta() { play("trombetta"); }
	public void playUccello2() { play("uccello2"); }

}
