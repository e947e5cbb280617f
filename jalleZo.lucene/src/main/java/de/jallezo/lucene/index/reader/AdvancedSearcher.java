/*
 * Runs one advanced dictionary search against a Lucene index and exposes the hits as headword
 * entries read by position. getInstance builds an analyzer from two weight tables, takes the
 * shared index reader and calls search. search turns the query map into a Lucene query through
 * QueryGenerator and keeps the hits in index order. If that query is a single HEADWORD_ADVANCED
 * term with no hits, search retries once with a fuzzy query on HEADWORD_FUZZY and records whether
 * the retry found anything. Failures reach callers as AdvancedSearchException carrying a resource
 * key.
 */
package de.jallezo.lucene.index.reader;

import de.jallezo.lucene.Activator;
import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.analyzer.AdvancedSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;
import de.jallezo.lucene.query.QueryGenerator;
import de.pansoft.lucene.queryParser.QueryParser;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;

/**
 * Search for query in lucene index
 */
public class AdvancedSearcher
{

    /**
     * Resource keys handed out through AdvancedSearchException.getKey, one per failure path in
     * search.
     */
    private static final String PARSE_ERROR        
        = "SearchView.error.parse";
    private static final String TOO_MANY_CLAUSES   
        = "SearchView.error.tooManyClauses";
    private static final String NO_QUERY_ERROR     
        = "SearchView.error.noQuery";
    private static final String SEARCH_ERROR       
        = "SearchView.error.search";
    private Map                 m_query;
    /**
     * Null until a search assigns it; getResultSize and getResultEntry then treat the result as
     * empty.
     */
    private Hits                m_hits;
    private boolean             m_lang1;
    private boolean             m_lang2;
    private IndexReader         m_indexReader;
    private QueryGenerator      m_queryGenerator  = new QueryGenerator();
    private Analyzer            m_analyzer;
    /**
     * Reset at the start of every search and set only when the fuzzy retry returns at least one
     * hit.
     */
    private boolean             m_isFuzzyResult;

    /**
     * DTO for a Headword
     */
    public static class HeadwordEntry
    {

        private String m_id;
        private int    m_lang;
        private int    m_langIndex;
        private int    m_compoundIndex;
        private String m_text;
        private String m_sortString;
        private String resultIcon;

        /**
         * The document must hold INDEX and either INDEX_LANG1 or INDEX_LANG2 as decimal strings;
         * when INDEX_LANG1 is absent the INDEX_LANG2 value is parsed, and a missing value makes
         * Integer.parseInt throw.
         */
        private HeadwordEntry(final Document document)
        {
            if (document.get("INDEX_LANG1") != null)
            {
                m_langIndex = Integer.parseInt(document.get("INDEX_LANG1"));
                m_lang = 1;
            }
            else
            {
                m_langIndex = Integer.parseInt(document.get("INDEX_LANG2"));
                m_lang = 2;
            }
            m_compoundIndex = Integer.parseInt(document.get("INDEX"));
            m_id = document.get("ID");
            m_text = document.get("NAME");
            m_sortString = document.get("SORTNAME");
            this.resultIcon = document.get("RESULT_ICON");
        }

        public String getId()
        {
            return m_id;
        }

        public int getLang()
        {
            return m_lang;
        }

        public int getLangIndex()
        {
            return m_langIndex;
        }

        public int getCompoundIndex()
        {
            return m_compoundIndex;
        }

        public String getText()
        {
            return m_text;
        }

        public String getResultIcon()
        {
            return this.resultIcon;
        }

        public String getSortString()
        {
            // Prefers the stored SORTNAME and otherwise computes the key from the display text
            // with normalize.
            return m_sortString != null ? m_sortString : normalize(m_text, m_lang);
        }
    }

    /**
     * Exception to hold all error keys for detected search problems
     */
    public static class AdvancedSearchException extends Exception
    {

        private static final long serialVersionUID = 5979575271422449134L;
        private String m_key;

        public AdvancedSearchException(final String key)
        {
            m_key = key;
        }

        /**
         * get error key for resources
         */
        public String getKey()
        {
            return m_key;
        }
    }

    /**
     * Constructor for lang settings and query
     * 
     * @param query
     *            Map of query
     * @param lang1
     *            use lang1 ?
     * @param lang2
     *            use lang2 ?
     */
    public AdvancedSearcher(final Map query, final boolean lang1,
        final boolean lang2)
    {
        m_query = query;
        m_lang1 = lang1;
        m_lang2 = lang2;
    }

    public IndexReader getIndexReader()
    {
        return m_indexReader;
    }

    public void setIndexReader(final IndexReader indexReader)
    {
        m_indexReader = indexReader;
    }

    public Analyzer getAnalyzer()
    {
        return m_analyzer;
    }

    public void setAnalyzer(final Analyzer analyzer)
    {
        m_analyzer = analyzer;
    }

    public int getResultSize()
    {
        if (m_hits != null)
        {
            return m_hits.length();
        }
        return 0;
    }

