/*
 * Checks how the amount label chooses between the infinity sign and a number. Any amount at or
 * above Config.goodStuffInfiniteValue shows "∞", and smaller long and BigInteger amounts get the
 * normal format; the threshold is read from the config field on each call.
 */
package com.galberen.gtoex.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.TestGame;

import java.math.BigInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** GtoexAmountLabel.formatAmount for long and BigInteger amounts. */
class GtoexAmountLabelTest {
    private static final AmountFormat FULL = AmountFormat.FULL;

    @AfterEach
    void restore() {
        TestGame.resetConfig();
    }

    @Test
    void infiniteSignScientificNotationAndPlainAmounts() {
        TestGame.resetConfig();
        AEKey diamond = AEItemKey.of(TestGame.stack("minecraft:diamond", 1));
        BigInteger infinite = BigInteger.TEN.pow(30);
        assertEquals(infinite, Config.goodStuffInfiniteValue);

        // The default threshold of 10^30 is far above any long, yet Long.MAX_VALUE still shows
        // "∞", so the long path treats the maximum itself as infinite.
        assertEquals("∞", GtoexAmountLabel.formatAmount(diamond, Long.MAX_VALUE, FULL));
        assertEquals("1,234", GtoexAmountLabel.formatAmount(diamond, 1234L, FULL));
        assertEquals("∞", GtoexAmountLabel.formatAmount(diamond, infinite, FULL));
        assertEquals("∞", GtoexAmountLabel.formatAmount(diamond, infinite.add(BigInteger.ONE), FULL));
        // Below the threshold, 10^25 comes out in scientific form with two decimals rather than as
        // grouped digits.
        assertEquals("1.00E+25", GtoexAmountLabel.formatAmount(diamond, BigInteger.TEN.pow(25), FULL));
        assertEquals("1,234", GtoexAmountLabel.formatAmount(diamond, BigInteger.valueOf(1234), FULL));

        // With the threshold lowered to 1000 the boundary is inclusive on both paths: 1000 shows
        // "∞" and 999 prints plainly.
        Config.goodStuffInfiniteValue = BigInteger.valueOf(1000);
        assertEquals("∞", GtoexAmountLabel.formatAmount(diamond, 1000L, FULL));
        assertEquals("999", GtoexAmountLabel.formatAmount(diamond, 999L, FULL));
        assertEquals("∞", GtoexAmountLabel.formatAmount(diamond, BigInteger.valueOf(1000), FULL));
        assertEquals("999", GtoexAmountLabel.formatAmount(diamond, BigInteger.valueOf(999), FULL));
    }
}
