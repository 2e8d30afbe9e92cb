// Stand-in for the Compressor image library (id.zelory.compressor), which is not served: scales and re-encodes.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Writes a copy of an image, scaled down to fit maxWidth x maxHeight, in the format and quality asked. */
public class Compressor {
    private float maxWidth = 612, maxHeight = 816;
    private int quality = 80;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String destinationDirectoryPath;

    private Compressor(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
    }

    public File compressToFile(File imageFile) {
        Bitmap source = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        float scale = Math.min(1f, Math.min(maxWidth / source.getWidth(), maxHeight / source.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        String name = imageFile.getName().replaceAll("\\.[^.]*$", "")
                + (format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp");
        File out = new File(destinationDirectoryPath, name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(format, quality, stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    public static class Builder {
        private final Compressor compressor;

        public Builder(Context context) { compressor = new Compressor(context); }

        public Builder setMaxWidth(float maxWidth) { compressor.maxWidth = maxWidth; return this; }
        public Builder setMaxHeight(float maxHeight) { compressor.maxHeight = maxHeight; return this; }
        public Builder setQuality(int quality) { compressor.quality = quality; return this; }
        public Builder setCompressFormat(Bitmap.CompressFormat format) { compressor.format = format; return this; }
        public Builder setDestinationDirectoryPath(String path) { compressor.destinationDirectoryPath = path; return this; }

        public Compressor build() { return compressor; }
    }
}
