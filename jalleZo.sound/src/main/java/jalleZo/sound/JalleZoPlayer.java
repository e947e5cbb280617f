/*
 * Plays named sounds that are stored in zip archives, using one shared instance that getInstance
 * creates and initialises. init reads the file extension and the archive name from the plugin
 * preferences, then resolves that bundle resource to a path on the file system. play adds the
 * extension to the name, looks for the entry in each archive in turn, and hands the stream of the
 * first match to the WAVPlayer singleton. The archives are opened on the first play and then stay
 * open in m_soundArchives.
 */
package jalleZo.sound;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;

public class JalleZoPlayer {


  private SoundPlayer m_player;

  private String m_soundfileExtension;
  private File m_soundArchiveLocation;

  private ZipFile[] m_soundArchives;

  private static JalleZoPlayer m_instance;

	protected JalleZoPlayer() {

	}

	public void init() {

	  Preferences ps =SoundPlugin.getDefault().getPluginPreferences();

	  m_player=WAVPlayer.getInstance();

	  m_soundfileExtension=ps.getString("sound.fileextension");
	  // A value such as "wav" becomes ".wav", so that substring(1) in play gives "wav" back.
	  if (!m_soundfileExtension.startsWith(".")) {
	    m_soundfileExtension="."+m_soundfileExtension;
	  }
	  String soundarchive=ps.getString("sound.archivename");


	    if (m_soundArchiveLocation==null) {
        try {
          Enumeration resources = Platform
              .getBundle("jalleZo.sound").getResources(soundarchive);
          if (resources!=null && resources.hasMoreElements()) {
           URL url=(URL) resources.nextElement();

           // toFileURL gives a local path, so the resource can be treated as a File, either a
           // single archive or a directory.
           url=FileLocator.toFileURL(url);
           m_soundArchiveLocation=new File(url.getFile());
          }
        } catch (IOException e) {

          e.printStackTrace();
        }


      }


	}

	public static JalleZoPlayer getInstance() {
	  if (m_instance==null) {
	    m_instance=new JalleZoPlayer();
	    m_instance.init();
	  }
	  return m_instance;
	}



	public void play(String soundFile) {
	  // Zip entry names use forward slashes, so "a\b" with ".wav" becomes "a/b.wav".
	  soundFile=soundFile.replace('\\','/');
	  soundFile =soundFile+m_soundfileExtension;

	  ZipFile[] archives=getArchives();
	  if (archives==null) {
	    return;
	  }
	  // sucht die zip datei und holt die datein ab
	  for (ZipFile zipFile : archives) {
  	  // Slots can be null when opening an archive failed partway through getArchives, so those
  	  // slots are skipped.
  	  ZipEntry entry=(zipFile==null) ? null : zipFile.getEntry(soundFile);
  	  if (entry==null) {
  	   continue;
  	  }

  	  BufferedInputStream soundStream=null;
  	  try {
        soundStream = new BufferedInputStream(zipFile.getInputStream(entry));
        // The extension is passed without its dot, and WAVPlayer uses it to pick the sample size.
        m_player.play(soundStream,
            m_soundfileExtension.substring(1));
  	  } catch (IOException e) {
  	    LogFactory.getLog(getClass()).error(e.getMessage(),e);
  	  }
  	  // Only the first archive that holds the entry is tried, even if reading it failed.
  	  break;
	  }

  }

	private ZipFile[] getArchives() {
	  // If an exception is thrown before the array is assigned, it stays null and the next call
	  // tries again; a partly filled array is kept as it is.
	  if (m_soundArchives==null) {
	    try {
	      // For a directory, every ".dat" file in it is opened as a zip; for a file, that file is
	      // the only archive.
	      if (!m_soundArchiveLocation.isFile()) {
	        File[] files = m_soundArchiveLocation.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
              return pathname.getName().endsWith(".dat");
            }
          });
	        m_soundArchives=new ZipFile[files.length];
	        for (int i = 0; i < files.length; i++) {
            m_soundArchives[i]=new ZipFile(files[i]);
          }
	      } else {
	        m_soundArchives=new ZipFile[1];
	        m_soundArchives[0]=new ZipFile(m_soundArchiveLocation);
	      }
      }
      catch (Exception e) {
        LogFactory.getLog(getClass()).error(e.getMessage(),e);
      }


	  }
	  return m_soundArchives;
  }

  public void stop() {
    m_player.stop();
  }

}
