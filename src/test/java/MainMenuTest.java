/*
 * Checks that the main menu cursor clamps at both ends and that key -7 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
  @Test
  public void cursorStopsAtBothEndsAndTheRightSoftKeyQuits() {
    MenuCanvas menu = Phone.start();
    Phone.press(Phone.UP);
    assertEquals(0, Phone.get(menu, "menuIndex"));
    // Six presses of key -2 overshoot the last item, index 4.
    for (int i = 0; i < 6; i++) {
      Phone.press(-2);
    }
    assertEquals(4, Phone.get(menu, "menuIndex"));
    assertEquals(114, Phone.get(menu, "menuCursorY"));
    Phone.press(-7);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Stripmaze);
  }
}
