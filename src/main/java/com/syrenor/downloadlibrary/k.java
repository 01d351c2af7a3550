package com.syrenor.downloadlibrary;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * DownloadManager2 under the names its callers use.
 */
public class k extends DownloadManager2 {
    private static k instance;

    private k(Context context) {
        super(context);
    }

    public static k a(Context context) {
        synchronized (k.class) {
            if (instance == null) {
                instance = new k(context.getApplicationContext());
            }
            return instance;
        }
    }

    public void a(j listener) {
        addListener(listener);
    }

    public long a(c request) {
        return enqueue(request);
    }

    public int b(long... ids) {
        return remove(ids);
    }

    public Cursor a(b query) {
        return query(query);
    }

    /**
     * The request: where to fetch, where to put the file, who sees it and over which networks.
     */
    public static class c extends Request {

        public c(Uri uri) {
            super(uri);
        }

        /** allowed over roaming */
        public c a(boolean allowed) {
            allowRoaming = allowed;
            return this;
        }

        /** notification visibility: 1 also shows the completion, 2 shows nothing */
        public c a(int visibility) {
            this.visibility = visibility;
            return this;
        }

        /** allowed networks: bit 1 mobile, bit 2 Wi-Fi, -1 all */
        public c b(int networkTypes) {
            allowedNetworkTypes = networkTypes;
            return this;
        }

        public c a(CharSequence description) {
            this.description = description;
            return this;
        }

        public c a(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /** the file dir/name, as a file URI hint (destination 4) */
        public c a(File dir, String name) {
            hint = Uri.fromFile(new File(dir, name)).toString();
            destination = 4;
            return this;
        }
    }

    public static class b extends Query {

        public b a(long... ids) {
            this.ids = ids;
            return this;
        }
    }
}
