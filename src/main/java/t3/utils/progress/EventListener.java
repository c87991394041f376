/*
 * Callback through which EventDispatcher delivers usage events to a receiver.
 */
package t3.utils.progress;

public interface EventListener {
  void receive(UsageEvent event);
}
