/*
 * Holds fixed int arrays of attribute resource IDs, one array per preference or material widget
 * style, all built once when the class loads. Each array lists its IDs in ascending order.
 */
package com.igaworks.adbrix.internal.ui;

public abstract class PreferenceAttrs
{
    /**
     * Six IDs; its first three and last three also appear, in the same order, in
     * materialButtonAttrs.
     */
    public static final int[] checkBoxPreferenceAttrs;

    static
    {
        checkBoxPreferenceAttrs = new int[] { 16843247, 16843248, 16843249, 2130903331, 2130903886, 2130903887 };
    }

    public static final int[] preferenceAttrs = { 16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903324, 2130903325, 2130903326, 2130903330, 2130903716, 2130903766 };

    /**
     * Its single ID is also the last entry of preferenceThemeAttrs.
     */
    public static final int[] switchAttrs = new int[] { 2130904022 };

    public static final int[] preferenceThemeAttrs;

    public static final int[] preferenceHeaderAttrs;

    public static final int[] preferenceFragmentAttrs;

    public static final int[] seekBarPreferenceAttrs;

    public static final int[] chipGroupAttrs;

    public static final int[] chipAttrs;

    public static final int[] materialButtonAttrs;

    public static final int[] materialButtonToggleAttrs;

    static
    {
        preferenceThemeAttrs = new int[] { 16842930, 16843256, 2130903375, 2130903376, 2130904022 };
        // The same first four entries as preferenceThemeAttrs, without that array's last one.
        preferenceHeaderAttrs = new int[] { 16842930, 16843256, 2130903375, 2130903376 };
        // Thirty-six IDs: sixteen in the lower range, then twenty in the higher one.
        preferenceFragmentAttrs = new int[] { 16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903084, 2130903086, 2130903318, 2130903321, 2130903363, 2130903365, 2130903446, 2130903471, 2130903476, 2130903496, 2130903521, 2130903530, 2130903728, 2130903755, 2130903815, 2130903826, 2130903839, 2130903885, 2130903978, 2130904034 };
        seekBarPreferenceAttrs = new int[] { 16843239, 2130903492, 2130903729 };
        chipGroupAttrs = new int[] { 16843039, 16843040, 2130903668, 2130903672 };
        chipAttrs = new int[] { 16842994, 16843062, 2130903079, 2130903676, 2130903812, 2130903833, 2130904019 };
        // Ten IDs; materialButtonToggleAttrs below holds the same ten in the same order, but as a
        // separate array.
        materialButtonAttrs = new int[] { 16843247, 16843248, 16843249, 16843627, 16843628, 2130903331, 2130903886, 2130903887, 2130903895, 2130903896 };
        materialButtonToggleAttrs = new int[] { 16843247, 16843248, 16843249, 16843627, 16843628, 2130903331, 2130903886, 2130903887, 2130903895, 2130903896 };
    }
}
