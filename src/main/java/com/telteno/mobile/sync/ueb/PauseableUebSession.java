/*
 * Connects the pause and resume hooks of UebSessionPauseable to the application object, forwarding
 * both to the SyncApplication reached through the static context. canExecute returns true only
 * when fullscreen video is not active, no audio playback broadcast has been sent, and write access
 * is granted.
 */
package com.telteno.mobile.sync.ueb;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.fullscreen.FullScreenAudioFragment;
import com.telteno.mobile.sync.fullscreen.FullScreenVideoFragment;
import com.telteno.mobile.sync.util.SyncLog;
import com.telteno.mobile.sync.util.UebSessionPauseable;

public final class PauseableUebSession extends UebSessionPauseable
{
    @Override
    public final void pauseUeb()
    {
        SyncLog.debug( "UebSessionPauseableImpl", "Pausing UEB." );

        ( (SyncApplication) SyncApplication.getContext() ).pauseUebSession();
    }

    @Override
    public final void resumeUeb()
    {
        SyncLog.debug( "UebSessionPauseableImpl", "Resuming UEB." );

        ( (SyncApplication) SyncApplication.getContext() ).resumeUebSession();
    }

    @Override
    public final boolean canExecute()
    {
        boolean executable = false;

        // The streaming check runs first, so while streaming only that reason is logged, even if
        // read-only mode also applies.
        if ( FullScreenVideoFragment.isFullscreenActive() || FullScreenAudioFragment.isPlaybackBroadcastSent() )
        {
            SyncLog.debug( "UebSessionPauseableImpl", "Can't execute - streaming." );
        }
        else if ( WriteAccessState.isWriteAccess() == false )
        {
            SyncLog.debug( "UebSessionPauseableImpl", "Can't execute - read only mode." );
        }
        else
        {
            executable = true;
        }
        return executable;
    }
}
