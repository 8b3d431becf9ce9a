// Stand-in for Google Mobile Vision's Face: the box around a detected face, in the picture's pixels.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    Face(float left, float top, float width, float height) {
        this.position = new PointF(left, top);
        this.width = width;
        this.height = height;
    }

    /** The top-left corner of the box. */
    public PointF getPosition() {
        return new PointF(position.x, position.y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
