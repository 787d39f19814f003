package com.valtevik.batch.converter.core.converters;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

/**
 * Stand-in for the converter engine, which can't be had: makes a transformer of a stylesheet.
 */
@FunctionalInterface
public interface TransformerCreator {

  Transformer createTransformer(StreamSource stylesheet) throws TransformerConfigurationException;
}
