/*
 * Shades the area around the host target by reporting four rectangles that together cover
 * everything in this panel outside the host's bounds.
 */
package com.lannefen.uploader.gui.resize;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lannefen.uploader.gui.overlay.OverlayPanel;
import com.lannefen.uploader.gui.overlay.OverlayTarget;

final class OutsideRegionsPanel extends OverlayPanel {
    private OverlayTarget host;

    public OutsideRegionsPanel(OverlayTarget host) {
        super(Arrays.asList(host), new ArrayList(), null, false, false);
        this.host = host;
    }

    // The four bands around the host: above, below, left and right of it.
    @Override
    protected final List getShadedRegions() {
        ArrayList regions = new ArrayList();
        Rectangle bounds = this.host.getBoundsIn(this);
        int right = bounds.x + bounds.width;
        int bottom = bounds.y + bounds.height;
        // Example: panel 100x80 with host at (10,20) size 30x40 gives a top band 100x20, a bottom
        // band from y 60 with height 20, a left band 10x40 and a right band from x 40 with width
        // 60; the side bands span only the host's height, so the corners are not covered twice.
        regions.add(new Rectangle(0, 0, this.getWidth(), bounds.y));
        regions.add(new Rectangle(0, bottom, this.getWidth(), this.getHeight() - bottom));
        regions.add(new Rectangle(0, bounds.y, bounds.x, bounds.height));
        regions.add(new Rectangle(right, bounds.y, this.getWidth() - right, bounds.height));
        return regions;
    }
}
