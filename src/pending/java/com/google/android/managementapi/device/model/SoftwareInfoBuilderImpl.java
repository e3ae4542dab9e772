/*
 * Builds a SoftwareInfo from eight values, the Android version, device policy version code and
 * name, SDK version, optional system update info, WebView package, and the published and device
 * security patch lists, each paired with an optional Metadata field. Seven of the values are
 * required; build checks them together and names each missing one. The five scalar required values
 * have public null-rejecting setters, while the two patch lists, system update info and every
 * metadata field go through package-private methods. The copy constructor reads all sixteen fields
 * from an existing SoftwareInfo.
 */
package com.google.android.managementapi.device.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

final class SoftwareInfoBuilderImpl extends SoftwareInfo.Builder {

  /**
   * Required values are held as objects so null can mean not yet set; build refuses to run while
   * any of the seven is null.
   */
  private String androidVersion;

  /**
   * Each Metadata field sits right after the value it describes and may stay null; build passes
   * null through.
   */
  @Nullable
  private Metadata androidVersionMetadata;

  /**
   * Boxed Integer rather than int, so an unset code is null instead of a misleading 0.
   */
  private Integer androidDevicePolicyVersionCode;

  @Nullable
  private Metadata androidDevicePolicyVersionCodeMetadata;

  private String androidDevicePolicyVersionName;

  @Nullable
  private Metadata androidDevicePolicyVersionNameMetadata;

  /**
   * Also boxed, for the same reason: a primitive 0 could not be told apart from unset.
   */
  private Integer androidSdkVersion;

  @Nullable
  private Metadata androidSdkVersionMetadata;

  /**
   * The only optional non-metadata value; leaving it null still lets build succeed.
   */
  @Nullable
  private SoftwareInfo.SystemUpdateInfo systemUpdateInfo;

  @Nullable
  private Metadata systemUpdateInfoMetadata;

  private String webviewPackage;

  @Nullable
  private Metadata webviewPackageMetadata;

  /**
   * Raw ImmutableList; an empty list counts as set, and only null blocks build.
   */
  private ImmutableList publishedSecurityPatchInfos;

  @Nullable
  private Metadata publishedSecurityPatchInfosMetadata;

  /**
   * Same rule as the published list: required, but may be empty.
   */
  private ImmutableList deviceSecurityPatchInfos;

  @Nullable
  private Metadata deviceSecurityPatchInfosMetadata;

