package jalleZo.sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

public class AudioSystemUtil {

	/**
	 * Utility method that retrieves an AudioInputStream that fulfills
	 * the AudioFormat conversion as specified with the arguments. 
	 * This is done by iterating over the known
	 * FormatConversionProvider objects until one is found that can
	 * translate the AudioInputStream into the specified AudioFormat.
	 *
	 * @param targetFormat AudioFormat that has to be converted to
	 * @param sourceStream AudioInputStream
	 * @return AudioInputStream
	 */
	public static AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
		AudioFormat sourceFormat = sourceStream.getFormat();
		// A source already in the target format is returned as it is.
		if (sourceFormat.matches(targetFormat))
			return sourceStream;
		FormatConversionProvider[] codecs = getFormatConversionProviders();
		// Providers are tried from last to first, so Vorbis comes before MPEG; the first that
		// supports the pair converts.
		for (int i = codecs.length - 1; i >= 0; i--)
			if (codecs[i].isConversionSupported(targetFormat, sourceFormat))
				return codecs[i].getAudioInputStream(targetFormat, sourceStream);
		// When no provider here supports the pair, AudioSystem is asked with its installed
		// providers; it throws IllegalArgumentException if it cannot convert either.
		return AudioSystem.getAudioInputStream(targetFormat, sourceStream);
	}

	private static AudioFileReader[] getAudioFileReaders() {
		// The order Vorbis, then MPEG is the order the readers are tried. New instances are made
		// on every call.
		return new AudioFileReader[] {
				new javazoom.spi.vorbis.sampled.file.VorbisAudioFileReader(),
				new javazoom.spi.mpeg.sampled.file.MpegAudioFileReader()
		};
	}

	private static FormatConversionProvider[] getFormatConversionProviders() {
		return new FormatConversionProvider[] {
				new javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider(),
				new javazoom.spi.vorbis.sampled.convert.VorbisFormatConversionProvider()
		};
	}

	/**
	 * Utility method that constructs the AudioInputStream object. This is
	 * done by iterating over the known AudioFileReader objects
	 * until one is found that can construct the AudioInputStream from
	 * the specified file.
	 *
	 * @param file File
	 * @return AudioInputStream
	 * @exception UnsupportedAudioFileException
	 * @exception IOException
	 */
	public static AudioInputStream getAudioInputStream(final File file)
		throws UnsupportedAudioFileException, IOException {
		// The cast picks the private overload; a null stream means read from the file.
		return getAudioInputStream(file, (InputStream)null);
	}

	/**
	 * Utility method that constructs the AudioInputStream object. This is
	 * done by iterating over the known AudioFileReader objects
	 * until one is found that can construct the AudioInputStream from
	 * the specified stream.
	 *
	 * @param file InputStream
	 * @return AudioInputStream
	 * @exception UnsupportedAudioFileException
	 * @exception IOException
	 */
	public static AudioInputStream getAudioInputStream(final InputStream file) throws UnsupportedAudioFileException, IOException {
		return getAudioInputStream((File)null, file);
	}

	private static AudioInputStream getAudioInputStream(final File file, final InputStream stream)
	throws UnsupportedAudioFileException, IOException {
		AudioInputStream audioStream = null;
		AudioFileReader afr;
		AudioFileReader[] providers = getAudioFileReaders();
		for (int i = 0; i < providers.length; i++) {
			afr = providers[i];
			try {
				if (file != null) {
					audioStream = afr.getAudioInputStream(file);
				} else {
					audioStream = afr.getAudioInputStream(stream);
				}
				// The first reader that succeeds wins.
				break;
			} catch (UnsupportedAudioFileException e) {
				// Only UnsupportedAudioFileException moves on to the next reader; an IOException
				// leaves the method at once.
				continue;
			}
		}
		// No reader here knew the format, so AudioSystem tries its installed readers.
		if (audioStream == null) {
			if (file != null) {
				return AudioSystem.getAudioInputStream(file);
			}
			return AudioSystem.getAudioInputStream(stream);
		} else {
			return audioStream;
		}
	}

	/**
	 * Utility method that constructs the AudioFileFormat object. This is
	 * done by iterating over the known AudioFileReader objects
	 * and returning the first result of the getAudioFileFormat
	 * method that succeeds. If no reader knows the format,
	 * AudioSystem is asked instead.
	 *
	 * @param audioStream AudioInputStream
	 * @return AudioFileFormat
	 * @exception UnsupportedAudioFileException
	 * @exception IOException
	 */
	public static Object getAudioFileFormat(AudioInputStream audioStream) throws UnsupportedAudioFileException, IOException {
		// Returns an AudioFileFormat, from a reader here or from AudioSystem; the declared type is
		// Object.
		AudioFileReader[] providers = getAudioFileReaders() ;
		AudioFileReader afr;
		AudioFileFormat tmpFormat = null;
		for (int i = 0; i < providers.length; i++) {
			afr = providers[i];
			try {
				tmpFormat = afr.getAudioFileFormat(audioStream);
				break;
			} catch (UnsupportedAudioFileException e) {
				continue;
			}
		}
		return (tmpFormat != null) ? tmpFormat : AudioSystem.getAudioFileFormat(audioStream);
	}


}
