/*
 * Tests how the shared WAVPlayer plays recordings read from the archive that preferences.ini
 * names. Each test checks two things: the listener events the player fires and the PCM bytes that
 * the sound device provider's last line received. setUp reads the file extension and the archive
 * name, opens the archive from the classpath and registers a listener that appends each event ID
 * to m_events and wakes any waiter. tearDown removes the listener and closes the archive. The
 * tests wait on m_events for STATE_STOP with a 10-second deadline, because play returns before
 * playback ends.
 */
package jalleZo.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.pansoft.stubs.sound.SoundDeviceProvider;
import de.pansoft.stubs.sound.SoundDeviceProvider.CountingLine;

/**
 * WAVPlayer on the recordings of the archive that preferences.ini names, read as JalleZoPlayer reads them;
 * the stand-in sound device takes the PCM.
 */
public class WAVPlayerTest {

	private String m_extension;
	private ZipFile m_archive;
	/**
	 * Event IDs in the order they arrive; the listener notifies this list and waitForStop waits on
	 * it, so the listener holds its lock while adding.
	 */
	private final List<Integer> m_events = new ArrayList<Integer>();
	private final ChangeListener m_listener = new ChangeListener() {
		public void stateChanged(int eventID) {
			synchronized (m_events) {
				m_events.add(eventID);
				m_events.notifyAll();
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		Properties preferences = new Properties();
		preferences.load(new FileInputStream("preferences.ini"));
		m_extension = preferences.getProperty("sound.fileextension");
		// The archive name is resolved as an absolute classpath resource and turned into a File
		// through its URI, since ZipFile needs a file; File(URI) throws if the resource is not a
		// plain file on disk.
		m_archive = new ZipFile(new File(getClass().getResource("/" + preferences.getProperty("sound.archivename")).toURI()));
		// WAVPlayer is a shared instance, so tearDown must remove the listener, or listeners of
		// earlier test instances stay registered.
		WAVPlayer.getInstance().addEventListener(m_listener);
	}

	@After
	public void tearDown() throws Exception {
		WAVPlayer.getInstance().removeEventListener(m_listener);
		m_archive.close();
	}

	private InputStream recording(String word) throws Exception {
		// The entry name is the word plus the configured extension; BufferedInputStream adds the
		// mark/reset support that a zip entry's inflating stream lacks.
		return new BufferedInputStream(m_archive.getInputStream(m_archive.getEntry(word + "." + m_extension)));
	}

	private void waitForStop() throws InterruptedException {
		// Deadline of 10000 ms; on timeout the method returns quietly and the following assertion
		// fails instead.
		long end = System.currentTimeMillis() + 10000;
		synchronized (m_events) {
			while (!m_events.contains(ChangeListener.STATE_STOP) && System.currentTimeMillis() < end) {
				// wait(100) releases the lock so the listener can add events, and the timed
				// wake-up rechecks the deadline even if no notification comes.
				m_events.wait(100);
			}
		}
	}

	@Test
	public void playsRecordingFromArchive() throws Exception {
		// The line seen before play lets the test tell the line this playback opens from one left
		// by an earlier test.
		CountingLine before = SoundDeviceProvider.getLastLine();
		WAVPlayer.getInstance().play(recording("città"), m_extension);
		waitForStop();
		// Exactly one PLAY event followed by one STOP event, and nothing else.
		assertEquals(Arrays.asList(ChangeListener.STATE_PLAY, ChangeListener.STATE_STOP), m_events);
		CountingLine line = SoundDeviceProvider.getLastLine();
		assertNotSame(before, line);
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, line.getFormat().getEncoding());
		assertEquals(8, line.getFormat().getSampleSizeInBits());
		// A fresh stream from the archive, because playback consumed the first one.
		AudioInputStream source = AudioSystemUtil.getAudioInputStream(recording("città"));
		assertTrue(source.getFrameLength() > 1000);
		// The bytes written must equal frames times frame size, so the whole recording was played;
		// e.g. 5000 frames of 1-byte frames must give 5000 written bytes.
		assertEquals(source.getFrameLength() * line.getFormat().getFrameSize(), line.getWritten());
	}

	@Test
	public void stopEndsRecordingEarly() throws Exception {
		CountingLine before = SoundDeviceProvider.getLastLine();
		WAVPlayer.getInstance().play(recording("precipitevolissimevolmente"), m_extension);
		// Polls every 10 ms, for at most 10 s, until a new line exists and has received bytes, so
		// stop is called while playback is under way.
		long end = System.currentTimeMillis() + 10000;
		while ((SoundDeviceProvider.getLastLine() == before || SoundDeviceProvider.getLastLine().getWritten() == 0)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		WAVPlayer.getInstance().stop();
		waitForStop();
		assertEquals(Arrays.asList(ChangeListener.STATE_PLAY, ChangeListener.STATE_STOP), m_events);
		long frames = AudioSystemUtil.getAudioInputStream(recording("precipitevolissimevolmente")).getFrameLength();
		long written = SoundDeviceProvider.getLastLine().getWritten();
		// Fewer written bytes than half the frame count, yet more than zero, shows that playback
		// started and was cut off well before the end.
		assertTrue(written > 0 && written < frames / 2);
	}

	@Test
	public void dataThatIsNoAudioPlaysNothing() throws Exception {
		CountingLine before = SoundDeviceProvider.getLastLine();
		// Text bytes are no recognised audio format, so play must neither fire an event nor open a
		// line.
		WAVPlayer.getInstance().play(new ByteArrayInputStream("nessun suono, solo testo".getBytes("UTF-8")), m_extension);
		// A fixed 200 ms pause gives any background playback time to fire events before the test
		// checks that none came.
		Thread.sleep(200);
		assertEquals(0, m_events.size());
		assertSame(before, SoundDeviceProvider.getLastLine());
	}
}
