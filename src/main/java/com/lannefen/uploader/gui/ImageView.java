package com.lannefen.uploader.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.gui.resize.BoundsRect;
import com.lannefen.uploader.gui.resize.ResizeHost;

/**
 * Shows an image at its own size, with a margin around it so that the handles of a selection at
 * the image's edge can still be grabbed. Children are placed by their own bounds.
 */
public final class ImageView extends JPanel implements ResizeHost {
    private static final int MARGIN = 16;
    private final BufferedImage image;
    private final UploadSettings context;

    public ImageView(BufferedImage image, UploadSettings context) {
        super(null);
        this.image = image;
        this.context = context;
        this.setPreferredSize(new Dimension(image.getWidth() + 2 * MARGIN, image.getHeight() + 2 * MARGIN));
    }

    public BoundsRect getSizeModel() {
        return new BoundsRect(MARGIN, MARGIN, MARGIN + this.image.getWidth(), MARGIN + this.image.getHeight());
    }

    public Dimension getViewSize() {
        return this.getPreferredSize();
    }

    public UploadSettings getContext() {
        return this.context;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(this.image, MARGIN, MARGIN, null);
    }
}
