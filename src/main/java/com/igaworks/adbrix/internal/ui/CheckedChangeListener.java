/*
 * Handles a compound button's checked change according to mode. Modes 0 to 2 cast target to a
 * preference type and pass the new state to its f. Any other mode runs selection bookkeeping on a
 * ChipGroup: k_2 holds a stored chip id, or -1 for none, and ChipGroup.a is called with the new id
 * or -1.
 */
package com.igaworks.adbrix.internal.ui;

import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.chip.ChipGroup;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    public int mode;

    public final Object target;

    public CheckedChangeListener(ChipGroup chipGroup)
    {
        // Mode 3 falls to the default branch, which casts target to ChipGroup.
        this(chipGroup, 3);
    }
    public CheckedChangeListener(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        switch (mode)
        {
            case 0:
                ((CheckBoxPreference)target).f(isChecked);
                return;
            case 1:
                ((SwitchPreference)target).f(isChecked);
                return;
            case 2:
                ((SwitchPreferenceCompat)target).f(isChecked);
                return;
            default:
                final ChipGroup chipGroup = (ChipGroup)target;
                // While l is set, the change is ignored.
                if (chipGroup.l)
                {
                    return;
                }
                // With no chip checked and h set, the button's id is passed to c with true and
                // stored in k_2, and nothing else runs.
                if (chipGroup.getCheckedChipIds().isEmpty() && chipGroup.h)
                {
                    chipGroup.c(button.getId(), true);
                    chipGroup.k_2  = button.getId();
                    return;
                }
                int id  = button.getId();
                if (isChecked)
                {
                    int checkedId = chipGroup.k_2 ;
                    // When a different chip id is stored and g is set, c is called on that old id
                    // with false before the new id is passed to a.
                    if (checkedId != -1 && checkedId != id && chipGroup.g)
                    {
                        chipGroup.c(checkedId, false);
                    }
                    ChipGroup.a(chipGroup, id);
                    return;
                }
                // Unchecking the stored chip passes -1; unchecking any other chip changes nothing.
                if (chipGroup.k_2  == id)
                {
                    ChipGroup.a(chipGroup, -1);
                    return;
                }
                break;
        }
    }
}
