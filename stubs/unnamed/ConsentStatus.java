// Stand-in for the display.io SDK's GDPR consent status (its name is lost in the app's build).
package unnamed;

public enum ConsentStatus {
    CONSENT_PERSONALIZED_ADS, CONSENT_NON_PERSONALIZED_ADS
}
