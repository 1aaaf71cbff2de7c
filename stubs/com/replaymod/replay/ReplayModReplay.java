// Stand-in for ReplayMod's replay module: the open replay's handler, or null.
package com.replaymod.replay;

import com.replaymod.replaystudio.replay.ReplayFile;

import java.io.IOException;
import java.nio.file.Path;

public final class ReplayModReplay {
    public static ReplayModReplay instance;
    private ReplayHandler replayHandler;

    public ReplayHandler getReplayHandler() { return replayHandler; }

    public ReplayHandler startReplay(Path file) throws IOException {
        closeReplay();
        return replayHandler = new ReplayHandler(new ReplayFile(file));
    }

    public void closeReplay() {
        if (replayHandler != null) replayHandler.endReplay();
        replayHandler = null;
    }
}
