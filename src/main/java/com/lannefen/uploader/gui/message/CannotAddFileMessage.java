/*
 * Groups repeated cannot-add-file notices into one message with a running count. As the controller
 * drains its queue, each further instance is merged in and the text is rebuilt from the template.
 * Priority 200 places it after the other queued kinds, and it shows for 5000 ms.
 */
package com.lannefen.uploader.gui.message;

import com.lannefen.uploader.util.UploadUtils;

import java.awt.Color;

public final class CannotAddFileMessage extends Message {
    private int count;
    private String template;

    public CannotAddFileMessage(String text, String template, Color color) {
        super(200, text, color, 5000);
        this.count = 1;
        this.template = template;
    }

    @Override
    public final boolean canMerge(Message other) {
        if (other instanceof CannotAddFileMessage) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void merge(Message other) {
        if (other instanceof CannotAddFileMessage) {
            // With three notices merged, count is 3 and UploadUtils.replace receives the template,
            // the "[count]" token and "3"; before any merge the text stays as passed in.
            ++this.count;
            super.text = UploadUtils.replace(this.template, "[count]", String.valueOf(this.count));
        } else {
            throw new RuntimeException("CannotAddFileMessage can be merged only with another instance of the same class.");
        }
    }
}
