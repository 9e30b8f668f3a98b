// Stand-in for ExoPlayer's cast extension CastPlayer (extension-cast is not served here): no cast device, so never a cast session.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.gms.cast.framework.CastContext;

/**
 * A player for a cast device. This machine has none: no cast session is ever available, the
 * player stays idle with no commands, and the calls made on it are ignored.
 */
public final class CastPlayer extends SimpleBasePlayer {
    /**
     * The CastContext is ignored, unlike ExoPlayer's CastPlayer, which listens to the context's
     * session manager.
     */
    public CastPlayer(CastContext castContext) {
        super(Looper.getMainLooper());
    }

    public boolean isCastSessionAvailable() {
        return false;
    }

    /** No session ever starts or ends here, so the listener is never called. */
    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {}

    @Override
    protected State getState() {
        return new State.Builder().setAvailableCommands(Player.Commands.EMPTY).build();
    }
}
