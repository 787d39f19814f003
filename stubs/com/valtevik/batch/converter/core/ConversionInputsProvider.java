package com.valtevik.batch.converter.core;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the converter engine, which can't be had: what a conversion is given.
 */
public interface ConversionInputsProvider {

  File getOutputFolder();

  List<File> getInputFiles();

  Boolean getAdditionalOptionValue(String additionalOptionId);

  Integer getMaxHeadingLevelForCreatingTopics();
}
