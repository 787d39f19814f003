package com.valtevik.batch.converter.core.converters;

import com.valtevik.batch.converter.core.ConversionInputsProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xml.sax.SAXException;

import ro.sync.basic.util.URLUtil;

/**
 * Stand-in for the converter engine, which can't be had: HTML to a DITA topic, through the
 * html2dita.xsl stylesheet beside it. The other converters bring their input to HTML first.
 */
public class HtmlToDitaConverter implements Converter {

  /**
   * When on, images that are local files are copied into the media folder.
   */
  private boolean shouldCopyResources = true;

  public void setShouldCopyResources(boolean shouldCopyResources) {
    this.shouldCopyResources = shouldCopyResources;
  }

  @Override
  public ConversionResult convert(File file, Reader reader, TransformerCreator transformerCreator,
      ConversionInputsProvider inputsProvider) throws TransformerException, SAXException, IOException {
    Document html = toHtml(file, reader, inputsProvider);
    if (shouldCopyResources) {
      for (Element image : html.select("img[src]")) {
        String source = image.absUrl("src");
        File imageFile = source.startsWith("file:")
            ? URLUtil.getCanonicalFileFromFileUrl(new URL(source)) : null;
        if (imageFile != null && imageFile.isFile()) {
          try (InputStream content = new FileInputStream(imageFile)) {
            image.attr("src", FileImageManager.saveMedia(
                inputsProvider.getOutputFolder(), imageFile.getName(), content));
          }
        }
      }
    }
    Transformer transformer = transformerCreator.createTransformer(new StreamSource(
        HtmlToDitaConverter.class.getResource("html2dita.xsl").toExternalForm()));
    transformer.setParameter("name", URLUtil.removeExtension(file.getName()));
    StringWriter dita = new StringWriter();
    transformer.transform(new DOMSource(W3CDom.convert(html)), new StreamResult(dita));
    return new ConversionResult(dita.toString());
  }

  /**
   * @return The HTML of the file: its content as the reader gives it, else as the file holds it.
   */
  protected Document toHtml(File file, Reader reader, ConversionInputsProvider inputsProvider)
      throws IOException, SAXException {
    return reader != null ? Jsoup.parse(readAll(reader, file), file.toURI().toString())
        : Jsoup.parse(file, null, file.toURI().toString());
  }

  /**
   * @return The text of the reader, or of the file in UTF-8 when there is no reader.
   */
  static String readAll(Reader reader, File file) throws IOException {
    if (reader == null) {
      return Files.readString(file.toPath());
    }
    StringWriter text = new StringWriter();
    reader.transferTo(text);
    return text.toString();
  }
}
