/*
 * Keeps the player's display and sound preferences in memory and in a private app file named
 * settings. The constructor loads the file. Each setter stores its field and then rewrites the
 * whole file, so the change is on disk when the setter returns unless writing fails. save and load
 * must agree on field order, and load also reads the older version-1 layout.
 */
package com.weldavel.jokerswild;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Settings {
	public static int STYLE_DEFAULT = 0;
	public static int STYLE_ALT = 1;

	public static int STYLE_THIRD = 2;
	public static int STYLE_FOURTH = 3;
	public static int STYLE_FIFTH = 4;

	/**
	 * These defaults apply on first run and to any field a stored file does not contain.
	 */
	private int backStyle = STYLE_DEFAULT;

	private boolean turbo = false;
	private boolean winSound = true;

	private boolean cardSound = true;
	private boolean keepScreenOn = true;
	private boolean fullscreen = true;
	private boolean texturedBackground = true;
	private boolean autoHold = true;

	private Context context;

	/**
	 * Loads at once, so getters return stored values as soon as the object exists.
	 */
	Settings(Context context) {
		this.context = context;
		load();
	}

	/**
	 * The field order here must match load(): version, backStyle, the four named booleans, then
	 * texturedBackground, autoHold and turbo. Version 2 stores backStyle as an int.
	 */
	private void save() {
		// openFileOutput in private mode replaces any previous file, so each save writes one
		// complete record.
		try {
			FileOutputStream fos = context.openFileOutput("settings", Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			try {
				dos.writeInt(2);
				dos.writeInt(backStyle);

				dos.writeBoolean(cardSound);
				dos.writeBoolean(winSound);

				dos.writeBoolean(fullscreen);
				dos.writeBoolean(keepScreenOn);

				dos.writeBoolean(texturedBackground);
				dos.writeBoolean(autoHold);
				dos.writeBoolean(turbo);

				dos.flush();
				// Closing the DataOutputStream also closes the FileOutputStream beneath it.
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
		}
	}

	public int getBackStyle() {
		return backStyle;
	}

	/**
	 * Every setter follows this pattern: assign the field, then save the full record.
	 */
	public void setBackStyle(int cardStyle) {
		this.backStyle = cardStyle;
		save();
	}

	public void setTexturedBackground(boolean texturedBackground) {
		this.texturedBackground = texturedBackground;
		save();
	}

	public boolean isCardSound() {
		return cardSound;
	}

	public void setAutoHold(boolean autoHold) {
		this.autoHold = autoHold;
		save();
	}

	public boolean isWinSound() {
		return winSound;
	}

	public void setTurbo(boolean turbo) {
		this.turbo = turbo;
		save();
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setCardSound(boolean cardSound) {
		this.cardSound = cardSound;
		save();
	}

	public boolean isKeepScreenOn() {
		return keepScreenOn;
	}

	public void setWinSound(boolean winSound) {
		this.winSound = winSound;
		save();
	}

	public boolean isTexturedBackground() {
		return texturedBackground;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		save();
	}

	public boolean isAutoHold() {
		return autoHold;
	}

	public void setKeepScreenOn(boolean keepScreenOn) {
		this.keepScreenOn = keepScreenOn;
		save();
	}

	public boolean isTurbo() {
		return turbo;
	}

	/**
	 * Fields not read keep their initializer defaults. A version-1 file leaves texturedBackground and
	 * autoHold true and turbo false.
	 */
	public void load() {
		try {
			FileInputStream fis = context.openFileInput("settings");
			DataInputStream dis = new DataInputStream(fis);
			// A read that fails partway keeps the fields read so far and leaves the rest at their
			// defaults. The stream is still closed below.
			try {
				int version = dis.readInt();

				// Version 1 stored the back style as a boolean;
				// map it to STYLE_DEFAULT or STYLE_ALT.
				if (version == 1) {
					backStyle = dis.readBoolean() ? Settings.STYLE_ALT : Settings.STYLE_DEFAULT;
				} else {
					backStyle = dis.readInt();
				}

				cardSound = dis.readBoolean();
				winSound = dis.readBoolean();
				fullscreen = dis.readBoolean();
				keepScreenOn = dis.readBoolean();
				
				// Any version other than 1 reads backStyle as an int. Only version 2 or higher
				// reads the three extra flags.
				if( version>=2 ){
					texturedBackground = dis.readBoolean();
					autoHold = dis.readBoolean();
					turbo = dis.readBoolean();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			dis.close();
		} catch (IOException e) {
			// FileNotFoundException happens the first time the app is run
		}
	}
}
