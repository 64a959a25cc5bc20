/*
 * Forwards a chip's virtual accessibility nodes to the ChipHost it wraps, which holds the focus
 * ids, host view and accessibility manager that are read and updated here. Node info is a copy of
 * the host's node for the id, and focus lookups map the host's stored focus id to such a node.
 * Actions on id -1 go to the host view, focus actions update the host's ids and send focus events,
 * and clicks on ids 0 and 1 reach the chip of the host, which must also be a ChipHolder.
 */
package com.igaworks.adbrix.internal.accessibility;

import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
import com.igaworks.adbrix.internal.chip.ChipHolder;
import com.igaworks.adbrix.internal.nodeinfo.NodeInfoCompat;
import com.igaworks.adbrix.internal.provider.NodeProviderBase;
import com.igaworks.adbrix.internal.view.ViewSupport;

import java.util.WeakHashMap;

public final class ChipNodeProvider extends NodeProviderBase {
    public final ChipHost host;

    public ChipNodeProvider(ChipHost host) {
        super(10);
        this.host = host;
    }

    @Override
    public final NodeInfoCompat createNodeInfoByFocus(int focusType) {
        int focusedId;
        ChipHost chipHost = this.host;
        // Any other focus type asks for the keyboard focus
        if (focusType == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY) {
            focusedId = chipHost.accessibilityFocusedId;
        } else {
            focusedId = chipHost.keyboardFocusedId;
        }
        // Integer.MIN_VALUE means no node holds that kind of focus, so there is no node to return.
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }
        return createAccessibilityNodeInfo(focusedId);
    }

    /**
     * Any action other than the four focus actions and click returns false for a virtual node.
     */
    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        ChipHost chipHost = this.host;
        View view = chipHost.hostView;
        // Turns false only when a click on id 1 finds no listener to call.
        boolean handled = true;
        // -1 addresses the host view itself
        if (virtualViewId == -1) {
            WeakHashMap weakHashMap = ViewSupport.viewMap;
            return view.performAccessibilityAction(action, arguments);
        } else if (action != AccessibilityNodeInfo.ACTION_FOCUS) {
            if (action != AccessibilityNodeInfo.ACTION_CLEAR_FOCUS) {
                if (action != AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    if (action != AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
                        // This line is reached for any action other than the four focus ones, so
                        // the host must be a ChipHolder here.
                        ChipHolder chipHolder = (ChipHolder) chipHost;
                        if (action != AccessibilityNodeInfo.ACTION_CLICK) {
                            return false;
                        }
                        Chip chip = chipHolder.chip;
                        if (virtualViewId == 0) {
                            return chip.performClick();
                        }
                        // Only ids 0 and 1 are clickable; any other id reports failure.
                        if (virtualViewId != 1) {
                            return false;
                        }
                        // Id 1 plays the click sound and calls the stored listener itself rather
                        // than going through performClick.
                        chip.playSoundEffect(SoundEffectConstants.CLICK);
                        View.OnClickListener onClickListener = chip.h_2;
                        if (onClickListener != null) {
                            onClickListener.onClick(chip);
                        } else {
                            handled = false;
                        }
                        // Sent for virtual view 1.
                        chip.q.sendEventForVirtualView(1, AccessibilityEvent.TYPE_VIEW_CLICKED);
                        return handled;
                    } else if (chipHost.accessibilityFocusedId == virtualViewId) {
                        chipHost.accessibilityFocusedId = Integer.MIN_VALUE;
                        view.invalidate();
                        chipHost.sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    AccessibilityManager accessibilityManager = chipHost.accessibilityManager;
                    // Accessibility focus is given only while accessibility and touch exploration
                    // are both enabled.
                    if (!accessibilityManager.isEnabled() || !accessibilityManager.isTouchExplorationEnabled()) {
                        return false;
                    }
                    int previousId = chipHost.accessibilityFocusedId;
                    if (previousId == virtualViewId) {
                        return false;
                    }
                    // The old holder is cleared and its event is sent first; for example, moving
                    // from id 0 to id 1 sends cleared for 0, then focused for 1.
                    if (previousId != Integer.MIN_VALUE) {
                        chipHost.accessibilityFocusedId = Integer.MIN_VALUE;
                        chipHost.hostView.invalidate();
                        chipHost.sendEventForVirtualView(previousId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    }
                    chipHost.accessibilityFocusedId = virtualViewId;
                    view.invalidate();
                    chipHost.sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    return true;
                }
            } else {
                // Keyboard focus changes are left to the host's own methods.
                return chipHost.clearKeyboardFocus(virtualViewId);
            }
        } else {
            return chipHost.requestKeyboardFocus(virtualViewId);
        }
    }

    /**
     * obtain copies the host's node, so the caller gets its own instance.
     */
    @Override
    public final NodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        return new NodeInfoCompat(AccessibilityNodeInfo.obtain(this.host.obtainNodeInfo(virtualViewId).nodeInfo));
    }
}
