// Stand-in for Fabric API, which can't be had here: an event keeps its listeners and its invoker
// calls each in the order registered. The invoker goes over a snapshot of the listeners, so one
// registered while the event fires takes part from its next firing.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
  private final List<T> listeners = new CopyOnWriteArrayList<>();
  private final T invoker;

  /** The factory builds the invoker from the live list of listeners. */
  public Event(Function<List<T>, T> invokerFactory) {
    this.invoker = invokerFactory.apply(listeners);
  }

  public void register(T listener) {
    listeners.add(listener);
  }

  public T invoker() {
    return invoker;
  }
}
