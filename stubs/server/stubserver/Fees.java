package stubserver;

/**
 * Stand-in endpoints for: Fees and payments.
 */
class Fees
{
	static void register(StubServer server)
	{
	}
}
