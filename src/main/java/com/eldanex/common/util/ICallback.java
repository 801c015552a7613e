package com.eldanex.common.util;

/**
 * Receives a named event with an argument of type T.
 */
public interface ICallback<T> {
	public void handleEvent(String event, T arg);
}
