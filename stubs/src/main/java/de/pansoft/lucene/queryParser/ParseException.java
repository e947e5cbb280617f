// Stand-in for pansoft's query parser exception (de.pansoft.lucene.queryParser.ParseException):
// carries the message of Lucene 1.4.3's own ParseException.
package de.pansoft.lucene.queryParser;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
