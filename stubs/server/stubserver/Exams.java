package stubserver;

/**
 * Stand-in endpoints for: Staff exam screens: CCE schedule, marks, co-scholastic marks.
 */
class Exams
{
	static void register(StubServer server)
	{
	}
}
