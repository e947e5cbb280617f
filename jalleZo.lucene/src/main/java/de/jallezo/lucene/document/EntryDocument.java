/*
 * Shared list of Lucene field names, so that indexing and search code use the same strings. As
 * interface fields they are implicitly public static final compile-time constants and are inlined
 * into callers, so a changed value only takes effect in classes recompiled against it.
 */
package de.jallezo.lucene.document;

/**
 * Each value must stay distinct, because Lucene keys fields by name and two constants with one
 * string would address the same field. Changing a value also leaves fields in existing indexes
 * under the old name.
 */
public interface EntryDocument {

	/**
	 * AdvancedSearchAnalyzer maps this field to a whitespace-only tokenizer, so an ID is indexed
	 * as its whitespace-separated pieces and not through DefaultAnalyzer.
	 */
	public static final String FIELD_ID = "ID";
	public static final String FIELD_LANG = "LANG";
	public static final String FIELD_NAME = "NAME";
	public static final String FIELD_SORTNAME = "SORTNAME";

	public static final String FIELD_OMOGRAPH = "OMOGRAPH";
	public static final String FIELD_FREQUENCY = "FREQUENCY";

	public static final String FIELD_HEADWORD_LANG1 = "HEADWORD_LANG1";
	public static final String FIELD_HEADWORD_LANG2 = "HEADWORD_LANG2";
	/**
	 * The stored string differs from the constant's suffix (HEADWORD, not HEADWORD_NEUTRAL), so
	 * code must use the constant and not build the string itself; INDEX below follows the same
	 * pattern.
	 */
	public static final String FIELD_HEADWORD_NEUTRAL = "HEADWORD";
	public static final String FIELD_HEADWORD_NEUTRAL_ES = "HEADWORD_ES";

	public static final String FIELD_RESULT_ICON = "RESULT_ICON";
	public static final String FIELD_INDEX_LANG1 = "INDEX_LANG1";
	public static final String FIELD_INDEX_LANG2 = "INDEX_LANG2";
	public static final String FIELD_INDEX_NEUTRAL = "INDEX";
	public static final String FIELD_HEADWORD_FUZZY = "HEADWORD_FUZZY";

	/**
	 * Not registered in AdvancedSearchAnalyzer, so there this field and its JAP, SEP, MONO and
	 * POLY variants fall back to DefaultAnalyzer over the full weight table.
	 */
	public static final String FIELD_HEADWORD_ADVANCED = "HEADWORD_ADVANCED";
	public static final String FIELD_HEADWORD_ADVANCED_JAP  = "HEADWORD_ADVANCED_JAP";
	public static final String FIELD_HEADWORD_ADVANCED_SEP  = "HEADWORD_ADVANCED_SEP";
	
	public static final String FIELD_PHRASEOLOGY = "PHRASEOLOGY";
	public static final String FIELD_PHRASAL_VERBS = "PHRASAL_VERBS";
	public static final String FIELD_TRANSLATION = "TRANSLATION";
	public static final String FIELD_SYNONIMS = "SYNONIMS";
	public static final String FIELD_INFLECTION = "INFLECTION";
	
	public static final String FIELD_FULL_TEXT = "FULL_TEXT";
	public static final String FIELD_FULL_TEXT_JAP  = "FULL_TEXT_JAP";
	
	public static final String FIELD_EN_TEXT = "EN_TEXT";
	public static final String FIELD_FR_TEXT = "FR_TEXT";
	public static final String FIELD_ES_TEXT = "ES_TEXT";
	public static final String FIELD_DE_TEXT = "DE_TEXT";

	public static final String FIELD_TITLE = "TITLE";
	public static final String FIELD_AUTHORS = "AUTHORS";
	public static final String FIELD_CATEGORY = "CATEGORY";
	public static final String FIELD_DATATION = "DATATION";
	public static final String FIELD_ETIMOLOGY = "ETIMOLOGY";
	public static final String FIELD_GOVERN = "GOVERN";
	public static final String FIELD_GRAMMAR = "GRAMMAR";
	public static final String FIELD_NUMBER = "NUMBER";
	public static final String FIELD_ARTICLE = "ARTICLE";
	public static final String FIELD_TYPE = "TYPE";
	public static final String FIELD_KEYWORD = "KEYWORD";
	public static final String FIELD_YEAR = "YEAR";
	public static final String FIELD_NOMENCLATURE = "NOMENCLATURE";
	public static final String FIELD_DATATION_FROM = "DATATION_FROM";
	public static final String FIELD_DATATION_TO = "DATATION_TO";

	public static final String FIELD_XSIN = "XSIN";
	public static final String FIELD_XCONTR = "XCONTR";
	
	public static final String FIELD_CONTENT = "CONTENT";

	public static final String FIELD_HEADWORD_ADVANCED_MONO = "HEADWORD_ADVANCED_MONO";
	public static final String FIELD_HEADWORD_ADVANCED_POLY = "HEADWORD_ADVANCED_POLY";
	
	/**
	 * AdvancedSearchAnalyzer gives these three fields one shared DefaultAnalyzer built on the
	 * autocomplete weight table. A new autocomplete field must be registered there as well, or it
	 * is analyzed with the full table.
	 */
	public static final String FIELD_HEADWORD_ADVANCED_AC = "HEADWORD_ADVANCED_AC";
	public static final String FIELD_HEADWORD_ADVANCED_MONO_AC = "HEADWORD_ADVANCED_MONO_AC";
	public static final String FIELD_HEADWORD_ADVANCED_POLY_AC = "HEADWORD_ADVANCED_POLY_AC";
	
	public static final String FIELD_FULL_TEXT_PHRASES = "FULL_TEXT_PHRASES";
	
	public static final String FIELD_FULL_TEXT_ETIMOLOGY = "FULL_TEXT_ETIMOLOGY";
	public static final String FIELD_FULL_TEXT_DEFINITIONS = "FULL_TEXT_DEFINITIONS";
	public static final String FIELD_FULL_TEXT_DERIVATIVES = "FULL_TEXT_DERIVATIVES";
	public static final String FIELD_FULL_TEXT_PROVERBS = "FULL_TEXT_PROVERBS";
	public static final String FIELD_FULL_TEXT_QUOTATIONS = "FULL_TEXT_QUOTATIONS";

	public static final String FIELD_GR_ALPHA = "GR_ALPHA";
	public static final String FIELD_GR_LENGTH = "GR_LENGTH";
	public static final String FIELD_GR_GRAMM = "GR_GRAMM";
	public static final String FIELD_GR_ETYM = "GR_ETYM";
	public static final String FIELD_GR_DATE = "GR_DATE";

}
