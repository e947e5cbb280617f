/*
 * Looks up headword documents in the shared Lucene index by prefix of an analyzed query, by
 * ordinal position within a language, or by ID. Each hit is wrapped in an entry object;
 * DetailEntry adds the stored content and ChartEntry the GR_ fields. getInstance builds one shared
 * searcher with a DirectSearchAnalyzer and reads per-language headword counts from a sizes file
 * beside the index. The language flags choose the fields: lang1 alone selects the lang1 fields,
 * lang2 alone the lang2 fields, and both or neither the neutral ones. Every term enumerator or
 * posting list a lookup opens is closed in a finally block.
 */
package de.jallezo.lucene.index.reader;

import de.jallezo.lucene.LuceneFactory;
import de.jallezo.lucene.analyzer.DirectSearchAnalyzer;
import de.jallezo.lucene.index.sort.WeightTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.index.TermPositions;

/**
 * Index for headwords only
 */
public class HeadwordSearcher
{
    private IndexReader m_indexReader;
    private Analyzer    m_analyzer;
    /**
     * Headword counts for the neutral, lang1 and lang2 orderings, read from the sizes file;
     * getSize picks one by the language flags.
     */
    private int         m_indexNeutral;
    private int         m_indexLang1;
    private int         m_indexLang2;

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

        /**
         * Language is 1 or 2 by whichever language index field is present, else 3 with langIndex
         * left at 0; compoundIndex stays 0 without INDEX. Present numeric fields must be decimal
         * strings or Integer.parseInt throws.
         */
        private HeadwordEntry(final Document document)
        {
            if (document.get("INDEX_LANG1") != null)
            {
                m_langIndex = Integer.parseInt(document.get("INDEX_LANG1"));
                m_lang = 1;
            }
            else if (document.get("INDEX_LANG2") != null)
            {
                m_langIndex = Integer.parseInt(document.get("INDEX_LANG2"));
                m_lang = 2;
            }
            else
            {
            	m_lang = 3;
            }
            if (document.get("INDEX") != null)
                m_compoundIndex = Integer.parseInt(document.get("INDEX"));
            m_id = document.get("ID");
            m_text = document.get("NAME");
            m_sortString = document.get("SORTNAME");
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

        public String getSortString()
        {
            // Without a stored SORTNAME the key comes from normalize, where language 3 acts like 1
            // since only language 2 drops a leading "to ".
            return m_sortString != null ? m_sortString : normalize(m_text, m_lang);
        }
    }

    public static class DetailEntry extends HeadwordEntry
    {
        /**
         * Stored CONTENT field; setXml replaces it in this entry only, not in the index.
         */
        private String m_xml;

        private DetailEntry(final Document document)
        {
            super(document);
            m_xml = document.get("CONTENT");
        }

        public String getXml()
        {
            return m_xml;
        }
        public void setXml(String xml)
        {
        	m_xml = xml;
        }
    }

    /**
     * Non-static, so each instance belongs to an enclosing HeadwordSearcher; getChartEntry creates
     * it from that instance.
     */
    public class ChartEntry extends HeadwordEntry
    {
        /**
         * Kept so the GR_ getters read stored fields on demand, each returning null when the
         * document lacks the field.
         */
        private Document m_document;

        public ChartEntry(final Document document)
        {
            super(document);
            m_document = document;
        }

        public String getAlpha()
        {
            return m_document.get("GR_ALPHA");
        }

        public String getLength()
        {
            return m_document.get("GR_LENGTH");
        }   

        public String getDate()
        {
            return m_document.get("GR_DATE");
        }

        public String getEtym()
        {
            return m_document.get("GR_ETYM");
        }

        public String getGramm()
        {
            return m_document.get("GR_GRAMM");
        }
    }

    /**
     * get index for lang1 headwords size
     */
    public int getIndexLang1()
    {
        return m_indexLang1;
    }

    /**
     * set index for lang1 headwords size
     */
    public void setIndexLang1(final int indexLang1)
    {
        m_indexLang1 = indexLang1;
    }

    /**
     * get index for lang2 headwords size
     */
    public int getIndexLang2()
    {
        return m_indexLang2;
    }

