package stubserver;

/**
 * Stand-in endpoints for: Teacher attendance, school and college.
 */
class Attendance
{
	static void register(StubServer server)
	{
	}
}
