/*
 * Callback that receives the EventType values forwarded by EventHub.
 */
package t3.utils.events;

public interface EventListener {
    void receive(EventType e);
}
