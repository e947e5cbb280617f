/*
 * Wraps decorated spans of an XML string in tags, splitting or stretching each wrapper so the
 * nesting stays valid. decorate edits a buffer copy, and the private helpers insert tags and
 * locate end tags.
 */
package de.jallezo.xml.decorator.impl;

import de.jallezo.xml.decorator.Decoration;
import de.jallezo.xml.decorator.Decorator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DecoratorImpl implements Decorator {

	public String decorate(final String xml, List decorations, final boolean useIndex) {
		StringBuffer sb = new StringBuffer(xml);
		// Original offset x sits at x + delta in the buffer, so after one "<TT>" and one "</TT>",
		// delta is 9.
		int delta = 0;
		int index = 0;
		int lastEnd = -1;

		Collections.sort(decorations);
		
		Iterator i = decorations.iterator();
		while(i.hasNext()) {
			Decoration decoration = (Decoration)i.next();

			// After sorting, a span that starts before the previous accepted end overlaps it and
			// is skipped; index counts only accepted spans.
			if(decoration.getStart() < lastEnd)
				continue;
			index++;
			lastEnd = decoration.getEnd();

			try {
				int start = decoration.getStart() + delta;
				int end = decoration.getEnd();
				String text = sb.substring(start, end + delta);

				// cover parents' start tags
				int tmpEnd = 0;
				// Moves start back over preceding open tags whose end tag lies inside the span.
				// For "<p>word</p>" with span "word", the </p> is outside, so start stays at 3.
				while(start > 0 && sb.charAt(start - 1) == '>') {
					int tmpStart = sb.substring(0, start - 1).lastIndexOf('<');
					boolean isOpenTag = sb.charAt(tmpStart + 1) != '/';
					if(!isOpenTag)
						break;

					String tag = sb.substring(tmpStart + 1, start - 1);
					int endTagOffset = findMatchingEndTag(text, tag, tmpEnd);

					if(endTagOffset == -1)
						break;

					start = tmpStart;
					// Offset in text just past that end tag, where the tag scan below resumes.
					tmpEnd = endTagOffset + tag.length() + 3 /*</>*/;
				}

				delta += insertStartTag(sb, start, decoration.getTag(), index, useIndex);

				int pos = tmpEnd;
				// A close tag inside the span ends an element opened earlier, so the wrapper
				// closes and reopens around it: "ab</i>cd" becomes "<TT>ab</TT></i><TT>cd</TT>".
				while((pos = text.indexOf('<', pos)) != -1) {
					boolean openTag = text.charAt(pos + 1) != '/';
					int tagStart = openTag?pos + 1:pos + 2;
					String tag = text.substring(tagStart, text.indexOf('>', tagStart));
					tagStart += (tag.length() + 1);

					if(!openTag) {
						delta += insertEndTag(sb, decoration.getStart() + delta + pos, decoration.getTag(), index, useIndex);
						pos = tagStart;
						delta += insertStartTag(sb, decoration.getStart() + delta + pos, decoration.getTag(), index, useIndex);
					} else {
						int tmpPos = findMatchingEndTag(text, tag, tagStart);

						if(tmpPos != -1)
							pos = tmpPos + tag.length() + 3 /*</>*/;
						else {
							// The opener's end is outside the span. If that end follows within a
							// run of close tags, end moves past it; otherwise the wrapper splits
							// around the opener.
							tmpPos = findRightEndTag(sb, tag, end + delta);

							if(tmpPos != -1) {
								end = tmpPos + 3 + tag.length() - delta;
								break;
							} else {
								delta += insertEndTag(sb, decoration.getStart() + delta + pos, decoration.getTag(), index, useIndex);
								pos = tagStart;
								delta += insertStartTag(sb, decoration.getStart() + delta + pos, decoration.getTag(), index, useIndex);
							}
						}
					}
				}

				delta += insertEndTag(sb, end + delta, decoration.getTag(), index, useIndex);
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the inserted length for delta: "<TT>" gives 4, and with useIndex and index 3, "<TT
	 * index="3">" gives 14.
	 */
	private int insertStartTag(final StringBuffer sb, final int start, final String tag, final int index, final boolean useIndex) {
		if(useIndex) {
			final String tmp = "<" + tag + " index=\"" + Integer.toString(index) + "\">";
			sb.insert(start, tmp);
			return tmp.length();
		} else {
			sb.insert(start, "<" + tag + ">");
			return tag.length() + 2;
		}
	}

	private int insertEndTag(final StringBuffer sb, final int end, final String tag, final int index, final boolean useIndex) {
		sb.insert(end, "</" + tag + ">");
		return tag.length() + 3;
	}

	/**
	 * Scans consecutive close tags from end and returns the position of the one named tag. It
	 * returns -1 on reaching an open tag, other text or the buffer end.
	 */
	private int findRightEndTag(final StringBuffer sb, final String tag, int end) {
		while(end < sb.length()) {
			if(sb.charAt(end) == '<') {
				boolean closeTag = sb.charAt(end + 1) == '/';
				if(!closeTag)
					break;
				String closeTagName = sb.substring(end + 2, sb.indexOf(">", end + 2));
				if(tag.equals(closeTagName))
					return end;
				end += (3 + closeTagName.length());
			} else
				break;
		}

		return -1;
	}

	/**
	 * While an attribute-free "<tag>" precedes the candidate "</tag>", moves past that opener and
	 * searches again.
	 */
	private int findMatchingEndTag(final String string, final String tag, int startPos) {
		int endTagPos = string.indexOf("</" + tag + ">", startPos);
		while(endTagPos != -1) {
			int startTagPos = string.indexOf("<" + tag + ">", startPos);
			if(startTagPos == -1)
				break;
			if(startTagPos >= endTagPos)
				break;
			startPos = startTagPos + tag.length() + 2;
			if(startPos >= string.length()) {
				endTagPos = -1;
				break;
			}

			endTagPos = string.indexOf("</" + tag + ">", startPos);
		}

		return endTagPos;
	}
}
