/*
 * Guice bindings module, registered as samsung-email-addon, for the listed Samsung Knox device
 * models under the Samsung detector group. It supplies the Knox EmailPolicy through a provider and
 * makes the HTML email policy handler a singleton.
 */
package email.sync;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.knox.policy.EmailPolicy;

import app.policy.DeviceModel2;

import app.policy.Vendor2;

import app.modules.BaseBindingsModule;

import app.modules.DetectorGroup;

import app.modules.ModuleId;

import app.modules.RecipeGroup;

import app.email.Knox20EmailPolicyProvider;

import app.email2.HtmlEmailPolicyHandler;

@ModuleId( "samsung-email-addon" )
@RecipeGroup( { DeviceModel2.SAMSUNG_KNOX1, DeviceModel2.SAMSUNG_KNOX2,
        DeviceModel2.SAMSUNG_KNOX22, DeviceModel2.SAMSUNG_KNOX23, DeviceModel2.SAMSUNG_KNOX24,
        DeviceModel2.SAMSUNG_KNOX30, DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34 } )
@DetectorGroup( Vendor2.SAMSUNG )
public class SamsungKnoxEmailModule extends BaseBindingsModule
{
    @Override
    protected void configure()
    {
        // Unscoped provider binding, so Guice asks Knox20EmailPolicyProvider for the policy at
        // each injection of EmailPolicy.
        bind( EmailPolicy.class ).toProvider( Knox20EmailPolicyProvider.class );
        // One handler instance per injector, so every injection point shares it and its state.
        bind( HtmlEmailPolicyHandler.class ).in( Singleton.class );
    }
}
