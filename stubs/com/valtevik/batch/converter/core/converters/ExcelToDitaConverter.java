package com.valtevik.batch.converter.core.converters;

import com.valtevik.batch.converter.core.ConversionInputsProvider;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Stand-in for the converter engine, which can't be had: each sheet of a workbook brought to a
 * heading and a table of HTML, the cells as Excel shows them, then the HTML path.
 */
public class ExcelToDitaConverter extends HtmlToDitaConverter {

  @Override
  protected Document toHtml(File file, Reader reader, ConversionInputsProvider inputsProvider)
      throws IOException {
    Document html = Document.createShell(file.toURI().toString());
    try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
      DataFormatter formatter = new DataFormatter();
      FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
      for (Sheet sheet : workbook) {
        html.body().appendElement("h2").text(sheet.getSheetName());
        Element table = html.body().appendElement("table");
        for (Row row : sheet) {
          Element tableRow = table.appendElement("tr");
          for (int column = 0; column < row.getLastCellNum(); column++) {
            tableRow.appendElement("td").text(formatter.formatCellValue(row.getCell(column), evaluator));
          }
        }
      }
    }
    return html;
  }
}
