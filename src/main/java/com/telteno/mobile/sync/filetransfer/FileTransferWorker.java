package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.sync.util.Pauseable;

/**
 * Pauses and resumes the file transfer queue along with the app's other background work.
 */
public final class FileTransferWorker implements Pauseable {

    public boolean isPaused() {
        return FileTransferService.paused;
    }

    public void pause() {
        FileTransferService.paused = true;
    }

    public void resume() {
        FileTransferService.paused = false;
        FileTransferService.resumeQueue();
    }
}
