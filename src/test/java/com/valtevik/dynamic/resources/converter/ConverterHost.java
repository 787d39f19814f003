package com.valtevik.dynamic.resources.converter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.dita.dost.util.CatalogUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ro.sync.basic.util.URLUtil;

/**
 * Does the toolkit's part, and no more: points the catalog at this project, creates the reader
 * that plugin.xml registers for a file's extension and parses the file with it.
 * Usage: ConverterHost FILE
 */
public class ConverterHost {

  public static void main(String[] args) throws Exception {
    File file = new File(args[0]);
    XMLReader reader = createReader(file);
    if (reader == null) {
      System.out.println("No reader is registered in plugin.xml for " + file.getName());
      return;
    }
    reader.setErrorHandler(new DefaultHandler() {
      @Override
      public void error(SAXParseException e) {
        System.out.println("Error: " + e.getMessage());
      }

      @Override
      public void fatalError(SAXParseException e) {
        System.out.println("Fatal error: " + e.getMessage());
      }
    });
    TransformerHandler dita = ((SAXTransformerFactory) SAXTransformerFactory.newInstance())
        .newTransformerHandler();
    dita.setResult(new StreamResult(System.out));
    reader.setContentHandler(dita);
    try {
      reader.parse(file.toURI().toString());
    } catch (SAXException e) {
      System.out.println("Not converted: " + e.getMessage());
    }
  }

  /**
   * Points the catalog at catalog-dita.xml of the test resources, which maps the plug-in's URIs.
   */
  static void useCatalog() throws Exception {
    CatalogUtils.setDitaDir(
        new File(ConverterHost.class.getResource("/catalog-dita.xml").toURI()).getParentFile());
  }

  /**
   * @return The reader that plugin.xml registers for the file's extension, null when none is.
   */
  static XMLReader createReader(File file) throws Exception {
    useCatalog();
    URL pluginXml = new URL(CatalogUtils.getCatalogResolver().getCatalog()
        .resolveURI("plugin:com.valtevik.dynamic.resources.converter:plugin.xml"));
    try (InputStream in = pluginXml.openStream()) {
      Element parser = Jsoup.parse(in, null, pluginXml.toExternalForm(), Parser.xmlParser())
          .selectFirst("feature[extension=dita.parser] > parser[format=\""
              + URLUtil.getExtension(file.getName()) + "\"]");
      return parser == null ? null
          : (XMLReader) Class.forName(parser.attr("class")).getDeclaredConstructor().newInstance();
    }
  }
}
