/*
 * Opens the options screen and flips music, sound and vibra in turn, checking each flag and that
 * music off stops the menu tune. After a game it reopens the options and polls the vibra marker's
 * pixel to see it redrawn as the flag flips back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest {
  @Test
  public void selectFlipsEachFlagAndItsMarkerAndMusicOffStopsTheTune() {
    MenuCanvas menu = Phone.start();
    Phone.choose(1);
    assertEquals(1, Phone.get(menu, "screenState"));
    Phone.press(Phone.SELECT);
    assertFalse((Boolean) Phone.get(menu, "musicOn"));
    assertNotEquals(Player.STARTED, ((Player) Phone.get(menu, "menuMusic")).getState());
    Phone.press(Phone.DOWN);
    // Keys 42 and -5 flip the current option just as SELECT does.
    Phone.press(42);
    assertFalse((Boolean) Phone.get(menu, "soundOn"));
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(-5);
    assertFalse((Boolean) Phone.get(menu, "vibraOn"));
    assertEquals(102, Phone.get(menu, "optionY"));
    Phone.press(Phone.BACK);
    assertEquals(0, Phone.get(menu, "screenState"));

    // After a game no repaint loop runs on the menu, and the marker must still follow the flag.
    Phone.play();
    Phone.press(48);
    Phone.await("the menu", () -> Phone.screen() == menu);
    Phone.choose(1);
    Phone.await("the vibra marker off", () -> Phone.pixel(92, 104) == Phone.OFF);
    // No key moves the cursor first, so the options screen must still be on the vibra row from
    // before.
    Phone.press(Phone.SELECT);
    assertTrue((Boolean) Phone.get(menu, "vibraOn"));
    Phone.await("the vibra marker on", () -> Phone.pixel(92, 104) == Phone.ON);
  }
}
