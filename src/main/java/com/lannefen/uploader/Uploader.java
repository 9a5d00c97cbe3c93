/*
 * Runs an upload from a window. main reads the settings from the system properties and builds the
 * frame on the event thread, passing the arguments after the URL as file paths. The constructor
 * keeps each readable file, and the first one ImageIO can decode is shown with a crop selection.
 * Upload sends the files on a new thread through UploadDriver, writing the image as a cropped PNG
 * swap file when the selection is smaller than the image. Progress, answers and errors return to
 * the Swing components through invokeLater.
 */
package com.lannefen.uploader;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.gui.ImageView;
import com.lannefen.uploader.gui.message.MessageController;
import com.lannefen.uploader.gui.resize.AspectRatioController;
import com.lannefen.uploader.upload.ProgressCallback;
import com.lannefen.uploader.upload.ProgressData;
import com.lannefen.uploader.upload.UploadDriver;
import com.lannefen.uploader.upload.multipart.SwapFileOutputStream;
import com.lannefen.uploader.util.UploadUtils;

/**
 * The uploader's window: the message bar on top, the first image with its crop selection, and
 * an Upload button with a progress bar.
 */
public final class Uploader extends JFrame implements ProgressCallback {
    private final UploadSettings settings;
    private final URL url;
    private final MessageController messages;
    private final List<File> files = new ArrayList<>();
    private final JButton uploadButton = new JButton("Upload");
    private final JProgressBar progressBar = new JProgressBar();
    /**
     * The image fields are set only from the first decodable file and stay null when no file
     * decodes; crop is then never created.
     */
    private File imageFile;
    private BufferedImage image;
    private AspectRatioController crop;

    /** Arguments: the upload URL, then the files. */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java -jar uploader.jar URL FILE...");
            return;
        }
        UploadSettings settings = new UploadSettings(System.getProperties());
        // A malformed URL throws here, before any window opens.
        URL url = new URL(args[0]);
        // The paths are every argument after the URL, and there may be none.
        SwingUtilities.invokeLater(() -> new Uploader(settings, url, Arrays.copyOfRange(args, 1, args.length)).setVisible(true));
    }

    private Uploader(UploadSettings settings, URL url, String[] paths) {
        super("Uploader");
        this.settings = settings;
        this.url = url;
        this.messages = new MessageController(settings);
        this.add(this.messages.getPanel(), BorderLayout.NORTH);
        // Messages about files that cannot be added queue together and show merged.
        this.messages.setEnabled(false);
        for (String path : paths) {
            this.addFile(new File(path));
        }
        // Re-enabling lets the messages queued while adding files show.
        this.messages.setEnabled(true);
        // With no decoded image there is no view and no crop, so upload sends every file
        // unchanged.
        if (this.image != null) {
            ImageView view = new ImageView(this.image, settings);
            this.crop = new AspectRatioController(view);
            this.add(new JScrollPane(view), BorderLayout.CENTER);
        }
        JPanel bottom = new JPanel(new BorderLayout(5, 0));
        bottom.add(this.uploadButton, BorderLayout.WEST);
        bottom.add(this.progressBar, BorderLayout.CENTER);
        this.progressBar.setStringPainted(true);
        this.add(bottom, BorderLayout.SOUTH);
        this.uploadButton.addActionListener(event -> this.upload());
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setSize(800, 600);
    }

    private void addFile(File file) {
        // Missing, unreadable and non-regular files are left out of the upload and only reported.
        if (!file.isFile() || !file.canRead()) {
            this.messages.postCannotAddFile("Cannot add " + file.getPath());
            return;
        }
        this.files.add(file);
        // ImageIO.read returns null for formats it cannot decode, so the loop keeps trying: for
        // a.txt then b.png, a.txt leaves image null and b.png becomes the image.
        if (this.image == null) {
            try {
                this.image = ImageIO.read(file);
            } catch (Exception e) {
                UploadUtils.logException(e);
            }
            // imageFile is the same File object held in files, which filesToSend compares by
            // identity.
            this.imageFile = this.image != null ? file : null;
        }
    }

    private void upload() {
        this.messages.clear();
        this.uploadButton.setEnabled(false);
        // The selection is read here on the event thread, before the worker starts.
        Rectangle selection = this.crop == null ? null : this.crop.getSelection();
        new Thread(() -> {
            try {
                // Building the swap file and sending both run on the worker, so the window keeps
                // responding.
                String answer = new UploadDriver(this.settings, this).upload(this.url, this.filesToSend(selection));
                SwingUtilities.invokeLater(() -> this.messages.postInfo(answer));
            } catch (Exception e) {
                UploadUtils.logException(e);
                // The exception's message, such as an UploadException's description, goes to the
                // message bar.
                SwingUtilities.invokeLater(() -> this.messages.postMessage(e.getMessage()));
            } finally {
                // The button comes back whether the upload succeeded or failed.
                SwingUtilities.invokeLater(() -> this.uploadButton.setEnabled(true));
            }
        }).start();
    }

    /** Each file with the name it is sent under; a cropped image goes as a swap file. */
    private Map<File, String> filesToSend(Rectangle selection) throws Exception {
        // Insertion order is kept, so parts are numbered in the order the files were added.
        Map<File, String> toSend = new LinkedHashMap<>();
        for (File file : this.files) {
            // Only the image file matches imageFile, and that file exists only when crop does, so
            // selection is non-null here. For a 400×300 image, a selection of (0,0,400,300) sends
            // the file as is, and (50,20,200,150) sends a crop.
            if (file == this.imageFile && !selection.equals(new Rectangle(0, 0, this.image.getWidth(), this.image.getHeight()))) {
                SwapFileOutputStream swap = new SwapFileOutputStream(this.settings);
                // The crop is always encoded as PNG, whatever the source format.
                ImageIO.write(this.image.getSubimage(selection.x, selection.y, selection.width, selection.height), "png", swap);
                // The swap file is sent under the original file's name.
                toSend.put(new File(swap.getSwapFilePath()), file.getName());
            } else {
                toSend.put(file, file.getName());
            }
        }
        return toSend;
    }

    /**
     * Called from the upload thread, so the bar is updated later on the event thread. For example,
     * 2048 of 8192 bytes sets the maximum to 8192 and the value to 2048.
     */
    public void onProgress(int currentBytes, float totalBytes, float bytesPerSecond, ProgressData uploadData) {
        SwingUtilities.invokeLater(() -> {
            this.progressBar.setMaximum((int) totalBytes);
            this.progressBar.setValue(currentBytes);
            this.progressBar.setString(String.format("%d of %.0f bytes, %.0f bytes/s, %d of %d files", currentBytes, totalBytes,
                    bytesPerSecond, uploadData.getFilesDone(), uploadData.getFilesTotal()));
        });
    }
}
