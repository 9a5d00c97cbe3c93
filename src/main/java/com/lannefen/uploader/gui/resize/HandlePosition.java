package com.lannefen.uploader.gui.resize;

import java.awt.Cursor;

/**
 * Where a handle sits on the selection, named by the edges it moves. A handle that moves an edge
 * changes that axis, so a corner changes both width and height.
 */
enum HandlePosition {
    LeftTopCorner(true, true, false, false, Cursor.NW_RESIZE_CURSOR),
    RightTopCorner(false, true, true, false, Cursor.NE_RESIZE_CURSOR),
    RightBottomCorner(false, false, true, true, Cursor.SE_RESIZE_CURSOR),
    LeftBottomCorner(true, false, false, true, Cursor.SW_RESIZE_CURSOR),
    TopBar(false, true, false, false, Cursor.N_RESIZE_CURSOR),
    RightBar(false, false, true, false, Cursor.E_RESIZE_CURSOR),
    BottomBar(false, false, false, true, Cursor.S_RESIZE_CURSOR),
    LeftBar(true, false, false, false, Cursor.W_RESIZE_CURSOR),
    Center(false, false, false, false, Cursor.MOVE_CURSOR);

    private final boolean left;
    private final boolean top;
    private final boolean right;
    private final boolean bottom;
    private final int cursorType;

    HandlePosition(boolean left, boolean top, boolean right, boolean bottom, int cursorType) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.cursorType = cursorType;
    }

    boolean movesLeft() {
        return this.left;
    }

    boolean movesTop() {
        return this.top;
    }

    boolean movesRight() {
        return this.right;
    }

    boolean movesBottom() {
        return this.bottom;
    }

    boolean isCorner() {
        return this.changesWidth() && this.changesHeight();
    }

    /** True when the width changes, so a locked ratio derives the height from it. */
    boolean changesWidth() {
        return this.left || this.right;
    }

    /** True when the height changes, so a locked ratio derives the width from it. */
    boolean changesHeight() {
        return this.top || this.bottom;
    }

    /** The opposite position, which stays in place while this handle is dragged. */
    HandlePosition getAnchor() {
        for (HandlePosition position : values()) {
            if (position.left == this.right && position.right == this.left && position.top == this.bottom && position.bottom == this.top) {
                return position;
            }
        }
        return this;
    }

    int getCursorType() {
        return this.cursorType;
    }
}
