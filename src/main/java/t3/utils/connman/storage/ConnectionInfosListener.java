/*
 * No-argument callback, fired when the last known connection list changes.
 */
package t3.utils.connman.storage;

@FunctionalInterface
public interface ConnectionInfosListener {

  public void lastKnownConnectionInfosChanged();

}