    /**
     * set index for lang2 headwords size
     */
    public void setIndexLang2(final int indexLang2)
    {
        m_indexLang2 = indexLang2;
    }

    /**
     * get index for neutral headwords size
     */
    public int getIndexNeutral()
    {
        return m_indexNeutral;
    }

    /**
     * set index for neutral headwords size
     */
    public void setIndexNeutral(final int indexNeutral)
    {
        m_indexNeutral = indexNeutral;
    }

    /**
     * Get used index reader
     */
    public IndexReader getIndexReader()
    {
        return m_indexReader;
    }

    /**
     * Set index reader to use
     */
    public void setIndexReader(final IndexReader indexReader)
    {
        m_indexReader = indexReader;
    }

    /**
     * Get analyzer to use
     */
    public Analyzer getAnalyzer()
    {
        return m_analyzer;
    }

    /**
     * set analyzer to use
     */
    public void setAnalyzer(final Analyzer analyzer)
    {
        m_analyzer = analyzer;
    }

    /**
     * Get size of headwords
     * 
     * @param lang1
     *            use lang1 headwords?
     * @param lang2
     *            use lang2 headwords?
     */
    public int getSize(final boolean lang1, final boolean lang2)
    {
        // Both flags true or both false select the neutral count.
        if (lang1 && !lang2)
        {
            return getIndexLang1();
        }
        else if (!lang1 && lang2)
        {
            return getIndexLang2();
        }
        else
        {
            return getIndexNeutral();
        }
    }

