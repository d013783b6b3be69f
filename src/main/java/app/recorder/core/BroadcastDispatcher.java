/*
 * Keeps a process-wide registry of listeners and sends an integer event id to each of them.
 * Callers get the single dispatcher from getInstance, register with addListener, and later call
 * notifyListeners. Adding, removing and notifying all lock the same static map, so a notify pass
 * finishes before another thread can add or remove. Any exception is swallowed, including one
 * thrown by a listener, and that ends delivery to the listeners left in that pass.
 */
package app.recorder.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BroadcastDispatcher {


private  static BroadcastDispatcher _instance;
/*
* all registered listeners
* */
private static final Map<EventListener, EventListener> listeners = new ConcurrentHashMap<>();

private BroadcastDispatcher(){

}

 public static BroadcastDispatcher getInstance(){
if(_instance==null){
	synchronized (BroadcastDispatcher.class) {
		// The second check runs under the class lock, so two threads that both passed the first
		// check still build only one instance.
		if (_instance == null)
		_instance = new BroadcastDispatcher();
	}
}
	return _instance;
}
	/*
	* adding listener to be notified
	* */
	public void addListener(EventListener eventlistener){
		try {
			synchronized (listeners) {
				if(!listeners.containsKey(eventlistener)){
					listeners.put(eventlistener,eventlistener);
				}
				DebugLog.log("BroadcastListener","addReceiverListener from="+eventlistener+" size="+listeners.size());
			}
		}catch (Exception e){

		}

	}
	/*notify registered listeners
	* */
	public void notifyListeners(int eventid){
		try {
			synchronized (listeners) {
				for(EventListener eventListener:listeners.keySet()) {
					DebugLog.log("BroadcastListener","notifying to  " + eventListener+" type ="+eventid);
					eventListener.onEvent(eventid);
				}
			}
		}catch (Exception e){

		}

	}
	/*removing resigstered listener
	* */
	public void removeListener(EventListener eventListener){
		try {
			synchronized (listeners) {
				if(listeners.containsKey(eventListener)){
					listeners.remove(eventListener);
				}
			}
			DebugLog.log("BroadcastListener","removeReceiverListener from="+eventListener+" size="+listeners.size());
		}catch (Exception e){

		}

	}
	/*
	* listener notified when a new events occured
	* */
	public interface EventListener{
		/**
		 * Runs on whichever thread called notifyListeners, while that thread holds the listener
		 * map's lock.
		 */
		public void onEvent(int event_id);
	}


}
