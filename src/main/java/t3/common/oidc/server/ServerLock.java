/*
 * Wraps a ReentrantLock so the authorization server can wait a bounded time for the port and
 * release it without error when the caller does not hold it.
 */
package t3.common.oidc.server;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ServerLock {

  private final ReentrantLock reentrantLock = new ReentrantLock();

  public boolean tryLock(int waitTime, TimeUnit unit) throws InterruptedException {
    return reentrantLock.tryLock(waitTime, unit);
  }

  public void unlockIfHeld() {
    // Releases one hold only; a thread that acquired the lock twice must call this twice.
    if (reentrantLock.isHeldByCurrentThread()) reentrantLock.unlock();
  }
}
