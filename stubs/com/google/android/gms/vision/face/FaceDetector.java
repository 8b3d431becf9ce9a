// Stand-in for Google Mobile Vision's FaceDetector: nothing here detects faces, so it finds skin-coloured regions of the picture instead.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

/**
 * Finds faces as skin-coloured regions. The picture is sampled on a grid whose longer side has at
 * most 128 cells (one pixel per cell, at the cell's centre). A cell is skin when its RGB passes
 * the rule in {@link #isSkin}. Skin cells joined up, down, left or right form one region, and a
 * region counts as a face when its box is at least 5% of the picture's shorter side in both
 * directions and it covers at least 0.5% of all cells. Tracking, landmarks and modes do not
 * apply to this rule, so the builder's settings change nothing.
 */
public class FaceDetector {

    public static final int ALL_LANDMARKS = 1;
    public static final int ACCURATE_MODE = 1;

    private static final int MAX_CELLS = 128;
    private static final float MIN_SIDE_FRACTION = 0.05f;
    private static final float MIN_AREA_FRACTION = 0.005f;

    private FaceDetector() {
    }

    /** Returns one face per skin region, keyed 0, 1, ... in the order the regions are found. */
    public SparseArray<Face> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int step = (Math.max(width, height) + MAX_CELLS - 1) / MAX_CELLS;
        int cols = (width + step - 1) / step;
        int rows = (height + step - 1) / step;
        boolean[] skin = new boolean[cols * rows];
        for (int row = 0; row < rows; row++) {
            int y = Math.min(row * step + step / 2, height - 1);
            for (int col = 0; col < cols; col++) {
                int x = Math.min(col * step + step / 2, width - 1);
                skin[row * cols + col] = isSkin(pixels[y * width + x]);
            }
        }

        float minSide = MIN_SIDE_FRACTION * Math.min(width, height);
        float minCells = MIN_AREA_FRACTION * cols * rows;
        SparseArray<Face> faces = new SparseArray<>();
        boolean[] seen = new boolean[skin.length];
        int[] stack = new int[skin.length];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int minCol = cols, minRow = rows, maxCol = -1, maxRow = -1, count = 0;
            int size = 0;
            stack[size++] = start;
            seen[start] = true;
            while (size > 0) {
                int cell = stack[--size];
                int col = cell % cols;
                int row = cell / cols;
                count++;
                minCol = Math.min(minCol, col);
                maxCol = Math.max(maxCol, col);
                minRow = Math.min(minRow, row);
                maxRow = Math.max(maxRow, row);
                if (col > 0) size = push(cell - 1, skin, seen, stack, size);
                if (col < cols - 1) size = push(cell + 1, skin, seen, stack, size);
                if (row > 0) size = push(cell - cols, skin, seen, stack, size);
                if (row < rows - 1) size = push(cell + cols, skin, seen, stack, size);
            }

            int left = minCol * step;
            int top = minRow * step;
            int right = Math.min((maxCol + 1) * step, width);
            int bottom = Math.min((maxRow + 1) * step, height);
            if (right - left >= minSide && bottom - top >= minSide && count >= minCells) {
                faces.put(faces.size(), new Face(left, top, right - left, bottom - top));
            }
        }
        return faces;
    }

    private static int push(int cell, boolean[] skin, boolean[] seen, int[] stack, int size) {
        if (skin[cell] && !seen[cell]) {
            seen[cell] = true;
            stack[size++] = cell;
        }
        return size;
    }

    /** Holds nothing native, so there is nothing to free. */
    public void release() {
    }

    /**
     * A common rule for skin in daylight: red clearly dominates, e.g. #E0AC69 and #F1C27D pass,
     * while blue, grey, white and black do not.
     */
    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return r > 95 && g > 40 && b > 20 && r > g && r > b
                && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
