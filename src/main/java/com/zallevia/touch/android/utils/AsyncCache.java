package com.zallevia.touch.android.utils;

import com.zallevia.touch.android.service.SyncService;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A cache that retrieves its entries asynchronously in a thread dedicated to this job.<br/>
 * When an entry is accessed in the cache and it doesn't exist, it will be immediately placed in queue in the refresher
 * thread.<br/>
 * Callers block until the entry has been loaded.<br/>
 * </p>
 * Callers may also explicitly refresh an entry.<br/>
 * It will be placed in queue just like when a non-existing entry gets retrieved.<br/>
 * </p>
 * Plural explicit refreshing is also available.<br/>
 * </p>
 * The caller may decide to refresh an entry after a certain delay, so as groups several call that otherwise would occur
 * in a short time span in a single refresh call.<br/>
 * Depending on the situation, the caller disposes of the delayed and immediate refresh.<br/>
 * </p>
 * An explicit refresh may "override" a previous refresh by specifying a shorter delay.<br/>
 * For example, if an entry was put in queue explicitly to be refreshed in 2 seconds, and then put in queue once more to
 * be refreshed in 1 second, it will only be refreshed once (in 1 second).<br/>
 * This is possible because DelayQueue is used upon by the refresher thread.<br/>
 * </p>
 * The problem with the scenario paragraphed in the last paragraph is that prolonging the delay after which the entry
 * will be refreshed can theoretically be done an infinite number of times, which means the entry may never be refreshed
 * effectively.<br/>
 * For this reason, a max delay can be set at construction in an attempt to guarantee that the entry will be refreshed
 * effectively within this max delay.
 * 
 * 
 * @param <K> The entry key type
 * @param <V> The entry value type
 */
public class AsyncCache<K, V> {

  /**
   * Marker stored for keys whose loader returned null, because ConcurrentHashMap cannot hold null
   * values. It lets get tell "loaded as nothing" apart from "not loaded yet".
   */
  private static final Object NO_VALUE = new Object();

  /**
   * Concurrency level 1: entries are only written by load, which runs on the single refresher
   * thread.
   */
  private ConcurrentHashMap<K, Object> entries = new ConcurrentHashMap<K, Object>(16, 0.75f, 1);
  private DelayQueue<RefreshTask> refreshQueue = new DelayQueue<RefreshTask>();
  private CacheLoader<K, V> cacheLoader = null;
  private long refreshWaitDelay = 0;
  private long maxRefreshWaitDelay = 0;

  /**
   * 
   * @param cacheLoader The cache loader responsible for loading the values.
   * @param refreshWaitDelay The default delay to wait before the value gets refreshed.
   * @param maxRefreshWaitDelay The max delay beyond which the value should absolutely be refreshed.
   */
  public AsyncCache(CacheLoader<K, V> cacheLoader, long refreshWaitDelay, long maxRefreshWaitDelay) {
    super();
    this.cacheLoader = cacheLoader;
    this.refreshWaitDelay = refreshWaitDelay;
    this.maxRefreshWaitDelay = maxRefreshWaitDelay;

    // The single consumer of refreshQueue. Loads run one at a time in due order, and listeners are
    // notified after each one.
    Thread asyncRefresherThread = new Thread("AsyncCache-Refresher-Thread") {
      @Override
      public void run() {
        while (true) {
          try {
            RefreshTask task = refreshQueue.take();
            task.run();
            SyncService.notifyListenersCountsAreDone();
          } catch (Exception e) {
            Log.e("CARLTouch", e.getMessage(), e);
          }
        }
      }
    };

    // Daemon, so this thread never keeps the process alive on its own.
    asyncRefresherThread.setDaemon(true);
    asyncRefresherThread.start();
  }

  /**
   * Linear scan that unlinks the queued task for key, if any, and returns it. Otherwise it returns
   * null.
   */
  private RefreshTask removeExistingRefresh(K key) {
    RefreshTask task = null;
    for (Iterator<RefreshTask> it = refreshQueue.iterator(); it.hasNext();) {
      task = it.next();

      if (task.key.equals(key)) {
        it.remove();
        break;
      }

      // Reset so that a non-matching last element is not returned.
      task = null;
    }

    return task;
  }

