/*
 * Keeps a static concurrent map from each event to a list of callbacks: subscribe and unSubscribe
 * edit that list, and publish calls every callback on it with the event and argument, logging any
 * exception a callback throws.
 */
package com.eldanex.base.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Publishes events to the callbacks subscribed to them.
 */
public class EventService {
	private static final Map<IEvent.EVENT, List<ICallback<IEvent.EVENT, Object>>> subscribers = new ConcurrentHashMap<>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void subscribe(IEvent.EVENT event, ICallback callback) {
		// computeIfAbsent creates the list for an event only once, and a copy-on-write list lets
		// publish iterate over it while other threads subscribe or unsubscribe.
		List<ICallback<IEvent.EVENT, Object>> list = subscribers.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>());
		if (!list.contains(callback)) list.add(callback);
	}

	@SuppressWarnings("rawtypes")
	public static void unSubscribe(IEvent.EVENT event, ICallback callback) {
		List<ICallback<IEvent.EVENT, Object>> list = subscribers.get(event);
		if (list != null) list.remove(callback);
	}

	/** Hands the event to each subscriber; one that throws does not stop the others. */
	public static void publish(IEvent.EVENT event, Object arg) {
		List<ICallback<IEvent.EVENT, Object>> list = subscribers.get(event);
		// An event that no one has ever subscribed to publishes nothing.
		if (list == null) return;
		for (ICallback<IEvent.EVENT, Object> callback : list) {
			try {
				callback.handleEvent(event, arg);
			} catch (Exception e) {
				LogService.log("event " + event + " handler failed: " + e, Level.WARNING);
			}
		}
	}
}
