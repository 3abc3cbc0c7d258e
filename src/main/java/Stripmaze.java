/*
 * Entry point of the application. startApp creates a MenuCanvas, stores the Display in the static
 * field that MazeCanvas uses for switching screens and vibrating, and shows the menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Stripmaze extends MIDlet {
  public static Display display;
  private static MenuCanvas menu;

  protected final void destroyApp(boolean unconditional) {
  }

  public final void quit() {
    this.notifyDestroyed();
  }

  protected final void pauseApp() {
  }

  protected final void startApp() {
    menu = new MenuCanvas(this);
    display = Display.getDisplay(this);
    display.setCurrent(menu);
  }
}
