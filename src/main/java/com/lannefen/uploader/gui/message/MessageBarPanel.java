/*
 * Shows one message at a time as a strip whose height animates from 0 to one text line plus 10
 * pixels. showMessage fills the label, starts the slide timer and, for a positive duration, the
 * one-shot hide timer. dismiss, reached from the close button or the hide timer, collapses the
 * strip and then calls the listener given at construction. The package-private height, active and
 * slideTimer fields are shared with the animation listener and the controller, which marks the bar
 * active under its queue lock.
 */
package com.lannefen.uploader.gui.message;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.gui.SkinElement;
import com.lannefen.uploader.gui.controls.ImageButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class MessageBarPanel extends JPanel {
    private JLabel label;
    private ImageButton closeButton;
    int currentHeight;
    int fullHeight;
    boolean active;
    Timer slideTimer;
    private Timer hideTimer;
    private ActionListener hideListener;
    private final UploadSettings context;

    public MessageBarPanel(ActionListener hideListener, UploadSettings context) {
        this.hideListener = hideListener;
        this.context = context;
        this.active = false;
        // A one-character label is measured to get the height of a single text line, which sets
        // both the close button's size and the full bar height.
        this.label = new JLabel("1");
        this.label.validate();
        int lineHeight = this.label.getPreferredSize().height;
        this.label.setMinimumSize(new Dimension(5, lineHeight));
        this.fullHeight = lineHeight + 10;
        this.closeButton = new ImageButton(this.context, SkinElement.InformationBarCloseButton, "");
        this.closeButton.addActionListener(new HideButtonListener(this));
        this.closeButton.setPreferredSize(new Dimension(lineHeight, lineHeight));
        this.closeButton.setBackground(null);
        Box box = Box.createHorizontalBox();
        box.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        box.add(Box.createHorizontalStrut(5));
        box.add(this.label);
        box.add(Box.createHorizontalGlue());
        box.add(Box.createHorizontalStrut(5));
        box.add(this.closeButton);
        box.add(Box.createHorizontalStrut(5));
        box.setPreferredSize(new Dimension(10000, this.fullHeight));
        this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, this.context.messageBarBorderColor.getValue()));
        this.setLayout(new BorderLayout());
        this.add(box, BorderLayout.SOUTH);
        this.setDoubleBuffered(true);
        this.validate();
        this.slideTimer = new Timer(15, new ExpandAnimationListener(this));
        // The delay of 0 is replaced by each message's duration in showMessage before the timer is
        // started.
        this.hideTimer = new Timer(0, new HideTimerListener(this));
        this.hideTimer.setRepeats(false);
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void showMessage(Message message) {
        this.label.setFont(this.context.getDefaultFont());
        message.applyToLabel(this.label);
        this.setBackground(message.getColor());
        // A duration of zero or less leaves the message up until the close button or the
        // controller's clear dismisses it.
        if (message.getDuration() > 0) {
            this.hideTimer.setInitialDelay(message.getDuration());
            this.hideTimer.start();
        }

        this.active = true;
        this.slideTimer.start();
        // Height resets to 0 so each message slides in from fully closed.
        this.currentHeight = 0;
        if (this.getParent() != null) {
            this.getParent().revalidate();
        }

    }

    final void dismiss() {
        // active is cleared before the listener runs, so the controller's processQueue sees the
        // bar free and can show the next message.
        this.active = false;
        this.slideTimer.stop();
        this.hideTimer.stop();
        if (this.getParent() != null) {
            this.getParent().revalidate();
        }

        this.hideListener.actionPerformed(null);
    }

    @Override
    public final Dimension getPreferredSize() {
        // Only the height is overridden: 0 while inactive, otherwise the animated height, so the
        // parent's layout hides or grows the bar.
        if (this.active) {
            return new Dimension(super.getPreferredSize().width, this.currentHeight);
        } else {
            return new Dimension(super.getPreferredSize().width, 0);
        }
    }

    @Override
    public final Dimension getMinimumSize() {
        if (this.active) {
            return new Dimension(super.getMinimumSize().width, this.currentHeight);
        } else {
            return new Dimension(super.getMinimumSize().width, 0);
        }
    }
}
