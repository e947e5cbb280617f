package jalleZo.sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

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
	public static AudioInputStream getAudioInputStream(javax.sound.sampled.AudioFormat targetFormat, javax.sound.sampled.AudioInputStream sourceStream) {
		javax.sound.sampled.AudioFormat sourceFormat = sourceStream.getFormat();
		if (sourceFormat.matches(targetFormat))
			return sourceStream;
		javax.sound.sampled.spi.FormatConversionProvider[] codecs = getFormatConversionProviders();
		for (int i = codecs.length - 1; i >= 0; i--)
			if (codecs[i].isConversionSupported(targetFormat, sourceFormat))
				return codecs[i].getAudioInputStream(targetFormat, sourceStream);
		for (int i = codecs.length - 1; i >= 0; i--)
			if (codecs[i].isConversionSupported(targetFormat, sourceFormat))
				return codecs[i].getAudioInputStream(targetFormat, sourceStream);
		return javax.sound.sampled.AudioSystem.getAudioInputStream(targetFormat, sourceStream);
	}

	private static javax.sound.sampled.spi.AudioFileReader[] getAudioFileReaders() {
		return new javax.sound.sampled.spi.AudioFileReader[] {
				new javazoom.spi.vorbis.sampled.file.VorbisAudioFileReader(),
				new javazoom.spi.mpeg.sampled.file.MpegAudioFileReader()
		};
	}

	private static javax.sound.sampled.spi.FormatConversionProvider[] getFormatConversionProviders() {
		return new javax.sound.sampled.spi.FormatConversionProvider[] {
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
		throws UnsupportedAudioFileException, java.io.IOException {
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
	throws UnsupportedAudioFileException, java.io.IOException {
		AudioInputStream audioStream = null;
		AudioFileReader afr;
		javax.sound.sampled.spi.AudioFileReader[] providers = getAudioFileReaders();
		for (int i = 0; i < providers.length; i++) {
			afr = (AudioFileReader) providers[i];
			try {
				if (file != null) {
					audioStream = afr.getAudioInputStream(file);
				} else {
					audioStream = afr.getAudioInputStream(stream);
				}
				break;
			} catch (UnsupportedAudioFileException e) {
				continue;
			}
		}
		if (audioStream == null) {
			if (file != null) {
				return javax.sound.sampled.AudioSystem.getAudioInputStream(file);
			}
			return javax.sound.sampled.AudioSystem.getAudioInputStream(stream);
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
		javax.sound.sampled.spi.AudioFileReader[] providers = getAudioFileReaders() ;
		AudioFileReader afr;
		AudioFileFormat tmpFormat = null;
		for (int i = 0; i < providers.length; i++) {
			afr = (AudioFileReader)providers[i];
			try {
				tmpFormat = (AudioFileFormat)afr.getAudioFileFormat(audioStream);
				break;
			} catch (UnsupportedAudioFileException e) {
				continue;
			}
		}
		return (tmpFormat != null) ? tmpFormat : javax.sound.sampled.AudioSystem.getAudioFileFormat(audioStream);
	}


}
