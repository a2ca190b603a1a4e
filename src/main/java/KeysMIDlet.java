/*
 * Shows one full-screen KeyCanvas when the MIDlet starts. The started flag means a later startApp,
 * for example after a pause, keeps the existing canvas instead of building a new one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*MIDlet demonstrating key processing*/
public class KeysMIDlet extends MIDlet{
    private Canvas canvas;
    private boolean started;

    protected void startApp(){
        if (!started) {
            started = true;
            canvas = new KeyCanvas(this);
            canvas.setFullScreenMode(true);
            
            Display.getDisplay(this).setCurrent(canvas);
            canvas.repaint();
        }
    }
    protected void pauseApp(){}
    protected void destroyApp(boolean unconditional){
    }
}
