package cn.zenmerel.uartlib.exception;

/**
 * Stand-in for the WCH uart library's UartLibException: base of the library's checked errors.
 */
public class UartLibException extends Exception {
    public UartLibException(String message) {
        super(message);
    }
}
