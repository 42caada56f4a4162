// Stand-in for Google Cast framework (CastSession): a session whose RemoteMediaClient keeps what the app plays on the device. Not the library's code.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId) {
        super(sessionId);
    }

    /** The session's media client while it is connected, else null. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    void end(boolean stopCasting) {
        if (stopCasting) {
            remoteMediaClient.stop();
        }
        remoteMediaClient.release();
        setConnected(false);
    }
}
