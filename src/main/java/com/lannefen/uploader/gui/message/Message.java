/*
 * Holds one notice for the message bar: its text, background color, display time in milliseconds
 * and a queue priority, which compareTo turns into an ordering. Subclasses may opt in to merging
 * by overriding canMerge and merge; the base class refuses both.
 */
package com.lannefen.uploader.gui.message;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class Message implements Comparable {
    private int priority;
    protected String text;
    private Color color;
    private int duration;

    public Message(int priority, String text, Color color, int duration) {
        this.priority = priority;
        this.text = text;
        this.color = color;
        this.duration = duration;
    }

    public boolean canMerge(Message other) {
        return false;
    }

    public void merge(Message other) {
        throw new RuntimeException("Generic message cannot be merged with another message.");
    }

    /**
     * Null and zero-length text both count as empty; the controller then skips queuing the
     * message.
     */
    public final boolean isEmpty() {
        if (this.text != null && this.text.length() > 0) {
            return false;
        } else {
            return true;
        }
    }

    public final void applyToLabel(JLabel label) {
        label.setText(this.text);
        Container parent = label.getParent();
        // The tooltip is set on the label's container only when it is a JComponent, since a plain
        // Container has no tooltip.
        if (parent instanceof JComponent) {
            ((JComponent) parent).setToolTipText(this.text);
        }

    }

    public final Color getColor() {
        return this.color;
    }

    public final int getDuration() {
        return this.duration;
    }

    @Override
    public String toString() {
        return this.text;
    }

    // Lower priority values come out of the queue first.
    public int compareTo(Object other) {
        return this.priority - ((Message) other).priority;
    }
}
