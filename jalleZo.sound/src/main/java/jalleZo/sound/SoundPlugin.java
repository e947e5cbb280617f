/*
 * Plug-in class of the sound bundle; each instance it builds becomes the one getDefault returns.
 */
package jalleZo.sound;

import org.eclipse.core.runtime.Plugin;

public class SoundPlugin extends Plugin {

	private static SoundPlugin m_plugin;

	public SoundPlugin() {
		m_plugin = this;
	}

	public static SoundPlugin getDefault() {
		return m_plugin;
	}

}
