package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** Utilities for dealing with font files. */
public class FontFileUtils {

  /** Creates a new temporary file inside the cacheDir, named after the process and thread ids. */
  public static File createTempFile(Context context) {
    File cacheDir = context.getCacheDir();
    if (cacheDir == null) {
      return null;
    }
    // Process and thread ids keep concurrent callers from racing for one name, e.g.
    // ".font1234-5678-0", then "-1".
    String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
    // Try 100 times to create a temp file.
    for (int i = 0; i < 100; ++i) {
      File file = new File(cacheDir, prefix + i);
      try {
        // createNewFile returns false when the name already exists, so the loop moves to the next
        // suffix; after 100 misses the method returns null.
        boolean success = file.createNewFile();
        if (success) {
          return file;
        }
      } catch (IOException e) {
        // swallow the exception
      }
    }
    return null;
  }

  /** Returns the contents of the given file as a read-only ByteBuffer. */
  private static ByteBuffer mapFile(File file) {
    try (FileInputStream in = new FileInputStream(file)) {
      FileChannel channel = in.getChannel();
      long size = channel.size();
      // The mapping stays valid after the stream and channel are closed by the try-with-resources.
      return channel.map(FileChannel.MapMode.READ_ONLY, /* position= */ 0, size);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Returns a read-only ByteBuffer with the contents of the given Uri.
   *
   * <p>Returns null on error.
   */
  public static ByteBuffer mapUri(
      Context context, CancellationSignal cancellationSignal, Uri uri) {
    ContentResolver resolver = context.getContentResolver();
    try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
      // A null descriptor yields null, the same as an IOException does.
      if (descriptor == null) {
        return null;
      }
      try (FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
        FileChannel channel = in.getChannel();
        long size = channel.size();
        return channel.map(FileChannel.MapMode.READ_ONLY, /* position= */ 0, size);
      }
    } catch (IOException e) {
      return null;
    }
  }

  /** Returns a read-only ByteBuffer of a font in the resources. */
  public static ByteBuffer loadResourceFont(
      Context context, Resources resources, int resFontId) {
    File file = createTempFile(context);
    if (file == null) {
      return null;
    }
    try {
      boolean copied = copyResourceToFile(file, resources, resFontId);
      if (!copied) {
        return null;
      }
      return mapFile(file);
    } finally {
      // Runs whether or not the copy succeeded; on Android's Linux filesystem a mapped buffer
      // still reads the unlinked file.
      file.delete();
    }
  }

  /** Returns whether the complete stream contents were written to the file. */
  public static boolean copyToFile(File file, InputStream is) {
    // Disk writes are allowed on this thread for the copy only; the old policy is restored in
    // finally.
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
    FileOutputStream os = null;
    try {
      // Non-append mode truncates any earlier contents of the file.
      os = new FileOutputStream(file, /* append= */ false);
      int readLen = 0;
      byte[] buffer = new byte[1024];
      while ((readLen = is.read(buffer)) != -1) {
        os.write(buffer, /* offset= */ 0, readLen);
      }
      // Reached only at end of stream; an IOException midway returns false and may leave a partial
      // file.
      return true;
    } catch (IOException e) {
      String errorMessage = "Error copying resource contents to temp file: " + e.getMessage();
      return false;
    } finally {
      closeQuietly(os);
      StrictMode.setThreadPolicy(old);
    }
  }

  /** Returns whether the complete resource contents were written to the file. */
  public static boolean copyResourceToFile(
      File file, Resources resources, int resFontId) {
    InputStream is = null;
    try {
      is = resources.openRawResource(resFontId);
      return copyToFile(file, is);
    } finally {
      // The input is closed even if the copy throws; copyToFile closes only its own output stream.
      closeQuietly(is);
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // swallow the exception
      }
    }
  }
}
