// Stand-in for Google Cast framework (SessionManager): no session exists until startSession(), the stand-in's own call for
// tries and tests (no device can be found here), connects one; endCurrentSession() ends it. Not the library's code.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.remove(listener);
    }

    /** Stand-in only: connects a new session to a pretend device, ending any current one first. */
    public CastSession startSession() {
        if (currentSession != null) {
            endCurrentSession(true);
        }
        CastSession session = new CastSession("session-" + (++sessionCount));
        // Listeners run at once on the caller's thread, and the state jumps to CONNECTED without
        // the CONNECTING step that Cast reports.
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionStarting(session);
        }
        session.setConnected(true);
        currentSession = session;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionStarted(session, session.getSessionId());
        }
        castContext.setCastState(CastState.CONNECTED);
        return session;
    }

    /** Ends the current session, if any; with stopCasting the device also stops playing. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionEnding(session);
        }
        session.end(stopCasting);
        currentSession = null;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionEnded(session, 0);
        }
        // Goes straight to NO_DEVICES_AVAILABLE, where Cast reports NOT_CONNECTED while a device
        // is still in reach.
        castContext.setCastState(CastState.NO_DEVICES_AVAILABLE);
    }
}
