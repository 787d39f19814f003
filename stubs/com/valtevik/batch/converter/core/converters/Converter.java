package com.valtevik.batch.converter.core.converters;

import com.valtevik.batch.converter.core.ConversionInputsProvider;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Stand-in for the converter engine, which can't be had: converts one file to DITA.
 */
public interface Converter {

  /**
   * @param reader The file's content, or null to read it from the file.
   */
  ConversionResult convert(File file, Reader reader, TransformerCreator transformerCreator,
      ConversionInputsProvider inputsProvider) throws TransformerException, SAXException, IOException;
}
