package com.zalbera.isharent.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one voice message at a time. Starting another file stops the current one; the finish
 * callback given with each file runs once when that file completes, fails, is paused or is
 * replaced, so the caller can stop its playing animation. Use it from the main thread.
 */
public class AudioHelper {
    private static final String TAG = "AudioHelper";

    private static AudioHelper sInstance;

    private MediaPlayer mMediaPlayer;
    private String mAudioPath;
    private Runnable mFinishCallback;
    /**
     * True from start() until completion, pause or stop.
     */
    private boolean mPlaying = false;
    /**
     * True while the current file is paused and can resume where it stopped.
     */
    private boolean mPaused = false;

    private AudioHelper() {
    }

    public static synchronized AudioHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AudioHelper();
        }
        return sInstance;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Path or URL of the file last given to playAudio, null before the first one.
     */
    public String getAudioPath() {
        return mAudioPath;
    }

    /**
     * Plays the file or URL. If that same file is paused it resumes; otherwise whatever was
     * playing is stopped (its callback runs) and the file starts from the beginning once
     * prepared. The callback runs when playback ends for any reason.
     */
    public void playAudio(String audioPath, Runnable finishCallback) {
        if (audioPath == null) {
            if (finishCallback != null) {
                finishCallback.run();
            }
            return;
        }
        if (mPaused && mMediaPlayer != null && audioPath.equals(mAudioPath)) {
            mFinishCallback = finishCallback;
            mPaused = false;
            mPlaying = true;
            mMediaPlayer.start();
            return;
        }
        stopPlayer();
        mAudioPath = audioPath;
        mFinishCallback = finishCallback;
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(audioPath);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == mMediaPlayer && mPlaying) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == mMediaPlayer) {
                        stopPlayer();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "Play audio failed, what=" + what + ", extra=" + extra);
                    if (mp == mMediaPlayer) {
                        stopPlayer();
                    }
                    return true;
                }
            });
            mPlaying = true;
            mPaused = false;
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "Unable to play " + audioPath, e);
            stopPlayer();
        }
    }

    /**
     * Pauses the current file so a later playAudio with the same path resumes it. The finish
     * callback runs now, since nothing is playing any more.
     */
    public void pausePlayer() {
        if (mMediaPlayer != null && mPlaying) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPaused = true;
                } else {
                    // Still preparing: nothing to resume, so start over next time.
                    releasePlayer();
                }
            } catch (IllegalStateException e) {
                releasePlayer();
            }
            mPlaying = false;
            runFinishCallback();
        }
    }

    /**
     * Stops and releases the player, then runs the finish callback of the file that was
     * playing.
     */
    private void stopPlayer() {
        releasePlayer();
        mPlaying = false;
        runFinishCallback();
    }

    private void releasePlayer() {
        mPaused = false;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void runFinishCallback() {
        Runnable callback = mFinishCallback;
        mFinishCallback = null;
        if (callback != null) {
            callback.run();
        }
    }
}
