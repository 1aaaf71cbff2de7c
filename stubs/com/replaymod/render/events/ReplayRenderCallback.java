// Stand-in for ReplayMod's render events: Pre as a video export begins, Post as it ends.
package com.replaymod.render.events;

import com.replaymod.render.rendering.VideoRenderer;
import net.fabricmc.fabric.api.event.Event;

public interface ReplayRenderCallback {
    @FunctionalInterface
    interface Pre {
        Event<Pre> EVENT = new Event<>(listeners -> renderer -> listeners.forEach(listener -> listener.beforeRendering(renderer)));

        void beforeRendering(VideoRenderer renderer);
    }

    @FunctionalInterface
    interface Post {
        Event<Post> EVENT = new Event<>(listeners -> renderer -> listeners.forEach(listener -> listener.afterRendering(renderer)));

        void afterRendering(VideoRenderer renderer);
    }
}
