package com.belritix.smartmansions.maputils;

import android.graphics.BitmapFactory;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves a tour's offline map tiles from its content folder, laid out as
 * "&lt;content&gt;/tiles/&lt;zoom&gt;/&lt;x&gt;/&lt;y&gt;.png". A position without a file, or a
 * zoom above the highest the tour has tiles for, has no tile.
 */
public class CustomMapTileProvider implements TileProvider {

    private static final String TAG = CustomMapTileProvider.class.getSimpleName();
    public static final String PATH_SEPARATOR = "/";
    private static final String TILES_FOLDER = "tiles";
    private static final String TILE_EXTENSION = ".png";

    private final File mContentDir;
    private final int mMaxZoom;

    /**
     * @param contentDir the tour's content folder, which holds the "tiles" folder
     * @param maxZoom    the highest zoom the tiles are served for
     */
    public CustomMapTileProvider(File contentDir, int maxZoom) {
        mContentDir = contentDir;
        mMaxZoom = maxZoom;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Above maxZoom no file is looked up. NO_TILE tells the map that this tile does not exist,
        // rather than that it is not available yet.
        if (zoom > mMaxZoom) {
            return NO_TILE;
        }
        // For example, zoom 15, x 9650, y 12320 reads tiles/15/9650/12320.png under the content
        // folder.
        File tileFile = new File(mContentDir, TILES_FOLDER + PATH_SEPARATOR + zoom + PATH_SEPARATOR + x
                + PATH_SEPARATOR + y + TILE_EXTENSION);
        if (!tileFile.isFile()) {
            return NO_TILE;
        }
        try {
            byte[] data = readFile(tileFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the size is read from the image header; the pixels are not decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // The file's bytes go to the map unchanged, and the map decodes them itself.
            return new Tile(options.outWidth, options.outHeight, data);
        } catch (IOException e) {
            FileLog.d(TAG, "Could not read tile " + tileFile + ": " + e);
            return NO_TILE;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // The try-with-resources closes the stream even when copy throws.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            AssetManagerUtil.copy(in, out);
            return out.toByteArray();
        }
    }
}
