/*
 * Stand-in for the LeanCloud SDK's AVIMFileMessage (the SDK is served by no registry): a message
 * (type -6) with a file, carried as "_lcfile" {url, objId, metaData {name, format, size, ...}}
 * beside "_lctext" and "_lcattrs". Built from a local file its url is that file's file:// url.
 * There is no real upload: when the message is sent, the file is copied into the in-process
 * server's storage (the app's cache dir) and the url then points at that copy, so it stays valid
 * after the app moves or deletes its own file.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A message with a file.
 */
@AVIMMessageType(type = -6)
public class AVIMFileMessage extends AVIMTypedMessage {

    static final String FILE_URL = "url";
    static final String FILE_OBJECT_ID = "objId";
    static final String FILE_META = "metaData";

    @AVIMMessageField(name = "_lctext")
    String text;
    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;
    @AVIMMessageField(name = "_lcfile")
    Map<String, Object> file;

    /**
     * The local file until the message is sent; not part of the content.
     */
    private transient String localFilePath;

    public AVIMFileMessage() {
    }

    public AVIMFileMessage(String localPath) throws IOException {
        this(new File(localPath));
    }

    /**
     * @throws FileNotFoundException when localFile is not an existing file
     */
    public AVIMFileMessage(File localFile) throws IOException {
        if (!localFile.isFile()) {
            throw new FileNotFoundException(localFile.getPath());
        }
        localFilePath = localFile.getAbsolutePath();
        Map<String, Object> meta = new HashMap<>();
        meta.put("name", localFile.getName());
        meta.put("size", localFile.length());
        String name = localFile.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            meta.put("format", name.substring(dot + 1).toLowerCase());
        }
        file = new HashMap<>();
        file.put(FILE_URL, "file://" + localFile.getAbsolutePath());
        file.put(FILE_META, meta);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    /**
     * The file's url: file:// of the local file before sending, of the server's copy after.
     */
    public String getFileUrl() {
        Object url = file == null ? null : file.get(FILE_URL);
        return url == null ? null : url.toString();
    }

    /**
     * File size in bytes (0 when unknown).
     */
    public long getSize() {
        Object size = getFileMetaData().get("size");
        return size instanceof Number ? ((Number) size).longValue() : 0L;
    }

    /**
     * The file's meta data (size, name, format and, for images, width and height); never null.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getFileMetaData() {
        if (file == null) {
            file = new HashMap<>();
        }
        Object meta = file.get(FILE_META);
        if (!(meta instanceof Map)) {
            meta = new HashMap<String, Object>();
            file.put(FILE_META, meta);
        }
        return (Map<String, Object>) meta;
    }

    public AVFile getAVFile() {
        Object name = getFileMetaData().get("name");
        return new AVFile(name == null ? null : name.toString(), getFileUrl(), getFileMetaData());
    }

    int getIntMeta(String key) {
        Object value = getFileMetaData().get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * The stand-in's upload: copies the local file into the server storage and points the url at
     * the copy.
     */
    @Override
    protected void prepareForSend() throws IOException {
        if (localFilePath == null) {
            return;
        }
        File source = new File(localFilePath);
        String objectId = UUID.randomUUID().toString().replace("-", "");
        Object format = getFileMetaData().get("format");
        File target = new File(storageDir(), format == null ? objectId : objectId + "." + format);
        copy(source, target);
        file.put(FILE_URL, "file://" + target.getAbsolutePath());
        file.put(FILE_OBJECT_ID, objectId);
        localFilePath = null;
    }

    private static File storageDir() throws IOException {
        File base = AVOSCloud.applicationContext != null
                ? AVOSCloud.applicationContext.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "avim_files");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
