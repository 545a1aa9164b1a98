/*
 * Holds the bridge and the per-cast maps that protocol and business code both reach. The fourteen
 * Bridge fields are aliases filled by setBridge, and several map fields are second names for one
 * map object. All maps are ConcurrentHashMaps, so they may be used from several threads but reject
 * null keys and values.
 */
package com.hpplay.sdk.sink.protocol;

import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.business.UiSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared between the Bridge and the business layer (Session.protocolParams). The callers
 * name the same things in several ways, so each alias below is the same object: every controller
 * or callback name is the Bridge.
 */
public class BridgeContext {
    /**
     * These fields are public and can be reassigned; setting one directly leaves the others on the
     * old Bridge, so change them together through setBridge.
     */
    public Bridge bridge;
    public Bridge castManager;
    public Bridge castController;
    public Bridge castHandler;
    public Bridge protocolController;
    public Bridge playController;
    public Bridge passThroughSender;
    public Bridge activeControl;
    public Bridge playerCallback;
    public Bridge controlCallback;
    public Bridge statusCallback;
    public Bridge castStateListener;
    public Bridge playStateListener;
    public Bridge callback;

    /** The cast now shown. */
    public OutParameters currentPlayInfo;

    /** The live casts by key. */
    public final Map<String, OutParameters> castSessions = new ConcurrentHashMap<>();
    /** Casts stopped before they played (refused), by key. */
    public final Map<String, OutParameters> stoppedParameters = new ConcurrentHashMap<>();
    public final Map<String, OutParameters> interruptedPlayInfos = new ConcurrentHashMap<>();
    public final Map<String, OutParameters> castRecords = new ConcurrentHashMap<>();
    public final Map<String, OutParameters> devices = new ConcurrentHashMap<>();

    /** The player UI of each cast. */
    public final Map<String, UiSession> uiControls = new ConcurrentHashMap<>();
    /**
     * The same map object as uiControls, not a copy; a put through either name shows through both.
     */
    public final Map<String, UiSession> uiSessionMap = uiControls;

    /** Players of multiple-screen playback by key. */
    public final Map<String, Object> players = new ConcurrentHashMap<>();
    /**
     * Both names refer to the players map itself, so removing an entry under playerMap also
     * removes it under players.
     */
    public final Map<String, Object> playerViews = players;
    public final Map<String, Object> playerMap = players;

    public final Map<Object, IReverseControl> reverseControls = new ConcurrentHashMap<>();

    /** Publish parameters by service index; 0 is the main server. */
    public final Map<Integer, InParameters> inParams = new ConcurrentHashMap<>();

    /**
     * Only code in this package can call it. Until then every alias is null, and a null b clears
     * them all.
     */
    void setBridge(Bridge b) {
        bridge = castManager = castController = castHandler = protocolController = playController = b;
        passThroughSender = activeControl = playerCallback = controlCallback = statusCallback = b;
        castStateListener = playStateListener = callback = b;
    }
}
