package com.telteno.mobile.sync.streaming;

/**
 * Thrown when a stream list entry is not of the accepted format.
 */
public class StreamFormatException extends Exception
{
    public StreamFormatException(String message)
    {
        super(message);
    }
}
