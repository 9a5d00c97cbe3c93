package com.lannefen.uploader.config;

import java.awt.Color;
import java.awt.Font;
import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The uploader's settings. Each is read from the given properties under "uploader." and its
 * name (the program passes the system properties, so -Duploader.cookie=... sets one) over a
 * plain default.
 */
public final class UploadSettings {
    /** A single setting, read once and changeable while the program runs. */
    public static final class Setting<T> {
        private T value;

        Setting(T value) {
            this.value = value;
        }

        public T getValue() {
            return this.value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    public static final class Encoding {
        private final Charset charset;

        Encoding(Charset charset) {
            this.charset = charset;
        }

        public Charset getCharset() {
            return this.charset;
        }
    }

    public final Log logger = LogFactory.getLog(UploadSettings.class);
    public final Setting<Color> messageBarBorderColor;
    public final Setting<Color> messageBackground;
    public final Setting<Color> infoBackground;
    public final Setting<Color> cannotAddFileBackground;
    public final Setting<String> cannotAddFileText;
    public final Setting<String> cookieProperty;
    public final Encoding encoding;
    /** Width divided by height of the crop selection; 0 leaves it free. */
    public final double aspectRatio;
    /** Whether a corner drag that crosses the ratio swaps portrait and landscape. */
    public final boolean swapOrientation;
    private final Properties properties;

    public UploadSettings(Properties properties) {
        this.properties = properties;
        this.messageBarBorderColor = new Setting<>(Color.decode(get("messageBarBorderColor", "#A0A0A0")));
        this.messageBackground = new Setting<>(Color.decode(get("messageBackground", "#FFE9A8")));
        this.infoBackground = new Setting<>(Color.decode(get("infoBackground", "#D8ECFF")));
        this.cannotAddFileBackground = new Setting<>(Color.decode(get("cannotAddFileBackground", "#FFC8C8")));
        this.cannotAddFileText = new Setting<>(get("cannotAddFileText", "[count] files cannot be added."));
        this.cookieProperty = new Setting<>(get("cookie", ""));
        this.encoding = new Encoding(Charset.forName(get("encoding", "UTF-8")));
        this.aspectRatio = Double.parseDouble(get("aspectRatio", "0"));
        this.swapOrientation = Boolean.parseBoolean(get("swapOrientation", "true"));
    }

    private String get(String name, String defaultValue) {
        return this.properties.getProperty("uploader." + name, defaultValue);
    }

    public Font getDefaultFont() {
        return new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    /** The cookie string sent with each upload; UploadRequest.storeCookies updates it. */
    public String getCookies() {
        return this.cookieProperty.getValue();
    }

    public String getReferer() {
        return get("referer", "");
    }

    /** The swap files' folder under the system temp folder. */
    public String getTempFolderName() {
        return get("tempFolderName", "lannefen-uploader");
    }
}
