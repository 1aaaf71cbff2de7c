// Stand-in for ReplayMod's replay metadata: the recording player's entity id (-1 when unknown) and the player names.
package com.replaymod.replaystudio.replay;

public final class ReplayMetaData {
    private final int selfId;
    private final String[] players;

    public ReplayMetaData(int selfId, String[] players) {
        this.selfId = selfId;
        this.players = players;
    }

    public int getSelfId() { return selfId; }

    public String[] getPlayers() { return players; }
}
