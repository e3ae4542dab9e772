package net.quaritor.mobicontrol.knox.policy;

/**
 * The agent's side of the Knox e-mail policy for one account, named by its e-mail address: whether
 * mail may be forwarded and whether HTML mail is allowed. Each setter answers whether the device
 * took the setting.
 */
public interface EmailPolicy {

    boolean setAllowEmailForwarding(String emailAddress, boolean allow);

    boolean setAllowHtmlEmail(String emailAddress, boolean allow);
}
