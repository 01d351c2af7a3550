/*
 * Uploads crash reports described by an UploadBean over HTTP. uploadPending first tries the bean's
 * current CrashRecord: a successful upload marks and deletes it, while a failure saves it as a
 * type-prefixed file and returns false. It then posts each stored zip file's "hera/crash.log" and
 * each stored native payload, and finally cleans up. Every upload builds an UploadRequest through
 * buildRequest and posts, through postRequest, a "text/plain" body of two URL-safe Base64 parts
 * joined by '@'.
 */
package org.zalronor.crash.upload;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import unnamed.CrashDirs;
import unnamed.CrashFileStore;
import unnamed.CrashPayload;
import unnamed.CrashRecord;
import unnamed.CrashUtils;

public class CrashUploader {
    private final Context context;
    private final UploadBean bean;

    public CrashUploader(Context context, UploadBean bean) {
        this.context = context;
        this.bean = bean;
    }

    private CrashPayload collectPayload(CrashRecord record) {
        if (record == null)
            return null;
        try {
            // The payload loads with true when the network type is WIFI and false otherwise. An
            // IOException gives null, so the record is skipped.
            CrashPayload payload = record.load(context, CrashUtils.getNetworkType(context) == CrashUtils.NetworkType.WIFI);
            ignorePayload(payload.id);
            return payload;
        } catch (IOException ex) {
            return null;
        }
    }

    private void ignorePayload(byte[] id) {
    }

    private CrashUtils.CrashType getCrashType(File f) {
        // Reads back the prefix that renameByType adds: "Native_x.zip" gives NATIVE, "Ext_x.zip"
        // gives SILENT, and any other name gives NORMAL.
        if (f.getName().startsWith("Native_")) {
            return CrashUtils.CrashType.NATIVE;
        } else if (f.getName().startsWith("Ext_")) {
            return CrashUtils.CrashType.SILENT;
        } else {
            return CrashUtils.CrashType.NORMAL;
        }
    }

    private File renameByType(UploadBean bean, File out) {
        // Adds the type prefix to a saved record's file name, so a later run can recover the type
        // through getCrashType; for example, a native record "a.zip" is stored as "Native_a.zip".
        // Other types keep the name.
        switch (CrashUtils.typeOf(bean)) {
            case NATIVE:
                out = new File(out.getParentFile(), "Native_" + out.getName());
                break;
            case SILENT:
                out = new File(out.getParentFile(), "Ext_" + out.getName());
                break;
        }
        return out;
    }

