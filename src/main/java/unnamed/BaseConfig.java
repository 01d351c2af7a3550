package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Key=value config read from a .prop file. The file shipped in the app's assets is read, unless
 * an updated copy of the same name sits in the app's files dir (the subclasses' reload picks it
 * up). A missing file gives an empty config, so every getter returns its default.
 */
public abstract class BaseConfig {

    private final Properties props;

    public BaseConfig(Context context, String propFileName) {
        props = load(context, propFileName);
    }

    public String get(String key, String def) {
        return props.getProperty(key, def);
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(props.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        try {
            return Long.parseLong(props.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Properties load(Context context, String propFileName) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            File updated = context.getFileStreamPath(propFileName);
            in = updated.isFile() ? new FileInputStream(updated)
                    : context.getAssets().open(propFileName);
            props.load(in);
        } catch (IOException e) {
            ExceptionLogger.log(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return props;
    }
}
