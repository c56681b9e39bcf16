/*
 * Loads sound clips from the JAR and plays them through JSR-135 players, keeping one cached Player
 * per index of the sounds table. playSound builds a player on first use through createSound, which
 * opens the stream with OpenStream, sets the loop count, realizes the player and applies
 * defaultVolume; playSound then starts it. stopSound rewinds and stops a player, and releaseSound
 * also frees and closes it so that the next play builds a new one. The player cache, the state
 * flags and the volume fields are static, so every instance shares them.
 */
package Audio;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * SoundManager: plays MIDI and AMR audio clips.
 * Uses JSR-135 Manager/Player API to handle all media playback.
 */
public final class SoundManager
{
    /**
     * Last value passed to setVolume; playSound checks defaultVolume, not this field.
     */
    public static byte volume = 60;
    /**
     * Level applied to each newly created player; while it is 0, playSound does nothing.
     */
    public static byte defaultVolume = 60;
    /**
     * One flag per sound index, set when playSound starts a player and cleared by stopSound.
     */
    public static boolean[] state = new boolean[28];

    // Sound resource name table (28 entries)
    public static final String sounds[] = {
        "A1",  "A2",  "A3",  "A4a", "A4b", "A5",
        "B1",  "B2",  "B3",  "B4",  "C1",  "C2",
        "C3",  "C4",  "C5",  "cow", "bgm1","bgm2",
        "bgm3","bgm4","amr1","amr2","amr3","amr4",
        "amr5","amr6","amr7","amr8"};

    /**
     * Builds an absolute path that resolves from the JAR root: index 3 gives /sound/A4a.mid and
     * index 20 gives /sound/amr1.amr. An index outside 0..27 throws
     * ArrayIndexOutOfBoundsException, and a missing resource yields null.
     */
    public static final InputStream OpenStream(int sound_index)
    {
        // Resources are in the JAR; indexes from 20 on are AMR clips, the rest MIDI
        String sndpath = "/sound/" + sounds[sound_index] + (sound_index >= 20 ? ".amr" : ".mid");
        return Thread.currentThread().getClass().getResourceAsStream(sndpath);
    }
    /**
     * Player cache by sound index; a null slot means the next playSound creates the player.
     */
    public static Player sound_players[] = new Player[28];

    /**
     * Creates and caches the player, but does not start it yet.
     * @param soundIndex index into sounds[] / sound_players[]
     * @param loops loop count handed to the player
     */
    protected final void createSound(int soundIndex, int loops)
    {
        System.out.println("createSound index = " + soundIndex);
        InputStream is = null;
        String type = null;
        int index = soundIndex;

        // The MIME type must match the extension that OpenStream picked, so it uses the same
        // boundary at index 20.
        if (index >= 20)
            type = "audio/amr";
        else
            type = "audio/midi";

        // With a null stream the slot stays null, so playSound finds no player and plays nothing.
        if((is = OpenStream(index)) != null)
            try
            {
                System.out.println("createSound createPlayer Begin: " + index + " & type = " + type);
                sound_players[index] = Manager.createPlayer(is, type);
                System.out.println("createSound createPlayer End");
                System.out.println("无限循环BGM");
                // JSR-135 reads a count of -1 as endless looping; the value is passed through
                // unchanged.
                sound_players[index].setLoopCount(loops);

                // Realizing here loads the clip before start, so playSound's later realize call
                // returns at once.
                sound_players[index].realize();
                VolumeControl vol;
                // A player need not offer volume control; without one, the clip plays at the
                // device level.
                if((vol = (VolumeControl)sound_players[index].getControl("VolumeControl")) != null)
                    vol.setLevel(defaultVolume);
                is = null; // the player keeps its stream
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
            catch(MediaException me)
            {
                me.printStackTrace();
            }
            finally
            {
                // the player failed: close it and its stream, so the next play tries again
                if(is != null)
                {
                    releaseSound(index);
                    try
                    {
                        is.close();
                    }
                    catch(IOException e)
                    {
                    }
                }
            }
    }

    public final synchronized void stopSound(int soundIndex)
    {
        // Only a started player is rewound and stopped, so its next start plays from the
        // beginning; a player in any other state keeps its media time. The flag is cleared
        // whenever the slot holds a player, unless a MediaException is thrown first.
        if(sound_players[soundIndex] != null) {
            try {
                if(sound_players[soundIndex].getState() == Player.STARTED) {
                    sound_players[soundIndex].setMediaTime(0L);
                    sound_players[soundIndex].stop();
                }
                
                state[soundIndex] = false;
            }
            catch(MediaException me) {
                me.printStackTrace();
            }
        }
    }

    /**
     * Stops first, then frees the player and empties the slot. The nested stopSound call takes the
     * same instance lock this thread already holds, so it does not block.
     */
    public final synchronized void releaseSound(int sound_index)
    {
        if(sound_players[sound_index] != null) {
            stopSound(sound_index);
            sound_players[sound_index].deallocate();
            sound_players[sound_index].close();
            sound_players[sound_index] = null;
        }
    }

    /**
     * Creates the player on first use and then starts it; start on an already started player has
     * no effect, so a clip that is still playing is not restarted.
     */
    public final synchronized void playSound(int sound_index, int loop)
    {
        // With defaultVolume at 0, no player is created or started, even if setVolume stored a
        // nonzero level.
        if(defaultVolume == 0) {
            return;
        }
        if(sound_players[sound_index] == null) {
            createSound(sound_index, loop);
        }
        Player player;
        // The slot is read again because createSound leaves it null when the stream or the player
        // could not be made.
        if((player = sound_players[sound_index]) != null) {
            try {
                player.realize();
                System.out.println("Got player start!");
                player.start();
                state[sound_index] = true;
            }
            catch(MediaException me)
            {
                me.printStackTrace();
            }
        }
    }

    /**
     * The value is stored even when no player exists yet, and it is applied only to the player at
     * sound_index.
     */
    public static final synchronized void setVolume(int sound_index, int value)
    {
        volume = (byte) value;
        if(sound_players[sound_index] == null) {
            return;
        }
        VolumeControl volumeControl;
        if((volumeControl = (VolumeControl)sound_players[sound_index].getControl("VolumeControl")) != null) {
            volumeControl.setLevel(value);
        }
    }

    public static final synchronized byte getVolume()
    {
        return volume;
    }

    /**
     * Converts a setting level (0/1/2) to a volume value
     * @param level 0 = 60, 1 = 30, 2 = silent
     */
    public static final byte volumeForLevel(int level)
    {
        // Any level other than 0, 1 or 2 falls through to the final return of 0.
        switch(level)
        {
            case 0:
                return 60;

            case 1:
                return 30;

            case 2:
                return 0;
        }
        return 0;
    }
}
