import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WallTest {
  @Test
  public void aWallStopsOneBallInEachDirectionWhileTheOtherMoves() {
    Phone.start();
    MazeCanvas game = Phone.play();
    String keys = "48662466";
    // Both balls' cells after each move on level 1: the second ball is stopped going down and
    // up, the first going left and right.
    String[] after = {"2,5 3,6", "3,5 3,6", "3,6 3,7", "3,7 3,8", "2,7 3,8", "2,7 3,7", "2,8 3,8", "2,8 3,9"};
    for (int i = 0; i < keys.length(); i++) {
      Phone.moves(keys.substring(i, i + 1));
      assertEquals("after " + keys.substring(0, i + 1), after[i],
          Phone.cell(game, "hero") + " " + Phone.cell(game, "other"));
    }
  }
}
