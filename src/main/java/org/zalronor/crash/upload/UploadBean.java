package org.zalronor.crash.upload;

import java.io.Serializable;

import unnamed.CrashRecord;
import unnamed.CrashUtils;

/**
 * What an upload needs: the app's label, client id, version, product (sp), channel and upload
 * URL, the crash record to send (null when only stored reports are sent) and the crash type.
 */
public class UploadBean implements Serializable {
    public String label;
    public String clientId;
    public String version;
    public String sp;
    public String channel;
    public String uploadUrl;
    public CrashRecord record;
    public CrashUtils.CrashType type;

    public UploadBean() {
    }

    public UploadBean(UploadBean src, CrashUtils.CrashType type) {
        label = src.label;
        clientId = src.clientId;
        version = src.version;
        sp = src.sp;
        channel = src.channel;
        uploadUrl = src.uploadUrl;
        record = src.record;
        this.type = type;
    }
}
