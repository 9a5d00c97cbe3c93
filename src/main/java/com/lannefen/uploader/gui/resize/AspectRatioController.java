package com.lannefen.uploader.gui.resize;

import java.awt.Rectangle;

import com.lannefen.uploader.config.UploadSettings;

/**
 * Puts a crop selection with its handles and shading on a host's image and keeps the selection
 * inside the image, at the settings' aspect ratio when one is set.
 */
public final class AspectRatioController {
    private final ResizeHost host;
    private final ResizeBorderPanel border;
    private final boolean canSwapOrientation;
    private double aspectRatio;

    public AspectRatioController(ResizeHost host) {
        this.host = host;
        UploadSettings context = host.getContext();
        this.aspectRatio = context.aspectRatio;
        this.canSwapOrientation = context.swapOrientation;
        this.border = new ResizeBorderPanel(this, context);
        OutsideRegionsPanel shading = new OutsideRegionsPanel(this.border);
        shading.setSize(host.getViewSize());
        host.add(this.border);
        host.add(shading);
        // The whole image, or the largest centred selection of the ratio.
        BoundsRect image = host.getSizeModel();
        this.fitAspectRatio(image, HandlePosition.Center);
        this.border.applyBounds(image);
        host.repaint();
    }

    /** The selection in image pixels. */
    public Rectangle getSelection() {
        Rectangle selection = BoundsRect.expand(this.border.getBounds(), -ResizeHandle.SIZE);
        Rectangle image = this.host.getSizeModel();
        selection.translate(-image.x, -image.y);
        return selection;
    }

    /** Keeps a moved selection inside the image at the same size. */
    Rectangle constrainPosition(Rectangle bounds) {
        Rectangle image = this.host.getSizeModel();
        bounds.x = Math.max(image.x, Math.min(bounds.x, image.x + image.width - bounds.width));
        bounds.y = Math.max(image.y, Math.min(bounds.y, image.y + image.height - bounds.height));
        this.host.repaint();
        return bounds;
    }

    /** Clips resized bounds to the image, keeping the anchor and, when locked, the ratio. */
    Rectangle constrainBounds(Rectangle bounds, HandlePosition anchor) {
        Rectangle clipped = bounds.intersection(this.host.getSizeModel());
        BoundsRect constrained = new BoundsRect(clipped.x, clipped.y, clipped.x + clipped.width, clipped.y + clipped.height);
        this.fitAspectRatio(constrained, anchor);
        this.host.repaint();
        return constrained;
    }

    /** When locked, shrinks one side to the nearest pixel of the ratio, keeping the anchor. */
    private void fitAspectRatio(BoundsRect bounds, HandlePosition anchor) {
        if (this.isAspectRatioLocked()) {
            bounds.resize(Math.min(bounds.width, (int) Math.round(bounds.height * this.aspectRatio)), Math.min(bounds.height, (int) Math.round(bounds.width / this.aspectRatio)), anchor);
        }
    }

    boolean isAspectRatioLocked() {
        return this.aspectRatio > 0.0D;
    }

    boolean canSwapOrientation() {
        return this.canSwapOrientation;
    }

    double getAspectRatio() {
        return this.aspectRatio;
    }

    void swapOrientation() {
        this.aspectRatio = 1.0D / this.aspectRatio;
    }
}
