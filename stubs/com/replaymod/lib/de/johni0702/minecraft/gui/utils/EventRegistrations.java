// Stand-in for ReplayMod's event registrations: listeners gathered with on() join their events at register().
package com.replaymod.lib.de.johni0702.minecraft.gui.utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;

public class EventRegistrations {
    private final List<Runnable> registrations = new ArrayList<>();

    public <T> EventRegistrations on(Event<T> event, T listener) {
        registrations.add(() -> event.register(listener));
        return this;
    }

    public void register() { registrations.forEach(Runnable::run); }
}
