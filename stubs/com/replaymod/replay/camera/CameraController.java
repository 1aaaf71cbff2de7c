// Stand-in for ReplayMod's camera controller: the replay camera's controller is updated every frame.
package com.replaymod.replay.camera;

public interface CameraController {
    void update(float partialTicksPassed);
}
