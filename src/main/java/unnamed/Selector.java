/*
 * Plays one MIDI resource at a time through a single static Player: play stops whatever is marked
 * current, builds a fresh Player for the track index, starts it and records the index, while a
 * positive muted makes play do nothing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Selector{
    public short volume=48;
    public int muted=0;
    private static Player player;
    public int currentTrack=-1;

    private void loadTrack(int sfxIndex) {
    	// Indices outside 0 to 4 load nothing and leave player as it was.
    	switch(sfxIndex) {
    		case 0: createPlayer(0,"sfx/main.mid");break;
    		case 1: createPlayer(1,"sfx/crowd.mid");break;
    		case 2: createPlayer(2,"sfx/whistle.mid");break;
    		case 3: createPlayer(3,"sfx/goal.mid");break;
    		case 4: createPlayer(4,"sfx/kick.mid");break;
    	}
    }

    private void createPlayer(int id, String resource) {
    	try{
    		player=Manager.createPlayer(this.getClass().getResourceAsStream(resource),"audio/midi");
    		System.out.println("sfxLoad: OK: "+id);
    	} catch (Exception exception) {
    		System.out.println("sfxLoad: ERROR: "+id);
    		if(player!=null){
    			player.close();
    			player=null;
    		}
    	}
    }

    public final void play(int sfxIndex,int times){
    	if(muted>0) return;
    	try{
    		if(currentTrack!=-1)stop(); 
    		loadTrack(sfxIndex);
    		if(player==null) return;
    		// In MMAPI the loop count is the total number of plays, and -1 repeats until stopped.
    		player.setLoopCount(times);
    		player.start();
    		currentTrack=sfxIndex;
    	}catch(MediaException e){
    		e.printStackTrace();
    		stop();
    	}
    }

	public final void stop() {
		if(player!=null) {if(player.getState()==Player.STARTED)try{player.stop();}catch(Exception e){System.out.println(e);}
		// Waits until the player has left STARTED before closing it, so the old player is shut
		// down before play creates the next one.
		while (player.getState() == Player.STARTED);player.close();player = null;}else{
		player = null;}
		currentTrack=-1;
	}

}
