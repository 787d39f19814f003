package com.valtevik.batch.converter.core.converters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the converter engine, which can't be had: writes the media of a conversion.
 */
public class FileImageManager {

  /**
   * The media folder, relative to the output folder.
   */
  private static String mediaDirectory = "media";

  public static void imposeMediaDirectoryInOutput(String directory) {
    mediaDirectory = directory;
  }

  /**
   * Writes a media file into the media folder.
   *
   * @return Its reference, relative to the output folder.
   */
  static String saveMedia(File outputFolder, String fileName, InputStream content)
      throws IOException {
    File directory = new File(outputFolder, mediaDirectory);
    directory.mkdirs();
    Files.copy(content, new File(directory, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
    return mediaDirectory + '/' + fileName;
  }
}
