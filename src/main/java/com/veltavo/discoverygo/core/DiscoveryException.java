/*
 * Checked exception that tags a failure with a MessageType and can also carry an internal message,
 * a title, a network name and the text of a cause. Every constructor records the type, either
 * directly or by chaining to another constructor. getMessage reports the internal message, not the
 * type string passed to the superclass.
 */
package com.veltavo.discoverygo.core;

import com.veltavo.models.enums.MessageType;

import java.util.Map;

@SuppressWarnings("ThrowableNotThrown")
public class DiscoveryException extends Exception {
	// ////////////////////////////////////////////////////////////////////////
	// ///////// Members
	// ////////////////////////////////////////////////////////////////////////
	private String _message;
	/**
	 * Filled only by the map constructor, with an empty string when the map has no
	 * "contentsNetworkName" key.
	 */
	public String _contentsNetworkName;
	public MessageType _errorType;
	/**
	 * Set only by the constructors that take a Throwable, to its toString() or to null when the
	 * cause is null.
	 */
	public String _errorMessage;
	/**
	 * Only the three-string constructor sets this; every other constructor leaves it null.
	 */
	public String _title;

	// ////////////////////////////////////////////////////////////////////////
	// ///////// Constructors
	// ////////////////////////////////////////////////////////////////////////
	public DiscoveryException() {
		this(MessageType.UNKNOWN_APPLICATION_ERROR);
	}

	public DiscoveryException(MessageType errorType, Map<String, String> errorMessageFields) {
		this(errorType);
		_contentsNetworkName = errorMessageFields.containsKey("contentsNetworkName") ? errorMessageFields.get("contentsNetworkName") : "";
	}

	public DiscoveryException(MessageType errorType) {
		this(errorType, (String) null, (String) null);
	}

	public DiscoveryException(MessageType errorType, String internalMessage) {
		this(errorType, internalMessage, (String) null);
	}

	public DiscoveryException(MessageType errorType, String internalMessage, String title) {
		// Exception keeps the type's string as its message, but getMessage below returns _message
		// instead, so it yields null when no internal message was given.
		super(errorType.toString());
		_errorType = errorType;
		_message = internalMessage;
		_title = title;
	}

	public DiscoveryException(MessageType errorType, Throwable internalException) {
		super(internalException);
		_errorType = errorType;
		_message = internalException == null ? null : internalException.getMessage();
		_errorMessage = internalException == null ? null : internalException.toString();
	}

	public DiscoveryException(MessageType errorType, String internalMessage, StackTraceElement[] internalStackTrace) {
		super(errorType.toString());
		_errorType = errorType;
		_message = internalMessage;
		// Swaps the trace captured at construction for the supplied one; Throwable.setStackTrace
		// throws NullPointerException for a null array.
		setStackTrace(internalStackTrace);
	}

	public DiscoveryException(MessageType errorType, String internalMessage, Throwable internalException) {
		super(errorType.toString(), internalException);
		_errorType = errorType;
		_message = internalMessage;
		_errorMessage = internalException == null ? null : internalException.toString();
	}

	@Override
	public String getMessage() {
		return _message;
	}
}
