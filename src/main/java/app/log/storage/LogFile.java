/*
 * Keeps one text file at eAccount/Log/ipa_ol.ds under the app's files directory: read returns its
 * whole content and write replaces it. Both find the file through getExistingLogFile; write falls
 * back to getOrCreateLogFile, which creates the folder and an empty file first. I/O errors are
 * printed and swallowed, so read may yield an empty or partial string and a failed write changes
 * nothing visible.
 */
package app.log.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class LogFile {

  /**
   * 读取日志文件
   */
  public static String read(Context context) {
    // Example: a file holding "a\r\nb\n" reads as "a\nb", because readLine drops each terminator
    // and no separator follows the last line.
    File file = getExistingLogFile(context);
    StringBuilder builder = new StringBuilder();
    if (file != null && file.exists()) {
      FileInputStream inputStream = null;
      InputStreamReader reader = null;
      BufferedReader bufferedReader = null;
      try {
        inputStream = new FileInputStream(file);
        // No charset is given, so the platform default is used, which on Android is UTF-8.
        reader = new InputStreamReader(inputStream);
        bufferedReader = new BufferedReader(reader);
        String line;
        boolean firstLine = true;
        while ((line = bufferedReader.readLine()) != null) {
          // Lines are joined with '\n' separators, so line breaks in the stored text are kept on
          // read.
          if (!firstLine) {
            builder.append('\n');
          }
          firstLine = false;
          builder.append(line);
        }
      } catch (Throwable e) {
        e.printStackTrace();
      } finally {
        // Closing the BufferedReader also closes the wrapped streams, so the later closes act on
        // streams that are already closed.
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (reader != null) {
          try {
            reader.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return builder.toString();
  }

  /**
   * 写入日志文件
   */
  public static void write(Context context, String content) {
    File file = getExistingLogFile(context);
    if (file != null && file.exists()) {
      writeFile(file, content);
    } else {
      // With no existing file a fresh empty one is created first; if creation fails, the null or
      // missing file makes writeFile skip the write.
      writeFile(getOrCreateLogFile(context), content);
    }
  }

  private static void writeFile(File file, String content) {
    if (file != null && file.exists()) {
      BufferedWriter bufferedWriter = null;
      FileWriter fileWriter = null;
      try {
        // append is false, so each write replaces the whole content; null or empty content
        // truncates the file to zero length.
        fileWriter = new FileWriter(file, false);
        bufferedWriter = new BufferedWriter(fileWriter);
        content = TextUtils.isEmpty(content)? "" : content;
        bufferedWriter.write(content);
        bufferedWriter.flush();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (bufferedWriter != null) {
          try {
            bufferedWriter.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (fileWriter != null) {
          try {
            fileWriter.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * 删除旧的日志文件并重新创建
   */
  private static File getOrCreateLogFile(Context context) {
    if (context != null) {
      try {
        String FOLDER_IPA_OL = context.getFilesDir() + "/eAccount/Log/";
        File folder = new File(FOLDER_IPA_OL);
        if (!folder.exists()) {
          folder.mkdirs();
        }
        File file = new File(folder, "ipa_ol.ds");
        // Any file left over is deleted and recreated empty; write reaches this only after
        // getExistingLogFile found no file.
        if (file.exists()) {
          file.delete();
        }
        file.createNewFile();
        return file;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * 获取存在的日志文件，否则返回空
   */
  private static File getExistingLogFile(Context context) {
    if (context != null) {
      try {
        String FOLDER_IPA_OL = context.getFilesDir() + "/eAccount/Log/";
        File folder = new File(FOLDER_IPA_OL);
        // Returns instead of creating the folder, so reading never creates files or folders.
        if (!folder.exists()) {
          return null;
        }
        File file = new File(folder, "ipa_ol.ds");
        if (!file.exists()) {
          return null;
        }
        return file;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
