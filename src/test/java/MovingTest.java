import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MovingTest {
  @Test
  public void oneKeyMovesBothHoldingKeepsThemGoingAndAHoleSendsBothBack() {
    Phone.start();
    MazeCanvas game = Phone.play();
    assertEquals("2,6", Phone.cell(game, "hero"));
    assertEquals("3,7", Phone.cell(game, "other"));
    Phone.moves("8");
    assertEquals("3,6", Phone.cell(game, "hero"));
    assertEquals("4,7", Phone.cell(game, "other"));
    // Held to the right, both run on past the floor's edge at column 10, three and four cells
    // away, and the first fall sends both back to their starts.
    Phone.hold(Phone.RIGHT);
    Phone.await("both balls back at their starts",
        () -> Phone.cell(game, "hero").equals("2,6") && Phone.cell(game, "other").equals("3,7"));
    Phone.release(Phone.RIGHT);
  }
}
