package com.valtevik.batch.converter.core.converters;

/**
 * Stand-in for the converter engine, which can't be had: makes the converter of a type.
 */
public class ConverterCreator {

  public static Converter create(String type) {
    switch (type) {
      case "_html.to.dita":
        return new HtmlToDitaConverter();
      case "_md.to.dita":
        return new MarkdownToDitaConverter();
      case "_word.to.dita":
        return new WordToDitaConverter();
      case "_excel.to.dita":
        return new ExcelToDitaConverter();
      default:
        throw new IllegalArgumentException("No converter of type " + type);
    }
  }
}
