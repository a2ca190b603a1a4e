/*
 * Shows which of key codes -1 to -4 are down and keeps a scrolling log of press and release
 * events. The three key callbacks update keyStates and keyLog and then call repaint, and paint
 * draws from both arrays. Each state is 0 when released, 1 when pressed, 2 for the key in the
 * latest repeat event, and 3 for keys that repeated earlier.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class KeyCanvas extends Canvas{
    int[] keyStates;
    String[] keyLog;
    final KeysMIDlet midlet;
    Font font;

    KeyCanvas(KeysMIDlet midlet){
        this.midlet = midlet;
        keyStates = new int[4];
        keyLog = new String[30];
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    protected void paint(Graphics g){
        //clear the whole screen
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        //draw the four key indicators
        //KEY_UP
        int state = keyStates[0];
        g.setColor(0x000000);
        g.drawRect(50, 0, 50, 50);
        if(state > 0){
            // State 3 fills dark red, state 2 bright red, and state 1 dark grey.
            g.setColor(state > 2? 0x550000 : (state > 1? 0xFF0000 : 0x222222));
            g.fillRect(50, 0, 50, 50);
        }

        //KEY_DOWN
        state = keyStates[1];
        g.setColor(0x000000);
        g.drawRect(50, 100, 50, 50);
        if(state > 0){
            g.setColor(state > 2? 0x550000 : (state > 1? 0xFF0000 : 0x222222));
            g.fillRect(50, 100, 50, 50);
        }

        //KEY_LEFT
        state = keyStates[2];
        g.setColor(0x000000);
        g.drawRect(0, 50, 50, 50);
        if(state > 0){
            g.setColor(state > 2? 0x550000 : (state > 1? 0xFF0000 : 0x222222));
            g.fillRect(0, 50, 50, 50);
        }

        //KEY_RIGHT
        state = keyStates[3];
        g.setColor(0x000000);
        g.drawRect(100, 50, 50, 50);
        if(state > 0){
            g.setColor(state > 2? 0x550000 : (state > 1? 0xFF0000 : 0x222222));
            g.fillRect(100, 50, 50, 50);
        }

        //draw the key log
        g.setColor(0x000000);
        g.setFont(font);
        // Each log row is the font height plus a 2-pixel gap, and rows start just below the
        // 150-pixel-tall key grid.
        int fh = font.getHeight() + 2, yy = 154;

        // Index 0 holds the newest entry, so the latest event is drawn at the top and empty slots
        // are skipped.
        for(int i = 0; i < keyLog.length; i++){
            String s = keyLog[i];
            if(s != null) g.drawString(s, 4, yy+i*fh, Graphics.TOP | Graphics.LEFT);
        }
    }

    //called when a key is first pressed
    public void keyPressed(int keyCode){
        // Code -3 maps to index 2, the left square; other codes are logged but leave keyStates
        // unchanged.
        if(keyCode <= -1 && keyCode >= -4) keyStates[-keyCode-1] = 1;

        // Shifts every entry down one slot and drops the oldest at index 29, freeing index 0.
        System.arraycopy(keyLog, 0, keyLog, 1, keyLog.length-1);
        keyLog[0] = "press "+Integer.toString(keyCode);
        
        repaint();
    }
    
    //called while a key is held down
    public void keyRepeated(int keyCode){
        
        //mark any repeating keys (state above 1) as 3
        for(int i = 0; i < keyStates.length; i++){
            // Keys that repeated earlier drop to 3, so only the key in this event shows state 2.
            if(keyStates[i] > 1) keyStates[i] = 3;
        }
        
        if(keyCode <= -1 && keyCode >= -4) keyStates[-keyCode-1] = 2;
        repaint();
        try{
        Thread.sleep(1);
        } catch(Exception e){}
    }
    
    //called on release
    public void keyReleased(int keyCode){
        if(keyCode <= -1 && keyCode >= -4) keyStates[-keyCode-1] = 0;

        System.arraycopy(keyLog, 0, keyLog, 1, keyLog.length-1);
        keyLog[0] = "release "+Integer.toString(keyCode);
        
        repaint();
    }
}
