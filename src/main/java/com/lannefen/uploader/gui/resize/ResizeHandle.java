package com.lannefen.uploader.gui.resize;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.lannefen.uploader.config.UploadSettings;

/**
 * One grip of the selection. It is 16 pixels across each axis whose edge it moves, and no size
 * on the others, so the center takes whatever space is left. Dragging it resizes or moves the
 * ResizeBorderPanel it sits in.
 */
final class ResizeHandle extends JComponent {
    static final int SIZE = 16;
    private static final int GRIP = 7;
    private final HandlePosition position;
    private Point start;

    ResizeHandle(HandlePosition position, UploadSettings context) {
        this.position = position;
        Dimension size = new Dimension(position.changesWidth() ? SIZE : 0, position.changesHeight() ? SIZE : 0);
        this.setPreferredSize(size);
        this.setMinimumSize(size);
        this.setCursor(Cursor.getPredefinedCursor(position.getCursorType()));
        MouseAdapter dragger = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                ResizeHandle.this.start = ResizeHandle.this.toBorderParent(event.getPoint());
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                // Each call moves the edges by the pointer's step since the previous call.
                Point current = ResizeHandle.this.toBorderParent(event.getPoint());
                ((ResizeBorderPanel) ResizeHandle.this.getParent()).resizeFromHandle(ResizeHandle.this.position, ResizeHandle.this.start, current);
                ResizeHandle.this.start = current;
            }
        };
        this.addMouseListener(dragger);
        this.addMouseMotionListener(dragger);
    }

    private Point toBorderParent(Point point) {
        return SwingUtilities.convertPoint(this, point, this.getParent().getParent());
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (this.position == HandlePosition.Center) {
            // The selection's edge.
            g.setColor(Color.WHITE);
            g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        } else {
            int x = this.position.movesLeft() ? SIZE - GRIP : this.position.movesRight() ? 0 : (this.getWidth() - GRIP) / 2;
            int y = this.position.movesTop() ? SIZE - GRIP : this.position.movesBottom() ? 0 : (this.getHeight() - GRIP) / 2;
            g.setColor(Color.WHITE);
            g.fillRect(x, y, GRIP, GRIP);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, GRIP - 1, GRIP - 1);
        }
    }
}
