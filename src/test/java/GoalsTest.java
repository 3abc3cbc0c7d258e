import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;

public class GoalsTest {
  @Test
  public void bothOnGoalsLoadsTheNextLevelAfterTheBannerAndLevel12WrapsToLevel1() {
    Phone.start().saveSettings(11);
    MazeCanvas game = Phone.play();
    Phone.moves("2284444668888622426");
    Phone.await("the banner to wait for a key", () -> (Integer) Phone.get(game, "screenState") == 2);
    assertEquals(11, Phone.get(game, "level"));
    assertEquals(Player.STARTED, ((Player) Phone.get(game, "music")).getState());
    Phone.press(Phone.SELECT);
    assertEquals(0, Phone.get(game, "level"));

    // Level 1 has no banner: with the first ball alone on its goal only its indicator is on,
    // and with both on theirs level 2 loads at once.
    Phone.moves("862");
    Phone.await("the first indicator on", () -> Phone.pixel(31, 13) == Phone.ON && Phone.pixel(89, 13) == Phone.OFF);
    Phone.moves("44");
    Phone.await("level 2", () -> (Integer) Phone.get(game, "level") == 1);
    assertFalse((Boolean) Phone.get(game, "levelWon"));
    assertEquals(1, Phone.get(game, "screenState"));
  }
}
