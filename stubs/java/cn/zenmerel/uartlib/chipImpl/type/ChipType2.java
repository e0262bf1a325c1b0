package cn.zenmerel.uartlib.chipImpl.type;

/**
 * Stand-in for the WCH uart library's ChipType2: the chip models a vendor/product id can be
 * registered as.
 */
public enum ChipType2 {
    CHIP_CH9101UH
}
