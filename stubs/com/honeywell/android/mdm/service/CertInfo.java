// Stand-in for the certificate entry of Honeywell's MDM service, which only Honeywell devices carry.
package com.honeywell.android.mdm.service;

public class CertInfo {
}
