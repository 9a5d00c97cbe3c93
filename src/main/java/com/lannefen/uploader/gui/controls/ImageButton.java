package com.lannefen.uploader.gui.controls;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.gui.SkinElement;

/**
 * Button that shows a skin element's image beside its text.
 */
public final class ImageButton extends JButton {

    public ImageButton(UploadSettings context, SkinElement element, String text) {
        super(text, new ImageIcon(ImageButton.class.getResource(element.name() + ".png")));
        this.setFont(context.getDefaultFont());
    }
}
