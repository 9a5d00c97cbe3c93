package com.lannefen.uploader.gui;

/**
 * Skin images; each ships as a PNG resource named after its element.
 */
public enum SkinElement {
    InformationBarCloseButton
}