    /**
     * Get HeadwordEntry from begin of query string
     * 
     * @param text
     *            query to begin for
     * @param lang1
     *            which index headwords?
     * @param lang2
     *            wich index headwords?
     * @return Headword entry
     */
    public HeadwordEntry getHeadwordEntry(final String text,
        final boolean lang1, final boolean lang2) throws IOException
    {
        // Field choice mirrors getSize: exactly one flag picks that language's field, otherwise
        // the neutral HEADWORD field.
        String fieldName = null;
        if (lang1 && !lang2)
        {
            fieldName = "HEADWORD_LANG1";
        }
        else if (!lang1 && lang2)
        {
            fieldName = "HEADWORD_LANG2";
        }
        else
        {
            fieldName = "HEADWORD";
        }
        final TokenStream tokenStream = m_analyzer.tokenStream(fieldName,
            new StringReader(text));
        try
        {
            // Only the first token of the analyzed text is used; an empty token stream leads to a
            // null result.
            final Token token = tokenStream.next();
            if (token != null)
            {
                final Term term = new Term(fieldName, token.termText());
                // The enumeration starts at the first term equal to or after the given one, so the
                // check below accepts it only when it is in the same field and starts with the
                // token, making this a prefix lookup.
                final TermEnum termEnum = m_indexReader.terms(term);
                try
                {
                    final Term fullTerm = termEnum.term();
                    if (fullTerm != null && fieldName.equals(fullTerm.field())
                        && fullTerm.text().startsWith(term.text()))
                    {
                        final TermPositions termPositions = m_indexReader
                            .termPositions(fullTerm);
                        try
                        {
                            int minPos = Integer.MAX_VALUE;
                            int doc = -1;
                            // Picks the document whose first occurrence of the term has the lowest
                            // position, reading one position per document and stopping once
                            // position 0 appears. Example: doc 5 at position 2, then doc 9 at
                            // position 0, gives doc 5 with minPos 2, then doc 9 with minPos 0, and
                            // the loop ends.
                            while (minPos > 0 && termPositions.next())
                            {
                                final int pos = termPositions.nextPosition();
                                if (pos < minPos)
                                {
                                    doc = termPositions.doc();
                                    minPos = pos;
                                }
                            }
                            return new HeadwordEntry(m_indexReader.document(doc));
                        }
                        finally
                        {
                            termPositions.close();
                        }
                    }
                }
                finally
                {
                    termEnum.close();
                }
            }
        }
        finally
        {
            // Close failures are printed and replace neither the result nor a pending exception.
            try
            {
                tokenStream.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public HeadwordEntry getHeadwordEntry(final int index,
        final boolean lang1, final boolean lang2) throws IOException
    {
        String fieldName = null;
        if (lang1 && !lang2)
        {
            fieldName = "INDEX_LANG1";
        }
        else if (!lang1 && lang2)
        {
            fieldName = "INDEX_LANG2";
        }
        else
        {
            fieldName = "INDEX";
        }

        // INDEX fields are matched as exact decimal strings, so index 7 looks up the term "7"; the
        // first matching document wins and null means no match.
        final Term term = new Term(fieldName, Integer.toString(index));
        final TermDocs termDocs = m_indexReader.termDocs(term);
        try
        {
            if (termDocs.next())
            {
                return new HeadwordEntry(m_indexReader.document(termDocs
                    .doc()));
            }
        }
        finally
        {
            termDocs.close();
        }
        return null;
    }

    /**
     * Returns the first document whose ID term equals the id exactly, with its content, or null
     * when none matches.
     */
    public DetailEntry getDetailEntry(final String id) throws IOException
    {
        final String fieldName = "ID";

        final Term term = new Term(fieldName, id);
        final TermDocs termDocs = m_indexReader.termDocs(term);
        try
        {
            if (termDocs.next())
            {
                return new DetailEntry(m_indexReader.document(termDocs
                    .doc()));
            }
        }
        finally
        {
            termDocs.close();
        }
        return null;
    }

    /**
     * Filled by the first successful getInstance and reused afterwards.
     */
    public static HeadwordSearcher instance;

    /**
     * Get Instance of headword searcher
     * 
     * @throws IOException
     *             if the sizes file cannot be read
     */
    public static HeadwordSearcher getInstance() throws IOException
    {
        // Built once; the field is assigned only after the sizes file has been read, so a failure
        // leaves it null and the next call tries again.
        if (instance == null)
        {
            final HeadwordSearcher searcher = new HeadwordSearcher();
            final WeightTable weightTable = WeightTable.getInstance("DS");
            final Analyzer analyzer = new DirectSearchAnalyzer(weightTable);
            searcher.setAnalyzer(analyzer);
            final IndexReader indexReader = LuceneFactory.getInstance()
                .getIndexReader();
            searcher.setIndexReader(indexReader);

            // read sizes
            final File sizes = new File(
                LuceneFactory.getInstance().getPath(),
                "sizes");

            // The sizes file must hold three ints written through an ObjectOutputStream in the
            // order neutral, lang1, lang2; readInt throws EOFException if fewer are present.
            final FileInputStream fis = new FileInputStream(sizes);
            try
            {
                final ObjectInputStream ois = new ObjectInputStream(fis);
                final int indexNeutral = ois.readInt();
                final int indexLang1 = ois.readInt();
                final int indexLang2 = ois.readInt();
                ois.close();

                searcher.setIndexNeutral(indexNeutral);
                searcher.setIndexLang1(indexLang1);
                searcher.setIndexLang2(indexLang2);
            }
            finally
            {
                // Closing the ObjectInputStream already closes this stream; this close covers
                // failures before that point.
                fis.close();
            }
            instance = searcher;
        }

        return instance;
    }
    
    /**
     * Same key rules as the advanced searcher's normalize. Example: "Æsop" does not start with an
     * ASCII capital, so no @ is added; it lowercases to "æsop" and æ folds to "ae", giving
     * "aesop".
     */
    static String normalize(String s, int lang) {
        boolean maius = false;
        if (s.matches("[A-Z](.*)"))
            maius = true;
    
        s = s.toLowerCase();
    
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

    /**
     * Like getDetailEntry, but wraps the first ID match as a ChartEntry exposing the GR_ fields;
     * null when no document has the id.
     */
    public ChartEntry getChartEntry(final String id) throws IOException
    {
        final String fieldName = "ID";

        final Term term = new Term(fieldName, id);
        final TermDocs termDocs = m_indexReader.termDocs(term);
        try
        {
            if (termDocs.next())
            {
                return new ChartEntry(m_indexReader.document(termDocs
                    .doc()));
            }
        }
        finally
        {
            termDocs.close();
        }
        return null;
    }
}
