/*
 * Starts the MIDlet through the splash into the main menu, then checks that every entry of its
 * three image arrays is loaded and the menu tune is playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
  @Test
  public void startRunsTheSplashIntoTheMenuWithItsArtAndMusic() {
    MenuCanvas menu = Phone.start();
    for (String images : new String[] {"fontImages", "digitImages", "iconImages"}) {
      for (Image image : (Image[]) Phone.get(menu, images)) {
        assertNotNull(images, image);
      }
    }
    assertEquals(Player.STARTED, ((Player) Phone.get(menu, "menuMusic")).getState());
  }
}
