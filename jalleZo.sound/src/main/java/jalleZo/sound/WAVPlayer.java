/*
 * Singleton player. It decodes an audio stream through AudioSystemUtil into signed little-endian
 * PCM and plays it on a background PlayThread. play first halts any running thread and waits for
 * it to end, then fills the fields that the new thread reads. The thread runs playInternal, which
 * fires the play state, copies the data to a sound line in rawplay, and fires the stop state
 * afterwards. Interrupting the thread only sets a volatile flag, which rawplay checks after each
 * chunk it writes.
 */
package jalleZo.sound;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.logging.LogFactory;

public class WAVPlayer extends SoundPlayer{

	private static WAVPlayer instance;

	private AudioInputStream in;
	private AudioFormat baseFormat;
	private AudioFormat decodedFormat;
	private AudioInputStream din;
	private Thread playThread=null;
	/**
	 * This flag is written by other threads through stopInternal and read by the play loop;
	 * volatile makes the write visible to that loop.
	 */
	private volatile boolean interrupt=false;

	    private WAVPlayer() {

	    }

	    public static WAVPlayer getInstance() {
	        if (instance == null) {
	            instance = new WAVPlayer();
	        }
	        return instance;
	    }

	    public void play(File file, String audioFileFormat) {

	    	try {
				play(new BufferedInputStream(new FileInputStream(file)), audioFileFormat);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	    }

	    public void play(final InputStream stream, String audioFileFormat) {
	        try	{
	        		// interrupt thread if running.
	        		if (playThread!=null) {
	        			if (playThread.isAlive()) {
	        				// PlayThread overrides interrupt to set only the flag. The old thread
	        				// therefore ends after its next chunk, and the loop below polls every
	        				// 10 ms until it has ended.
	        				playThread.interrupt();
	        			}
	        			while((playThread.isAlive())) {
	        				Thread.sleep(10);
	        			}
	        		}
	        		// The flag must be cleared before the new thread starts, or the new playback
	        		// would stop after its first chunk.
	        		interrupt=false;

	        		in = AudioSystemUtil.getAudioInputStream(stream);
	        		if (in!=null) {

	        			baseFormat = in.getFormat();

	        			int channels=baseFormat.getChannels();
	        			int cbits;
	        			// For "mp3" the sample size is 16 bits, otherwise 8. The frame size is
	        			// channels * bits / 8: stereo mp3 gives 2*16/8 = 4 bytes, and mono non-mp3
	        			// gives 1 byte.
	        			if ("mp3".equals(audioFileFormat.toLowerCase())) {
	        				cbits=16; // 2 bytes
	        			} else {
	        			  cbits=8;
	        			}

	        			int frameSize = (channels * cbits) / 8;
          			decodedFormat=new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, baseFormat.getSampleRate(),
          			                                              cbits, channels, frameSize, baseFormat.getSampleRate(), false);
          			din = AudioSystemUtil.getAudioInputStream(decodedFormat, in);

          			playThread=new PlayThread(this);
          			playThread.start();
	        		}

	        } catch (Exception e) {
	            LogFactory.getLog(getClass()).error(e.getMessage(),e);
	            // On any failure the caller's stream is closed, and no thread is started.
	            try {
	                stream.close();
	            } catch (IOException ioe) {
	                LogFactory.getLog(getClass()).error(ioe.getMessage(),ioe);
	            }
	        }
	    }

	    public void stop() {
	    	if (playThread != null && playThread.isAlive()) {
	    		playThread.interrupt();
	    	}
	    }

	    private void stopInternal() {
		  	interrupt=true;
		  }

	    private void playInternal() throws IOException, LineUnavailableException{
	      fireEventChange(SoundPlayer.STATE_PLAY);
         // Play now.
		 try {
			 rawplay(decodedFormat, din);
		 } finally {
			 // Runs in finally so that listeners get the stop state even when rawplay throws.
			 fireEventChange(SoundPlayer.STATE_STOP);
		 }
	    }

	    private void rawplay(AudioFormat targetFormat, AudioInputStream ais) throws IOException, LineUnavailableException	{
			int nBytesRead = 0;
			// The small buffer means the interrupt flag is checked after every 32 bytes, so a stop
			// takes effect quickly.
			byte[] abData = new byte[32];
			try {
				SourceDataLine line = getLine(targetFormat);
				if (line != null) {

					line.start();
					try {
						while (nBytesRead != -1) {
							nBytesRead = ais.read(abData, 0, abData.length);

							if (nBytesRead != -1) {
							line.write(abData, 0, nBytesRead);
							}

							if (interrupt) {
								// The line first plays out what was already written, then is
								// closed. Setting nBytesRead to -1 ends the loop, and the finally
								// block skips its own close because the flag is set.
								line.drain();
								line.stop();
								line.close();
								ais.close();
								nBytesRead=-1;
							}

						}
					} finally {
						if (!interrupt) {
							line.drain();
							line.stop();
							line.close();
							ais.close();
						}
					}
				}
			} finally {
				// The undecoded stream is closed in every case, even when getLine throws.
				in.close();
			}
		}


	    private static SourceDataLine getLine(AudioFormat	audioFormat) throws LineUnavailableException	{
			SourceDataLine res = null;

			DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
			res = (SourceDataLine) AudioSystem.getLine(info);
			// The line is opened with the decoded format, which rawplay requires before it calls
			// start.
			res.open(audioFormat);
			return res;
	    }




			protected class PlayThread extends Thread {
				private WAVPlayer player;

				public PlayThread(WAVPlayer player) {
					this.player=player;
					setName("jalleZo.sound PlayThread");
				}


				public void interrupt() {
					player.stopInternal();
				}

				public void run() {
					try {
						player.playInternal();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (LineUnavailableException e) {
						e.printStackTrace();
					}
				}
			}

}