  /**
   * Synchronized so remove-then-add is atomic, leaving at most one queued task per key. The task
   * is taken out before its time changes, because the queue orders elements when they are
   * inserted.
   */
  private synchronized RefreshTask refresh(K key, long delay) {
    RefreshTask refreshTask = removeExistingRefresh(key);

    // An existing task is reused, so get callers already waiting on it are woken by the coming
    // load.
    if (refreshTask != null) {
      refreshTask.deferWithMaxDelay(delay, maxRefreshWaitDelay);
    } else {
      refreshTask = new RefreshTask(key, delay);
    }

    refreshQueue.add(refreshTask);

    return refreshTask;
  }

  /**
   * Stores the value before notifying, so woken waiters find the entry on their re-check.
   */
  private void load(RefreshTask refreshTask) {
    Object value;
    try {
      value = cacheLoader.load(refreshTask.key);
    } catch (RuntimeException e) {
      // A failed load is queued again, so waiters get the value of the next load that succeeds.
      refresh(refreshTask.key, refreshWaitDelay);
      throw e;
    }
    if (value == null) {
      value = NO_VALUE;
    }
    entries.put(refreshTask.key, value);

    synchronized (refreshTask) {
      refreshTask.notifyAll();
    }
  }

  /**
   * Gets the value corresponding to {@code key}, waiting for it to be loaded if needed.
   * 
   * @param key
   * @return The value corresponding to {@code key}, {@code null} if the loader returned no value.
   */
  @SuppressWarnings("unchecked")
  public V get(K key) {
    // A present entry is returned at once, even while a refresh of it is queued. Refreshes never
    // clear it.
    Object ret = entries.get(key);
    if (ret == null) {
      RefreshTask refreshTask = refresh(key, 0);

      synchronized (refreshTask) {
        // Loops on the map rather than trusting one wake-up: wait may return early or time out. A
        // refreshWaitDelay of 0 waits until notified.
        while ((ret = entries.get(key)) == null) {
          try {
            refreshTask.wait(refreshWaitDelay);
          } catch (InterruptedException e) {}
        }
      }
    }
    if (ret == NO_VALUE) {
      return null;
    }

    return (V) ret;
  }

  /**
   * Entry will be refreshed later.
   * 
   * @param key
   */
  public void refreshDelayed(K key) {
    refresh(key, refreshWaitDelay);
  }

  /**
   * Entry will be refreshed as soon as possible.
   * 
   * @param key
   */
  public void refreshNow(K key) {
    refresh(key, 0);
  }

  /**
   * Entries will be refreshed later.
   * 
   * @param keys
   */
  public void refreshDelayed(Collection<K> keys) {
    // Each key takes the lock and scans the queue separately.
    for (K key : keys) {
      refreshDelayed(key);
    }
  }

  /**
   * Entries will be refreshed as soon as possible.
   * 
   * @param keys
   */
  public void refreshNow(Collection<K> keys) {
    for (K key : keys) {
      refreshNow(key);
    }
  }

  /**
   * One queued refresh for a key. initialRefreshTime stays fixed when the task is deferred, and it
   * anchors the max delay.
   */
  private class RefreshTask implements Runnable, Delayed {
    private K key;
    private long initialRefreshTime;
    private long when;

    public RefreshTask(K key, long delay) {
      super();
      this.key = key;
      this.initialRefreshTime = System.currentTimeMillis();
      when = initialRefreshTime + delay;
    }

    public void deferWithMaxDelay(long delay, long maxDelay) {
      // The new time may be earlier or later, but never beyond creation plus maxDelay. Example:
      // created at 0 with max 10000, deferred by 2000 at 9000, it gives min(11000, 10000) = 10000.
      when = Math.min(System.currentTimeMillis() + delay, initialRefreshTime + maxDelay);
    }

    @Override
    public void run() {
      load(this);
    }

    @Override
    public int compareTo(Delayed another) {
      if (!(another instanceof AsyncCache.RefreshTask)) {
        throw new UnsupportedOperationException();
      }

      // Orders by due time in milliseconds. Only RefreshTask instances can be compared.
      return (int) (when - ((RefreshTask) another).when);
    }

    @Override
    public long getDelay(TimeUnit unit) {
      // Only nanoseconds are supported, the unit DelayQueue asks for. Example: 1500 ms left gives
      // 1,500,000,000. Zero or negative means due.
      if (unit != TimeUnit.NANOSECONDS) {
        throw new UnsupportedOperationException();
      }
      
      // Milliseconds to nanoseconds
      return (1000000L * (when - System.currentTimeMillis()));
    }
  }
}