  @Override
  public final SoftwareInfo build() {
    // The detailed message is assembled only when at least one required value is null.
    if (this.androidVersion == null
        || this.androidDevicePolicyVersionCode == null
        || this.androidDevicePolicyVersionName == null
        || this.androidSdkVersion == null
        || this.webviewPackage == null
        || this.publishedSecurityPatchInfos == null
        || this.deviceSecurityPatchInfos == null) {
      // Appends each missing name with a leading space in declaration order, so a missing SDK
      // version and WebView package give "Missing required properties: androidSdkVersion
      // webviewPackage".
      StringBuilder missing = new StringBuilder();
      if (this.androidVersion == null) {
        missing.append(" androidVersion");
      }
      if (this.androidDevicePolicyVersionCode == null) {
        missing.append(" androidDevicePolicyVersionCode");
      }
      if (this.androidDevicePolicyVersionName == null) {
        missing.append(" androidDevicePolicyVersionName");
      }
      if (this.androidSdkVersion == null) {
        missing.append(" androidSdkVersion");
      }
      if (this.webviewPackage == null) {
        missing.append(" webviewPackage");
      }
      if (this.publishedSecurityPatchInfos == null) {
        missing.append(" publishedSecurityPatchInfos");
      }
      if (this.deviceSecurityPatchInfos == null) {
        missing.append(" deviceSecurityPatchInfos");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    // Arguments alternate value then its metadata; many arguments share the Metadata or String
    // type, so a misordered pair would compile but swap fields, and this order must stay aligned
    // with the SoftwareInfoImpl constructor.
    return new SoftwareInfoImpl(
        this.androidVersion,
        this.androidVersionMetadata,
        this.androidDevicePolicyVersionCode,
        this.androidDevicePolicyVersionCodeMetadata,
        this.androidDevicePolicyVersionName,
        this.androidDevicePolicyVersionNameMetadata,
        this.androidSdkVersion,
        this.androidSdkVersionMetadata,
        this.systemUpdateInfo,
        this.systemUpdateInfoMetadata,
        this.webviewPackage,
        this.webviewPackageMetadata,
        this.publishedSecurityPatchInfos,
        this.publishedSecurityPatchInfosMetadata,
        this.deviceSecurityPatchInfos,
        this.deviceSecurityPatchInfosMetadata);
  }

  @Override
  public final SoftwareInfo.Builder setAndroidDevicePolicyVersionCode(Integer androidDevicePolicyVersionCode) {
    // Rejects null immediately, so the error points at the caller rather than surfacing later in
    // build.
    if (androidDevicePolicyVersionCode == null) {
      throw new NullPointerException("Null androidDevicePolicyVersionCode");
    }
    this.androidDevicePolicyVersionCode = androidDevicePolicyVersionCode;
    return this;
  }

  @Override
  public final SoftwareInfo.Builder setAndroidDevicePolicyVersionName(String androidDevicePolicyVersionName) {
    if (androidDevicePolicyVersionName == null) {
      throw new NullPointerException("Null androidDevicePolicyVersionName");
    }
    this.androidDevicePolicyVersionName = androidDevicePolicyVersionName;
    return this;
  }

  @Override
  public final SoftwareInfo.Builder setAndroidSdkVersion(Integer androidSdkVersion) {
    if (androidSdkVersion == null) {
      throw new NullPointerException("Null androidSdkVersion");
    }
    this.androidSdkVersion = androidSdkVersion;
    return this;
  }

  /**
   * androidVersion is a free-form String; only null is rejected, so an empty string is accepted as
   * set.
   */
  @Override
  public final SoftwareInfo.Builder setAndroidVersion(String androidVersion) {
    if (androidVersion == null) {
      throw new NullPointerException("Null androidVersion");
    }
    this.androidVersion = androidVersion;
    return this;
  }

  @Override
  public final SoftwareInfo.Builder setWebviewPackage(String webviewPackage) {
    if (webviewPackage == null) {
      throw new NullPointerException("Null webviewPackage");
    }
    this.webviewPackage = webviewPackage;
    return this;
  }

  /**
   * Metadata setters accept null, which clears a value copied from a source object.
   */
  @Override
  final SoftwareInfo.Builder setAndroidVersionMetadata(@Nullable Metadata androidVersionMetadata) {
    this.androidVersionMetadata = androidVersionMetadata;
    return this;
  }

  @Override
  final SoftwareInfo.Builder setAndroidDevicePolicyVersionCodeMetadata(@Nullable Metadata androidDevicePolicyVersionCodeMetadata) {
    this.androidDevicePolicyVersionCodeMetadata = androidDevicePolicyVersionCodeMetadata;
    return this;
  }

  @Override
  final SoftwareInfo.Builder setAndroidDevicePolicyVersionNameMetadata(@Nullable Metadata androidDevicePolicyVersionNameMetadata) {
    this.androidDevicePolicyVersionNameMetadata = androidDevicePolicyVersionNameMetadata;
    return this;
  }

  @Override
  final SoftwareInfo.Builder setAndroidSdkVersionMetadata(@Nullable Metadata androidSdkVersionMetadata) {
    this.androidSdkVersionMetadata = androidSdkVersionMetadata;
    return this;
  }

  /**
   * Accepts null: system update info is optional, so clearing it is allowed.
   */
  @Override
  final SoftwareInfo.Builder setSystemUpdateInfo(@Nullable SoftwareInfo.SystemUpdateInfo systemUpdateInfo) {
    this.systemUpdateInfo = systemUpdateInfo;
    return this;
  }

  @Override
  final SoftwareInfo.Builder setSystemUpdateInfoMetadata(@Nullable Metadata systemUpdateInfoMetadata) {
    this.systemUpdateInfoMetadata = systemUpdateInfoMetadata;
    return this;
  }

  @Override
  final SoftwareInfo.Builder setWebviewPackageMetadata(@Nullable Metadata webviewPackageMetadata) {
    this.webviewPackageMetadata = webviewPackageMetadata;
    return this;
  }

  /**
   * Package-private like the metadata setters, but unlike them rejects null because the list is
   * required.
   */
  @Override
  final SoftwareInfo.Builder setPublishedSecurityPatchInfos(ImmutableList publishedSecurityPatchInfos) {
    if (publishedSecurityPatchInfos == null) {
      throw new NullPointerException("Null publishedSecurityPatchInfos");
    }
    this.publishedSecurityPatchInfos = publishedSecurityPatchInfos;
    return this;
  }

  @Override
  final SoftwareInfo.Builder setPublishedSecurityPatchInfosMetadata(@Nullable Metadata publishedSecurityPatchInfosMetadata) {
    this.publishedSecurityPatchInfosMetadata = publishedSecurityPatchInfosMetadata;
    return this;
  }

  /**
   * Mirrors the published list setter; the two lists are stored and passed to build separately.
   */
  @Override
  final SoftwareInfo.Builder setDeviceSecurityPatchInfos(ImmutableList deviceSecurityPatchInfos) {
    if (deviceSecurityPatchInfos == null) {
      throw new NullPointerException("Null deviceSecurityPatchInfos");
    }
    this.deviceSecurityPatchInfos = deviceSecurityPatchInfos;
    return this;
  }

  @Override
  final SoftwareInfo.Builder setDeviceSecurityPatchInfosMetadata(@Nullable Metadata deviceSecurityPatchInfosMetadata) {
    this.deviceSecurityPatchInfosMetadata = deviceSecurityPatchInfosMetadata;
    return this;
  }

  SoftwareInfoBuilderImpl() { }

  /**
   * Copies all sixteen fields, so changing one value and calling build keeps every other value and
   * its metadata.
   */
  SoftwareInfoBuilderImpl(SoftwareInfo source) {
    this.androidVersion = source.getAndroidVersion();
    this.androidVersionMetadata = source.getAndroidVersionMetadata();
    this.androidDevicePolicyVersionCode = source.getAndroidDevicePolicyVersionCode();
    this.androidDevicePolicyVersionCodeMetadata = source.getAndroidDevicePolicyVersionCodeMetadata();
    this.androidDevicePolicyVersionName = source.getAndroidDevicePolicyVersionName();
    this.androidDevicePolicyVersionNameMetadata = source.getAndroidDevicePolicyVersionNameMetadata();
    this.androidSdkVersion = source.getAndroidSdkVersion();
    this.androidSdkVersionMetadata = source.getAndroidSdkVersionMetadata();
    this.systemUpdateInfo = source.getSystemUpdateInfo();
    this.systemUpdateInfoMetadata = source.getSystemUpdateInfoMetadata();
    this.webviewPackage = source.getWebviewPackage();
    this.webviewPackageMetadata = source.getWebviewPackageMetadata();
    this.publishedSecurityPatchInfos = source.getPublishedSecurityPatchInfos();
    this.publishedSecurityPatchInfosMetadata = source.getPublishedSecurityPatchInfosMetadata();
    this.deviceSecurityPatchInfos = source.getDeviceSecurityPatchInfos();
    this.deviceSecurityPatchInfosMetadata = source.getDeviceSecurityPatchInfosMetadata();
  }
}
