package com.valtevik.batch.converter.core.converters;

/**
 * Stand-in for the converter engine, which can't be had: the DITA a conversion gives.
 */
public class ConversionResult {

  private final String convertedContent;

  public ConversionResult(String convertedContent) {
    this.convertedContent = convertedContent;
  }

  public String getConvertedContent() {
    return convertedContent;
  }
}
