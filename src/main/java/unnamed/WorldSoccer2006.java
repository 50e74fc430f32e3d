/*
 * MIDlet entry point: the constructor stores itself in DisplayUtil.midlet, startApp ticks
 * DisplayUtil.canvas, and showMenu builds a MatchCanvas around this MIDlet.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import util.DisplayUtil;

public class WorldSoccer2006 extends MIDlet {

    public void showMenu(){
    	new MatchCanvas(this);
    }
    
	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		DisplayUtil.release();
	}

	public void startApp() {
		
		DisplayUtil.canvas.tick();
	}
	
	public WorldSoccer2006() {
		DisplayUtil.midlet = this;
	}
}
