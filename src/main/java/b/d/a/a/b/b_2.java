package b.d.a.a.b;

public final class b_2 extends Exception
{

    public b_2(int statusCode)
    {
    }
}
