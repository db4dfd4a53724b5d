package t3.common.license;

import t3.utils.settings.groups.SettingsSection;

/**
 * Whether the user turned the free trial off. Turning it back on only records the choice: a trial
 * is granted, like any licence, by the certificate that the License Portal issues.
 */
public class TrialState {

    static final String SETTINGS_NAME = "trialState";
    static final String TRIAL_DISABLED_KEY = "trialDisabled";

    private final SettingsSection settings = new SettingsSection(SETTINGS_NAME);

    public boolean isTrialDisabled() {
        // A missing entry reads as false, so the trial counts as enabled until the user turns it
        // off.
        return settings.getOrCreate(TRIAL_DISABLED_KEY, Boolean.class, p -> false);
    }

    public void setTrialDisabled(boolean disabled) {
        settings.put(TRIAL_DISABLED_KEY, disabled);
    }
}
