package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Cancellable events can be -- as the name suggests -- cancelled.
 * Such events can be cancelled from any chart event handler.
 */
public abstract class CancellableEvent<H extends EventHandler> extends GwtEvent<H> {

    /**
     * State of this event.
     */
    private boolean cancelled = false;

    /**
     * Cancels this event.
     *
     * @return this
     */
    public CancellableEvent cancel() {
        // Cancelling cannot be undone: no method resets the flag, so one handler's cancel stays
        // seen by every later handler.
        this.cancelled = true;
        return this;
    }

    /**
     * Checks whether this event has been cancelled.
     *
     * @return true if it has been cancelled; false otherwise
     */
    public boolean isCancelled() {
        // Only reports the flag; the code that fired the event decides what a cancelled event
        // means.
        return cancelled;
    }
}
