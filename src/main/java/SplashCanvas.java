/*
 * Full-screen splash that shows itself on construction and leaves after a timeout, a key press or
 * a tap. With a next screen it is the start splash and hands over after 2 s. With none it is the
 * exit splash, shown for 1 s before the application shuts down.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas {

    private Display display;
    private Displayable nextScreen;
    private Autobusy midlet;
    private Timer timer = new Timer();

    public SplashCanvas(Display display, Displayable nextScreen, Autobusy midlet) {
        this.display = display;
        this.nextScreen = nextScreen;
        this.midlet = midlet;
        display.setCurrent(this);
    }

    protected void paint(Graphics g) {
        // 0xff is blue, used for the start splash; the exit splash has a black background.
        g.setColor(nextScreen != null ? 0xff : 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xffffff);
        g.drawString("busapp.example", getWidth() / 2, getHeight() / 2,
                Graphics.BASELINE | Graphics.HCENTER);
    }

    protected void keyPressed(int keycode) {
        finish();
    }

    protected void pointerPressed(int x, int y) {
        finish();
    }

    protected void showNotify() {
        // The timer is scheduled only when the canvas is actually shown, so the delay counts from
        // display rather than construction.
        timer.schedule(new TimerTask() {

            public void run() {
                finish();
            }
        }, (nextScreen != null) ? 2000 : 1000);
    }

    // Without a next screen the splash is the exit screen and closes the application.
    private void finish() {
        // Cancelling stops the pending task after a key press or tap. A cancelled Timer cannot be
        // scheduled again.
        timer.cancel();
        if (nextScreen != null) {
            display.setCurrent(nextScreen);
        } else {
            Autobusy.shutdown();
        }
    }
}
