package stubserver;

/**
 * Stand-in endpoints for: Student and parent screens: alerts, events, homework, notices, timetable, attendance, exams, feedback.
 */
class Students
{
	static void register(StubServer server)
	{
	}
}
