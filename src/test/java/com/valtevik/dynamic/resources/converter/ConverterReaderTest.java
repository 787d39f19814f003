/*
 * Tests the plug-in's converter readers from file to DITA text. Each test writes an input into a
 * temporary folder, runs it through convert, which gives the reader the shared error handler and
 * calls convertContent, and then checks the output for expected fragments with assertContains. The
 * catalog is set once for the class, and parseIsRefusedWithoutLicense alone gets its reader from
 * plugin.xml through ConverterHost.createReader. JUnit 4 makes a new instance for each test, so
 * errors starts empty in every test.
 */
package com.valtevik.dynamic.resources.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ConverterReaderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * What the readers report to their error handler.
   */
  private final List<SAXParseException> errors = new ArrayList<>();
  /**
   * Errors and fatal errors are recorded without throwing, so whether to go on is left to the
   * reader; warnings fall to DefaultHandler, which ignores them.
   */
  private final DefaultHandler errorHandler = new DefaultHandler() {
    @Override
    public void error(SAXParseException e) {
      errors.add(e);
    }

    @Override
    public void fatalError(SAXParseException e) {
      errors.add(e);
    }
  };

  /**
   * Runs once before any test, so the catalog is set even for tests that build their readers
   * directly.
   */
  @BeforeClass
  public static void useCatalog() throws Exception {
    ConverterHost.useCatalog();
  }

  @Test
  public void parseIsRefusedWithoutLicense() throws Exception {
    // The file stays empty: the test expects parse to throw a SAXParseException that is the same
    // object first reported to the handler and that names the product.
    File docx = folder.newFile("guide.docx");
    XMLReader reader = ConverterHost.createReader(docx);
    assertTrue(reader instanceof WordConverterReader);
    reader.setErrorHandler(errorHandler);
    try {
      reader.parse(docx.toURI().toString());
      // Reached only if parse returns without throwing.
      fail();
    } catch (SAXParseException e) {
      assertSame(e, errors.get(0));
      assertTrue(e.getMessage().contains("Dynamic Resources Converter"));
    }
  }

  @Test
  public void htmlKeepsImageReferences() throws Exception {
    // logo.png is created empty beside page.html, so the image source resolves to an existing
    // local file.
    folder.newFile("logo.png");
    String dita = convert(new HtmlConverterReader(), write("page.html", "<title>Guide</title>"
        + "<h2>Part</h2><p>Text <b>bold</b></p><ul><li>one</li></ul>"
        + "<table><tr><td>cell</td></tr></table><img src='logo.png'>"));
    assertContains(dita, "<!DOCTYPE topic", "PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">",
        "<topic id=\"page\"><title>Guide</title><body><section><title>Part</title>",
        "<p>Text <b>bold</b></p><ul><li>one</li></ul>",
        "<simpletable><strow><stentry>cell</stentry></strow></simpletable>",
        "<image href=\"logo.png\"/>");
    // Two entries, logo.png and page.html: the conversion must create nothing else in the file's
    // folder, and the href stays logo.png.
    assertEquals(2, folder.getRoot().list().length);
  }

  @Test
  public void markdownToTopic() throws Exception {
    String dita = convert(new MarkdownConverterReader(),
        write("notes.md", "# Notes\n\nSome *text*.\n\n## Steps\n\n1. first\n\n```\ncode\n```\n"));
    assertContains(dita, "<topic id=\"notes\"><title>Notes</title>", "<p>Some <i>text</i>.</p>",
        "<section><title>Steps</title>", "<ol>\n<li>first</li>", "<codeblock>code\n</codeblock>");
  }

  @Test
  public void unsupportedFormatIsReported() throws Exception {
    // A .txt file given to the HTML reader must give "" and a reported error rather than an
    // exception.
    assertEquals("", convert(new HtmlConverterReader(), write("notes.txt", "text")));
    assertTrue(errors.get(0).getMessage().contains("file format is not supported"));
  }

  @Test
  public void wordFollowsStyleMapAndWritesPictures() throws Exception {
    File docx = new File(folder.getRoot(), "manual.docx");
    try (XWPFDocument word = new XWPFDocument(); OutputStream out = new FileOutputStream(docx)) {
      word.createStyles();
      paragraph(word, "heading 1", "Manual");
      paragraph(word, "heading 2", "Install");
      // A numbered paragraph without a style, expected in the output as an ol item.
      paragraph(word, null, "Run it.").setNumID(BigInteger.ONE);
      paragraph(word, "Quote", "Be careful.");
      // One row of two cells with only the first filled; the empty second cell is expected as an
      // empty stentry.
      XWPFTable table = word.createTable(1, 2);
      table.getRow(0).getCell(0).setText("A1");
      // A one-byte picture in the run of an empty paragraph; Units.toEMU(9) gives 9 × 12700 =
      // 114300 EMU for each side. Only the written file's existence is checked, not its content.
      paragraph(word, null, "").getRuns().get(0).addPicture(new ByteArrayInputStream(new byte[] {1}),
          Document.PICTURE_TYPE_PNG, "pic.png", Units.toEMU(9), Units.toEMU(9));
      word.write(out);
    }
    String dita = convert(new WordConverterReader(), docx);
    assertContains(dita, "<title>Manual</title><body><section><title>Install</title>",
        "<ol><li>Run it.</li></ol><lq>Be careful.</lq>",
        "<simpletable><strow><stentry>A1</stentry><stentry/></strow></simpletable>");
    // The href is resolved against the folder of the .docx, where the picture must exist as a
    // file.
    Matcher image = Pattern.compile("<image href=\"([^\"]+)\"").matcher(dita);
    assertTrue(dita, image.find());
    assertTrue(new File(folder.getRoot(), image.group(1)).isFile());
  }

  @Test
  public void excelSheetsToSections() throws Exception {
    File xlsx = new File(folder.getRoot(), "budget.xlsx");
    try (Workbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(xlsx)) {
      Row row = book.createSheet("Costs").createRow(0);
      row.createCell(0).setCellValue(2);
      // With A1 = 2, the formula must be evaluated to 42 (2 × 21) and not appear as its text.
      row.createCell(1).setCellFormula("A1*21");
      book.createSheet("Notes").createRow(0).createCell(0).setCellValue("none");
      book.write(out);
    }
    // The topic title is the file name without its extension.
    assertContains(convert(new ExcelConverterReader(), xlsx), "<title>budget</title>",
        "<section><title>Costs</title><simpletable><strow><stentry>2</stentry><stentry>42</stentry>",
        "<section><title>Notes</title><simpletable><strow><stentry>none</stentry>");
  }

  private String convert(ConverterReader reader, File file) throws Exception {
    reader.setErrorHandler(errorHandler);
    // The source has only a system ID and no stream, so the reader must open the file from its
    // URI.
    return reader.convertContent(new InputSource(file.toURI().toString()));
  }

  private File write(String name, String content) throws Exception {
    File file = new File(folder.getRoot(), name);
    Files.writeString(file.toPath(), content);
    return file;
  }

  /**
   * Adds a paragraph of the named style, defining the style.
   */
  private static XWPFParagraph paragraph(XWPFDocument word, String styleName, String text) {
    XWPFParagraph paragraph = word.createParagraph();
    if (styleName != null) {
      CTStyle style = CTStyle.Factory.newInstance();
      // The ID drops the spaces ("heading 1" becomes "heading1"); the paragraph refers to the ID
      // while the name is what a style map matches.
      style.setStyleId(styleName.replace(" ", ""));
      style.addNewName().setVal(styleName);
      word.getStyles().addStyle(new XWPFStyle(style));
      paragraph.setStyle(style.getStyleId());
    }
    // A run is created even for "", which the picture paragraph relies on when it takes run 0.
    paragraph.createRun().setText(text);
    return paragraph;
  }

  private static void assertContains(String dita, String... parts) {
    for (String part : parts) {
      // The whole DITA is the failure message, so a failed check shows what was produced.
      assertTrue(dita, dita.contains(part));
    }
  }
}
