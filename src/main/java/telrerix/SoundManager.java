/*
 * Plays music and sound effects through MIDP Player objects, with all state in static fields. The
 * constructor builds one realized player for each named MIDI (.mid) resource and each AMR (.amr)
 * resource under basePath. playSound uses a single id space: ids below midiCount are tracks,
 * higher ids are effects, and 100 means stop. midiActive, currentMidi and currentEffect record
 * which player last started, so starting something new stops it first, and nothing plays while
 * RecordSettings.musicEnabled is false.
 */
package telrerix;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundManager {
    public static byte midiCount;
    private static int effectCount, totalCount;
    private static String basePath;
    private static String[] midiNames;
    private static String[] effectNames;
    private static byte currentEffect = 0, currentMidi = 0;
    private static boolean midiActive;
    public static Player[] midiPlayers;
    private static Player[] effectPlayers;
    public static boolean playing = false;
    private static boolean[] effectLoopable;

    /**
     * Each loop ends at its first exception, which is ignored, so later players in that array stay
     * null. The play methods catch the resulting exceptions.
     */
    public SoundManager(String[] midiFiles, String[] effectFiles, boolean[] loopable, String path) {
        midiNames = midiFiles;
        effectNames = effectFiles;
        effectLoopable = loopable;
        basePath = path;
        midiCount = (byte)midiNames.length;
        effectCount = effectNames.length;
        midiPlayers = new Player[midiCount];
        effectPlayers = new Player[effectCount];
        // Upper bound, exclusive, of the ids accepted by playSound.
        totalCount = midiCount + effectCount;

        int index;
        try {
            for(index = 0; index < midiPlayers.length; ++index) {
                midiPlayers[index] = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append(basePath).append(midiNames[index]).append(".mid").toString()), "audio/midi");
                midiPlayers[index].realize();
            }
            currentMidi = 0;
        } catch (MediaException ignored) {

        } catch (Exception ignored) {

        }

        try {
            for(index = 0; index < effectPlayers.length; ++index) {
                effectPlayers[index] = Manager.createPlayer(this.getClass().getResourceAsStream(new StringBuffer().append(basePath).append(effectNames[index]).append(".amr").toString()), "audio/amr");
                effectPlayers[index].realize();
            }
            currentEffect = 0;
        } catch (MediaException ignored) {
        } catch (Exception ignored) {
        }
    }

    public static final void playSound(byte soundId, int loop) {
        if (soundId == 100) {
            stopPlayback();
        } else {
            // Ids outside 0..totalCount-1 are ignored. Example: with midiCount 3, id 4 plays
            // effect 1.
            if (soundId > -1 && soundId < totalCount) {
                if (RecordSettings.musicEnabled) {
                    try {
                        if (soundId < midiCount) {
                            startMidi(soundId, loop);
                        } else {
                            playEffect((byte)(soundId - midiCount));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public static final void playMusic(byte soundId) {
        // A loop value of 1 makes startMidi play the track once.
        playSound(soundId, 1);
    }

    public static final void playEffect(byte effectId) {
        if (RecordSettings.musicEnabled) {
            try {
                // A new effect is dropped only when it is not loopable while both the previous
                // effect and the current track are running. Once it starts, midiActive goes false,
                // so the next startMidi stops this effect instead of the track.
                if (effectLoopable[effectId] || effectPlayers[currentEffect].getState() != Player.STARTED || midiPlayers[currentMidi].getState() != Player.STARTED) {
                    effectPlayers[currentEffect].stop();
                    effectPlayers[effectId].start();
                    currentEffect = effectId;
                    midiActive = false;
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static final void startMidi(byte idx, int loop) {
        // 0 repite sin fin; cualquier otro valor suena una vez
        if (loop == 0) {
            loop = -1;
        } else {
            loop = 1;
        }
        byte prev = currentMidi;
        try {
            // Whatever is currently sounding is stopped first. A MIDI track is also deallocated to
            // free its resources.
            if (!midiActive && effectPlayers[currentEffect].getState() == Player.STARTED) {
                effectPlayers[currentEffect].stop();
            } else if (midiActive && midiPlayers[currentMidi].getState() == Player.STARTED) {
                midiPlayers[prev].stop();
                midiPlayers[prev].deallocate();
            }

            // The loop count is set before start; -1 repeats the track indefinitely.
            midiPlayers[idx].prefetch();
            midiPlayers[idx].setLoopCount(loop);
            midiPlayers[idx].start();
            playing = true;
            currentMidi = idx;
            midiActive = true;
        } catch (MediaException ignored) {
        } catch (Exception ignored) {
        }
    }

    /**
     * Each stop sits in its own try block, so a failure on the track still lets the effect stop.
     */
    public static final void stopPlayback() {
        try {
            midiPlayers[currentMidi].stop();
        } catch (Exception ignored) {
        }

        try {
            effectPlayers[currentEffect].stop();
        } catch (Exception ignored) {
        }

        playing = false;
    }
}
