/*
 * Lays out a 3x3 grid of resize handles (corners, edge bars and a draggable center) and turns a
 * handle drag into new bounds for the center area. resizeFromHandle works in the parent's
 * coordinates and asks the owner to hold the aspect ratio and clamp the position or bounds.
 * applyBounds then places this panel around the result, and getBoundsIn exposes those bounds to
 * overlays that shade around the panel.
 */
package com.lannefen.uploader.gui.resize;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.gui.overlay.OverlayTarget;

final class ResizeBorderPanel extends JPanel implements OverlayTarget {
    private AspectRatioController owner;
    private JComponent centerComponent;

    public ResizeBorderPanel(AspectRatioController owner, UploadSettings context) {
        this.owner = owner;
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);
        this.setBackground(null);
        GridBagConstraints constraints = new GridBagConstraints();
        // Corners get zero weight and fill NONE, so only the bars and the center stretch when
        // the panel is resized.
        this.add(new ResizeHandle(HandlePosition.LeftTopCorner, context), configureConstraints(constraints, 0, 0, 0.0D, 0.0D, GridBagConstraints.NONE));
        this.add(new ResizeHandle(HandlePosition.RightTopCorner, context), configureConstraints(constraints, 2, 0, 0.0D, 0.0D, GridBagConstraints.NONE));
        this.add(new ResizeHandle(HandlePosition.RightBottomCorner, context), configureConstraints(constraints, 2, 2, 0.0D, 0.0D, GridBagConstraints.NONE));
        this.add(new ResizeHandle(HandlePosition.LeftBottomCorner, context), configureConstraints(constraints, 0, 2, 0.0D, 0.0D, GridBagConstraints.NONE));
        // Bars fill along their own axis only: top and bottom use HORIZONTAL, left and right
        // use VERTICAL.
        this.add(new ResizeHandle(HandlePosition.TopBar, context), configureConstraints(constraints, 1, 0, 1.0D, 0.0D, GridBagConstraints.HORIZONTAL));
        this.add(new ResizeHandle(HandlePosition.RightBar, context), configureConstraints(constraints, 2, 1, 0.0D, 1.0D, GridBagConstraints.VERTICAL));
        this.add(new ResizeHandle(HandlePosition.BottomBar, context), configureConstraints(constraints, 1, 2, 1.0D, 0.0D, GridBagConstraints.HORIZONTAL));
        this.add(new ResizeHandle(HandlePosition.LeftBar, context), configureConstraints(constraints, 0, 1, 0.0D, 1.0D, GridBagConstraints.VERTICAL));
        this.centerComponent = new ResizeHandle(HandlePosition.Center, context);
        // The center fills BOTH and takes all extra space in both directions.
        this.add(this.centerComponent, configureConstraints(constraints, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH));
    }

    /**
     * One GridBagConstraints object is reused for every add; this works because GridBagLayout
     * keeps its own copy of the constraints at each add.
     */
    private static GridBagConstraints configureConstraints(GridBagConstraints gbConstraints, int x, int y, double weightX, double weightY, int fill) {
        gbConstraints.gridx = x;
        gbConstraints.gridy = y;
        gbConstraints.weightx = weightX;
        gbConstraints.weighty = weightY;
        gbConstraints.fill = fill;

        return gbConstraints;
    }

    private Rectangle getCenterBounds() {
        // The center handle's bounds are converted into the parent's coordinates, the same space
        // setBounds uses, so they can be edited and fed back to applyBounds.
        return SwingUtilities.convertRectangle(this, this.centerComponent.getBounds(), this.getParent());
    }

    public final void applyBounds(Rectangle bounds) {
        // The passed rectangle is changed in place: width and height are raised to at least 1
        // before BoundsRect.expand applies ResizeHandle.SIZE.
        bounds.width = Math.max(1, bounds.width);
        bounds.height = Math.max(1, bounds.height);
        this.setBounds(BoundsRect.expand(bounds, ResizeHandle.SIZE));
        // Validating now lays out the handles at once, so the next getCenterBounds reads the new
        // center.
        this.validate();
    }

    final void resizeFromHandle(HandlePosition position, Point start, Point current) {
        if (position == HandlePosition.Center) {
            Rectangle moved = this.getCenterBounds();
            // A move keeps the size and shifts the center by the pointer's offset from start;
            // constrainPosition on the owner has the final say.
            moved.translate(current.x - start.x, current.y - start.y);
            this.applyBounds(this.owner.constrainPosition(moved));
        } else {
            Rectangle bounds = this.getCenterBounds();
            int left = bounds.x;
            int top = bounds.y;
            int right = bounds.x + bounds.width;
            int bottom = bounds.y + bounds.height;
            // Each dragged edge keeps its original distance to the pointer and never crosses the opposite edge.
            int offset;
            // Example: a right edge at 200 and a drag starting at x 203 give offset 3; with the
            // pointer at 250 the edge goes to 247, but never left of left + 1.
            if (position.movesRight()) {
                offset = start.x - right;
                right = Math.max(left + 1, current.x - offset);
            }

            if (position.movesLeft()) {
                offset = left - start.x;
                left = Math.min(right - 1, current.x + offset);
            }

            if (position.movesBottom()) {
                offset = start.y - bottom;
                bottom = Math.max(top + 1, current.y - offset);
            }

            if (position.movesTop()) {
                offset = top - start.y;
                top = Math.min(bottom - 1, current.y + offset);
            }

            BoundsRect newBounds = new BoundsRect(left, top, right, bottom);
            if (this.owner.isAspectRatioLocked()) {
                // Swap orientation when a corner drag turns portrait into landscape or back.
                if (this.owner.canSwapOrientation() && position.isCorner() && ((double)newBounds.width / Math.max(1, newBounds.height) - 1.0D) * (this.owner.getAspectRatio() - 1.0D) < 0.0D) {
                    this.owner.swapOrientation();
                }

                int width = newBounds.width;
                int height = newBounds.height;
                if (position.changesWidth()) {
                    // A width-changing handle derives height from width: width 300 at ratio 1.5
                    // gives height 200, and the cast truncates any fraction.
                    height = (int)(newBounds.width / this.owner.getAspectRatio());
                }

                if (position.changesHeight()) {
                    width = (int)(newBounds.height * this.owner.getAspectRatio());
                }

                // For a corner both derived values exist and the larger box wins. Dragged 300x100
                // at ratio 1.5 gives height 200 and width 150, and since 300*200 > 100*150, width
                // 300 is kept with height 200.
                if (position.isCorner()) {
                    if (newBounds.width * height > newBounds.height * width) {
                        width = newBounds.width;
                    } else {
                        height = newBounds.height;
                    }
                }

                newBounds.resize(width, height, position.getAnchor());
            }

            // The owner's constrainBounds, given the same anchor, has the final say before the
            // panel is moved.
            this.applyBounds(this.owner.constrainBounds(newBounds, position.getAnchor()));
        }

    }

    public final Rectangle getBoundsIn(JComponent component) {
        if (this.getParent() != null) {
            // Converts this panel's bounds into the given component's coordinates, or returns an
            // empty rectangle while there is no parent.
            return SwingUtilities.convertRectangle(this.getParent(), this.getBounds(), component);
        } else {
            return new Rectangle();
        }
    }
}
