/*
 * Builds one Lucene query from a map of field names to user query strings plus two language flags.
 * getQuery optionally starts from a LANG term, then for each recognized key, in a fixed order,
 * parses the string against that field and merges it into the running result. Merging ANDs
 * everything together and keeps flat conjunctions of required clauses in a single BooleanQuery
 * instead of nesting them. A '#' in a query string is rewritten into a proximity phrase before
 * parsing, and a pair of date bounds is turned into a padded range on DATATION.
 */
package de.jallezo.lucene.query;

import de.pansoft.lucene.queryParser.QueryParser;

import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class QueryGenerator {
  /**
   * Only exactly one true flag adds a LANG restriction; both or neither leave the language open.
   * Map values are cast to String, so a non-String value throws ClassCastException. Returns null
   * when nothing applies.
   */
  public Query getQuery(boolean m_lang1, boolean m_lang2, Map m_query, Analyzer analyzer) throws ParseException {
    Query result = null;
    if (m_lang1 && !m_lang2)
      result = new TermQuery(new Term("LANG", "1"));
    if (!m_lang1 && m_lang2)
      result = new TermQuery(new Term("LANG", "2"));
    // The order of these checks fixes the order of clauses in the merged query; keys not listed
    // here are ignored.
    if (m_query.containsKey("ID"))
      result = enhanceQuery(result, "ID", (String)m_query.get("ID"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED", (String)m_query.get("HEADWORD_ADVANCED"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED_SEP"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED_SEP", (String)m_query.get("HEADWORD_ADVANCED_SEP"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED_JAP"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED_JAP", (String)m_query.get("HEADWORD_ADVANCED_JAP"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED_AC"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED_AC", (String)m_query.get("HEADWORD_ADVANCED_AC"), analyzer);
    if (m_query.containsKey("FULL_TEXT"))
      result =enhanceQuery(result, "FULL_TEXT", (String)m_query.get("FULL_TEXT"), analyzer);
    if (m_query.containsKey("FULL_TEXT_JAP"))
      result =enhanceQuery(result, "FULL_TEXT_JAP", (String)m_query.get("FULL_TEXT_JAP"), analyzer);
    if (m_query.containsKey("AUTHORS"))
      result =enhanceQuery(result, "AUTHORS", (String)m_query.get("AUTHORS"), analyzer);
    if (m_query.containsKey("CATEGORY"))
      result =enhanceQuery(result, "CATEGORY", (String)m_query.get("CATEGORY"), analyzer);
    if (m_query.containsKey("DATATION"))
      result =enhanceQuery(result, "DATATION", (String)m_query.get("DATATION"), analyzer);
    if (m_query.containsKey("ETIMOLOGY"))
      result =enhanceQuery(result, "ETIMOLOGY", (String)m_query.get("ETIMOLOGY"), analyzer);
    if (m_query.containsKey("GOVERN"))
      result =enhanceQuery(result, "GOVERN", (String)m_query.get("GOVERN"), analyzer);
    if (m_query.containsKey("GRAMMAR"))
      result =enhanceQuery(result, "GRAMMAR", (String)m_query.get("GRAMMAR"), analyzer);
    if (m_query.containsKey("PHRASEOLOGY"))
      result =enhanceQuery(result, "PHRASEOLOGY", (String)m_query.get("PHRASEOLOGY"), analyzer);
    if (m_query.containsKey("PHRASAL_VERBS"))
      result =enhanceQuery(result, "PHRASAL_VERBS", (String)m_query.get("PHRASAL_VERBS"), analyzer);
    if (m_query.containsKey("TRANSLATION"))
      result =enhanceQuery(result, "TRANSLATION", (String)m_query.get("TRANSLATION"), analyzer);
    if (m_query.containsKey("SYNONIMS"))
      result =enhanceQuery(result, "SYNONIMS", (String)m_query.get("SYNONIMS"), analyzer);
    if (m_query.containsKey("INFLECTION"))
      result =enhanceQuery(result, "INFLECTION", (String)m_query.get("INFLECTION"), analyzer);
    if (m_query.containsKey("NOMENCLATURE"))
      result =enhanceQuery(result, "NOMENCLATURE", (String)m_query.get("NOMENCLATURE"), analyzer);
    if (m_query.containsKey("XSIN"))
      result =enhanceQuery(result, "XSIN", (String)m_query.get("XSIN"), analyzer);
    if (m_query.containsKey("XCONTR"))
      result =enhanceQuery(result, "XCONTR", (String)m_query.get("XCONTR"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED_MONO"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED_MONO", (String)m_query.get("HEADWORD_ADVANCED_MONO"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED_POLY"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED_POLY", (String)m_query.get("HEADWORD_ADVANCED_POLY"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED_MONO_AC"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED_MONO_AC", (String)m_query.get("HEADWORD_ADVANCED_MONO_AC"), analyzer);
    if (m_query.containsKey("HEADWORD_ADVANCED_POLY_AC"))
      result =enhanceQuery(result, "HEADWORD_ADVANCED_POLY_AC", (String)m_query.get("HEADWORD_ADVANCED_POLY_AC"), analyzer);
    if (m_query.containsKey("EN_TEXT"))
      result =enhanceQuery(result, "EN_TEXT", (String)m_query.get("EN_TEXT"), analyzer);
    if (m_query.containsKey("FR_TEXT"))
      result =enhanceQuery(result, "FR_TEXT", (String)m_query.get("FR_TEXT"), analyzer);
    if (m_query.containsKey("ES_TEXT"))
      result =enhanceQuery(result, "ES_TEXT", (String)m_query.get("ES_TEXT"), analyzer);
    if (m_query.containsKey("DE_TEXT"))
      result =enhanceQuery(result, "DE_TEXT", (String)m_query.get("DE_TEXT"), analyzer);
    if (m_query.containsKey("FULL_TEXT_PHRASES"))
      result =enhanceQuery(result, "FULL_TEXT_PHRASES", (String)m_query.get("FULL_TEXT_PHRASES"), analyzer);
    if (m_query.containsKey("FULL_TEXT_ETIMOLOGY"))
      result =enhanceQuery(result, "FULL_TEXT_ETIMOLOGY", (String)m_query.get("FULL_TEXT_ETIMOLOGY"), analyzer);
    if (m_query.containsKey("FULL_TEXT_DEFINITIONS"))
      result =enhanceQuery(result, "FULL_TEXT_DEFINITIONS", (String)m_query.get("FULL_TEXT_DEFINITIONS"), analyzer);
    if (m_query.containsKey("FULL_TEXT_DERIVATIVES"))
      result =enhanceQuery(result, "FULL_TEXT_DERIVATIVES", (String)m_query.get("FULL_TEXT_DERIVATIVES"), analyzer);
    if (m_query.containsKey("FULL_TEXT_PROVERBS"))
      result =enhanceQuery(result, "FULL_TEXT_PROVERBS", (String)m_query.get("FULL_TEXT_PROVERBS"), analyzer);
    if (m_query.containsKey("FULL_TEXT_QUOTATIONS"))
      result =enhanceQuery(result, "FULL_TEXT_QUOTATIONS", (String)m_query.get("FULL_TEXT_QUOTATIONS"), analyzer);
    // Applies only when both bounds are present, and is ANDed with any plain DATATION query
    // already merged. For example, from "800" and to "1200" give "[0800 TO 1200]".
    if (m_query.containsKey("DATATION_FROM") && m_query.containsKey("DATATION_TO")) {
      String dateRange = createDateRangeQuery((String)m_query.get("DATATION_FROM"), (String)m_query.get("DATATION_TO"));
      result =enhanceQuery(result, "DATATION",dateRange, analyzer);
    }
    if (m_query.containsKey("NUMBER"))
      result =enhanceQuery(result, "NUMBER", (String)m_query.get("NUMBER"), analyzer);
    if (m_query.containsKey("ARTICLE"))
      result =enhanceQuery(result, "ARTICLE", (String)m_query.get("ARTICLE"), analyzer);
    if (m_query.containsKey("TYPE"))
      result =enhanceQuery(result, "TYPE", (String)m_query.get("TYPE"), analyzer);
    if (m_query.containsKey("YEAR"))
      result =enhanceQuery(result, "YEAR", (String)m_query.get("YEAR"), analyzer);
    if (m_query.containsKey("TITLE"))
      result =enhanceQuery(result, "TITLE", (String)m_query.get("TITLE"), analyzer);
    if (m_query.containsKey("KEYWORD"))
      result =enhanceQuery(result, "KEYWORD", (String)m_query.get("KEYWORD"), analyzer);
    return result;
  }
  
  /**
   * Null or empty values leave the query unchanged. The field becomes the parser's default field,
   * and the parser's own exception is rethrown as Lucene's ParseException with the same message.
   */
  private Query enhanceQuery(Query query, String field, String value, Analyzer m_analyzer) throws ParseException {
    if (value == null || value.length() <= 0)
      return query;
    QueryParser queryParser = new QueryParser(field, m_analyzer);
    Query toAdd = null;
    try {
      value = handleNearShortcut(value);
      toAdd = queryParser.parse(value);
    } catch (de.pansoft.lucene.queryParser.ParseException e) {
      throw new ParseException(e.getMessage());
    }
    query = mergeQueries(query, toAdd);
    return query;
  }
  
  private String createDateRangeQuery(String fromString, String toString) {
    String dateQuery = "[";
    dateQuery += completDateString(fromString);
    dateQuery += " TO ";
    dateQuery += completDateString(toString);
    dateQuery += "]";
    return dateQuery;
  }
  
  /**
   * Left-pads with zeros to four characters so years compare correctly as strings in a term range;
   * "95" becomes "0095", and longer input is unchanged.
   */
  private String completDateString(String dateString) {
    StringBuffer result = new StringBuffer(dateString);
    int digetsMissing = 4 - result.length();
    while (digetsMissing > 0) {
      result.insert(0, "0");
      digetsMissing--;
    }
    return result.toString();
  }
  
  /**
   * Wraps the words around the first and last '#' into a phrase with slop 3, then deletes every
   * '#'. Tracing "x a # b": the backward scan stops after "a" at start 2, and the forward scan
   * ends past "b" at end 7. The inserts give "x \"a # b\"~3", which becomes "x \"a  b\"~3". Any
   * exception is rethrown as ParseException.
   */
  private String handleNearShortcut(String p_query) throws ParseException {
    try {
      if (p_query != null && p_query.indexOf('#') != -1) {
        int start = p_query.indexOf('#');
        boolean alphanum = false;
        while (--start > 0) {
          if (Character.isLetterOrDigit(p_query.charAt(start))) {
            alphanum = true;
            continue;
          }
          if (alphanum) {
            start++;
            break;
          }
        }
        int end = p_query.lastIndexOf('#');
        alphanum = false;
        while (++end < p_query.length()) {
          if (Character.isLetterOrDigit(p_query.charAt(end))) {
            alphanum = true;
            continue;
          }
          if (alphanum)
            break;
        }
        StringBuffer query = new StringBuffer(p_query);
        query.insert(start, '"');
        // The first insert shifted the text right by one, so end+1 is the position just past the
        // last word.
        query.insert(end+1, "\"~3");
        return query.toString().replaceAll("#", "");
      }
    } catch (Throwable t) {
      throw new ParseException(t.getMessage());
    }
    return p_query;
  }
  
  /**
   * ANDs two queries, returning the other when either is null. A flat BooleanQuery absorbs the
   * other side: the added query's clauses are copied into origin, or a non-boolean query is added
   * as one required clause. When a side is not flat, both are nested as required clauses in a new
   * BooleanQuery. Note that origin or addedQuery may be modified in place.
   */
  private Query mergeQueries(Query origin, Query addedQuery) {
    if (origin == null)
      return addedQuery;
    if (addedQuery == null)
      return origin;
    if (origin instanceof BooleanQuery && addedQuery instanceof BooleanQuery){
      if (testBooleanQuery((BooleanQuery) origin) && testBooleanQuery((BooleanQuery)addedQuery)) {
       BooleanClause[] clausesToAdd = ((BooleanQuery)addedQuery).getClauses();
       for (int i = 0; i < clausesToAdd.length; i++) {
         ((BooleanQuery)origin).add(clausesToAdd[i]);
       }
       return origin;
      } else 
        origin = stackQuery(origin, addedQuery);
    } else if (origin instanceof BooleanQuery) {
      if (testBooleanQuery((BooleanQuery) origin)) {
        ((BooleanQuery) origin).add(addedQuery, true, false);
      } else 
        origin = stackQuery(origin, addedQuery);
    } else if (addedQuery instanceof BooleanQuery) {
      if (testBooleanQuery((BooleanQuery) addedQuery)) {
        ((BooleanQuery) addedQuery).add(origin, true, false);
        origin = addedQuery;
      } else 
        origin = stackQuery(origin, addedQuery);
    } else {
      origin = stackQuery(origin, addedQuery);
    }
    return origin;
  }
  
  /**
   * Treats a query as a flat conjunction when it has exactly one clause, whatever that clause's
   * flags, or when every clause is required and none is prohibited; zero clauses also pass.
   */
  private boolean testBooleanQuery(BooleanQuery p_query) {
    BooleanClause[] clauses = p_query.getClauses();
    // if there is only one clause, don't consider it as boolean queries - it's not
    if (clauses.length == 1)
      return true;
    for (int i = 0; i < clauses.length; i++) {
      if (clauses[i].required == false || clauses[i].prohibited == true) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Both queries become required, non-prohibited clauses, so each keeps its own inner structure
   * intact.
   */
  private BooleanQuery stackQuery(Query query_1, Query query_2) {
    BooleanQuery tempQuery = new BooleanQuery();
    tempQuery.add(query_1, true, false);
    tempQuery.add(query_2, true, false);
    return tempQuery;
  }
}
