package com.ralrelio.relaxingmusicsleepsounds;

import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * <p/>
 * Allows adding a group of audio players and controlling them (set volume, play, pause, stop etc.)
 */

public class GroupedAudioPlayers {

    public class AudioPlayerHolder{
        public LoopedPlayer audioPlayer;
        public float fVolume;
        public int soundPos;
        public boolean play; // true if member should be playing, false otherwise

        protected AudioPlayerHolder(LoopedPlayer player, float fVolume, int soundPos, boolean play){
            audioPlayer = player;
            this.fVolume  = fVolume;
            this.soundPos = soundPos;
            this.play = play;
        }
    }

    // Here we keep all players which are alive
    private final ArrayList<AudioPlayerHolder> players = new ArrayList<AudioPlayerHolder>();
    // Here we keep the players released by the previous release() call; they are destroyed on the next one.
    private final ArrayList<AudioPlayerHolder> stoppedPlayers = new ArrayList<AudioPlayerHolder>();
    private long interruptingTime = 0;
    CountDownTimer interruptTimer = null;
    // Run once, after the players that stopPlayback released have faded out.
    public Runnable fadeOutCallback = null;

    GroupedAudioPlayers() {}

    /**
     * Cancels the interrupt timer if it is running.
     */
    private void cancelInterruptTimer(){
        try{
	        if(interruptTimer != null){
	            interruptTimer.cancel();
	            interruptTimer = null;
	        }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }

    /**
     * Perform a logarithmic conversion of the original value.
     * @param input original volume (0-100).
     * @return converted volume (0-1).
     */
	public static float convertIntVolumeToFloatVolume(float input) {
	        float volume = 0.0f;
	        input = input < 0 ? 0 : input;
	        input = input > 100 ? 100 : input;
	        // Logarithmic curve: 0 maps to 0, 100 to 1 (log 0 is negative infinity, then clamped),
	        // and 90 to 1 - log 10 / log 100 = 0.5.
	        volume = 1 - (float) Math.log(100 - input) / (float) Math.log(100);
	        volume = volume < 0 ? 0 : volume;
	        volume = volume > 1 ? 1 : volume;
	        return volume;
	}

	/**
	 * Adds audio player to collection.
	 */
	public void add(LoopedPlayer audio_player, float fVolume, int soundPos, boolean play) {
		synchronized(players){
			players.add(new AudioPlayerHolder(audio_player, fVolume, soundPos, play));
		}
	}

    public AudioPlayerHolder get(int soundPos) {
        // Returns null for indexes past the end; a negative index is not checked and throws.
        if(soundPos < players.size())
			return players.get(soundPos);
        else
            return null;
    }

    /**
     * Get maximum player volume.
     * @return maximum volume of the playing players, or of the others if none is playing.
     */
    public int getMaxPlayerVolume(){
		int playingMaxVolume = 0;		// maximum volume of playing players
		int stayingMaxVolume = 0;		// maximum volume of not playing players
		int fVolume;
		LoopedPlayer audioPlayer;
		for(int i=0; i<this.players.size(); i++) {
			if((audioPlayer = players.get(i).audioPlayer) == null)
				continue;
			// fVolume is stored on the 0-100 scale, so the cast drops only the fraction.
			fVolume = (int) players.get(i).fVolume;
			if(audioPlayer.isPlaying())
				playingMaxVolume = Math.max(playingMaxVolume, fVolume);
			else
				stayingMaxVolume = Math.max(stayingMaxVolume, fVolume);
		}
		// A playing player at volume 0 cannot be told apart from none playing, so the others'
		// maximum is returned then.
		if(playingMaxVolume == 0)
			return stayingMaxVolume;
		else
			return playingMaxVolume;
    }

	public int getSecondsToEnd(int i){
		int secondsToEnd = 0;
		LoopedPlayer audioPlayer = null;

		if(players.size() > i && (audioPlayer = players.get(i).audioPlayer) != null)
			secondsToEnd = (audioPlayer.getDuration() - audioPlayer.getCurrentPosition()) / 1000;

		return secondsToEnd < 0 ? 0 : secondsToEnd;
	}

	public int getTrackDuration(int i){
		int trackDuration = 0;
		LoopedPlayer audioPlayer = null;

		if(players.size() > i && (audioPlayer = players.get(i).audioPlayer) != null)
			trackDuration = audioPlayer.getDuration() / 1000;

		return trackDuration < 0 ? 0 : trackDuration;
	}

	/**
	 * Pauses all the players in the collection.
	 */
	public void pause(){
		synchronized(players){
			for(int i=0; i<players.size(); i++) {
				AudioPlayerHolder holder = players.get(i);
				if(holder == null)
					continue;
				LoopedPlayer audioPlayer = players.get(i).audioPlayer;
				if(audioPlayer != null && audioPlayer.isPlaying())
					audioPlayer.pause();
			}
		}
		cancelInterruptTimer();
	}

    /**
     * Release all the player in the collection.
     */
    public void release(boolean doHalt){
	    // Players released by the previous call are destroyed only now, one release later, which
	    // gives them time to wind down before destruction.
	    for(int i=0; i<this.stoppedPlayers.size(); i++) {
			LoopedPlayer audioPlayer = stoppedPlayers.get(i).audioPlayer;
			if(audioPlayer != null)
				audioPlayer.destroy();
		}
		stoppedPlayers.clear();
		synchronized(players){
		    stoppedPlayers.addAll(players);
			for(int i=0; i<this.players.size(); i++) {
				LoopedPlayer audioPlayer = players.get(i).audioPlayer;
				if(audioPlayer != null)
					audioPlayer.release(doHalt);
			}
			players.clear();
		}
		cancelInterruptTimer();
    }

	/**
	 * Releases every player, then runs fadeOutCallback once they have faded out.
	 */
	public void stopPlayback(boolean immediately) {
		release(immediately);
		Runnable callback = fadeOutCallback;
		fadeOutCallback = null;
		if (callback != null)
			new Handler(Looper.getMainLooper()).postDelayed(callback, immediately ? 0 : LoopedPlayer.CROSS_FADING_TIME_MS);
	}

	/**
	 * Sets the interval (in minutes) after which wake locks of playing players are released.
	 * Values of 15 or less are ignored.
	 */
	public void setInterruptingTime(long seconds){
		// The value is treated as minutes: 20 gives 1,200,000 ms.
		if(seconds > 15)
			this.interruptingTime = seconds * 60 * 1000;
	}

	public void setTrackPosition(int i, int trackPosition){
		if(this.players.size() > i){
			LoopedPlayer audioPlayer = players.get(i).audioPlayer;
			if(audioPlayer != null)
				audioPlayer.setTrackPosition(trackPosition);
		}
	}

    /**
     * Set volume for all players in the collection.
     */
    public void setVolume(int seekBarVolume) {
		synchronized(players){
		    float fVolume;

			for(int i=0; i < this.players.size(); i++) {

				// Clamps into 0-100 inside the loop; after the first pass it is already in range.
				seekBarVolume = seekBarVolume < 0 ? 0 : seekBarVolume;
				seekBarVolume = seekBarVolume > 100 ? 100 : seekBarVolume;
				players.get(i).fVolume = seekBarVolume;

				// Same curve as convertIntVolumeToFloatVolume.
				fVolume = 1 - (float) Math.log(100 - seekBarVolume) / (float) Math.log(100);
				fVolume = fVolume < 0 ? 0 : fVolume;
				fVolume = fVolume > 1 ? 1 : fVolume;

				LoopedPlayer audioPlayer = players.get(i).audioPlayer;
				if(audioPlayer != null)
					audioPlayer.setVolume(fVolume);
			}
		}
    }

	/**
	 * Set volume for one player in the collection.
	 */
	public void setVolume(int i, float seekBarVolume) {

		synchronized(players){
		    if(i >= players.size())
			    return;

			seekBarVolume = seekBarVolume < 0 ? 0 : seekBarVolume;
			seekBarVolume = seekBarVolume > 100 ? 100 : seekBarVolume;
			players.get(i).fVolume  = seekBarVolume;

			float fVolume = convertIntVolumeToFloatVolume(seekBarVolume);
			LoopedPlayer audioPlayer = players.get(i).audioPlayer;
			if(audioPlayer != null)
				audioPlayer.setVolume(fVolume);
		}
	}

    /**
     * Get number of player in collection.
     * @return number of player in collection.
     */
    public int size(){
		return players.size();
	}

    /**
     * Starts all the players in the collection.
     */
    public void start() {
		synchronized(players){
			for(int i=0; i<players.size(); i++) {
				AudioPlayerHolder holder = players.get(i);
				if(holder == null)
					continue;
				LoopedPlayer audioPlayer = holder.audioPlayer;
                if(holder.play){
				    if(audioPlayer != null && !audioPlayer.isPlaying())
					    audioPlayer.start((int)holder.fVolume );
				}
			}
		}
		startInterruptTimer();
    }

    /**
     * Stops all the players in the collection.
     */
    public void stop() {
    	synchronized(players){
			for(int i=0; i<this.players.size(); i++) {
				if(players.get(i) == null)
					continue;
				LoopedPlayer audioPlayer = players.get(i).audioPlayer;
				if(audioPlayer != null && audioPlayer.isPlaying())
					audioPlayer.stop();
			}
		}
	    cancelInterruptTimer();
    }

	/**
	 * Stops all players that should not be playing.
	 */
	public void stopUnwantedPlayers() {
		synchronized(players){
			for(int i=0; i<players.size(); i++) {
				AudioPlayerHolder holder = players.get(i);
				if( holder == null)
					continue;
				LoopedPlayer audio = players.get(i).audioPlayer;
				if(!holder.play && audio != null && audio.isPlaying())
					audio.stop();
			}
		}
	}

    /**
     * Update volume for all players.
     */
    public void updateVolume(float value) {
	    // Each player moves from its own volume by the same step, clamped per player.
	    for(int i=0; i < this.players.size(); i++)
			updateVolume(i, value);
    }

	/**
	 * Update volume of single player.
	 */
	public void updateVolume(int i, float value) {
		if(i >= players.size())
			return;

		setVolume(i, players.get(i).fVolume + value);
	}

	private void startInterruptTimer(){
		// The timer runs only on API 26 and above, only once at a time, and only after
		// setInterruptingTime set a period.
		if(Build.VERSION.SDK_INT < 26 || interruptTimer != null || this.interruptingTime <= 0)
			return;

		// A practically endless countdown that ticks every interruptingTime ms; onFinish is not
		// reached in practice.
		interruptTimer = new CountDownTimer(Long.MAX_VALUE, this.interruptingTime){
			@Override
			public void onFinish() {
				start();
			}

			@Override
			public void onTick(long milisUntilFinished) {
				// skip the tick fired right after starting the timer
				if(Long.MAX_VALUE - milisUntilFinished < GroupedAudioPlayers.this.interruptingTime)
					return;

				releaseWakeLocks();
			}
		}.start();
	}

	/**
	 * Releases the wake locks of all playing players.
	 */
	private void releaseWakeLocks() {
		synchronized(players){
			for(int i=0; i<players.size(); i++) {
				if(players.get(i) == null)
					continue;
				LoopedPlayer audioPlayer = players.get(i).audioPlayer;
				if(audioPlayer != null && audioPlayer.isPlaying())
					audioPlayer.releaseWakeLock();
			}
		}
	}
}
