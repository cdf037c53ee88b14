// Stand-in for NeoForge 21.1 (see README): a setup event; work given to enqueueWork runs after every listener has run.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        return new CompletableFuture<>();
    }

    /** Called by the loader once the event has been posted. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
