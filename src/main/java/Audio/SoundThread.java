/*
 * Hands sound requests from other threads to a SoundManager and plays them on a polling thread of
 * its own. requestPlay records one pending index and loop count under the instance lock. Each pass
 * of run takes and clears that request, plays it, and then sleeps out the rest of 50 ms. A newer
 * request replaces one that has not been taken yet, so when several requests arrive quickly only
 * the last one plays.
 */
package Audio;

/**
 * SoundThread: plays requested sounds on a background thread.
 * Polls for a new request at most about every 50 ms.
 */
public final class SoundThread implements Runnable
{
    SoundManager  sm;
    int           playIndex;
    boolean       running;
    boolean       doPlay;
    int           loop;

    /**
     * Leaves sm null and running false, so run returns at once.
     */
    public SoundThread()
    {
        loop        = 0;
        running     = false;
        doPlay      = false;
        playIndex   = 0;
    }

    /**
     * The argument sets doPlay, not running: true queues index 0 with loop count 0 for the first
     * pass.
     */
    public SoundThread(boolean running)
    {
        loop        = 0;
        this.running = false;
        doPlay      = false;
        playIndex   = 0;
        sm          = new SoundManager();
        this.running = true;
        doPlay      = running;
    }

    /**
     * Clearing doPlay drops any request not yet taken, so that request cannot restart the sound
     * just stopped.
     */
    public final synchronized void stopSound(int sound_index)
    {
        doPlay = false;
        sm.stopSound(sound_index);
    }

    public final synchronized void releaseSound(int sound_index)
    {
        doPlay = false;
        sm.releaseSound(sound_index);
    }

    public final synchronized void requestPlay(int sound_index, int loop)
    {
        doPlay      = true;
        playIndex   = sound_index;
        this.loop   = loop;
    }

    public final void run()
    {
        do
        {
            if(!running)
                break;
            try
            {
                long      elapsed;
                long time = System.currentTimeMillis();
                // An index of -1 means this pass found no request.
                int index = -1;
                int count = 0;
                // take the request under the lock, so one made while playing stays for the next pass
                synchronized(this)
                {
                    if(doPlay)
                    {
                        index  = playIndex;
                        count  = loop;
                        doPlay = false;
                    }
                }
                if(index >= 0)
                {
                    try
                    {
                        System.out.println("playIndex = " + index);
                        sm.playSound(index, count);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // At most about 20 passes per second
                if((elapsed = System.currentTimeMillis() - time) < 50L)
                    Thread.sleep(50L - elapsed);
            }
            catch(Exception e)
            {
                doPlay = false;
                e.printStackTrace();
            }
        } while(true);
    }
}
