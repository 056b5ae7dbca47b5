/*
 * Checked exception signalling that Play services are unavailable.
 */
package b.d.a.a.b;

public final class GooglePlayServicesNotAvailableException extends Exception
{

    public GooglePlayServicesNotAvailableException(int errorCode)
    {
    }
}
