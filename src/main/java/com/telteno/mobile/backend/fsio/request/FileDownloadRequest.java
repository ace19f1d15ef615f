/*
 * Downloads a file's content from the content host. getPath puts the media's path into the "path"
 * query parameter. readStream copies the response stream into the stream from openTarget and
 * reports the bytes done against the given length after every chunk.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.sync.filetransfer.MediaDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches the content of a file into a local file, reporting progress as it goes.
 */
public class FileDownloadRequest extends FsioFailureResponse {
    final ContentMedia media;
    private final File target;
    private final MediaDownload.Progress progress;

    public FileDownloadRequest(ContentMedia media, File target, MediaDownload.Progress progress) {
        this.media = media;
        this.target = target;
        this.progress = progress;
    }

    @Override
    public Host getHost() {
        return Host.CONTENT;
    }

    @Override
    public String getPath() {
        return "fsio/content?path=" + java.net.URLEncoder.encode(media.path);
    }

    /**
     * Protected and overridable so the copy can write somewhere other than target. The default
     * FileOutputStream creates the file or truncates an existing one.
     */
    protected OutputStream openTarget() throws IOException {
        return new FileOutputStream(target);
    }

    @Override
    protected void readStream(InputStream in, long length) throws IOException {
        OutputStream out = openTarget();
        try {
            // Reads in chunks of up to 16384 bytes. For a 40000-byte body read in full chunks,
            // progress gets 16384, 32768 and then 40000; shorter reads give more, smaller steps.
            byte[] buffer = new byte[16384];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    progress.onProgress(done, length);
                }
            }
        } finally {
            // The output is closed even when reading or writing throws, which can leave a partly
            // written target file.
            out.close();
        }
    }
}
