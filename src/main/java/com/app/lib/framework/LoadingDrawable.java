/*
 * Plays a frame animation described by an animation-list XML resource, decoding each bitmap frame
 * as it is needed instead of holding them all. createFromXml parses the item tags into FrameData
 * entries (resource id, duration, optional preloaded bytes) and reads the oneshot flag. While one
 * frame is drawn, an AsyncTask decodes the next into nextBitmap. The run callback scheduled
 * through the Drawable callback swaps it in when the frame's duration ends. Each frame's ready
 * flag is the handshake between the timer and the decode task.
 */
package com.app.lib.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoadingDrawable extends Drawable implements Animatable, Runnable {

    /**
     * When true, playback stops on the last frame. Read from the animation-list oneshot attribute,
     * and true when the attribute is missing.
     */
    private boolean oneShot;

    private Context context;
    private List<FrameData> frames;

    private Paint paint;
    private Rect frameBounds = new Rect();

    /**
     * Index of the frame being decoded or waiting to be shown next, not of the frame currently
     * drawn.
     */
    private int currentFrame;

    private boolean running;

    /**
     * currentBitmap is what draw paints. nextBitmap is filled by the decode task and copied into
     * currentBitmap by run.
     */
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;

    /**
     * At most one decode runs at a time, because loadNextFrame cancels the previous task before
     * starting a new one.
     */
    private AsyncTask loadTask;

    /**
     * Frame 0 is decoded on the calling thread, so the drawable has a bitmap and an intrinsic size
     * before start. The list must hold at least one frame.
     */
    private LoadingDrawable(Context context, List<FrameData> frames, boolean oneShot) {
        this.frames = frames;
        paint = new Paint();
        this.context = context;
        this.oneShot = oneShot;

        currentBitmap = decodeFrame(frames.get(0));
        nextBitmap = currentBitmap;
        this.frames.get(0).ready = true;
    }

    public static LoadingDrawable createFromXml(Context context, int xml, boolean streamFrames) {
        List<FrameData> frames = new LinkedList<>();
        boolean oneShot = true;

        // The XML is walked event by event. Only item and animation-list start tags are acted on,
        // and other tags and text are skipped.
        XmlResourceParser xmlPullParser = context.getResources().getXml(xml);
        try {
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().equals("item")) { // An animation frame
                        FrameData frame = new FrameData();

                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            if (xmlPullParser.getAttributeName(i).equals("drawable")) {
                                // Drops the first character of the reference value and parses the
                                // rest as the integer resource id used for decoding.
                                frame.resId = Integer.parseInt(xmlPullParser.getAttributeValue(i).substring(1));
                                // With streamFrames false, the frame bytes are read into memory now.
                                // With streamFrames true, data stays null and each decode streams from
                                // the resource.
                                if (!streamFrames) {
                                    frame.data = readResourceBytes(
                                            context,
                                            frame.resId
                                    );
                                }
                            } else if (xmlPullParser.getAttributeName(i).equals("duration")) {
                                // getAttributeIntValue returns 1000 when the attribute cannot be
                                // read as an integer.
                                frame.duration = xmlPullParser.getAttributeIntValue(i, 1000);
                            }
                        }

                        frames.add(frame);
                    } else if (xmlPullParser.getName().equals("animation-list")) { // Parent tag
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            if (xmlPullParser.getAttributeName(i).equals("oneshot")) {
                                oneShot = xmlPullParser.getAttributeBooleanValue(i, true);
                            }
                        }
                    }
                }

                eventType = xmlPullParser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            // Any parse or read error returns null, so callers must check the result.
            return null;
        }

        return new LoadingDrawable(context, frames, oneShot);
    }

    /**
     * Hiding only unschedules the next tick and leaves running true, so showing again while
     * running calls start, which replays from frame 0 rather than resuming.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (visible) {
            if (running) {
                start();
            }
        } else {
            if (running) {
                unscheduleSelf(this);
            }
        }

        return super.setVisible(visible, restart);
    }

    @Override
    public void start() {
        // stop cancels any pending tick and decode first, so a restart never leaves two timers or
        // tasks racing.
        stop();

        running = true;
        // Frame 0 is shown while frame 1 decodes, and the first tick comes after frame 0's
        // duration.
        // With a single frame, frame 0 decodes again.
        currentFrame = 1 % frames.size();
        currentBitmap = decodeFrame(frames.get(0));
        nextBitmap = currentBitmap;
        this.frames.get(0).ready = true;
        invalidateSelf();

        loadNextFrame();
        // The first tick fires after frame 0's duration. By then frame 1 should be decoded, and
        // run shows it.
        long animationEnd = SystemClock.uptimeMillis() + frames.get(0).duration;
        scheduleSelf(this, animationEnd);
    }

    @Override
    public void stop() {
        running = false;
        // Removes the pending run callback. The current bitmap stays and is still drawn.
        unscheduleSelf(this);
        invalidateSelf();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // The intrinsic size follows the bitmap currently drawn, so it can change per frame if the
        // frames differ in size.
        return currentBitmap != null ? currentBitmap.getHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return currentBitmap != null ? currentBitmap.getWidth() : super.getIntrinsicWidth();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Timer and decoder meet here: whichever finishes second finds ready true and advances. If
        // the timer fires first, it only sets ready and returns, and onPostExecute calls run again
        // once the bitmap exists.
        if (frames.get(currentFrame).ready) {
            currentBitmap = nextBitmap;
        } else {
            frames.get(currentFrame).ready = true;
            return;
        }

        long animationEnd;

        // Example with 3 frames looping: showing frame 1 schedules the next tick after frame 1's
        // duration and loads frame 2. Showing frame 2 schedules after frame 2's duration, wraps
        // currentFrame to 0 and loads frame 0.
        if (currentFrame == frames.size() - 1) {
            // For a one-shot animation on the last frame nothing is scheduled, so playback stops
            // on that frame while running stays true.
            if (!oneShot) {
                animationEnd = SystemClock.uptimeMillis() + frames.get(currentFrame).duration;
                scheduleSelf(this, animationEnd);

                currentFrame = 0;
                loadNextFrame();
            }
        } else {
            animationEnd = SystemClock.uptimeMillis() + frames.get(currentFrame).duration;
            scheduleSelf(this, animationEnd);

            currentFrame++;
            loadNextFrame();
        }

        invalidateSelf();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadNextFrame() {
        // Clearing the slot and the ready flag means a tick that arrives before the decode only
        // marks the frame as waiting.
        nextBitmap = null;

        frames.get(currentFrame).ready = false;

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // The task reads currentFrame when it executes, not when it is created, so it decodes
        // whichever frame is current at that moment.
        loadTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                if (isCancelled()) {
                    return null;
                }

                return decodeFrame(frames.get(currentFrame));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                nextBitmap = bitmap;

                // ready already true means the timer tick has passed, so the frame is shown at
                // once. Otherwise the flag is set and the coming tick shows it.
                if (frames.get(currentFrame).ready) {
                    LoadingDrawable.this.run();
                } else {
                    frames.get(currentFrame).ready = true;
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (currentBitmap != null) {
            // The source rectangle is the whole bitmap, which is scaled into the drawable's
            // bounds.
            frameBounds.set(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            canvas.drawBitmap(currentBitmap, frameBounds, getBounds(), paint);
        }
    }

    /**
     * Copies the raw resource into memory in 256-byte chunks. Any exception leaves data null, and
     * decodeFrame then falls back to streaming that resource.
     */
    private static byte[] readResourceBytes(Context context, int xml) {
        byte[] data = null;
        InputStream inputStream = null;

        try {
            inputStream = context.getResources().openRawResource(xml);
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buffer = new byte[256];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            data = output.toByteArray();
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    private Bitmap decodeFrame(FrameData frame) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // These options apply only to the byte-array decode. The stream branch below decodes with
        // default options.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        if (frame.data != null) {
            return BitmapFactory.decodeByteArray(
                    frame.data,
                    0,
                    frame.data.length,
                    options
            );
        } else {
            // try-with-resources closes the stream whether decoding succeeds or not. An
            // IOException yields a null bitmap, which draw skips.
            try (InputStream inputStream = context.getResources().openRawResource(frame.resId)) {
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because frame bitmaps may contain transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * resId is always set from the drawable attribute, and data only when frames are preloaded.
     * duration is in the milliseconds passed to scheduleSelf.
     */
    public static class FrameData {

        int resId;
        int duration;
        byte[] data;

        /**
         * Set to false when a decode starts. Whichever of run or onPostExecute comes first sets it
         * to true, and the second one moves playback on.
         */
        boolean ready = false;

    }

}
