package de.jallezo.xml.parser;

import de.jallezo.xml.field.builder.FieldBuilderFactory;

import java.io.File;

public class FieldParserFactory {
	private FieldBuilderFactory m_fieldBuilderFactory;

	/**
	 * @param configDir folder of the field configuration, or null for the one
	 * shipped with the bundle
	 */
	public FieldParserFactory(File configDir) {
		// Every parser from this factory shares this one FieldBuilderFactory.
		m_fieldBuilderFactory = new FieldBuilderFactory(configDir);
	}

	public FieldParser getFieldParser() {
		return new FieldParser(m_fieldBuilderFactory);
	}
}
