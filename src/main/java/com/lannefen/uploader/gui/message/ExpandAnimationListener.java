/*
 * Drives the bar's slide-in: each slideTimer tick grows the panel's height by 4 pixels and
 * revalidates the parent so layout asks for the new preferred height.
 */
package com.lannefen.uploader.gui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExpandAnimationListener implements ActionListener {
    private MessageBarPanel panel;

    ExpandAnimationListener(MessageBarPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        if (this.panel.active && this.panel.currentHeight < this.panel.fullHeight) {
            this.panel.currentHeight += 4;
            if (this.panel.getParent() != null) {
                this.panel.getParent().revalidate();
            }

        } else {
            // Stops once the full height is reached or the bar has been dismissed.
            this.panel.slideTimer.stop();
        }
    }
}
