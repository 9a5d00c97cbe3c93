/*
 * Drives the crop selection of an ImageView through its resize handles as a mouse would, and
 * checks the rectangle that AspectRatioController reports in image pixels. open builds a fresh
 * view and controller from the aspect-ratio and orientation-swap settings. drag finds a handle by
 * its HandlePosition and feeds its listeners a press and two drag steps, and mouse turns view
 * points into the handle's own coordinates. Within a test each step starts from the selection the
 * previous step left, so the asserts only hold in the order written.
 */
package com.lannefen.uploader.gui.resize;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.gui.ImageView;

public class CropSelectionTest {
    private ImageView view;
    private AspectRatioController crop;

    /**
     * Replaces both fields, so a test can call it again to start over with other settings.
     */
    private void open(int width, int height, String aspectRatio, String swapOrientation) {
        Properties properties = new Properties();
        properties.setProperty("uploader.aspectRatio", aspectRatio);
        properties.setProperty("uploader.swapOrientation", swapOrientation);
        this.view = new ImageView(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), new UploadSettings(properties));
        // Gives the view its (headless) peer, as a window would, so that validate lays it out.
        this.view.addNotify();
        this.crop = new AspectRatioController(this.view);
    }

    /** Presses the handle at its centre and drags it by the offset in two steps, as a mouse does. */
    private void drag(HandlePosition position, int dx, int dy) {
        // Relies on the view's first child being the border panel and on its handles sitting at
        // the child index equal to the enum ordinal, so reordering HandlePosition or the panel's
        // children breaks every drag.
        ResizeHandle handle = (ResizeHandle) ((ResizeBorderPanel) this.view.getComponent(0)).getComponent(position.ordinal());
        // The handle's centre in view coordinates, so dx and dy are applied in view space, not
        // handle space.
        Point start = SwingUtilities.convertPoint(handle, handle.getWidth() / 2, handle.getHeight() / 2, this.view);
        // The listeners are called directly and synchronously, and only the first registered one
        // is used.
        handle.getMouseListeners()[0].mousePressed(this.mouse(handle, start));
        // Halfway step using integer division, so -50 becomes -25 and an odd offset splits
        // unevenly, while the second step still lands exactly on start plus the offset.
        handle.getMouseMotionListeners()[0].mouseDragged(this.mouse(handle, new Point(start.x + dx / 2, start.y + dy / 2)));
        handle.getMouseMotionListeners()[0].mouseDragged(this.mouse(handle, new Point(start.x + dx, start.y + dy)));
    }

    private MouseEvent mouse(ResizeHandle handle, Point inView) {
        // Mouse events carry coordinates relative to their source component, so each view point is
        // converted back into the handle's space.
        Point point = SwingUtilities.convertPoint(this.view, inView, handle);
        return new MouseEvent(handle, MouseEvent.MOUSE_DRAGGED, 0L, MouseEvent.BUTTON1_DOWN_MASK, point.x, point.y, 0, 0, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    public void handlesMoveAndResizeTheSelectionInsideTheImage() {
        this.open(300, 200, "0", "true");
        assertEquals(new Rectangle(0, 0, 300, 200), this.crop.getSelection());
        // Dragging the bottom-right corner by (-100, -50) shrinks the full 300x200 image to
        // 200x150 and keeps the top-left at the origin.
        this.drag(HandlePosition.RightBottomCorner, -100, -50);
        assertEquals(new Rectangle(0, 0, 200, 150), this.crop.getSelection());
        this.drag(HandlePosition.Center, 40, 20);
        assertEquals(new Rectangle(40, 20, 200, 150), this.crop.getSelection());
        // The move is clamped to the image: x stops at 300 - 200 = 100 and y at 200 - 150 = 50.
        this.drag(HandlePosition.Center, 500, 500);
        assertEquals(new Rectangle(100, 50, 200, 150), this.crop.getSelection());
        // The top-left corner pushed far outside stops at the image edge, while the bottom-right
        // corner stays at (300, 200).
        this.drag(HandlePosition.LeftTopCorner, -300, -300);
        assertEquals(new Rectangle(0, 0, 300, 200), this.crop.getSelection());
    }

    @Test
    public void draggedEdgesNeverCrossTheOppositeEdges() {
        this.open(300, 200, "0", "true");
        this.drag(HandlePosition.LeftBar, 1000, 0);
        this.drag(HandlePosition.BottomBar, 0, -1000);
        // Each dragged edge stops one pixel before the opposite edge, leaving a 1x1 selection at
        // the right edge: x = 299, width 1.
        assertEquals(new Rectangle(299, 0, 1, 1), this.crop.getSelection());
    }

    @Test
    public void lockedRatioStartsCentredAndHoldsOnBarAndCornerDrags() {
        this.open(400, 200, "1.5", "true");
        // With ratio 1.5 in a 400x200 image, the widest fit is 200 * 1.5 = 300 wide, centred at
        // (400 - 300) / 2 = 50.
        assertEquals(new Rectangle(50, 0, 300, 200), this.crop.getSelection());
        this.drag(HandlePosition.RightBar, -60, 0);
        // Width 300 - 60 = 240 gives height 240 / 1.5 = 160, and the vertical centre stays at 100,
        // so y = 100 - 80 = 20.
        assertEquals(new Rectangle(50, 20, 240, 160), this.crop.getSelection());
        this.drag(HandlePosition.LeftTopCorner, -30, 0);
        // The left edge moves from 50 to 20, so width is 270 and height 180. The bottom edge stays
        // at 20 + 160 = 180, so y becomes 0.
        assertEquals(new Rectangle(20, 0, 270, 180), this.crop.getSelection());
    }

    @Test
    public void cornerDragAcrossTheRatioSwapsTheOrientationOnlyWhenAllowed() {
        // One pointer step that turns the 300x200 box at (66, 16) in the view into 100x200.
        this.open(400, 200, "1.5", "true");
        ((ResizeBorderPanel) this.view.getComponent(0)).resizeFromHandle(HandlePosition.RightBottomCorner, new Point(366, 216), new Point(166, 216));
        // The image sits 16 view pixels in from the view's corner (image x 50 shows at 66). A
        // 100x200 box crosses below the ratio, so the swapped ratio 1/1.5 applies: width 200 / 1.5
        // = 133.3, kept as 133.
        assertEquals(new Rectangle(50, 0, 133, 200), this.crop.getSelection());
        this.open(400, 200, "1.5", "false");
        ((ResizeBorderPanel) this.view.getComponent(0)).resizeFromHandle(HandlePosition.RightBottomCorner, new Point(366, 216), new Point(166, 216));
        // With swapping off, the same step leaves the selection unchanged.
        assertEquals(new Rectangle(50, 0, 300, 200), this.crop.getSelection());
    }
}
