/*
 * Starts on a file record store in a temporary home and checks that the empty store gets three
 * default records. It then turns music off, plays and leaves, starts again from the same files,
 * and checks that the flags read back with the menu tune left stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Test
  public void anEmptyStoreIsFilledWithDefaultsAndTheNextStartReadsItBack() {
    // The emulator keeps its record stores as files in the user's home.
    System.setProperty("user.home", home.getRoot().getPath());
    Phone.start("file");
    assertEquals("true 0, true 0, true 0", Phone.records());
    Phone.flip(0);
    Phone.play();
    Phone.press(48);
    Phone.await("the menu", () -> Phone.screen() instanceof MenuCanvas);

    // A second start reads the records the first run wrote.
    MenuCanvas menu = Phone.start("file");
    assertFalse((Boolean) Phone.get(menu, "musicOn"));
    assertTrue((Boolean) Phone.get(menu, "soundOn"));
    assertTrue((Boolean) Phone.get(menu, "vibraOn"));
    assertNotEquals(Player.STARTED, ((Player) Phone.get(menu, "menuMusic")).getState());
  }
}
