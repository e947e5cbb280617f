/*
 * Loads per-character sort weights from tab-separated UTF-8 table files and serves them by
 * character. One table per type key is built once in the static initializer and kept in the shared
 * instances map, so getInstance only reads. Each constructor resolves its file, either as a
 * resource of the config bundle when an OSGi platform is running or from a chain of file-system
 * paths otherwise. It then parses every line into a Weight keyed by that line's first character.
 */
package de.jallezo.lucene.index.sort;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class WeightTable {
  public static final String WT_DIRECT_SEARCH = "DS";
  public static final String WT_NEUTRAL_LANGUAGE = "NL";
  public static final String WT_HEADWORD_AC = "AC";

  private static final String WEIGHTTABLE_PREFIX = "lucene/WeightTable.";
  private static final String DEFAULT_WEIGHTTABLE_PREFIX = "lucene/DefaultWeightTable.";
  private static final String WEIGHTTABLE_SUFFIX = ".tab";
  private static final String WEIGHTTABLE_ENCODING = "UTF-8";
  /**
   * Marker in the second column meaning an empty alphabetic weight; parseWeight turns it into "".
   */
  private static final String EMPTY_CHAR = "¬";
  
  /*
   * Fallback locations on the file system, used when the config bundle
   * is not available.
   */
  private static final String WORKSPACE_PREFIX = "..";
  private static final String HUDSON_PREFIX = "/var/lib/hudson/jobs/eLexicoDownloads/workspace";

  /**
   * Must be declared before the static block below, because static initializers run in text order
   * and the block puts into this map.
   */
  private static Map<String, WeightTable> instances = new HashMap<String, WeightTable>();
  
  /**
   * Returns null for any key other than the three constants, since no other table is ever built.
   */
  public static WeightTable getInstance(String p_type) {
    return instances.get(p_type);
  }
  
  
  /**
   * One parsed table row: the character plus up to five weight strings, which stay null when their
   * column is absent.
   */
  public static class Weight {
    private Character m_character;
    private String m_alphabeticWeight;
    private String m_upperLowercaseWeight;
    private String m_accentedWeight;
    private String m_blanksWeight;
    private String m_sortWeight;
    
    public String getAccentedWeight() {
      return m_accentedWeight;
    }
    public void setAccentedWeight(String accentedWeight) {
      m_accentedWeight = accentedWeight;
    }
    public String getAlphabeticWeight() {
      return m_alphabeticWeight;
    }
    public void setAlphabeticWeight(String alphabeticWeight) {
      m_alphabeticWeight = alphabeticWeight;
    }
    public String getBlanksWeight() {
      return m_blanksWeight;
    }
    public void setBlanksWeight(String blanksWeight) {
      m_blanksWeight = blanksWeight;
    }
    public String getSortWeight() {
      return m_sortWeight;
    }
    public void setSortWeight(String sortWeight) {
      m_sortWeight = sortWeight;
    }
    public String getUpperLowercaseWeight() {
      return m_upperLowercaseWeight;
    }
    public void setUpperLowercaseWeight(String upperLowercaseWeight) {
      m_upperLowercaseWeight = upperLowercaseWeight;
    }
    public Character getCharacter() {
      return m_character;
    }
    public void setCharacter(Character character) {
      m_character = character;
    }
    @Override
    public String toString() {
      return new StringBuilder("Weight [m_character=").append(m_character)
              .append(", m_alphabeticWeight=").append(m_alphabeticWeight)
              .append(", m_upperLowercaseWeight=").append(m_upperLowercaseWeight)
              .append(", m_accentedWeight=").append(m_accentedWeight)
              .append(", m_blanksWeight=").append(m_blanksWeight)
              .append(", m_sortWeight=").append(m_sortWeight)
              .append("]")
              .toString();
    }
  }

  private Map<Character, Weight>  m_weightMap = new HashMap<Character, Weight>();
  
  static {
    // Every table is loaded eagerly when the class is first used; a table that fails to load stays
    // registered but empty or partial.
    instances.put(WT_DIRECT_SEARCH, new WeightTable(WT_DIRECT_SEARCH));
    instances.put(WT_NEUTRAL_LANGUAGE, new WeightTable(WT_NEUTRAL_LANGUAGE));
    instances.put(WT_HEADWORD_AC, new WeightTable(WT_HEADWORD_AC));
  }
  
  private WeightTable(String p_path) {
    InputStream inputStream = null;
    try {
      Bundle bundle = Platform.getBundle("jalleZo.config");
      if (bundle != null) {
        String resourcePath = new StringBuilder(WEIGHTTABLE_PREFIX).append(p_path).append(WEIGHTTABLE_SUFFIX).toString();
        // The product-specific name "lucene/WeightTable.<type>.tab" is tried first, then
        // "lucene/DefaultWeightTable.<type>.tab".
        URL url = FileLocator.find(bundle, new Path(resourcePath), null);
        if (url == null) {
          resourcePath = new StringBuilder(DEFAULT_WEIGHTTABLE_PREFIX).append(p_path).append(WEIGHTTABLE_SUFFIX).toString();
          url = FileLocator.find(bundle, new Path(resourcePath), null);
        }
        // If neither resource exists, url is null and this call throws, which the catch below
        // reports, leaving the map empty.
        inputStream = url.openStream();
      } else {
        // Reads the public static PRODUCT_KEY through reflection; a missing class or field throws
        // and is caught below.
        Class<?> indexBuilder = Class.forName("de.jallezo.lucene.index.builder.IndexBuilder");
        Field fieldProductKey = indexBuilder.getField("PRODUCT_KEY");
        String productKey = (String)fieldProductKey.get(null);
        // Paths are tried in order: workspace product table, workspace default, then the same two
        // under the fixed absolute prefix. For type "DS" and key "X" the first is
        // "../jallezo.config.X/lucene/WeightTable.DS.tab".
        File f = new File(new StringBuilder(WORKSPACE_PREFIX).append("/jallezo.config." + productKey + "/").append(WEIGHTTABLE_PREFIX).append(p_path).append(WEIGHTTABLE_SUFFIX).toString());
        if (!f.exists()) {
          f = new File(new StringBuilder(WORKSPACE_PREFIX).append("/jallezo.config/").append(DEFAULT_WEIGHTTABLE_PREFIX).append(p_path).append(WEIGHTTABLE_SUFFIX).toString());
          if (!f.exists()) {
            f = new File(new StringBuilder(HUDSON_PREFIX).append("/jalleZo.config." + productKey + "/").append(WEIGHTTABLE_PREFIX).append(p_path).append(WEIGHTTABLE_SUFFIX).toString());
            if (!f.exists()) {
              f = new File(new StringBuilder(HUDSON_PREFIX).append("/jalleZo.config/").append(DEFAULT_WEIGHTTABLE_PREFIX).append(p_path).append(WEIGHTTABLE_SUFFIX).toString());
              if (!f.exists()) {
                throw new RuntimeException("Weight tables not found");
              }
            }
          }
        }
        inputStream = new FileInputStream(f);
      }
      Reader reader = new InputStreamReader(inputStream, WEIGHTTABLE_ENCODING);
      LineNumberReader lnr = new LineNumberReader(reader);
      String weight = null;
      // A later line for the same character replaces the earlier entry.
      while ((weight = lnr.readLine()) != null) {
        Weight w = parseWeight(weight);
        m_weightMap.put(w.getCharacter(), w);
      }
      lnr.close();
    } catch (Exception exc) {
      exc.printStackTrace();
    } finally {
      try {
        if (inputStream != null)
          inputStream.close();
      } catch (IOException e) {
        // ignore 
      }
    }
  }
  
  /**
   * Splits on tabs, and split drops trailing empty fields. Column 0 gives the key from its first
   * char, and column 1 is required: a line without a tab or an empty line throws. For "a\t¬\tx"
   * the result is 'a' with alphabetic "", upper/lower "x" and the rest null.
   */
  private Weight parseWeight(String weightString) {
    Weight weight = new Weight();
    String[] weightParts = weightString.split("\t");
    weight.setCharacter(new Character(weightParts[0].charAt(0)));
    if (weightParts[1] != null && weightParts[1].equals(EMPTY_CHAR))
      weight.setAlphabeticWeight("");
    else
      weight.setAlphabeticWeight(weightParts[1]);
    if (weightParts.length > 2)
      weight.setUpperLowercaseWeight(weightParts[2]);
    if (weightParts.length > 3)
      weight.setAccentedWeight(weightParts[3]);
    if (weightParts.length > 4)
      weight.setBlanksWeight(weightParts[4]);
    if (weightParts.length > 5)
      weight.setSortWeight(weightParts[5]);
    return weight;
  }
  
  /**
   * Returns null for characters the table does not list.
   */
  public Weight getWeight(char p_character) {
    return m_weightMap.get(new Character(p_character));
  }
}
