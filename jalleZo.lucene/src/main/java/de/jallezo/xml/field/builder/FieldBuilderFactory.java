package de.jallezo.xml.field.builder;

import de.jallezo.xml.field.builder.impl.FieldBuilderImpl;
import de.jallezo.xml.field.builder.impl.FieldBuilderLoader;
import de.jallezo.xml.field.builder.impl.FieldHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A FieldBuilderFactory builds FieldBuilder from configuration.
 * The following methods should be called to configure the FieldBuilderFactory:
 * <ul>
 *  <li><strong>addInclude()</strong> to configure what tags and/ or attributes
 *                                    within a String should be included or
 *                                    excluded, when constructing the String</li>
 *  <li><strong>setSeparator()</strong> to specify the separator, which should
 *                                     be used to seperate the result Strings</li>
 *  <li><strong>setMaintainPositions()</strong> to specify, whether position of
 *                                             elements within Strings should
 *                                             be maintained or not</li>
 * </ul>
 * Following methods should be called to retrieve a configured FieldBuilder:
 * <ul>
 *  <li><strong>getFieldBuilder()</strong> retrieves a FieldBuilder for
 *          all fields</li>
 *  <li><strong>getFieldBuilder(String)</strong> retrieves a FieldBuilder only
 *           for a specified field</li>
 * </ul>
 * depending on the use-case
 * one of the methods should be used.
 *
 * @see de.jallezo.xml.field.builder.FieldBuilder
 * @see #addInclude
 * @see #setSeparator
 * @see #setMaintainPositions
 * @see #getFieldBuilder()
 * @see #getFieldBuilder(String)
 *
 */
public class FieldBuilderFactory {
	/**
	 * Tooltipper skips tokens starting with this character.
	 */
	public static final char DEFAULT_SEPARATOR = '\u00b6';
	/**
	 * Set by the first getFieldBuilder call; the arrays built then are not rebuilt, so later
	 * changes to the maps do not reach them.
	 */
	private boolean m_freezed = false;
	private boolean m_maintainPositions = true;
	private HashMap m_fieldHandlersMap = new HashMap();
	private HashMap m_separatorsMap = new HashMap();
	private FieldHandler[] m_fieldHandlers;
	private String[] m_fields;
	private char[] m_separators;
	private File configDir;

	/**
	 * Configuration is loaded right away, before any builder is requested.
	 */
	public FieldBuilderFactory(File configDir) {
		this.configDir = configDir;
		
		FieldBuilderLoader reader = new FieldBuilderLoader(configDir);
		
		reader.load(this);
	}
	/**
	 * Should be called to add a tag or attribute to the FieldBuilder
	 * configuration.
	 * @param name specifies the name of field for which the FieldBuilder
	 * will be created.
	 * @param include is the element which should be included.
	 * Path has the following form: <tag>/<tag>/<tag>[/@<attribute> or /<value>]
	 * where /@<attribute> means the attribute of the last tag and /<value> means
	 * the value between the start and end tag of the last entry.
	 */
	public void addInclude(final String name, final String include) {
		// One handler per field name, created on first use; includes and excludes for the same
		// name accumulate on it.
		FieldHandler fieldHandler = getFieldHandler(name);
		fieldHandler.addInclude(include);
	}

	/**
	 * Should be called to add a tag or attribute to the FieldBuilder
	 * configuration.
	 * @param name specifies the name of field for which the FieldBuilder
	 * will be created.
	 * @param exclude is the element which should be excluded.
	 * Path has the following form: <tag>/<tag>/<tag>[/@<attribute> or /<value>]
	 * where /@<attribute> means the attribute of the last tag and /<value> means
	 * the value between the start and end tag of the last entry.
	 */
	public void addExclude(final String name, final String exclude) {
		FieldHandler fieldHandler = getFieldHandler(name);
		fieldHandler.addExclude(exclude);
	}

	/**
	 * Specifies the separator, which is used between the values collected in one
	 * field.
	 * @param name which identifies this field
	 * @param separator which should be used for that field.
	 * Default separator is a paragraph sign (\u00b6). 
	 */
	public void setSeparator(final String name, final char separator) {
		// A separator only takes effect for a name that also has an include or exclude, because
		// freeze iterates the handlers map.
		m_separatorsMap.put(name, new Character(separator));
	}
	
	/**
	 * Returns a new FieldBuilder constructed from the specified configuration
	 * for all fields.
	 * @return FieldBuilder constructed from the specified configuration.
	 */
	public FieldBuilder getFieldBuilder() {
		if(!m_freezed)
			freeze();

		// Each call returns a new builder, but all of them share the same handler instances and
		// arrays.
		return new FieldBuilderImpl(m_fieldHandlers, m_separators, m_fields, m_maintainPositions);
	}

	/**
	 * Returns a new FieldBuilder constructed from the specified configuration
	 * for a given field.
	 * @param name of the field for which the FieldBuilder should be created
	 * @return FieldBuilder constructed from the specified configuration.
	 */
	public FieldBuilder getFieldBuilder(final String name) {
		if(!m_freezed)
			freeze();

		// Returns null for a name that never got an include or exclude.
		for(int i = 0; i < m_fields.length; i++) {
			if(m_fields[i].equals(name)) {
				FieldHandler fieldHandler = m_fieldHandlers[i];
				char separator = m_separators[i];
				return new FieldBuilderImpl(new FieldHandler[] {fieldHandler}, new char[] {separator}, new String[] {name}, m_maintainPositions);
			}
		}

		return null;
	}

	private FieldHandler getFieldHandler(final String name) {
		FieldHandler fieldHandler = (FieldHandler)m_fieldHandlersMap.get(name);
		if(fieldHandler == null) {
			fieldHandler = new FieldHandler(name);
			m_fieldHandlersMap.put(name, fieldHandler);
		}

		return fieldHandler;
	}

	private void freeze() {
		// Parallel arrays: index i holds a field's name, separator and handler. Their order
		// follows HashMap iteration, not the order of configuration.
		int size = m_fieldHandlersMap.size();
		m_fieldHandlers = new FieldHandler[size];
		m_fields = new String[size];
		m_separators = new char[size];
		int idx = 0;

		for(Iterator i = m_fieldHandlersMap.keySet().iterator(); i.hasNext(); ++idx) {
			m_fields[idx] = (String)i.next();
			// Fields without their own separator get the paragraph sign.
			char separator = DEFAULT_SEPARATOR;
			if(m_separatorsMap.containsKey(m_fields[idx]))
				separator = ((Character)m_separatorsMap.get(m_fields[idx])).charValue();
			m_separators[idx] = separator;
			m_fieldHandlers[idx] = (FieldHandler)m_fieldHandlersMap.get(m_fields[idx]);
			// Each handler is frozen exactly once, here.
			m_fieldHandlers[idx].freeze();
		}

		m_freezed = true;
	}

	/**
	 * @param maintainPos is true if position of elements within Strings should
	 *                    be maintained, i.e. every element within a String will
	 *                    get its Offset, which will be the same as in the source
	 *                    String<br>
	 *                    false if Offset of every element within a String
	 *                    correctly refers to the result String, which only
	 *                    contains the matching elements
	 */
	public void setMaintainPositions(boolean maintainPos) {
		// Read on every getFieldBuilder call, so it also affects builders created after freezing.
		m_maintainPositions = maintainPos;
	}
}
