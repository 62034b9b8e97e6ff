// Stand-in for the sync datastore's error: the stand-in datasets report failed reads, writes and
// unresolved conflicts with it.
package com.amazonaws.mobileconnectors.cognito.exceptions;

public class DataStorageException extends RuntimeException {

    public DataStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
