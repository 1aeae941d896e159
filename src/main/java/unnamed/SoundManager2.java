/*
 * Holds up to 12 preloaded MMAPI players in static slots and plays one at a time. loadSound fills
 * the next slot and returns its index as the sound id, and playSound stops the current sound
 * before starting the requested one, recording it in currentPlayer. The slot arrays are allocated
 * in the private constructor, so getInstance must run before loadSound.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** SoundManager loads and plays the app's sounds through MMAPI (JSR-135) players. */



public final class SoundManager2
{
	private  boolean soundEnabled = true;
   public static int volume = 60; // 0: silence,  100: max volume
	
	private static  Player[] players;
	private static  int[]    playerTypes;
	/**
	 * Index of the last slot handed out, or -1 when none; it can pass 11 because loadSound
	 * increments it before checking.
	 */
	private static	int      loadedCount;
	
	private static int		 currentPlayer;
	
	private static SoundManager2 instance;
	
	private SoundManager2()
	{
		players     = new Player[12];
		playerTypes = new int[12];
		loadedCount = -1;
	}

	public static SoundManager2 getInstance() {
		if (instance == null) {
			instance = new SoundManager2();
		}
		return instance;
	}
	

	public final void playSound(int id, boolean onlyIfNot)
    {
		if (id >= 12 || id == -1 || !soundEnabled)
			return;
		
		// With onlyIfNot, a playing sound with a higher id wins: if slot 5 is playing, a request
		// for 3 is dropped, while a request for 7 stops 5 and plays 7.
		if (onlyIfNot)
			{
			checkCurrentPlaying();
			if (currentPlayer > id)
					return;
			}
		
		stopSound(currentPlayer);
	 
		switch (playerTypes[id])
		{
			case 2: // JSR-135 player
			{
				boolean res;
				
				// set the volume level
				VolumeControl vc = (VolumeControl) ((Controllable)players[id]).getControl("VolumeControl");			
			    if (vc != null)
					vc.setLevel(volume);
		
				res=false;
				// start() is tried up to five times when it throws MediaException; if all five
				// fail, currentPlayer stays -1 from the earlier stopSound.
				int tries = 0;

				while ((!res) && (tries < 5))
					{
					try 
					{
					 players[id].start();
					 currentPlayer=id;
					 res=true;
					 long currentSoundPlaying   = System.currentTimeMillis();
					}
					catch (MediaException e)
					{
						e.printStackTrace();
						tries++;
					}					
					
					}
					
									
					break;
			}


		}

    }

	private static void stopSound(int id)
	{
		if (id >= 12 || id == -1)
			return;

		switch (playerTypes[id])
		{
			case 2: // JSR-135 player
			{
				boolean res=false;
				// Loops until stop() returns without throwing.
				while (!res)
				try 
				{
					players[id].stop();
					res=true;
				}
				catch (Exception e)
				{
				    // Problemas al parar sonido...
				    e.printStackTrace();

				}
				break;
			}

		}

		currentPlayer = -1;
	}
	
	// Loads a sound from a resource file. Returns the sound's id
    public static int loadSound(String filename)
    {

        // The counter is advanced before any check, so a rejected or failed file still uses up its
        // slot, and ids stay equal to slot indexes.
        loadedCount++;
	    if (filename == null || loadedCount >= 12)
	    	return -1;

    // Check if the file extension is supported
    String extension;
    extension = filename.substring(filename.lastIndexOf('.')).toLowerCase();
    if (! (extension.equals(".wav") || extension.equals(".amr") || extension.equals(".mid"))) 
    	return -1;

    byte[] byteArray = Assets.getInstance().loadBytes(filename);
		if (byteArray == null)
			return -1;

			
    Player aux = null;
				try
				{
					ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
					String contentType;
    	    		// MIDI files map to audio/midi, and the others use the extension as the
    	    		// subtype, so .amr gives audio/amr.
    	    		if (extension.equals(".mid"))
        			{
						contentType = "audio/midi";    		 
        			}
                    
        			else
        			{
					contentType = "audio/"+extension.substring(1);            	
       		 		}

					aux = Manager.createPlayer(in, contentType);
					// The player is realized at load time, so later starts skip that step.
					aux.realize();
					players[loadedCount] = aux;
					playerTypes[loadedCount] = 2;				
					return loadedCount;
				}
				catch (Exception ex)
						{
				    		// Problemas al cargar sonido...
				    		ex.printStackTrace();
				    		if (aux != null)
				    			aux.close();
						}
				
    return -1;

    
    }
	   
	private static int checkCurrentPlaying()
	{
		// update the sound playing according to 
		// the player that is playing
		if (currentPlayer == -1)
			return -1;
		
		switch (playerTypes[currentPlayer])
		{
			case 2: // JSR-135 player
				// A player that has finished or been stopped no longer reports STARTED, so the
				// slot is cleared.
				if (players[currentPlayer].getState() != Player.STARTED) 
				{
					currentPlayer = -1;
				}
				break;
		}
		return currentPlayer;
	}

	public final void stopAll()
	{
		
		// Slot numbers above 11 are ignored by the bounds check in stopSound.
		for (int i=0;i<=loadedCount;i++)
		{
			stopSound(i);
		}
	
	}
	
	
}
