package com.valtevik.dynamic.resources.converter;

import com.valtevik.batch.converter.core.converters.Converter;
import com.valtevik.batch.converter.core.converters.HtmlToDitaConverter;
import com.valtevik.batch.converter.core.extensions.ExtensionGetter;

import java.util.Arrays;

/**
 * A reader which converter HTML documents into DITA.
 * It is a facade for the Dynamic Document Converter.
 */
public class HtmlConverterReader extends ConverterReader {
  @Override
  public String determineConverterType(String inputFileExtension) {
    String toRet = null;
    // Returns the converter id only for one of its listed input extensions; null makes
    // convertContent report an unsupported format.
    if (Arrays.asList(ExtensionGetter.getInputExtension("_html.to.dita")).contains(inputFileExtension)) {
      toRet = "_html.to.dita";
    }
    return toRet;
  }
  
  @Override
  public Converter customizeConverter(Converter converter) {
    // The super call is made first so that any base customization is kept.
    converter = super.customizeConverter(converter);
    // Other converter types are returned untouched; only the HTML converter has resource copying
    // turned off.
    if (converter instanceof HtmlToDitaConverter) {
      // Configuring the converter to not copy resources.
      ((HtmlToDitaConverter)converter).setShouldCopyResources(false);
    }
    return converter;
  }
}
