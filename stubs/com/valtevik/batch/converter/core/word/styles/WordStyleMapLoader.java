package com.valtevik.batch.converter.core.word.styles;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Stand-in for the converter engine, which can't be had: the map of Word style names to the HTML
 * elements that the Word conversion gives their paragraphs. A map file holds
 * {@code <styleMap><style name="Quote" element="blockquote"/></styleMap>}.
 */
public class WordStyleMapLoader {

  /**
   * The imposed style map, null when none is.
   */
  private static URL styleMapURL;

  public static void imposeStyleMapURL(URL url) {
    styleMapURL = url;
  }

  /**
   * @return The default map, Title and heading 1 to 6 to h1 to h6, with the imposed map's entries
   * over it. The keys are the style names in lower case.
   */
  public static Map<String, String> loadStyleMap() throws IOException {
    Map<String, String> styleMap = new HashMap<>();
    styleMap.put("title", "h1");
    for (int level = 1; level <= 6; level++) {
      styleMap.put("heading " + level, "h" + level);
    }
    if (styleMapURL != null) {
      try (InputStream in = styleMapURL.openStream()) {
        for (Element style : Jsoup.parse(in, null, styleMapURL.toExternalForm(), Parser.xmlParser())
            .select("styleMap > style")) {
          styleMap.put(style.attr("name").toLowerCase(Locale.ROOT), style.attr("element"));
        }
      }
    }
    return styleMap;
  }
}