    private static String encodeString(String str) {
        // URL_SAFE uses '-' and '_' instead of '+' and '/', NO_WRAP leaves out line breaks, and
        // NO_PADDING drops the trailing '=' characters.
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private synchronized UploadResult uploadBean(byte[] id, byte[] dump, UploadBean bean) {
        // The request key is the digest of the payload id. The body is dump@id, which is the
        // reverse of the order used by uploadFile.
        UploadRequest request = buildRequest(CrashUtils.digest(id), bean, dump);
        String payload = encodeBytes(dump) + '@' + encodeBytes(id);
        return new UploadResult(request, postRequest(RequestBody.create(MediaType.parse("text/plain"), payload.getBytes(Charset.forName("UTF-8"))), request));
    }

    private synchronized boolean uploadFile(File file, byte[] id, UploadBean bean) {
        String text;
        String payload;
        boolean success;
        UploadRequest request = buildRequest(CrashUtils.getFileKey(file), bean, id);
        // The body here is the crash.log bytes passed as id, then '@', then the file's text from
        // readPayload. A null read fails without sending a request.
        text = CrashUtils.readPayload(file);
        if (text == null) {
            success = false;
        }else {
            payload = encodeBytes(id) + '@' + encodeString(text);
            success = postRequest(RequestBody.create(MediaType.parse("text/plain"), payload.getBytes(Charset.forName("UTF-8"))), request);
        }
        return success;
    }

    private static boolean postRequest(RequestBody body, UploadRequest request) {
        Response response = null;
        try {
            // A new client is built for each post, with timeouts of 10 s to connect, 60 s to write
            // and 30 s to read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            // The params are already URL-safe Base64, so they go into the query string without
            // further escaping.
            String url = request.url + "?p=" + request.params;

            Request httpRequest = new Request.Builder()
                    .removeHeader("User-Agent") // Delete the default User-Agent
                    .addHeader("User-Agent", CrashUtils.UserAgent.build())
                    .url(url)
                    .post(body)
                    .build();
            response = client.newCall(httpRequest).execute();
        } catch (Throwable ignored) {

        }
        // Any thrown error leaves response null, so the result is false. Only a 2xx response
        // counts as success, and the response is closed to release its connection.
        boolean success = response != null && response.isSuccessful();
        if (response != null) {
            response.close();
        }
        return success;
    }

    @VisibleForTesting
    UploadRequest buildRequest(String key, UploadBean bean, byte[] payload) {
        // The report name is the digest of "<sp>_<key>_mobile".
        String reportName = CrashUtils.digest(bean.sp + "_" + key + "_mobile");
        int current = (int)(System.currentTimeMillis() / 1000);
        String uid = bean.clientId;
        // An empty client id falls back to the channel read from the context.
        if(TextUtils.isEmpty(uid))
            uid = CrashUtils.getChannel(context);
        // For example, version "1.2", sp "a", uid "u" and channel "c" give
        // "1.2_android_a_u_c_<name>_<seconds>".
        String reportId = bean.version + "_android_" + bean.sp + "_" + uid + "_" + bean.channel + "_" + reportName + "_" + current;
        String zip = new String(payload, Charset.forName("utf-8"));
        zip = Base64.encodeToString(zip.getBytes(Charset.forName("utf-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // A plain string such as "sp=a&o=android&i=u&v=1.2&c=c&t=1700000000&n=<name>" is built,
        // then Base64-encoded as a single value; getBytes() uses the platform default charset.
        String params = String.format(Locale.US, "sp=%s&o=%s&i=%s&v=%s&c=%s&t=%d&n=%s",
                bean.sp, "android", uid, bean.version, bean.channel, current, reportName);
        params = Base64.encodeToString(params.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String url =bean.uploadUrl;
        return new UploadRequest(url, params, reportId);
    }

    /**
     * Returns true only when every stored file was either uploaded or dropped as unreadable. A
     * stored file whose post fails counts as neither, so the result is false. A null bean or a
     * failed current-record upload also gives false, while native payloads never affect the
     * result.
     */
    boolean uploadPending() {
        if (bean == null) {
            return false;
        }
        int failedItems = 0;
        int succeededItems = 0;
        CrashFileStore.prepare(context);
        CrashRecord record = bean.record;
        if (record != null) {
            CrashPayload payload = collectPayload(record);
            // A missing or empty payload skips this block entirely, and the record is left in
            // place.
            if (payload != null && payload.data != null && payload.data.length > 0) {
                UploadResult result = uploadBean(payload.id, payload.data, bean);
                if (result.request.reportId != null && result.success) {
                    record.markUploaded(context, payload.id, result.request.reportId);
                    record.delete();
                } else {
                    // A failed record is saved as a type-prefixed file in the crash directory for
                    // a later run, and the method stops before the stored files are processed.
                    File out = CrashDirs.dirFor(context, record.fileName());
                    out = renameByType(bean, out);
                    CrashFileStore.store(context, record, out);
                    record.delete();
                    CrashFileStore.cleanup(context);
                    return false;
                }
            }
        }
        List<File> pending;
        CrashDirs.ensureDirs(context);
        pending = CrashFileStore.listFiles(context);
        int size = pending.size();
        for(File file : pending) {
            ZipFile zipFile = null;
            //按日志上传
            try {
                zipFile = new ZipFile(file);
                ZipEntry entry = zipFile.getEntry("hera/crash.log");
                if (entry == null) {
                    throw new IOException("this zip\u00a0not contains " + "crash.log.");
                }
                InputStream istr = zipFile.getInputStream(entry);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                CrashUtils.copy(istr, baos);
                // Each file is posted with a copy of the bean that carries the crash type read
                // from the file-name prefix.
                if (uploadFile(file, baos.toByteArray(), new UploadBean(bean, getCrashType(file)))) {
                    succeededItems++;
                    // Deleted only after a successful post; a failed post keeps the file for a
                    // later run.
                    file.delete();
                }
            } catch (IOException e) {
                // An unreadable zip or one without "hera/crash.log" counts as failed and is
                // deleted, so it is not retried.
                failedItems++;
                file.delete();
            } finally {
                CrashUtils.closeQuietly(zipFile);
            }
        }
        CrashFileStore.removeStale(context);
        Iterator<CrashPayload> crashPayloads = CrashFileStore.loadNativePayloads(context, bean);
        while (crashPayloads.hasNext()) {
            CrashPayload payload = crashPayloads.next();
            if (null == payload || payload.data == null || payload.data.length <= 0) {
                // Empty or null payloads are removed from the store without being posted.
                crashPayloads.remove();
                continue;
            }
            UploadBean uploadBeanWithVersion = new UploadBean(bean, CrashUtils.CrashType.NATIVE);
            // A native payload is removed only after a successful upload; otherwise it is kept
            // for a later run.
            if (uploadBean(payload.id, payload.data, uploadBeanWithVersion).success) {
                crashPayloads.remove();
                ignorePayload(payload.id);
            }
        }
        CrashFileStore.cleanup(context);
        return succeededItems + failedItems == size;
    }

    /**
     * Holds the target URL, the encoded query params and the report id, which is passed to
     * markUploaded on success.
     */
    static class UploadRequest {
        public final String url;
        public final String params;
        public final String reportId;

        private UploadRequest(String url, String params, String reportId) {
            this.url = url;
            this.params = params;
            this.reportId = reportId;
        }
    }

    /**
     * Pairs the request that was sent with whether its post succeeded, so the caller can use the
     * request's report id.
     */
    private static class UploadResult {
        public final UploadRequest request;
        public final boolean success;

        private UploadResult(UploadRequest request, boolean success) {
            this.request = request;
            this.success = success;
        }
    }
}
