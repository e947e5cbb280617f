package de.jallezo.xml.field.builder.impl;

import de.jallezo.xml.field.builder.FieldBuilderFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

/**
 * Reads the field configuration: fields.txt in the config folder, or the one
 * beside this class when the folder is null. A line is field name, tab, path;
 * a path starting with '-' is excluded from the field.
 */
public class FieldBuilderLoader {
	private static final String CONFIG_FILE = "fields.txt";

	private File m_configDir;

	public FieldBuilderLoader(File configDir) {
		m_configDir = configDir;
	}

	public void load(FieldBuilderFactory factory) {
		try {
			InputStream in;
			// The relative name resolves in this class's package.
			if (m_configDir == null)
				in = FieldBuilderLoader.class.getResourceAsStream(CONFIG_FILE);
			else
				in = new FileInputStream(new File(m_configDir, CONFIG_FILE));
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, blank ones too, must contain a tab; the path is the part after the
				// first tab.
				String[] parts = line.split("\t");
				if (parts[1].startsWith("-"))
					factory.addExclude(parts[0], parts[1].substring(1));
				else
					factory.addInclude(parts[0], parts[1]);
			}
			reader.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
