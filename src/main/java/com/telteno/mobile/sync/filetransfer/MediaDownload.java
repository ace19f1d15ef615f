package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.request.FileDownloadRequest;
import com.telteno.mobile.sync.SyncApplication;

import java.io.File;
import java.io.IOException;

/**
 * Blocking download of a file's content from the file service into a local file.
 */
public final class MediaDownload {

    public interface Progress {
        public void onProgress(long bytesDownloaded, long bytesTotal);
    }

    private MediaDownload() {
    }

    /**
     * Writes to a temporary file beside target and renames it when complete, so a cancelled or
     * failed download leaves no partial file under the target name.
     */
    public static void download(ContentMedia media, File target, Progress progress)
            throws IOException {
        target.getParentFile().mkdirs();
        File partial = new File(target.getPath() + ".part");
        FileDownloadRequest request = new FileDownloadRequest(media, partial, progress);
        SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
        application.getFsioClient().executeSync(request);
        if (!request.isSuccessful()) {
            partial.delete();
            throw new IOException("download failed: " + media.path);
        }
        if (!partial.renameTo(target)) {
            partial.delete();
            throw new IOException("cannot write " + target);
        }
    }
}
