import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagesTest {
  @Test
  public void controlsHelpAndInfoOpenAndPoundReturnsToTheFirstItem() {
    MenuCanvas menu = Phone.start();
    // A spot that each page draws on and the menu leaves as background: the key digit 2, the
    // first line of the goal, the info picture.
    int[][] drawn = {{31, 75, 0xffdc3c}, {21, 62, 0xffffff}, {21, 122, 0xffffff}};
    for (int page = 2; page <= 4; page++) {
      Phone.choose(page);
      assertEquals(page, Phone.get(menu, "screenState"));
      int[] spot = drawn[page - 2];
      Phone.await("page " + page + " drawn", () -> Phone.pixel(spot[0], spot[1]) == spot[2]);
      Phone.press(Phone.BACK);
      assertEquals(0, Phone.get(menu, "screenState"));
      assertEquals(0, Phone.get(menu, "menuIndex"));
      assertEquals(66, Phone.get(menu, "menuCursorY"));
    }
  }
}
