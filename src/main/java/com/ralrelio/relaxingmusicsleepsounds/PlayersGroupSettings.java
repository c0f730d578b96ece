/*
 * Holds the ordered list of sound slots for one main theme: slot 0 is the theme, and the later
 * slots are extra sounds layered on it. loadPlayersSettigns builds the slots by combining three
 * resource string arrays with volumes and play flags saved in the "RMpreferences"
 * SharedPreferences. The store methods write those values back under keys built from the theme's
 * soundPos and the slot number, so a later load of the same theme picks them up. The settings are
 * keyed per theme, not shared between themes.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayersGroupSettings {
	
	/**
	 * One slot's settings; soundPos is the theme index for slot 0 and an index into the additional
	 * sound file list for the other slots.
	 */
	public static class SoundPlayerHolder {
		public int soundVol = 0;			// This is int. Actual value is divided by 100.
		public int soundId = 0;				// This is resource Id of sound
		public int soundPos = -1;			// This is absolute position of sound in the list
		public boolean play = false;		// Switch on/off
		
		protected SoundPlayerHolder(int pos, int soundId, int soundVol) {
			super();
			this.soundVol = soundVol;
			this.soundId = soundId;
			this.soundPos = pos;
		}
		
		protected SoundPlayerHolder(int pos, int soundId, int soundVol, boolean play) {
			super();
			this.soundVol = soundVol;
			this.soundId = soundId;
			this.soundPos = pos;
			this.play = play;
		}

		/**
		 * Copies all four fields, so changing the copy leaves the source holder untouched.
		 */
		protected SoundPlayerHolder(SoundPlayerHolder holder) {
			super();
			this.soundVol = holder.soundVol;
			this.soundId = holder.soundId;
			this.soundPos = holder.soundPos;
			this.play = holder.play;
		}
	}
	
	Context context = null;
	
	public ArrayList<SoundPlayerHolder> players = null;	// First is main theme, the others are additional sounds.
	private ArrayList<String> soundFiles = null;
	private ArrayList<String> additionalSoundFiles = null;
	
	ArrayList<String> additionalSoundsPairs = null;		// From resources, declaration of additional sound combinations per main theme:
														// comma-separated pairs of additional sound index and default volume.

	
	protected PlayersGroupSettings(Context context) {
		super();
		this.context = context;
		this.players = new ArrayList<SoundPlayerHolder>();
		
		// The lists are parallel by index: soundFiles and additionalSoundsPairs are both indexed
		// by theme position, and additionalSoundFiles is indexed by the numbers inside a pair
		// string.
		Resources r = this.context.getResources();
		String[] sounds = r.getStringArray(R.array.additional_sound_files);
		this.additionalSoundFiles = new ArrayList<String>(Arrays.asList(sounds));
		String[] mainThemeSounds = r.getStringArray(R.array.sound_files);
		this.soundFiles = new ArrayList<String>(Arrays.asList(mainThemeSounds));

		String[] dbgDeclaredPairs = r.getStringArray(R.array.additional_sounds_pairs);
		this.additionalSoundsPairs = new ArrayList<String>(Arrays.asList(dbgDeclaredPairs));
	}
	
	/**
	 * Constructor Deep Copy
	 * @param context
	 * @param other
	 */
	protected PlayersGroupSettings(Context context, PlayersGroupSettings other) {
		super();
		this.context = context;
		this.players = new ArrayList<SoundPlayerHolder>();
		
		Resources r = this.context.getResources();
		String[] sounds = r.getStringArray(R.array.additional_sound_files);
		this.additionalSoundFiles = new ArrayList<String>(Arrays.asList(sounds));
		String[] mainThemeSounds = r.getStringArray(R.array.sound_files);
		this.soundFiles = new ArrayList<String>(Arrays.asList(mainThemeSounds));

		String[] dbgDeclaredPairs = r.getStringArray(R.array.additional_sounds_pairs);
		this.additionalSoundsPairs = new ArrayList<String>(Arrays.asList(dbgDeclaredPairs));

		// Deep copy
		for(int i=0; i<other.size(); i++) {
			// Each holder is copied rather than shared, so volume or play changes in one group do
			// not reach the other; the resource lists are read again from resources.
			this.players.add(new SoundPlayerHolder(other.get(i)));
		}
	}
	
    /**
     * get operator
     */
    public SoundPlayerHolder get(int position) {
    	// Only positions at or past the end give null; a negative position still reaches
    	// ArrayList.get and throws.
    	if(position < size()) {
    		return players.get(position);
    	}
    	return null;
    }
	
    /**
     * This method returns player volume. Additional sound volumes are additionaly scaled by base theme volume.
     */
	public int getScaledPlayerVolume(int position) {
		if(players==null || position >= players.size()) {
			return 0;
		}
		
		// Extra sounds scale linearly with the theme: theme 80 and sound 50 give (80 / 100.0) * 50
		// = 40, truncated to int.
		if( position == 0 )
			return players.get(position).soundVol;
		else
			return (int) ((players.get(0).soundVol / 100.0f) * players.get(position).soundVol);
	}

    /**
     * Appends slots for theme position to players without clearing it first; returns false and
     * adds nothing when no pair string exists for that position.
     */
    public boolean loadPlayersSettigns(int position) {
    	Resources r = this.context.getResources();
    	SharedPreferences mPrefs = context.getSharedPreferences("RMpreferences", 0);
    	
    	if( position < additionalSoundsPairs.size() ) {
        	String sndRecord = additionalSoundsPairs.get(position);
        	
        	// Spaces are stripped so "3, 40, 7, 60" splits cleanly into four numeric tokens.
        	sndRecord = sndRecord.replace(" ", "");

        	String[] additionalSounds = sndRecord.split(",");
        	
        	// Two tokens per extra sound plus the theme slot: four tokens give 3 slots, and an
        	// empty string splits to one token, giving the theme slot only. An odd trailing token
        	// is ignored.
        	int nPlayers = additionalSounds.length / 2 + 1;
        	
        	int baseThemeVol = VolumeControl.restoreBasePlayerVolume(context);
        	// A negative stored theme volume is clamped to 0.
        	baseThemeVol = ( baseThemeVol < 0 ) ? 0 : baseThemeVol;

        	for(int i=0; i<nPlayers; i++) {
            	if( i == 0 ) {
                	String fileName = soundFiles.get(position);
                	// getIdentifier returns 0 when no raw resource has that name, and that 0 is
                	// stored as soundId.
                	int resId = r.getIdentifier(fileName, "raw", context.getPackageName());   	
                	players.add(new SoundPlayerHolder(position, resId, baseThemeVol, true));
            	}
            	else {
                	// Slot i reads tokens 2(i-1) and 2(i-1)+1; with "3,40,7,60", slot 2 takes
                	// index 7 and default volume 60. A non-numeric token makes Integer.valueOf
                	// throw NumberFormatException.
                	int p=(i-1)*2;
                	String ips = additionalSounds[p];
                	int index = Integer.valueOf(ips);
                	
                	int playerVol = Integer.valueOf(additionalSounds[ p + 1]);
                	
                	String fileName = additionalSoundFiles.get(index);
                	int resId = r.getIdentifier(fileName, "raw", context.getPackageName());
                	
                	// Keys are "<theme>_Vol_<i>", so stored values override the declared default
                	// volume per theme and slot; the play flag defaults to on for slot 1, the main
                	// track, and off for the others.
                	playerVol = mPrefs.getInt(position + "_" + "Vol_" + i, playerVol);
                	boolean play = mPrefs.getBoolean(position + "_" + "Ply_" + i, i == 1);
                	players.add(new SoundPlayerHolder(index, resId, playerVol, play));
            	}
        	}
        	// True means the theme's slots were appended, not that any resource was found.
        	return true;
    	}
    	
    	return false;
    }
    
	/**
	 * Remove all players from internal list.
	 */
	public void removeAllPlayers(){
		this.players.clear();
	}
    
	/**
	 * Retrieving current size of internal list.
	 * @return size
	 */
	public int size() {
		return players.size();
	}
	
    /**
     * Saves volume and play flag for one extra slot only; slot 0 and out-of-range indexes write
     * nothing.
     */
    public void storeAdditionalPlayerSettings(int lastPlayedIndex) {
    	int mainThemePlayerPos, nPlayer;
    	SharedPreferences mPrefs = context.getSharedPreferences("RMpreferences", 0);
    	SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
    	nPlayer  = lastPlayedIndex;
    	if( nPlayer > 0 && nPlayer < players.size()) {
    		mainThemePlayerPos = players.get(0).soundPos;
        	mPrefsEditor.putInt(mainThemePlayerPos + "_" + "Vol_" + nPlayer, players.get(nPlayer).soundVol);
        	mPrefsEditor.putBoolean(mainThemePlayerPos + "_" + "Ply_" + nPlayer, players.get(nPlayer).play);
        	// apply() queues the write and returns at once, so there is no success result to
        	// report.
        	mPrefsEditor.apply(); // Asynch
    	}
	}
    
	/**
	 * Same key scheme as storeAdditionalPlayerSettings, but only the volume is written.
	 */
	public void storeAdditionalPlayerVolume(int pos) {
    	int mainThemePlayerPos;
    	SharedPreferences mPrefs = context.getSharedPreferences("RMpreferences", 0);
    	SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
    	if( pos > 0 && pos < players.size()) {
    		mainThemePlayerPos = players.get(0).soundPos;
        	mPrefsEditor.putInt(mainThemePlayerPos + "_" + "Vol_" + pos, players.get(pos).soundVol);
        	mPrefsEditor.apply();
    	}
	}

    /**
     * Returns the synchronous commit() result, or true when there is nothing to store.
     */
    public boolean storePlayersSettigns() {

    	SharedPreferences mPrefs = context.getSharedPreferences("RMpreferences", 0);
    	SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
    	
    	if( players.size() <= 0 ) {
    		return true;
    	}
    	
    	int mainThemePlayerPos = players.get(0).soundPos;
    	int mainThemeBaseVol = players.get(0).soundVol;
    	
    	for(int i=0; i<players.size(); i++) {
	    	// Slot 0 is written too, under Vol_0 and Ply_0, although loadPlayersSettigns takes the
	    	// theme volume from VolumeControl instead.
	    	mPrefsEditor.putInt(mainThemePlayerPos + "_" + "Vol_" + i, players.get(i).soundVol);
	    	mPrefsEditor.putBoolean(mainThemePlayerPos + "_" + "Ply_" + i, players.get(i).play);
    	}
    	return mPrefsEditor.commit();
    }
}
