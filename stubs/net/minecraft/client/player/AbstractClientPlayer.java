// Stand-in for a player on the client: a recorded player of a replay, or the replay camera.
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;

public class AbstractClientPlayer extends Entity {
    public AbstractClientPlayer(int id, String name) { super(id, name); }
}
