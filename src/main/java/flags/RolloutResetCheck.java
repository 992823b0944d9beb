/*
 * Reads the owner core to tell whether it is enabled and whether a feature rollout reset is
 * pending.
 */
package flags;

import android.text.TextUtils;

import measurement.MeasurementCore;

/** Whether a feature rollout reset is pending for an enabled client. */
public final class RolloutResetCheck {
    public final MeasurementCore owner;

    public RolloutResetCheck(MeasurementCore owner) {
        this.owner = owner;
    }

    public boolean isEnabled() {
        return owner.isEnabled();
    }

    /**
     * Pending means the stored pendingReset value is neither null nor empty.
     */
    public boolean shouldReset() {
        return !TextUtils.isEmpty(owner.preferences.pendingReset.get());
    }
}
