/*
 * Hooks the bar's close button to dismiss, which hides the bar and lets the controller show its
 * next queued message.
 */
package com.lannefen.uploader.gui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideButtonListener implements ActionListener {
    private MessageBarPanel panel;

    HideButtonListener(MessageBarPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        this.panel.dismiss();
    }
}
