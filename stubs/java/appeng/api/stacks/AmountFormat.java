// Stand-in for AE2's AmountFormat (host stub for the GTOEX build): how an amount is shown.
package appeng.api.stacks;

public enum AmountFormat {
    FULL
}
