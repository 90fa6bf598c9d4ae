package stubserver;

/**
 * Stand-in endpoints for: Background and location: bus-stop reports, geocoding.
 */
class Transport
{
	static void register(StubServer server)
	{
	}
}
