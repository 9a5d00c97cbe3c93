package com.lannefen.uploader.gui.resize;

import java.awt.Rectangle;

/**
 * Rectangle given by its edges.
 */
public final class BoundsRect extends Rectangle {

    public BoundsRect(int left, int top, int right, int bottom) {
        super(left, top, right - left, bottom - top);
    }

    /** A copy grown by the amount on each side; a negative amount shrinks it. */
    static Rectangle expand(Rectangle bounds, int amount) {
        return new Rectangle(bounds.x - amount, bounds.y - amount, bounds.width + 2 * amount, bounds.height + 2 * amount);
    }

    /**
     * Keeps the anchor's edges in place; on an axis the anchor does not pin, the centre stays.
     */
    void resize(int newWidth, int newHeight, HandlePosition anchor) {
        this.x = anchor.movesLeft() ? this.x : anchor.movesRight() ? this.x + this.width - newWidth : this.x + (this.width - newWidth) / 2;
        this.y = anchor.movesTop() ? this.y : anchor.movesBottom() ? this.y + this.height - newHeight : this.y + (this.height - newHeight) / 2;
        this.width = newWidth;
        this.height = newHeight;
    }
}
