/*
 * Names the two disk kinds that switch behaviour in GtoexDiskItem and GtoexGoodStuffCell.
 */
package com.galberen.gtoex.ae2;

public enum GtoexDiskType {
    INFINITE,
    GOOD_STUFF
}
