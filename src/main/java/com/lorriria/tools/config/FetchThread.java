/*
 * Runs one configuration fetch on a background thread and hands the result to the registered
 * listeners. The LorriRiaConfig.bFetching flag lets only one fetch run at a time, and the work is
 * done while holding LorriRiaConfig.mSync. On success the data is cached in mLastData. Each
 * listener whose owner is still reachable is then called with the data and its cookie, and entries
 * whose owner was collected are removed.
 */
package com.lorriria.tools.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

final class FetchThread extends Thread {
	
	private Context context;
	private boolean forceRefresh;
	
	FetchThread(Context c, boolean force) {
		context = c;
		forceRefresh = force;
	}
	
	@Override
	public final void run() {
		// Only the thread that flips the flag from false to true does the fetch. A thread started
		// while another fetch is running returns at once, without fetching or calling any
		// listener.
		if (LorriRiaConfig.bFetching.compareAndSet(false, true)) {
			synchronized (LorriRiaConfig.mSync) {
				try {
					String url = LorriRiaConfig.getRequestUrl(context);
					JSONObject data = LorriRiaConfig.fetchData(context, url, forceRefresh);
					
					// A null result calls no listener and leaves the previous mLastData in place.
					if (data != null) { // 获取成功
						if (LorriRiaConfig.debug) data.toString(2);
						
						LorriRiaConfig.mLastData = data; // 缓存数据
						ListenerEntry entry;
						ArrayList<ListenerEntry> deadEntries = new ArrayList<ListenerEntry>();
						Iterator<ListenerEntry> iterator = LorriRiaConfig.mListener.iterator();
						
						while (iterator.hasNext()) { // 回调数据更新
							entry = iterator.next();
							
							// A cleared weak reference means the owner was garbage-collected, so
							// the entry is queued for removal instead of being called.
							if (entry.ownerRef.get() != null) {
								if (LorriRiaConfig.debug) {
									String log = "Call onReceiveData " + entry.listener;
									log += "cookie=" + entry.cookie;
									log += "Reference=" + entry.ownerRef.get();
								}
								
								try {
									entry.listener.onReceiveData(data, entry.cookie);
								} catch (Exception e) { // one listener failing does not stop the others
									e.printStackTrace();
								}
							} else {
								deadEntries.add(entry);
							}
						}
						
						// Removal waits until the loop ends so the listener collection is not
						// changed under its live iterator.
						iterator = deadEntries.iterator();
						while (iterator.hasNext()) {
							entry = iterator.next();
							LorriRiaConfig.mListener.remove(entry);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reset after the lock is released so a later fetch can start. Any Exception from the
			// fetch is caught above, so this line is still reached after a failed fetch.
			LorriRiaConfig.bFetching.set(false);
		}
	}
}
