/*
 * Plays into level 2 with the third flag off, leaves with key -7, and checks the three saved
 * flag-and-level records and that playing again resumes there. It then leaves mid-step with key 48
 * and checks that both balls restart on their cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LeaveTest {
  @Test
  public void leavingSavesTheLevelAndFlagsAndPlayingAgainGoesOnFromThere() {
    MenuCanvas menu = Phone.start();
    Phone.flip(2);
    MazeCanvas game = Phone.play();
    Phone.moves("86244");
    Phone.await("level 2", () -> (Integer) Phone.get(game, "level") == 1);
    Phone.press(-7);
    Phone.await("the menu", () -> Phone.screen() == menu);
    // The level is stored zero-based, so 1 here means level 2.
    assertEquals("true 1, true 1, false 1", Phone.records());
    Phone.play();
    assertEquals(1, Phone.get(game, "level"));
    assertFalse((Boolean) Phone.get(game, "vibrateEnabled"));

    // Leaving mid-step: the next game starts with both balls on their cells.
    Phone.hold(Phone.UP);
    Phone.await("a step under way", () -> (Integer) Phone.get(game, "heroProgress") + (Integer) Phone.get(game, "otherProgress") > 0);
    Phone.release(Phone.UP);
    Phone.press(48);
    Phone.await("the menu", () -> Phone.screen() == menu);
    Phone.play();
    Phone.await("the balls to stop", () -> !Phone.moving(game));
    for (String ball : new String[] {"hero", "other"}) {
      int row = (Integer) Phone.get(game, ball + "Row");
      int column = (Integer) Phone.get(game, ball + "Column");
      // A cell maps to pixels as column*8+4, row*8+52; column 6, row 2 gives 52,68.
      assertEquals(ball, (column * 8 + 4) + "," + (row * 8 + 52), Phone.get(game, ball + "X") + "," + Phone.get(game, ball + "Y"));
    }
  }
}
