/*
 * Names the string keys of a message record's fields. Each constant's value is its own name, so a
 * key written as text matches the constant.
 */
package com.eldanex.base.service;

/**
 * Keys of message records.
 */
public interface IMessage {
	public static final String MESSAGEID = "MESSAGEID";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String FLOW = "FLOW";
	public static final String FLAGS = "FLAGS";
	public static final String ACCESSSTATUS = "ACCESSSTATUS";
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String PROTOCOL = "PROTOCOL";
	public static final String LONGPOLL = "LONGPOLL";
	public static final String LONGPOLLVAL = "LONGPOLLVAL";
}
