package cn.zenmerel.uartlib.exception;

/**
 * Stand-in for the WCH uart library's ChipException: the chip is unsupported, not opened, or a
 * transfer to it failed.
 */
public class ChipException extends UartLibException {
    public ChipException(String message) {
        super(message);
    }
}
