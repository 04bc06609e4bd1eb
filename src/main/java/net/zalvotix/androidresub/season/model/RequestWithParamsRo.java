/*
 * Collects the values a season request needs: user id, device id, app version and a fixed device
 * type. SeasonService sends the user id, device type and app version as query parameters.
 */
package net.zalvotix.androidresub.season.model;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.model.initialize.Initialize;

public final class RequestWithParamsRo {

  private final String deviceId;
  private final String appVersion;
  private final String userId;

  /**
   * Reads the user id from the repository that DataModule provides, and the device id from
   * Initialize, at call time; the app version is a fixed string. SeasonService calls this inside
   * Maybe.fromCallable, so these reads happen only on subscription.
   */
  public static RequestWithParamsRo create() {
    String userId = DataModule.provideRepo().userId();
    return new RequestWithParamsRo(
        Initialize.getDeviceId(), "3.29.02", userId);
  }

  RequestWithParamsRo(String deviceId, String appVersion, String userId) {
    this.deviceId = deviceId;
    this.appVersion = appVersion;
    this.userId = userId;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getUserId() {
    return userId;
  }

  public String getDeviceType() {
    return "Android";
  }
}
