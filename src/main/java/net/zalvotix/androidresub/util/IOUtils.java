/*
 * Static helpers for copying and reading streams, extracting a zip into a directory, deleting
 * files recursively and giving touchable views a press state. The stream methods take their 8 KB
 * working arrays from per-thread buffers, so each thread reuses one array and no two threads share
 * one. setPressableTintState builds on setPressableStates, which installs a touch listener that
 * runs caller-supplied runnables for the up look, the pressed look and the press itself;
 * isMotionEventUp decides which events that listener treats as release or movement.
 */
package net.zalvotix.androidresub.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Provides static methods for IO utility tasks.
 */
public final class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * Output stream that discards every byte written to it, for callers that must drain data
     * without keeping it.
     */
    public static final OutputStream EMPTY_OUTPUT_SINK = new OutputStream() {
        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            // do nothing
        }

        @Override
        public void write(int oneByte) {
            // do nothing
        }
    };

    /**
     * Created lazily per thread and reused by every later copy on that thread, so repeated copies
     * allocate nothing.
     */
    private static final ThreadLocal<byte[]> sByteArrayBuffer = new ThreadLocal<byte[]>() {
        protected byte[] initialValue() {
            return new byte[8192];
        }
    };

    private static final ThreadLocal<char[]> sCharArrayBuffer = new ThreadLocal<char[]>() {
        protected char[] initialValue() {
            return new char[8192];
        }
    };

    /**
     * Writes only the count actually read in each round, so a short final read of 100 bytes writes
     * exactly 100; neither stream is flushed or closed here.
     */
    public static void copy(final InputStream pInputStream, final OutputStream pOutputStream)
            throws IOException {
        final byte[] buf = sByteArrayBuffer.get();
        int count;
        while ((count = pInputStream.read(buf)) != -1) {
            pOutputStream.write(buf, 0, count);
        }
    }

    /**
     * Decodes the whole stream as UTF-8 and leaves it open; the checked encoding exception is
     * rethrown as IOException, so callers handle one exception type.
     */
    public static String toString(final InputStream pInputStream)
            throws IOException {
        final char[] buffer = sCharArrayBuffer.get();
        final StringWriter sw = new StringWriter();
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(pInputStream, "UTF-8"));
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sw.write(buffer, 0, count);
            }
            return sw.toString();
        } catch (final UnsupportedEncodingException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the stream as UTF-8 text.
     * @param pIsClose whether to close the InputStream afterwards
     */
    public static String toString(final InputStream pInputStream, boolean pIsClose)
            throws IOException {
        // The finally block closes the stream when asked, even if reading throws; close only logs
        // its own failures, so the original exception still reaches the caller.
        try {
            return toString(pInputStream);
        } catch (final UnsupportedEncodingException e) {
            throw new IOException(e);
        } finally {
            if (pIsClose) {
                close(pInputStream);
            }
        }
    }

    /**
     * Null is ignored, and close errors are logged rather than thrown, so this can run in finally
     * blocks without hiding an earlier exception.
     */
    public static void close(final Closeable pStream) {
        if (null != pStream) {
            try {
                pStream.close();
            } catch (final IOException e) {
                Log.e(TAG, "Could not close stream", e);
            }
        }
    }

    /**
     * Extracts every entry under root. Any exception stops the remaining entries, but the zip
     * stream is still closed. Failures are logged and make the method return false.
     */
    public static boolean unpackZip(File root, ZipInputStream zis) {
        // The outer try is there because the inner finally calls zis.close(), which can throw
        // IOException; that failure also ends in a logged false, even when every entry was
        // written.
        try {
            try {
                byte[] buffer = new byte[8192];
                // The trailing separator matters: with root /data/app, an entry resolving to
                // /data/app2/x would pass a bare prefix test, but it fails against /data/app/.
                String rootPath = root.getCanonicalPath() + File.separator;
                while (true) {
                    ZipEntry entry = zis.getNextEntry();
                    if (entry == null) {
                        break;
                    }

                    File file = new File(root, entry.getName());

                    // skip entries that would be written outside the target directory
                    if (!file.getCanonicalPath().startsWith(rootPath)) {
                        Log.w(TAG, "Skipping zip entry outside target directory");
                        continue;
                    }

                    // A file entry needs only its parent directory. A failed mkdirs throws, which
                    // stops the whole extraction with false.
                    File dir = entry.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    }

                    if (entry.isDirectory()) {
                        continue;
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int count;
                        // For ZipInputStream, read returns -1 at the end of the current entry, not
                        // of the archive, so this loop copies exactly one entry before
                        // getNextEntry moves on.
                        while ((count = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception unzipping", e);
                return false;
            } finally {
                zis.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception unzipping", e);
            return false;
        }

        return true;
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory. The first failing child stops the walk with false and leaves the other
     * entries in place; null also returns false.
     */
    public static boolean deleteFile(File file) {
        if (null != file) {
            if (file.isDirectory()) {
                for (String child : file.list()) {
                    if (!deleteFile(new File(file, child))) {
                        return false;
                    }
                }
            }

            return file.delete();
        }

        return false;
    }

    /**
     * Counts moves and hover moves as release-like events along with real releases and cancels, so
     * the manual listener below re-checks the pointer position on every move; ACTION_DOWN is
     * handled separately.
     */
    public static boolean isMotionEventUp(MotionEvent event) {
        int action = event.getAction();
        return  MotionEvent.ACTION_HOVER_EXIT == action ||
            MotionEvent.ACTION_CANCEL == action ||
            MotionEvent.ACTION_OUTSIDE == action ||
            MotionEvent.ACTION_UP == action ||
            MotionEvent.ACTION_MOVE == action ||
            MotionEvent.ACTION_POINTER_UP == action ||
            MotionEvent.ACTION_HOVER_MOVE == action;
    }

    /**
     * Accepts only ImageView and its subclasses and throws Error for anything else. The pressed
     * look is a black filter with alpha 80 of 255, and the up look is a fully transparent filter;
     * the up look is also applied once at the end as the starting state.
     */
    public static void setPressableTintState(final Context context, final View pressable, final Runnable pressAction) {
        if (!(pressable instanceof ImageView)) {
            throw new Error("This method only works for ImageView or ImageButton");
        }

        setPressableStates(
            context,
            pressable,
            new Runnable() {
                @Override
                public void run() {
                    if (pressable instanceof ImageButton) {
                        ((ImageButton)pressable).setColorFilter(Color.argb(0,0,0,0));
                    }
                    ((ImageView)pressable).setColorFilter(Color.argb(0,0,0,0));
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    if (pressable instanceof ImageButton) {
                        ((ImageButton)pressable).setColorFilter(Color.argb(80,0,0,0));
                    }

                    ((ImageView)pressable).setColorFilter(Color.argb(80,0,0,0));
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    pressAction.run();
                }
            }
            );

        if (pressable instanceof ImageButton) {
            ((ImageButton)pressable).setColorFilter(Color.argb(0,0,0,0));
        }

        ((ImageView)pressable).setColorFilter(Color.argb(0,0,0,0));
    }

    /**
     * Adds a touch listener to the pressable which detects various touch events and reports them to
     * the corresponding runnables.
     * @param pressable The clickable tile to listen to.
     * @param upDrawableManager A runnable that manages the drawables to show when the button is UP. (default)
     * @param pressedDrawableManager A runnable that manages the drawables to show when the button is PRESSED.
     * @param pressAction A runnable that gets fired when the button has been successfully pressed.*/
    public static void setPressableStates(final Context context, final View pressable, final Runnable upDrawableManager, final Runnable pressedDrawableManager, final Runnable pressAction) {
        // A null long-press action selects the manual touch handling below instead of the gesture
        // detector.
        setPressableStates(context, pressable, upDrawableManager, pressedDrawableManager, pressAction, null);
    }

    public static void setPressableStates(final Context context, final View pressable, final Runnable upDrawableManager, final Runnable pressedDrawableManager, final Runnable pressAction, final Runnable longPressAction) {
        // With a long-press action, every event goes to this detector: down shows the pressed
        // look, a single tap restores the up look and then runs pressAction, and a long press
        // restores the up look and then runs longPressAction.
        GestureDetector gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Log.d(TAG, "long press");
                upDrawableManager.run();
                longPressAction.run();
                super.onLongPress(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Log.d(TAG, "down");
                pressedDrawableManager.run();
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "tap up");
                upDrawableManager.run();
                pressAction.run();
                return true;
            }
        });

        pressable.setOnTouchListener(new View.OnTouchListener() {
            // Records that the pointer left the view during this gesture, so a later release does
            // not fire pressAction; it is cleared on every release or cancel.
            boolean isCanceling = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != longPressAction) {
                    return gd.onTouchEvent(event);
                }

                int action = event.getAction();
                if (MotionEvent.ACTION_DOWN == action) {
                    pressedDrawableManager.run();
                    return true;
                }

                if (isMotionEventUp(event)) {
                    if (MotionEvent.ACTION_HOVER_MOVE == action || MotionEvent.ACTION_MOVE == action) {
                        // we need to find out if we left the boundaries of the view
                        Rect hitRect = new Rect();
                        // The drawing rect is in the view's own coordinates, as are getX and getY.
                        // For a 100 by 100 view, a move to (120, 50) is outside, so the up look
                        // shows and isCanceling is set; moving back to (50, 50) restores the
                        // pressed look and clears the flag, so a release there still presses.
                        pressable.getDrawingRect(hitRect);
                        if (!hitRect.contains((int)event.getX(), (int)event.getY())) {
                            isCanceling = true;
                            upDrawableManager.run();
                        } else {
                            isCanceling = false;
                            pressedDrawableManager.run();
                        }
                    } else {
                        // Cancel, outside and hover exit only reset the look; a real up or pointer
                        // up also runs pressAction, unless the pointer had left the view.
                        upDrawableManager.run();
                        if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_POINTER_UP == action) {
                            if (!isCanceling) {
                                pressAction.run();
                            }
                        }

                        isCanceling = false;
                    }

                    return true;
                }

                // Any other action is left unhandled here.
                return false;
            }
        });
    }

    public static void log(final String tag, final Throwable ex) {
    }

    public static void log(final String tag, final String msg, final Throwable ex) {
    }
}
