/*
 * Maps attestation request kinds to fixed integer codes and back. fromInteger checks every
 * constant with the matchAsInteger predicate and falls back to UNKNOWN when no code matches.
 */
package comm.messages;

import app.function.Predicate2;

import app.stream.FluentStream;

/**
 * Supported types of attestation request
 */
public enum AttestationRequestType
{
    UNKNOWN(0),

    GET_ROOT_CERTIFICATE_LIST(1),

    GET_ROOT_CERTIFICATE(2),

    ATTESTATION(3);

    private final int value;

    AttestationRequestType(int value)
    {
        this.value = value;
    }

    public static AttestationRequestType fromInteger(int val)
    {
        // Example: fromInteger(2) yields GET_ROOT_CERTIFICATE, while 7 or -1 yields UNKNOWN rather
        // than null.
        return FluentStream.of(values()).findFirst(matchAsInteger(val)).or(UNKNOWN);
    }

    private static Predicate2<AttestationRequestType> matchAsInteger(final int val)
    {
        return new Predicate2<AttestationRequestType>()
        {
            @Override
            public Boolean invoke(AttestationRequestType input)
            {
                return input.asInteger() == val;
            }
        };
    }

    public int asInteger()
    {
        return value;
    }
}
