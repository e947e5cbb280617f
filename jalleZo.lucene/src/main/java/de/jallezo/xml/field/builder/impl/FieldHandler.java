package de.jallezo.xml.field.builder.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths that feed one field: a path takes the text of its element and of the
 * elements within it, an attribute path (ENTRY/@ID) the value of that attribute.
 */
public class FieldHandler {
	private List m_includeList = new ArrayList();

	private List m_excludeList = new ArrayList();

	private String[] m_includes;

	private String[] m_excludes;

	/**
	 * The name is not kept.
	 */
	public FieldHandler(String name) {
	}

	public void addInclude(String include) {
		m_includeList.add(include);
	}

	public void addExclude(String exclude) {
		m_excludeList.add(exclude);
	}

	/**
	 * match reads only these arrays, so freeze must run after the last add and before the first
	 * match.
	 */
	public void freeze() {
		m_includes = (String[]) m_includeList.toArray(new String[m_includeList.size()]);
		m_excludes = (String[]) m_excludeList.toArray(new String[m_excludeList.size()]);
	}

	/**
	 * @return the depth of the include that takes the path, 0 where none does
	 */
	int match(String path) {
		// Excludes are tried first, so an exclude wins over any include.
		for (int i = 0; i < m_excludes.length; i++) {
			if (covers(m_excludes[i], path))
				return 0;
		}
		for (int i = 0; i < m_includes.length; i++) {
			if (covers(m_includes[i], path))
				return m_includes[i].split("/").length;
		}
		return 0;
	}

	private boolean covers(String include, String path) {
		// The "/" stops ENTRY from covering ENTRYX. An '@' after the include means an attribute
		// path, which is taken only by an exact match; ENTRY does not cover ENTRY/@ID.
		return path.equals(include) || path.startsWith(include + "/") && path.indexOf('@', include.length()) == -1;
	}
}
