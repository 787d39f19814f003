package com.valtevik.batch.converter.core.extensions;

/**
 * Stand-in for the converter engine, which can't be had: the input extensions of a converter type.
 */
public class ExtensionGetter {

  public static String[] getInputExtension(String type) {
    switch (type) {
      case "_html.to.dita":
        return new String[] {"html", "htm"};
      case "_md.to.dita":
        return new String[] {"md", "markdown"};
      case "_word.to.dita":
        return new String[] {"docx"};
      case "_excel.to.dita":
        return new String[] {"xlsx", "xls"};
      default:
        return new String[0];
    }
  }
}
