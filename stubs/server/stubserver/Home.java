package stubserver;

/**
 * Stand-in endpoints for: Dashboard: device id, profile, business rules, and the screens the drawer opens.
 */
class Home
{
	static void register(StubServer server)
	{
	}
}
