/*
 * Plays a raw resource sound on the notification audio stream through a single MediaPlayer shared
 * by all callers. The player is created lazily, reset before each play and released by dispose.
 */
package com.dalbetra.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class PlayMusicUtil{
    private static MediaPlayer mMediaPlayer;
    public static void playWaitMusic(Context context, int resId,boolean isLoop) throws IllegalStateException, IOException{
        if(mMediaPlayer==null){
            mMediaPlayer=new MediaPlayer();
        }
        // Builds an android.resource URI from the package name and the numeric resource ID.
        Uri radioUri  = Uri.parse("android.resource://"+context.getPackageName()+"/"+resId);
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(context, radioUri);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // When notification volume is muted, the method returns after setDataSource, leaving the
        // player loaded but not started.
        if(audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0)
            return;
        //控制音量
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        //是否循环
        if(isLoop){
            mMediaPlayer.setLooping(true);
        }else{
            mMediaPlayer.setLooping(false);
        }
        //播放时保持屏幕常亮
        mMediaPlayer.setScreenOnWhilePlaying(true);
        // prepare is synchronous and must come after the stream type and looping setup and before
        // start.
        mMediaPlayer.prepare();
        mMediaPlayer.start();
    }

    public static void stopWaitMusic(){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
        }
    }
    public static void dispose()
    {
        if (mMediaPlayer != null) {
            // Nulling the field makes the next playWaitMusic create a new player, because a
            // released player cannot be reused.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
