// Stand-in for ReplayMod's replay camera: a player of the level, placed and turned by its controller,
// which is a default one of its own (leaving the camera where it is) until another is set.
package com.replaymod.replay.camera;

import net.minecraft.client.player.AbstractClientPlayer;

public final class CameraEntity extends AbstractClientPlayer {
    private CameraController controller = new DefaultCameraController();
    private float yaw, pitch, roll;

    public CameraEntity() { super(Integer.MAX_VALUE, "Camera"); }

    public CameraController getCameraController() { return controller; }

    public void setCameraController(CameraController controller) { this.controller = controller; }

    public void setCameraPosition(double x, double y, double z) {
        setPos(x, y, z);
        setOldPos();
    }

    public void setCameraRotation(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public float getYaw() { return yaw; }

    public float getPitch() { return pitch; }

    private static final class DefaultCameraController implements CameraController {
        @Override
        public void update(float partialTicksPassed) {}
    }
}
