/*
 * Remote callback that, when invoked, stores the given DevicePolicyService in the DeviceDpmWrapper
 * held by the given DeviceOwnerDpmBinder. It goes through that binder's static accessors because
 * its logger and holder field are private.
 */
package agent.messaging;

import app.prefs.DevicePolicyService;

import app.callback.CopeCallback;

class DeviceOwnerConnectCallback extends CopeCallback.RemoteCall {
    final DeviceOwnerDpmBinder dpmBinder;
    final DevicePolicyService devicePolicyService;

    DeviceOwnerConnectCallback(final DeviceOwnerDpmBinder dpmBinder, final DevicePolicyService devicePolicyService) {
        this.dpmBinder = dpmBinder;
        this.devicePolicyService = devicePolicyService;
    }

    @Override
    public void call() {
        DeviceOwnerDpmBinder.getBinderLogger().debug("Set device owner DPM service");
        DeviceOwnerDpmBinder.getDpmServiceHolder(dpmBinder).setService(devicePolicyService);
    }
}
