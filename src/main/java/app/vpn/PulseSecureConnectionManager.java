/*
 * Binds to the remote profile service of the Pulse Secure package and wraps its create, list,
 * state, start, stop and remove calls. Each public operation first goes through getVpnService,
 * which checks the package and its signature and then binds through ServiceConnector with an
 * explicit intent. Integer result codes become log lines or VpnException.Profile, with error text
 * fetched back from the service. Each public operation rewraps RemoteException with a fixed
 * message, so callers handle only VpnException.Profile.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;

import app.control.ServiceConnector;
import app.util2.TimeOutFactory;
import remote.VpnServiceInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseSecureConnectionManager extends ServiceConnector<VpnServiceInterface> {
	private static final String PACKAGE_NAME = "net.pulsesecure.pulsesecure";
	private static final String SERVICE_ACTION = "net.pulsesecure.pulsesecure.vpnprofile.IVpnProfile";
	/**
	 * Compared with signature.toCharsString(), which gives the hex text form of each signature of
	 * the installed package.
	 */
	private static final String EXPECTED_SIGNATURE = "308203923082027aa0030201020204545bfaba300d06092a864886f70d0101050500308189310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f7365311a3018060355040a131150756c7365205365637572652c204c4c43311a3018060355040b131150756c7365205365637572652c204c4c43311a30180603550403131150756c7365205365637572652c204c4c433020170d3134313130363232343832365a180f32303639303830393232343832365a308189310b3009060355040613025553311330110603550408130a43616c69666f726e69613111300f0603550407130853616e204a6f7365311a3018060355040a131150756c7365205365637572652c204c4c43311a3018060355040b131150756c7365205365637572652c204c4c43311a30180603550403131150756c7365205365637572652c204c4c4330820122300d06092a864886f70d01010105000382010f003082010a0282010100cee6291c80802f921104e2a36ac4db2ebf6f3bbb27e17197294f206dc451577b738231135a05bf3529474bc86f7e141a9d5ae2a2577624340831bfa556fdc4d125ccd6317041f31ed961d1fa4566ee729873109c97788d874f63733a67cb2733cc03b1431d42ea2492a04b88f157762ffe88a700099adfac81264223f3574490bf7bba629032fa03e6b5dca650135c52130e144bac7768ff3e3f9267ca799cec1e6315576aff4cb15b453c78aff754d19fffb769b5f2b86e3ec21af0594b5c80cc033c6c90074f5e2973e2fed67705f7a67f1d4f137681d1314114155e60236ec118664487cf281614f7ec2ed40b6592d686a8dea0e5f5f83086dec12ac9f3ff0203010001300d06092a864886f70d010105050003820101005ca768b8c958de759db27696f7810f5f838ff745a574081aba9b602fce97d26301c90ce61240226541c95bd843070b143cf75d51aa58a53bc3c310fd8c63fd544cd27acb77516ef8504cfe1a4cf8f1f3f7c62a643ac5ab5b280ddf33293d943c0a0c0f7160e03e8d125014e5792a0fe1b953e4e6588230ff0723c8af077b47137b2b5d3019da0707c1120432b5589197f802f6aca322e0fb5ba150efd88a0c4194f4b9b98c01d8d73f7fb3faff3e6334f12dd6f0badb46c878da75355991e7710268467a3b8131def3154034cfa615a420c1f2ee41d8603a5b0b2c6ac934f2590988ccf6c2a56cd091952c2acb2b5333081f1f56defc07d48fc4a230c6124e2c";
	/**
	 * Result codes returned by the remote calls. Any other value is treated as a failure whose
	 * details come from getErrorString.
	 */
	private static final int RESULT_OK = 0;
	private static final int RESULT_NOT_FOUND = 1;
	private static final String REMOTE_ERROR_MESSAGE = "remote service call failed";
	private static final String NOT_FOUND_MESSAGE = "connection '%s' does not exist";
	private static final Logger LOG = LoggerFactory.getLogger(PulseSecureConnectionManager.class);
	/**
	 * Used only for the installed-package and signature lookup.
	 */
	private final PackageManager packageManager;

	@Inject
	public PulseSecureConnectionManager(Context context, TimeOutFactory factory, PackageManager packageManager) {
		super(context, factory);
		this.packageManager = packageManager;
	}

	/**
	 * The package and signature are checked again on every call, so a removed or differently
	 * signed package is caught before binding. The intent names both the action and the package,
	 * so only that package's service is bound.
	 */
	private synchronized VpnServiceInterface getVpnService() throws VpnException.Profile, RemoteException {
		if (!isPackageInstalled())
			throw new VpnException.Profile("package is not installed");
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(PACKAGE_NAME);
		return getService(intent);
	}

	// only a client signed with the expected certificate is trusted
	private static boolean hasExpectedSignature(PackageInfo info) {
		// Any one matching signature is enough; an empty signature array falls through to false.
		for (Signature signature : info.signatures) {
			if (EXPECTED_SIGNATURE.equals(signature.toCharsString()))
				return true;
		}
		LOG.error("package signature does not match!");
		return false;
	}

	/**
	 * Makes a second remote call to read the error text for the connection and always ends by
	 * throwing. A RemoteException from that call surfaces as the caller's generic remote-failure
	 * error.
	 */
	private void throwOperationError(String name, String operation) throws VpnException.Profile, RemoteException {
		String errorString = getVpnService().getErrorString(name);
		throw new VpnException.Profile(String.format("failed to %s connection '%s': %s", operation, name, errorString));
	}

	public void createConnection2(String name, String configuration) throws VpnException.Profile {
		try {
			int result = getVpnService().createConnection(configuration);
			// Only RESULT_OK counts as success here. Unlike start, stop and remove, there is no
			// not-found branch, so a result of 1 also goes to throwOperationError.
			if (result == RESULT_OK) {
				LOG.debug("created connection '{}'", name);
			} else {
				throwOperationError(name, "create");
			}
		} catch (RemoteException e) {
			throw new VpnException.Profile(REMOTE_ERROR_MESSAGE, e);
		}
	}

	public Collection<String> getConnectionNames() throws VpnException.Profile {
		try {
			List<String> connectionNames = getVpnService().getAllConnections();
			// A null list from the service becomes an empty list. A non-null list is returned as
			// the service gave it.
			return (connectionNames == null) ? Collections.emptyList() : connectionNames;
		} catch (RemoteException e) {
			throw new VpnException.Profile(REMOTE_ERROR_MESSAGE, e);
		}
	}

	@Override
	protected VpnServiceInterface getFromBinder(IBinder binder) {
		return VpnServiceInterface.Stub.asInterface(binder);
	}

	/**
	 * The numeric state is mapped through ManagedProfileState.valueOf. A number that maps to
	 * STATE_UNKNOWN is thrown as an error that includes the raw value, so callers never receive
	 * STATE_UNKNOWN.
	 */
	public ManagedProfileState getConnectionState(String name) throws VpnException.Profile {
		try {
			int stateId = getVpnService().getState(name);
			ManagedProfileState state = ManagedProfileState.valueOf(stateId);
			if (state == ManagedProfileState.STATE_UNKNOWN)
				throw new VpnException.Profile(String.format("unrecognized connection state '%d'", stateId));
			return state;
		} catch (RemoteException e) {
			throw new VpnException.Profile(REMOTE_ERROR_MESSAGE, e);
		}
	}

	/**
	 * Scans the installed packages with signatures requested, and the first one with the expected
	 * name decides the result. A name match whose signature differs also yields false.
	 */
	boolean isPackageInstalled() {
		List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo info : packages) {
			if (PACKAGE_NAME.equals(info.packageName))
				return hasExpectedSignature(info);
		}
		LOG.debug("package is not installed");
		return false;
	}

	/**
	 * Result 0 logs success, and 1 throws a not-found error naming the connection. Any other code
	 * throws with the service's own error text; for example, 5 gives "failed to remove connection
	 * 'x': " followed by that text.
	 */
	public void removeConnection2(String name) throws VpnException.Profile {
		try {
			int result = getVpnService().removeConnection(name);
			if (result == RESULT_OK) {
				LOG.debug("removed connection '{}'", name);
			} else if (result == RESULT_NOT_FOUND) {
				throw new VpnException.Profile(String.format(NOT_FOUND_MESSAGE, name));
			} else {
				throwOperationError(name, "remove");
			}
		} catch (RemoteException e) {
			throw new VpnException.Profile(REMOTE_ERROR_MESSAGE, e);
		}
	}

	/**
	 * Handles results the same way as removeConnection2, with "start" as the operation named in
	 * the error text.
	 */
	public void startConnection2(String name) throws VpnException.Profile {
		try {
			int result = getVpnService().startConnection(name);
			if (result == RESULT_OK) {
				LOG.debug("starting connection '{}'", name);
			} else if (result == RESULT_NOT_FOUND) {
				throw new VpnException.Profile(String.format(NOT_FOUND_MESSAGE, name));
			} else {
				throwOperationError(name, "start");
			}
		} catch (RemoteException e) {
			throw new VpnException.Profile(REMOTE_ERROR_MESSAGE, e);
		}
	}

	/**
	 * Handles results the same way as removeConnection2, with "stop" as the operation named in the
	 * error text.
	 */
	public void stopConnection2(String name) throws VpnException.Profile {
		try {
			int result = getVpnService().stopConnection(name);
			if (result == RESULT_OK) {
				LOG.debug("stopping connection '{}'", name);
			} else if (result == RESULT_NOT_FOUND) {
				throw new VpnException.Profile(String.format(NOT_FOUND_MESSAGE, name));
			} else {
				throwOperationError(name, "stop");
			}
		} catch (RemoteException e) {
			throw new VpnException.Profile(REMOTE_ERROR_MESSAGE, e);
		}
	}
}
