/*
 * Base class for players. Subclasses implement playing a stream or a file and stopping, and call
 * fireEventChange to record the state and notify each registered listener in the order they were
 * added. The state starts as STATE_STOP.
 */
package jalleZo.sound;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SoundPlayer {

	public static final int STATE_STOP		= 0;
	public static final int STATE_PLAY		= 1;

	private List<ChangeListener> listeners=null;
	protected int currentState=STATE_STOP;

	public SoundPlayer() {
		listeners=new ArrayList<ChangeListener>();
	}

	public abstract void play(final InputStream stream, String audioFileFormat);
	public abstract void play(final File file, String audioFileFormat);
	public abstract void stop();

	public void addEventListener(final ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(final ChangeListener listener) {
		listeners.remove(listener);
	}

	protected void fireEventChange(final int state) {
		// The state is stored before listeners are called, so a listener that calls
		// getCurrentState sees the new value.
		currentState=state;
		Iterator<ChangeListener> iter=listeners.iterator();
		while(iter.hasNext()) {
			ChangeListener element= iter.next();
			element.stateChanged(state);
		}
	}

	public int getCurrentState() {
		return currentState;
	}

}
