package com.valtevik.dynamic.resources.converter;

import com.valtevik.batch.converter.core.extensions.ExtensionGetter;
import com.valtevik.batch.converter.core.word.styles.WordStyleMapLoader;

import java.io.IOException;
import java.util.Arrays;

import org.apache.xml.resolver.Catalog;
import org.dita.dost.util.CatalogUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.basic.util.URLUtil;

/**
 * A reader which converter Word documents into DITA.
 * It is a facade for the Dynamic Document Converter.
 */
public class WordConverterReader extends ConverterReader {
  /**
   * Do logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(WordConverterReader.class.getName());
  /**
   * Possible locations for the custom word style map.
   */
  private static final String[] WORD_STYLE_MAP_LOCATIONS = {
      "com.valtevik.dynamic.resources.converter.config:wordStyleMap.xml",
      "plugin:com.valtevik.dynamic.resources.converter:wordStyleMap.xml"
  };
  
  
  /**
   * Imposes the word style map URL from the first location that resolves
   * to an existing local file.
   */
  public WordConverterReader() {
    // The style map is imposed by a static call on every construction, and the locations are tried
    // in array order, so the config entry wins over the plugin's own map.
    Catalog uriResolver = CatalogUtils.getCatalogResolver().getCatalog();
    for (int i = 0; i < WORD_STYLE_MAP_LOCATIONS.length; i++) {
      String wordStyleMap = WORD_STYLE_MAP_LOCATIONS[i];
      try {
        String wordStyleMapUri = uriResolver.resolveURI(wordStyleMap);
        // A null or unchanged result means the catalog has no mapping; such locations, and those
        // whose local file is missing, are skipped.
        if (wordStyleMapUri != null && 
            !wordStyleMap.equals(wordStyleMapUri) && 
            URLUtil.existsLocalFile(wordStyleMapUri)) {
          WordStyleMapLoader.imposeStyleMapURL(URLUtil.convertToURL(wordStyleMapUri));
          // The first match wins; if no location matches, no style map is imposed.
          break;
        }
      } catch (IOException e) {
        // A resolution error is logged only at debug level, and the next location is tried.
        logger.debug(e.getMessage(), e);
      }
    }
  }

  @Override
  public String determineConverterType(String inputFileExtension) {
    String toRet = null;
    // Returns the converter id only for one of its listed input extensions; null makes
    // convertContent report an unsupported format.
    if (Arrays.asList(ExtensionGetter.getInputExtension("_word.to.dita")).contains(inputFileExtension)) {
      toRet = "_word.to.dita";
    }
    return toRet;
  }

}
