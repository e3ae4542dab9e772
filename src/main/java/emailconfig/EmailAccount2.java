/*
 * Declares an email account that exposes an id and an address.
 */
package emailconfig;

public interface EmailAccount2 {
    String getId();

    String getAddress();
}
