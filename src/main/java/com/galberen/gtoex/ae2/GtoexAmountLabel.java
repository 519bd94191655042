/*
 * Builds the amount label shown for an AE2 key. Amounts at or above the configured infinite value
 * show as "∞", and the label is wrapped in section-sign colour codes when the key is a good-stuff
 * key. The BigInteger overload hands values that fit in a long to the long overload. Larger finite
 * values are written in two-digit scientific notation instead.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;

import com.galberen.gtoex.Config;

import java.math.BigInteger;

public final class GtoexAmountLabel {
    private GtoexAmountLabel() {
    }

    public static String formatAmount(AEKey key, long amount, AmountFormat format) {
        BigInteger infiniteValue = Config.goodStuffInfiniteValue;
        long infiniteLongValue;
        // A configured value too big for a long falls back to Long.MAX_VALUE as the cutoff. For
        // example, with a value of 10^20, only an amount of exactly Long.MAX_VALUE shows as
        // infinite.
        try {
            infiniteLongValue = infiniteValue.longValueExact();
        } catch (ArithmeticException e) {
            infiniteLongValue = Long.MAX_VALUE;
        }

        String formatted;
        if (amount >= infiniteLongValue || amount == Long.MAX_VALUE) {
            formatted = "∞";
        } else {
            formatted = key.formatAmount(amount, format);
        }

        if (GtoexGoodStuffTags.isGoodStuff(key)) {
            return "\u00A7c" + formatted + "\u00A7r";
        }

        return formatted;
    }

    public static String formatAmount(AEKey key, BigInteger amount, AmountFormat format) {
        BigInteger infiniteValue = Config.goodStuffInfiniteValue;
        String formatted;

        if (amount.compareTo(infiniteValue) >= 0) {
            formatted = "∞";
        } else {
            try {
                long longAmount = amount.longValueExact();
                // The method returns here without reaching the colouring below, because the long
                // overload already adds the colour. This keeps the codes from being applied twice.
                return formatAmount(key, longAmount, format);
            } catch (ArithmeticException e) {
                // Used only for finite values beyond the long range. For example, 2^70 formats as
                // something like 1.18E+21.
                formatted = String.format("%.2E", amount.doubleValue());
            }
        }

        if (GtoexGoodStuffTags.isGoodStuff(key)) {
            return "\u00A7c" + formatted + "\u00A7r";
        }

        return formatted;
    }
}
