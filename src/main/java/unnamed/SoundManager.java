/*
 * Loads sound files into at most twelve realized and prefetched MMAPI Players in static arrays,
 * returning the slot or -1. The private constructor creates those arrays, so getInstance must run
 * before loadSound.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{
  private static SoundManager instance;
  private static Player[] players;
  private static int[] playerStates;
  private static int nextSlot;

  private SoundManager()
  {
    players = new Player[12];
    playerStates = new int[12];
    nextSlot = -1;
  }

  public static final SoundManager getInstance() {
    if (instance == null) {
      instance = new SoundManager();
    }
    return instance;
  }

  public static int loadSound(String filename) {
    // The counter moves on before any check, so a failed load still uses a slot; the first call
    // gets 0.
    nextSlot += 1;
    if (filename == null)
      return -1;
    if (nextSlot >= 12)
      return -1;
    int slot = nextSlot;
    String ext = filename.substring(filename.lastIndexOf('.')).toLowerCase();
    if ((!ext.equals(".wav")) && (!ext.equals(".amr")) && (!ext.equals(".mid")))
    {
      return -1;
    }

    byte[] data = Assets.getInstance().loadBytes(filename);
    if (data == null) {
      return -1;
    }
    Player p = null;
    try
    {
      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      String mime;
      if (ext.equals(".mid"))
        mime = "audio/midi";
      else {
        // ".wav" becomes "audio/wav", ".amr" "audio/amr".
        mime = "audio/" + ext.substring(1);
      }
      p = Manager.createPlayer(stream, mime);
      p.realize();
      p.prefetch();

      players[slot] = p;
      playerStates[slot] = 2;
      return slot;
    } catch (Exception e) {
      e.printStackTrace();
      // A player created before the failure is closed.
      if (p != null)
        p.close();
    }
    return -1;
  }
}
