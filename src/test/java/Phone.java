import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: starts the MIDlet in MicroEmulator without a display, as the host runs it, and
 * plays it through the key handlers of the screen that is current.
 */
final class Phone {
  static final int UP = 50;
  static final int DOWN = 56;
  static final int RIGHT = 54;
  static final int SELECT = 53;
  static final int BACK = 35;
  /** The colours of a marker or indicator that is on or off. */
  static final int ON = 0x00c800;
  static final int OFF = 0x5a5a5a;

  private Phone() {
  }

  /** Starts the MIDlet with a fresh memory record store and waits for the main menu. */
  static MenuCanvas start(String rms) {
    Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Stripmaze"});
    await("the main menu", () -> screen() instanceof MenuCanvas && (Integer) get(screen(), "screenState") == 0);
    return (MenuCanvas) screen();
  }

  static MenuCanvas start() {
    return start("memory");
  }

  static Displayable screen() {
    return Stripmaze.display == null ? null : Stripmaze.display.getCurrent();
  }

  static void press(int key) {
    hold(key);
    release(key);
  }

  static void hold(int key) {
    Displayable s = screen();
    if (s instanceof MenuCanvas) {
      ((MenuCanvas) s).keyPressed(key);
    } else {
      ((MazeCanvas) s).keyPressed(key);
    }
  }

  static void release(int key) {
    Displayable s = screen();
    if (s instanceof MazeCanvas) {
      ((MazeCanvas) s).keyReleased(key);
    }
  }

  /** Selects the menu item at the given index from the top of the main menu. */
  static void choose(int item) {
    for (int i = 0; i < item; i++) {
      press(DOWN);
    }
    press(SELECT);
  }

  /** Flips one option (0 music, 1 sound, 2 vibra) from the top of the main menu and goes back. */
  static void flip(int option) {
    choose(1);
    for (int i = 0; i < option; i++) {
      press(DOWN);
    }
    press(SELECT);
    press(BACK);
  }

  /** Chooses play and waits through the loading screen for the game screen. */
  static MazeCanvas play() {
    choose(0);
    return game();
  }

  static MazeCanvas game() {
    await("the game screen", () -> screen() instanceof MazeCanvas && (Integer) get(screen(), "screenState") == 1);
    return (MazeCanvas) screen();
  }

  /** Makes each move in turn, as keys 2, 4, 6 and 8, waiting for both balls to stop after each. */
  static void moves(String keys) {
    for (char key : keys.toCharArray()) {
      MazeCanvas game = (MazeCanvas) screen();
      press(key);
      await("the move to end", () -> !moving(game));
    }
  }

  static boolean moving(MazeCanvas game) {
    for (String ball : new String[] {"hero", "other"}) {
      for (String way : new String[] {"Right", "Left", "Up", "Down"}) {
        if ((Boolean) get(game, ball + "Moving" + way)) {
          return true;
        }
      }
    }
    return false;
  }

  /** The ball's cell as "row,column"; ball is "hero" or "other". */
  static String cell(MazeCanvas game, String ball) {
    return get(game, ball + "Row") + "," + get(game, ball + "Column");
  }

  /** The colour that the phone's screen shows at x, y. */
  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  /** The records of rec_bool in order, each as "flag level", joined by ", ". */
  static String records() {
    try {
      RecordStore store = RecordStore.openRecordStore("rec_bool", false);
      StringBuilder text = new StringBuilder();
      for (int id = 1; id <= store.getNumRecords(); id++) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
        text.append(id > 1 ? ", " : "").append(in.readBoolean()).append(' ').append(in.readInt());
      }
      store.closeRecordStore();
      return text.toString();
    } catch (RecordStoreException | IOException e) {
      throw new AssertionError(e);
    }
  }

  static Object get(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  interface Check {
    boolean ok();
  }

  /** Polls until the check holds, failing after a generous time-out. */
  static void await(String what, Check check) {
    long end = System.currentTimeMillis() + 30000;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
