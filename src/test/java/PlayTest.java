/*
 * Flips the sound option, saves level 3 and chooses play. It then checks the loading screen, the
 * level and flags the game starts with, that the game shares the menu's game player, and the cell
 * codes under both balls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
  @Test
  public void playShowsLoadingThenTheSavedLevelWithTheFlagsAndTheGamePlayer() {
    MenuCanvas menu = Phone.start();
    Phone.flip(1);
    menu.saveSettings(3);
    Phone.choose(0);
    // Screen state 5 is the loading screen, whose label the next line waits for.
    assertEquals(5, Phone.get(menu, "screenState"));
    Phone.await("the loading label", () -> Phone.pixel(41, 93) == 0xffffff);
    MazeCanvas game = Phone.game();
    assertEquals(3, Phone.get(game, "level"));
    assertTrue((Boolean) Phone.get(game, "vibrateEnabled"));
    assertFalse((Boolean) Phone.get(game, "musicEnabled"));
    assertSame(Phone.get(menu, "gameMusic"), Phone.get(game, "music"));
    int[][][] cells = (int[][][]) Phone.get(game, "mazeCells");
    assertEquals(2, cells[(Integer) Phone.get(game, "heroRow")][(Integer) Phone.get(game, "heroColumn")][0]);
    assertEquals(4, cells[(Integer) Phone.get(game, "otherRow")][(Integer) Phone.get(game, "otherColumn")][0]);
  }
}
