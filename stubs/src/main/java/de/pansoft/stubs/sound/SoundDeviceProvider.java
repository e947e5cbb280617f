// Stand-in for the sound device, absent on these machines: a javax.sound.sampled mixer whose
// SourceDataLine takes the PCM bytes at the pace of their format and counts them (nothing is heard).
package de.pansoft.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDeviceProvider extends MixerProvider {

	private static final Mixer.Info INFO = new Mixer.Info("stand-in", "jalleZo", "no sound device", "1.0") {
	};

	private static Device m_device = new Device();
	private static CountingLine m_lastLine;

	public static CountingLine getLastLine() {
		return m_lastLine;
	}

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException();
		}
		return m_device;
	}

	/**
	 * A line with no controls and no listeners.
	 */
	private abstract static class PlainLine implements Line {

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException();
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	private static class Device extends PlainLine implements Mixer {

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass() == SourceDataLine.class;
		}

		/**
		 * Gives a new CountingLine for any description, even one isLineSupported refuses. The
		 * Mixer interface instead throws IllegalArgumentException for an unsupported line.
		 */
		public Line getLine(Line.Info info) {
			m_lastLine = new CountingLine();
			return m_lastLine;
		}

		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
		}

		public void close() {
		}

		public boolean isOpen() {
			return true;
		}
	}

	public static class CountingLine extends PlainLine implements SourceDataLine {

		private AudioFormat m_format;
		private long m_start;
		private volatile long m_written;

		public long getWritten() {
			return m_written;
		}

		public void open(AudioFormat format) {
			m_format = format;
			m_start = System.currentTimeMillis();
		}

		public void open(AudioFormat format, int bufferSize) {
			open(format);
		}

		public int write(byte[] b, int off, int len) {
			m_written += len;
			// Write blocks until the bytes' playing time since open has passed. With 4-byte frames
			// at 44100 Hz, 176400 bytes wait up to 1000 ms. A real SourceDataLine blocks only
			// while its buffer is full.
			long due = m_start + (long) (m_written * 1000 / (m_format.getFrameSize() * m_format.getFrameRate()));
			long wait = due - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return len;
		}

		public AudioFormat getFormat() {
			return m_format;
		}

		public void start() {
		}

		public void stop() {
		}

		public void drain() {
		}

		public void close() {
		}

		public void flush() {
		}

		public boolean isRunning() {
			return false;
		}

		public boolean isActive() {
			return false;
		}

		public int getBufferSize() {
			return 0;
		}

		public int available() {
			return 0;
		}

		/**
		 * The positions stay 0 however much is written, unlike a real line.
		 */
		public int getFramePosition() {
			return 0;
		}

		public long getLongFramePosition() {
			return 0;
		}

		public long getMicrosecondPosition() {
			return 0;
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line.Info getLineInfo() {
			return new DataLine.Info(SourceDataLine.class, m_format);
		}

		public void open() {
		}

		public boolean isOpen() {
			return m_format != null;
		}
	}
}
