package ro.sync.basic.io;

import java.io.File;

/**
 * Stand-in for the maker's file utilities, which can't be had: only the member the plug-in calls.
 */
public class FileSystemUtil {

  /**
   * Deletes a file, or a folder with all it holds.
   *
   * @return Whether the file itself was deleted.
   */
  public static boolean deleteRecursivelly(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursivelly(child);
      }
    }
    return file.delete();
  }
}
