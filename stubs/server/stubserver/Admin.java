package stubserver;

/**
 * Stand-in endpoints for: Admin and staff tools: SMS, student and staff records, photos, online classes.
 */
class Admin
{
	static void register(StubServer server)
	{
	}
}