    /**
     * Retreive a Headword from sordted index
     * 
     * @param index
     *            index in result
     */
    public HeadwordEntry getResultEntry(final int index)
    {
        if (m_hits != null)
        {
            try
            {
                // The index is a position in the index-ordered hits, 0 to getResultSize() - 1; a
                // read failure is printed and yields null.
                return new HeadwordEntry(m_hits.doc(index));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Search query
     * 
     * @throws AdvancedSearchException
     *             for any reason we could not search
     */
    public void search() throws AdvancedSearchException
    {
        // Cleared first so a failed or non-fuzzy search never reports the flag left from an
        // earlier call.
        m_isFuzzyResult = false;

        Query query = null;
        try
        {
            query = m_queryGenerator.getQuery(m_lang1, m_lang2, m_query,
                m_analyzer);
        }
        catch (ParseException e)
        {
            // Only QueryGenerator's parse errors map to PARSE_ERROR; a parse failure in the fuzzy
            // rebuild falls into the Throwable handler and becomes SEARCH_ERROR.
            throw new AdvancedSearchException(PARSE_ERROR);
        }

        if (query == null)
        {
            throw new AdvancedSearchException(NO_QUERY_ERROR);
        }

        final IndexSearcher searcher = new IndexSearcher(m_indexReader);

        // The limit is a static BooleanQuery setting, so it holds for every query in the process;
        // expansions beyond 50000 clauses throw TooManyClauses, reported as TOO_MANY_CLAUSES.
        BooleanQuery.setMaxClauseCount(50000);

        try
        {
            // Index order rather than score keeps result positions in the order documents were
            // added.
            m_hits = searcher.search(query, Sort.INDEXORDER);

            // if a single advanced headword term found nothing,
            // retry with fuzzy search
            if(Activator.useFuzzySearch() && m_hits.length()==0 && query instanceof TermQuery)
            {
                TermQuery t = (TermQuery) query;
                if(!"HEADWORD_ADVANCED".equals(t.getTerm().field()))
                    return;
                
                float fuzziness;
                // TermQuery.toString includes the prefix HEADWORD_ADVANCED:, 18 characters, so
                // with the default boost the text decides: up to 4 characters gives 0.9, 5 to 8
                // gives 0.7, longer gives 0.8; abcdef yields length 24, hence 0.7.
                if(t.toString().length()<23)
                {
                    fuzziness = 0.9f;
                }
                else if(t.toString().length()<27)
                {
                    fuzziness = 0.7f;
                }
                else
                {
                    fuzziness = 0.8f;
                }
                // The term text is reparsed for HEADWORD_FUZZY so the analyzer produces that
                // field's form before fuzzy matching.
                query = new FuzzyQuery(rebuildQuery("HEADWORD_FUZZY", t.getTerm().text(), m_analyzer),fuzziness);
                m_hits = searcher.search(query, Sort.INDEXORDER);
                if(m_hits.length()>0)
                    m_isFuzzyResult = true;
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            throw new AdvancedSearchException(SEARCH_ERROR);
        }
        catch (final BooleanQuery.TooManyClauses e)
        {
            throw new AdvancedSearchException(TOO_MANY_CLAUSES);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw new AdvancedSearchException(SEARCH_ERROR);
        }
    }
    
    /**
     * Parses the content for the given field and returns the single term; the parsed query must be
     * a TermQuery, and the parser's own ParseException is rethrown as Lucene's ParseException with
     * the same message.
     */
    private Term rebuildQuery(final String field, final String content, final Analyzer analyzer) throws ParseException
    {
        final QueryParser queryParser = new QueryParser(field, analyzer);
        
        TermQuery query;
        try
        {
            query = (TermQuery) queryParser.parse(content);
        }
        catch (de.pansoft.lucene.queryParser.ParseException e)
        {
            throw new ParseException(e.getMessage());
        }
        
        return query.getTerm();
    }

    /**
     * Searches immediately, so the returned instance already holds results; an IOException while
     * getting the reader becomes SEARCH_ERROR, while errors from search propagate unchanged.
     */
    public static AdvancedSearcher getInstance(final Map query,
        final boolean lang1, final boolean lang2) throws AdvancedSearchException
    {
        final AdvancedSearcher instance = new AdvancedSearcher(query, lang1,
            lang2);
        final WeightTable weightTable = WeightTable.getInstance("NL");
        final WeightTable weightTableAC = WeightTable.getInstance("AC");

        final Analyzer analyzer = new AdvancedSearchAnalyzer(weightTable,
            weightTableAC);
        instance.setAnalyzer(analyzer);
        try
        {
            final IndexReader indexReader = LuceneFactory.getInstance()
                .getIndexReader();
            instance.setIndexReader(indexReader);
            instance.search();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            throw new AdvancedSearchException(SEARCH_ERROR);
        }

        return instance;
    }

    public boolean isFuzzyResult()
    {
        return this.m_isFuzzyResult;
    }
    
    /**
     * Builds a sort key: lowercase, drop a leading "to " for language 2, remove apostrophes and
     * spaces, fold listed accents, strip all but a-z and 0-9, and append @ if the input began with
     * an ASCII capital. Example: "L'Été" becomes "l'été", "lété", "lete", then "lete@".
     */
    static String normalize(String s, int lang) {
        boolean maius = false;
        if (s.matches("[A-Z](.*)"))
            maius = true;
    
        s = s.toLowerCase();
    
        // The capital check already ran, so "To Go" still ends as "go@".
        if (lang == 2)
            s = s.replaceAll("^to ", "");
    
        s = s.replaceAll("[' ]", "");
    
        s = s.replaceAll("[ÀÁÂÃÄÅàáãâäå]", "a");
        s = s.replaceAll("[ÈÉÊËèéêë]", "e");
        s = s.replaceAll("[ÌÍÎÏíìîï]", "i");
        s = s.replaceAll("[ÒÓÔÕÖØòóôöõø]", "o");
        s = s.replaceAll("[ÙÚÛÜúùûü]", "u");
        s = s.replaceAll("[Çç]", "c");
        s = s.replaceAll("[Ææ]", "ae");
        s = s.replaceAll("[Œœ]", "oe");
        s = s.replaceAll("ß", "ss");
        s = s.replaceAll("[Ññ]", "n");
    
        s = s.replaceAll("[^a-z0-9]", "");

        if (maius)
            s = s + "@";

        return s;
    }    
}
