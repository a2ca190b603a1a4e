/*
 * Tests a key-display MIDlet by starting it once in the headless MicroEmulator host and sharing
 * its canvas, display access and key log across all tests. Before any test runs, start() records
 * the first painted image and a copy of the log. Each test sends key events through DisplayAccess,
 * then painted() waits for the event thread and renders the canvas offscreen so pixel colours can
 * be sampled. Arrow keys -1 to -4 map to the UP, DOWN, LEFT and RIGHT boxes in that order, and
 * @After releases them. The log is never reset, so tests check only its newest entries, which sit
 * at index 0.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*Starts KeysMIDlet once in the MIDP host and sends it keys through the host*/
public class KeysMIDletTest{
    /**
     * 24-bit RGB colours that the tests expect: W for an empty box, GREY for a pressed box, RED
     * for the latest repeat, DARK for an earlier repeat.
     */
    static final int W = 0xFFFFFF, GREY = 0x222222, RED = 0xFF0000, DARK = 0x550000;
    //inside and outer edge of the UP, DOWN, LEFT and RIGHT boxes, as x, y pairs
    static final int[] INSIDE = {75, 25, 75, 125, 25, 75, 125, 75}, EDGE = {75, 0, 75, 150, 0, 75, 150, 75};
    static KeyCanvas canvas;
    static DisplayAccess display;
    static Image started;
    static String[] startLog;

    /**
     * Returns null until the host has started the MIDlet and set its first displayable.
     */
    static Displayable current(){
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    @BeforeClass
    public static void start() throws Exception{
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "KeysMIDlet"});
        // Polls at most 500 times at 10 ms, about 5 s, and gives up quietly, so a slow start
        // leaves canvas null.
        for(int i = 0; i < 500 && (MIDletBridge.getCurrentMIDlet() == null || current() == null); i++) Thread.sleep(10);
        canvas = (KeyCanvas)current();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        started = painted();
        // The copy keeps the start state for startShowsFourEmptyBoxesFullScreen even if other
        // tests run first.
        startLog = canvas.keyLog.clone();
    }

    @After
    public void releaseArrows(){
        // Releases every arrow so no box stays held into the next test; logged releases remain in
        // the shared log.
        for(int k = -1; k >= -4; k--) display.keyReleased(k);
    }

    //waits until the host's event thread has handled the keys sent before, then paints the canvas
    static Image painted() throws InterruptedException{
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues countDown behind the key events already sent, so the await returns
        // once they are handled.
        display.getDisplay().callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(img.getGraphics());
        return img;
    }

    static int[] colours(Image img, int[] xy){
        int[] rgb = new int[4];
        for(int i = 0; i < 4; i++){
            // With offset i and scan length 1, the pixel at pair i lands in rgb[i]; for i=2 that
            // is xy[4], xy[5] = 25, 75.
            img.getRGB(rgb, i, 1, xy[2*i], xy[2*i+1], 1, 1);
            // Masking drops the alpha byte so values compare with the 24-bit constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int[] boxes() throws InterruptedException{
        return colours(painted(), INSIDE);
    }

    @Test
    public void startShowsFourEmptyBoxesFullScreen(){
        assertTrue(display.isFullScreenMode());
        assertArrayEquals(new int[]{W, W, W, W}, colours(started, INSIDE));
        // new int[4] is all zeros, so each outer edge pixel must be black.
        assertArrayEquals(new int[4], colours(started, EDGE));
        // Thirty nulls: the log has thirty slots and holds nothing at start.
        assertArrayEquals(new String[30], startLog);
    }

    @Test
    public void pauseAndResumeKeepTheCanvas() throws Exception{
        display.keyPressed(-1);
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        access.startApp();
        assertArrayEquals(new int[]{GREY, W, W, W}, boxes());
        assertSame(canvas, current());
    }

    @Test
    public void pressFillsTheBoxAndIsLogged() throws Exception{
        display.keyPressed(-3);
        assertArrayEquals(new int[]{W, W, GREY, W}, boxes());
        assertEquals("press -3", canvas.keyLog[0]);
    }

    @Test
    public void holdMarksTheLatestRepeatBrightAndEarlierDark() throws Exception{
        display.keyPressed(-1);
        display.keyRepeated(-1);
        assertArrayEquals(new int[]{RED, W, W, W}, boxes());
        display.keyPressed(-4);
        display.keyRepeated(-4);
        // Key -1 is still held, so its repeat turns DARK once -4 repeats.
        assertArrayEquals(new int[]{DARK, W, W, RED}, boxes());
    }

    @Test
    public void releaseEmptiesTheBoxAndIsLogged() throws Exception{
        display.keyPressed(-3);
        display.keyReleased(-3);
        assertArrayEquals(new int[]{W, W, W, W}, boxes());
        assertEquals("release -3", canvas.keyLog[0]);
        assertEquals("press -3", canvas.keyLog[1]);
    }

    @Test
    public void otherKeyIsOnlyLogged() throws Exception{
        display.keyPressed(-2);
        display.keyPressed(-5);
        display.keyPressed(53);
        // -2 fills DOWN, while -5 and 53 change no box.
        assertArrayEquals(new int[]{W, GREY, W, W}, boxes());
        assertEquals("press 53", canvas.keyLog[0]);
        assertEquals("press -5", canvas.keyLog[1]);
    }

    @Test
    public void logKeepsTheThirtyNewest() throws Exception{
        for(int k = 100; k <= 130; k++) display.keyPressed(k);
        // Called only to wait until all 31 presses are handled; press 100 has dropped out.
        painted();
        assertEquals("press 130", canvas.keyLog[0]);
        assertEquals("press 101", canvas.keyLog[29]);
        assertEquals(30, canvas.keyLog.length);
    }
}
