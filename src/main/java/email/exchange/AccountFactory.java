package email.exchange;

/**
 * loadAccount calls create() once per load and then fills every field from storage.
 */
public interface AccountFactory {
    FullExchangeAccount create();

    FullExchangeAccount create(String emailAddress);
}
