// Stand-in for the game's options: the key list, with the eight movement and action keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public final class Options {
    /**
     * Holds only these eight mappings plus any registered later, where the game keeps an array of
     * all its key mappings.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final KeyMapping keyUp = key("key.forward", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_W);
    public final KeyMapping keyDown = key("key.back", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_S);
    public final KeyMapping keyLeft = key("key.left", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_A);
    public final KeyMapping keyRight = key("key.right", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_D);
    public final KeyMapping keyJump = key("key.jump", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT);
    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    public final KeyMapping keyUse = key("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT);

    private KeyMapping key(String name, InputConstants.Type type, int keyCode) {
        KeyMapping mapping = new KeyMapping(name, type, keyCode, KeyMapping.Category.MISC);
        keyMappings.add(mapping);
        return mapping;
    }
}
