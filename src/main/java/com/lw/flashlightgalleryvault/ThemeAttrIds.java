/*
 * Holds one shared array of eight integer attribute resource identifiers.
 */
package com.lw.flashlightgalleryvault;

public final class ThemeAttrIds {
    public static final int[] attrIds = new int[]{2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647};
}
