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
    assertEquals("true 1, true 1, false 1", Phone.records());
    Phone.play();
    assertEquals(1, Phone.get(game, "level"));
    assertFalse((Boolean) Phone.get(game, "vibrateEnabled"));
  }
}
