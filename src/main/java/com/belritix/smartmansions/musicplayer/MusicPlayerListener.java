package com.belritix.smartmansions.musicplayer;

/**
 * Told by a {@link MusicService} what its player does. The calls come on the main thread.
 */
public interface MusicPlayerListener {

    /**
     * The states of a {@link MusicService}.
     */
    enum State {
        /** Nothing is loaded: never played, stopped, played to the end or failed. */
        Stopped,
        /** The audio is loading and plays when ready. */
        Preparing,
        /**
         * The only state in which progress calls are sent.
         */
        Playing,
        /**
         * The audio stays loaded at its position until resumed or stopped.
         */
        Paused
    }

    /**
     * Called after the new state is set, so getState() already returns it.
     */
    void onMusicPlayerStatusChanged(State state);

    /**
     * Sent about twice a second while the audio plays.
     * @param songName the path of the audio
     * @param totalDuration its length in milliseconds
     * @param currentPosition the position played in milliseconds
     */
    void onMusicPlayerProgressChanged(String songName, int totalDuration, int currentPosition);

    /**
     * The audio at the path starts to play.
     */
    void scrollToCurrentPlayingSong(String songName);
}
