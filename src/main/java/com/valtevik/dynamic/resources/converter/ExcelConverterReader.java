package com.valtevik.dynamic.resources.converter;

import com.valtevik.batch.converter.core.extensions.ExtensionGetter;

import java.util.Arrays;

/**
 * A reader which converter Excel documents into DITA.
 * It is a facade for the Dynamic Document Converter.
 */
public class ExcelConverterReader extends ConverterReader {

  @Override
  public String determineConverterType(String inputFileExtension) {
    String toRet = null;
    // Returns the converter id only for one of its listed input extensions; null makes
    // convertContent report an unsupported format.
    if (Arrays.asList(ExtensionGetter.getInputExtension("_excel.to.dita")).contains(inputFileExtension)) {
      toRet = "_excel.to.dita";
    }
    return toRet;
  }

}
