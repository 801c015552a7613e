package com.eldanex.base.service;

/**
 * Receives an event of type E with an argument of type T.
 */
public interface ICallback<E, T> {
	public void handleEvent(E event, T arg);
}
