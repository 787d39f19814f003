package com.valtevik.batch.converter.core.converters;

import com.valtevik.batch.converter.core.ConversionInputsProvider;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Stand-in for the converter engine, which can't be had: Markdown rendered to HTML, then the HTML
 * path.
 */
public class MarkdownToDitaConverter extends HtmlToDitaConverter {

  @Override
  protected Document toHtml(File file, Reader reader, ConversionInputsProvider inputsProvider)
      throws IOException {
    String html = HtmlRenderer.builder().build().render(
        Parser.builder().build().parse(readAll(reader, file)));
    return Jsoup.parse(html, file.toURI().toString());
  }
}
