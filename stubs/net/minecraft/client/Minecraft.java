// Stand-in for the game client's state: the one instance, its directory, options, mouse, level and screen.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;

public final class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public ClientLevel level;
    public Screen screen;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        // The size is always 854 by 480 in this stub, where the game passes the window's scaled
        // size.
        if (screen != null) screen.init(this, 854, 480);
    }
}
