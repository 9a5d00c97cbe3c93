package com.lannefen.uploader.gui.overlay;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Something an overlay follows: its bounds in the overlay's coordinates.
 */
public interface OverlayTarget {

    Rectangle getBoundsIn(JComponent component);
}
