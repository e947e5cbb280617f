/*
 * A tagged span from start to end, which sorts by start so the decorator can process spans in
 * order.
 */
package de.jallezo.xml.decorator;

public class Decoration implements Comparable {
	private int m_start;
	private int m_end;
	private String m_tag;
	public int getEnd() {
		return m_end;
	}
	public void setEnd(int end) {
		this.m_end = end;
	}
	public int getStart() {
		return m_start;
	}
	public void setStart(int start) {
		this.m_start = start;
	}
	public String getTag() {
		return m_tag;
	}
	public void setTag(String tag) {
		this.m_tag = tag;
	}
	/**
	 * Compares start offsets only, so two spans with equal starts compare as 0 whatever their ends
	 * or tags.
	 */
	public int compareTo(Object o) {
		final Decoration decoration = (Decoration)o;
		return m_start - decoration.m_start;
	}
}
