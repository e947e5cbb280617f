/*
 * Playback state codes that a player passes to stateChanged: stop is 0, play is 1.
 */
package jalleZo.sound;

public interface ChangeListener extends java.util.EventListener {
	
	public final static int STATE_STOP = 0;
	public final static int STATE_PLAY = 1;
	
	void stateChanged(final int eventID);

}
