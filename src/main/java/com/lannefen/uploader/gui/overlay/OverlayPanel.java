package com.lannefen.uploader.gui.overlay;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Transparent layer over a view that shades the regions a subclass computes from its targets
 * (the subclass keeps the targets it reads), plus any fixed regions. It has no mouse listeners,
 * so mouse events pass to what lies below.
 */
public abstract class OverlayPanel extends JComponent {
    private static final Color SHADE = new Color(0, 0, 0, 112);
    private final List fixedRegions;

    protected OverlayPanel(List targets, List fixedRegions, Color background, boolean opaque, boolean focusable) {
        this.fixedRegions = fixedRegions;
        this.setBackground(background);
        this.setOpaque(opaque);
        this.setFocusable(focusable);
    }

    /** The regions to shade, in this panel's coordinates. */
    protected abstract List getShadedRegions();

    @Override
    protected void paintComponent(Graphics g) {
        List regions = new ArrayList(this.getShadedRegions());
        regions.addAll(this.fixedRegions);
        g.setColor(SHADE);
        for (Object region : regions) {
            Rectangle r = (Rectangle) region;
            g.fillRect(r.x, r.y, r.width, r.height);
        }
    }
}
