/*
 * Lists what a resize host must supply: a BoundsRect size model, its view size and settings, plus
 * add, remove, repaint and mouse-listener methods whose signatures match java.awt.Container, so a
 * Container subclass already has them.
 */
package com.lannefen.uploader.gui.resize;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import com.lannefen.uploader.config.UploadSettings;

public interface ResizeHost {

    BoundsRect getSizeModel();

    Dimension getViewSize();

    UploadSettings getContext();


    Component add(Component c);

    void remove(Component c);

    void repaint();

    void addMouseListener(MouseListener l);

    void addMouseMotionListener(MouseMotionListener l);

}
