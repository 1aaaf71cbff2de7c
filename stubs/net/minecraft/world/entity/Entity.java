// Stand-in for the game's entity: id, name, a UUID derived from the name, and the position of this
// tick and of the previous one. Every entity here is a player, with a player's eye height.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Entity {
    private final int id;
    private final String name;
    private final UUID uuid;
    private double x, y, z, xo, yo, zo;
    private boolean removed;

    public Entity(int id, String name) {
        this.id = id;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }

    public float getEyeHeight() { return 1.62F; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double getX(float partialTicks) { return xo + (x - xo) * partialTicks; }

    public double getY(float partialTicks) { return yo + (y - yo) * partialTicks; }

    public double getZ(float partialTicks) { return zo + (z - zo) * partialTicks; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Makes this tick's position the previous tick's, as each tick starts. */
    public void setOldPos() {
        xo = x;
        yo = y;
        zo = z;
    }

    public boolean isRemoved() { return removed; }

    public void setRemoved(boolean removed) { this.removed = removed; }
}
