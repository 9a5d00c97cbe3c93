/*
 * Runs when the single-shot hide timer expires after a message's duration and dismisses the bar,
 * just as the close button does.
 */
package com.lannefen.uploader.gui.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideTimerListener implements ActionListener {
    private MessageBarPanel panel;

    HideTimerListener(MessageBarPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        this.panel.dismiss();
    }
}
