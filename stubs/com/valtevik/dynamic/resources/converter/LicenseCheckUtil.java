package com.valtevik.dynamic.resources.converter;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stand-in for the licence service, which can't be had: it always refuses.
 */
public class LicenseCheckUtil {

  /**
   * Reports to the error handler that no licence is available for the product, and throws.
   */
  public static void checkLicense(String pluginDirPath, String productName,
      ErrorHandler errorHandler) throws SAXException {
    SAXParseException refusal = new SAXParseException(
        "No valid license was found for the " + productName + ".", null, null, 0, 0);
    if (errorHandler != null) {
      errorHandler.fatalError(refusal);
    }
    throw refusal;
  }
}
