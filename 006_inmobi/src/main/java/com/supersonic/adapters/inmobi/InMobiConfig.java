/*
 * Holds one shared InMobi provider configuration for the mediation layer and reads account and
 * placement ids separately from the rewarded video and interstitial settings. Placement ids are
 * parsed to long, with 0 standing for a value that cannot be used. It names the mandatory and
 * optional keys that the inherited validation checks. Mandatory keys are only required to be
 * non-empty, so a non-numeric placement id passes validation and reaches the adapter as 0. It also
 * forwards the per-session and per-iteration caps from the base class.
 */
package com.supersonic.adapters.inmobi;

import android.text.TextUtils;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * InMobi controller configuration class
 * holds InMobi necessary data needed for integration to Supersonic mediation
 */
public class InMobiConfig extends AbstractAdapterConfig {

    // ***************** PROVIDER DATA ****************** //
    private final String PROVIDER_NAME = "InMobi";
    private final String ACCOUNT_ID = "accountId";
    private final String PLACEMENT_ID = "placementId";

    // ***** Configurations singleton instance
    private static InMobiConfig mInstance = null;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static InMobiConfig getConfigObj() {
        if (mInstance == null) {
            mInstance = new InMobiConfig();
        }
        return mInstance;
    }

    private InMobiConfig() {}

    // Getters
    public String getAccountId() {
        // The account id of the rewarded video settings; getISAccountId reads the interstitial's.
        return mProviderSettings.getRewardedVideoSettings().optString(ACCOUNT_ID);
    }

    public String getISAccountId() {
        return mProviderSettings.getInterstitialSettings().optString(ACCOUNT_ID);
    }

    /**
     * Returns 0 for missing, empty or non-digit text, such as "12a" or "-5". All-digit text too
     * long for a long, such as "99999999999999999999", makes parseLong throw
     * NumberFormatException.
     */
    public long getRVPlacementId() {
        long placementIdLong = 0;
        String placementIdString = mProviderSettings.getRewardedVideoSettings().optString(PLACEMENT_ID);

        if(!TextUtils.isEmpty(placementIdString) && TextUtils.isDigitsOnly(placementIdString))
            placementIdLong = Long.parseLong(placementIdString);

        return placementIdLong;
    }

    /**
     * Same parsing rule as getRVPlacementId, applied to the interstitial settings.
     */
    public long getISPlacementId() {
        long placementIdLong = 0;
        String placementIdString = mProviderSettings.getInterstitialSettings().optString(PLACEMENT_ID);

        if(!TextUtils.isEmpty(placementIdString) && TextUtils.isDigitsOnly(placementIdString))
            placementIdLong = Long.parseLong(placementIdString);

        return placementIdLong;
    }

    int getMaxVideos(){
        return getMaxVideosToPresent();
    }

    int getMaxRVAdsPerIteration(){
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration(){
        return getMaxISAdsPerIterationToPresent();
    }

    @Override
    protected String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields(){
        // validateMandatoryField below acts on exactly these two keys, checking only that their
        // text is non-empty.
        ArrayList<String> mandatoryFieldList = new ArrayList<>();
        mandatoryFieldList.add(ACCOUNT_ID);
        mandatoryFieldList.add(PLACEMENT_ID);

        return mandatoryFieldList;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {

        ArrayList<String> optionalFieldList = new ArrayList<>();
        // Of these keys, only maxAdsPerSession gets a value check; maxAdsPerIteration and
        // requestUrl are accepted unchecked.
        optionalFieldList.add("maxAdsPerSession");
        optionalFieldList.add("maxAdsPerIteration");
        optionalFieldList.add("requestUrl");

        return optionalFieldList;
    }

    protected void adapterPostValidation(JSONObject providerSettings, ConfigValidationResult validationResult){
    }

    @Override
    protected void validateOptionalField(JSONObject config, String fieldName, ConfigValidationResult providerSettingsValidationResult){

        try{
            if("maxAdsPerSession".equals(fieldName)){
                // optInt gives 0 for a missing or non-numeric value, so validateMaxVideos sees 0
                // rather than an exception in those cases.
                int maxVideos = config.optInt(fieldName);
                validateMaxVideos(maxVideos, providerSettingsValidationResult);
            }
        } catch(Throwable e){
            // Any exception during the check marks the settings invalid with an invalid key-value
            // error instead of propagating.
            providerSettingsValidationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldName, getProviderName(), null));
        }
    }

    @Override
    protected void validateMandatoryField(JSONObject config, String key, ConfigValidationResult providerSettingsValidationResult) {

        try {
            String value = config.optString(key);

            if (ACCOUNT_ID.equals(key)) {
                validateAccountId(value, providerSettingsValidationResult);
            } else if(PLACEMENT_ID.equals(key)){
                validatePlacementId(value, providerSettingsValidationResult);
            }

        } catch (Throwable e) {
            providerSettingsValidationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null));
        }
    }

    private void validateAccountId(String value, ConfigValidationResult providerSettingsValidationResult) {
        validateNonEmptyString(ACCOUNT_ID, value, providerSettingsValidationResult);
    }

    private void validatePlacementId(String value, ConfigValidationResult providerSettingsValidationResult) {
        // Only non-emptiness is checked here, so "abc" passes and the adapter later sees 0 from
        // the placement id getters.
        validateNonEmptyString(PLACEMENT_ID, value, providerSettingsValidationResult);
    }
}
