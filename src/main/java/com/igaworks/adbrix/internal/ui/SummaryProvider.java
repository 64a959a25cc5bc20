/*
 * Supplies the summary text to show for a given preference.
 */
package com.igaworks.adbrix.internal.ui;

import androidx.preference.Preference;

public interface SummaryProvider {
    CharSequence provideSummary(Preference preference);
}
