package com.valtevik.batch.converter.core.converters;

import com.valtevik.batch.converter.core.ConversionInputsProvider;
import com.valtevik.batch.converter.core.word.styles.WordStyleMapLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Stand-in for the converter engine, which can't be had: a Word document brought to HTML, each
 * paragraph as the element its style maps to, then the HTML path.
 */
public class WordToDitaConverter extends HtmlToDitaConverter {

  public WordToDitaConverter() {
    // The pictures are written into the media folder as they are read.
    setShouldCopyResources(false);
  }

  @Override
  protected Document toHtml(File file, Reader reader, ConversionInputsProvider inputsProvider)
      throws IOException {
    Map<String, String> styleMap = WordStyleMapLoader.loadStyleMap();
    Document html = Document.createShell(file.toURI().toString());
    Element list = null;
    try (InputStream in = new FileInputStream(file); XWPFDocument word = new XWPFDocument(in)) {
      for (IBodyElement bodyElement : word.getBodyElements()) {
        if (bodyElement instanceof XWPFTable) {
          list = null;
          Element table = html.body().appendElement("table");
          for (XWPFTableRow row : ((XWPFTable) bodyElement).getRows()) {
            Element tableRow = table.appendElement("tr");
            for (XWPFTableCell cell : row.getTableCells()) {
              tableRow.appendElement("td").text(cell.getText());
            }
          }
        } else if (bodyElement instanceof XWPFParagraph) {
          XWPFParagraph paragraph = (XWPFParagraph) bodyElement;
          XWPFStyle style = paragraph.getStyle() == null || word.getStyles() == null ? null
              : word.getStyles().getStyle(paragraph.getStyle());
          String element = style == null ? null
              : styleMap.get(style.getName().toLowerCase(Locale.ROOT));
          if (element == null && paragraph.getNumID() != null) {
            // Numbered or bulleted paragraphs in a row make one list.
            String listElement = "bullet".equals(paragraph.getNumFmt()) ? "ul" : "ol";
            if (list == null || !list.tagName().equals(listElement)) {
              list = html.body().appendElement(listElement);
            }
            addRuns(paragraph, list.appendElement("li"), inputsProvider);
          } else {
            list = null;
            addRuns(paragraph, html.body().appendElement(element == null ? "p" : element),
                inputsProvider);
          }
        }
      }
    }
    return html;
  }

  /**
   * Adds the paragraph's text, bold and italic kept, and its pictures, written into the media
   * folder.
   */
  private static void addRuns(XWPFParagraph paragraph, Element target,
      ConversionInputsProvider inputsProvider) throws IOException {
    for (XWPFRun run : paragraph.getRuns()) {
      for (XWPFPicture picture : run.getEmbeddedPictures()) {
        XWPFPictureData data = picture.getPictureData();
        target.appendElement("img").attr("src", FileImageManager.saveMedia(
            inputsProvider.getOutputFolder(), data.getFileName(),
            new ByteArrayInputStream(data.getData())));
      }
      Element text = target;
      if (run.isBold()) {
        text = text.appendElement("b");
      }
      if (run.isItalic()) {
        text = text.appendElement("i");
      }
      text.appendText(run.text());
    }
  }
}
