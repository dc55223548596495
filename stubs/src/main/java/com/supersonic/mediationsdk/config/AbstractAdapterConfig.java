/*
 * Stand-in for the mediation host's adapter config base (not the real host). The host gives the
 * provider settings; validation runs the adapter's mandatory checks, its optional checks on the
 * fields that are present, then its post-validation, and stops at the first invalid one.
 */
package com.supersonic.mediationsdk.config;

import android.text.TextUtils;

import com.supersonic.mediationsdk.model.ProviderSettings;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbstractAdapterConfig {
    private static final String MAX_ADS_PER_SESSION = "maxAdsPerSession";
    private static final String MAX_ADS_PER_ITERATION = "maxAdsPerIteration";

    protected ProviderSettings mProviderSettings = new ProviderSettings(new JSONObject(), new JSONObject());

    /** The host gives the provider's settings. */
    public void setProviderSettings(ProviderSettings providerSettings) {
        mProviderSettings = providerSettings;
    }

    protected abstract String getProviderName();

    protected abstract ArrayList<String> initializeMandatoryFields();

    protected abstract ArrayList<String> initializeOptionalFields();

    protected abstract void validateMandatoryField(JSONObject config, String key, ConfigValidationResult result);

    protected abstract void validateOptionalField(JSONObject config, String key, ConfigValidationResult result);

    protected abstract void adapterPostValidation(JSONObject config, ConfigValidationResult result);

    public ConfigValidationResult isRVConfigValid() {
        return validate(mProviderSettings.getRewardedVideoSettings());
    }

    public ConfigValidationResult isISConfigValid() {
        return validate(mProviderSettings.getInterstitialSettings());
    }

    private ConfigValidationResult validate(JSONObject settings) {
        ConfigValidationResult result = new ConfigValidationResult();
        for (String field : initializeMandatoryFields()) {
            if (result.isValid()) {
                validateMandatoryField(settings, field, result);
            }
        }
        for (String field : initializeOptionalFields()) {
            if (result.isValid() && settings.has(field)) {
                validateOptionalField(settings, field, result);
            }
        }
        if (result.isValid()) {
            adapterPostValidation(settings, result);
        }
        return result;
    }

    protected void validateNonEmptyString(String key, String value, ConfigValidationResult result) {
        if (TextUtils.isEmpty(value)) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "value is empty"));
        }
    }

    protected void validateMaxVideos(int maxVideos, ConfigValidationResult result) {
        if (maxVideos < 1) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(MAX_ADS_PER_SESSION, getProviderName(), "must be above 0"));
        }
    }

    /** The most videos shown in a session; no limit when the settings give none. */
    protected int getMaxVideosToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt(MAX_ADS_PER_SESSION, Integer.MAX_VALUE);
    }

    protected int getMaxRVAdsPerIterationToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt(MAX_ADS_PER_ITERATION, Integer.MAX_VALUE);
    }

    protected int getMaxISAdsPerIterationToPresent() {
        return mProviderSettings.getInterstitialSettings().optInt(MAX_ADS_PER_ITERATION, Integer.MAX_VALUE);
    }
}
