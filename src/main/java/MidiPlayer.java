/*
 * Plays MIDI tracks read from resources named by track number, holding at most one Player at a
 * time. loadTrack builds and prefetches a player unless that track is already loaded, playTrack
 * loads it and then starts it, and release stops, frees and closes the player and resets the track
 * state. While looping, this object listens to its own player and starts it again at end of media.
 * Both off switches are static, so they are shared by every instance, and turning either on
 * releases the current player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements PlayerListener
{
    public MidiPlayer() throws Exception {
    }
    

    public Player   player;
    
    private static boolean  sfxOff  = false; 
    public static boolean   musicOff= false; 
    
    /**
     * True while this object is registered as the player's listener, which keeps the add and
     * remove calls balanced.
     */
    private boolean looping = false;
    
    /**
     * -1 means no track is loaded.
     */
    private int currentTrack = -1;
   
    

    void setMusicOff(boolean off) {
	musicOff = off;
	if (musicOff) release();
    }
    
    void setSfxOff(boolean off) {
	sfxOff = off;
	if (sfxOff) release();
    }
    
    
    /** выгрузка всего этого */
    public void release() {
        if (player == null)
            return;
        
        try
        {
            if (looping)
                player.removePlayerListener(this);                
                
            // Each check reads the state again, so a started player steps down through stop,
            // deallocate and close in turn.
            if (player.getState() == Player.STARTED)
                player.stop();

            if (player.getState() == Player.PREFETCHED)
                player.deallocate();
            
            if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
                player.close();
                
            player = null;
            currentTrack = -1; 
            looping = false;
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }


    
    public void loadTrack(int number, boolean looping)
    {
        // Asking again for the loaded track reuses its player instead of reading the file again.
        if (currentTrack == number && player != null)
            return;
            
        release();
        
        currentTrack = number;
        
        // For example, track 3 is read from "/3.mid".
        String path = "/" + String.valueOf(currentTrack) + ".mid"; 
        
        InputStream is = null;
        try 
        {   
            is = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(is, "audio/midi");
                
            this.looping = looping;
            if (this.looping)
                player.addPlayerListener(this);

            player.realize();
            player.prefetch(); 

            is.close();
            is = null;
            System.gc();

        } 
        catch (Exception e) {
            e.printStackTrace();
            // A track that failed to load is not kept as loaded, so a later call tries it again.
            release();
            try
            {
                if (is != null)
                    is.close();
            }
            catch (Exception ce)
            {
            }
        }            
    }

    private void startIfReady() {
        // No track loaded means there is nothing to start.
        if (sfxOff || musicOff || currentTrack == -1) 
        return;

        try {
            player.start();
        } catch (Exception e) {
        e.printStackTrace();
        }
    }

    /** запускаем трэк */
    void playTrack(int track, boolean loop)
    {   
        if (sfxOff || musicOff) 
        return;
        
        
        loadTrack(track, loop);
        
        currentTrack = track;        
        // A track that was already loaded keeps its listener only while it is to loop.
        if (player != null && loop && !looping)
            player.addPlayerListener(this);
        if (player != null && !loop && looping)
            player.removePlayerListener(this);
        looping = loop;

        startIfReady();
    }
    
    
    /** проигрывание дорожки по кругу */
    public void playerUpdate(Player source, String event, Object eventData)
    {

	// Starting again at end of media is what makes the track loop, and the off switches are still
	// checked.
	if (looping && event == PlayerListener.END_OF_MEDIA) {
	    startIfReady();
	}
    }
}
