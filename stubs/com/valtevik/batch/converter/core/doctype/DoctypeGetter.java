package com.valtevik.batch.converter.core.doctype;

import com.valtevik.batch.converter.core.converters.ConversionResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the converter engine, which can't be had: the DITA doctype of converted content,
 * from its root element.
 */
public class DoctypeGetter {

  private static final Pattern ROOT = Pattern.compile("<([A-Za-z][\\w.-]*)");

  public static String getPublicDoctype(ConversionResult result, String type) {
    String root = getRoot(result);
    return root.isEmpty() ? ""
        : "-//OASIS//DTD DITA " + Character.toUpperCase(root.charAt(0)) + root.substring(1) + "//EN";
  }

  public static String getSystemDoctype(ConversionResult result, String type) {
    String root = getRoot(result);
    return root.isEmpty() ? "" : root + ".dtd";
  }

  private static String getRoot(ConversionResult result) {
    Matcher matcher = ROOT.matcher(result.getConvertedContent());
    return matcher.find() ? matcher.group(1) : "";
  }
}
