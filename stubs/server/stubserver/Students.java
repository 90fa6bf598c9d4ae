package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints for: Student and parent screens: alerts, events, homework, notices, timetable, attendance, exams, feedback.
 * Tables: student_tasks (homework and notices), student_holidays (a student's month, with the
 * absences teachers mark, read from Attendance's att_absentees), student_timetable,
 * student_events and student_event_photos, student_messages, student_notifications,
 * student_feedbacks.
 */
class Students
{
	static void register(StubServer server)
	{
		Table classes = server.table("classes");
		Table sections = server.table("sections");
		Table students = server.table("students");
		Table users = server.table("users");
		Table academicYears = server.table("academic_years");
		Table tasks = server.table("student_tasks");
		Table holidays = server.table("student_holidays");
		Table absences = server.table("att_absentees");
		Table timetable = server.table("student_timetable");
		Table events = server.table("student_events");
		Table photos = server.table("student_event_photos");
		Table messages = server.table("student_messages");
		Table notifications = server.table("student_notifications");
		Table feedbacks = server.table("student_feedbacks");

		// Homework (TaskOrNotice H) and notices (N) of a class and section, newest first, under
		// "Rows". classID and sectionID may each list several ids, comma-separated (a teacher's
		// classes); TaskID 0 or none means every task.
		server.on("GetStudentAllTaskNotices", r -> {
			List<String> lstClasses = Arrays.asList(r.get("classID").split("\\s*,\\s*"));
			List<String> lstSections = Arrays.asList(r.get("sectionID").split("\\s*,\\s*"));
			String strKind = r.get("TaskOrNotice");
			String strTaskId = r.get("TaskID");
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> task : tasks.where("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicyearid")))
			{
				if (lstClasses.contains(task.get("ClassId")) && lstSections.contains(task.get("SectionId"))
						&& (strKind.isEmpty() || task.get("TaskOrNotice").equalsIgnoreCase(strKind))
						&& (strTaskId.isEmpty() || strTaskId.equals("0") || task.get("TaskID").equals(strTaskId)))
				{
					found.add(task);
				}
			}
			found.sort((a, b) -> date(b.get("CreatedDate")).compareTo(date(a.get("CreatedDate"))));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> task : found)
			{
				Map<String, String> cls = classes.first("PartnerID", task.get("PartnerID"), "ClassId", task.get("ClassId"));
				Map<String, String> section = sections.first("PartnerID", task.get("PartnerID"), "SectionId", task.get("SectionId"));
				rows.add(Json.row("TaskID", task.get("TaskID"), "TypeName", task.get("TypeName"), "SubjectName", task.get("SubjectName"),
						"Title", task.get("Title"), "ClassName", cls == null ? "" : cls.get("ClassName"),
						"SectionName", section == null ? "" : section.get("SectionName"), "CreatedDate", task.get("CreatedDate"),
						"DueDate", task.get("DueDate"), "StatusName", task.get("StatusName"), "AttachmentName", task.get("AttachmentName"),
						"AttachementUrl", task.get("AttachementUrl")));
			}
			return Json.tables("Rows", rows);
		});

		// The student's month (Month 1-12, Year), one row a day within the academic year: H for a
		// holiday or Sunday, and up to today A when a teacher marked the student absent that day
		// (att_absentees, dates kept as yyyy-MM-dd), else P. Date comes first in each row.
		server.on("LoadAttendance", r -> {
			Map<String, String> year = academicYears.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acdemicId"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			int nMonth, nYear;
			try
			{
				nMonth = Integer.parseInt(r.get("Month").trim());
				nYear = Integer.parseInt(r.get("Year").trim());
			}
			catch (NumberFormatException e)
			{
				return Json.tables("Table", rows);
			}
			if (year == null || students.first("UserID", r.get("UserId"), "PartnerID", r.get("PartnerID")) == null)
			{
				return Json.tables("Table", rows);
			}
			Date fromDate = parse("dd MMM yyyy", year.get("FromDate"));
			Date toDate = parse("dd MMM yyyy", year.get("ToDate"));
			Date today = new Date();
			Calendar day = Calendar.getInstance();
			day.clear();
			day.set(nYear, nMonth - 1, 1);
			while (day.get(Calendar.MONTH) == nMonth - 1)
			{
				Date date = day.getTime();
				String strDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
				if (!date.before(fromDate) && !date.after(toDate))
				{
					Map<String, String> holiday = holidays.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acdemicId"), "Date", strDate);
					Map<String, String> absence = absences.first("UserID", r.get("UserId"), "PartnerID", r.get("PartnerID"),
							"AcademicYearID", r.get("acdemicId"), "AttDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date));
					if (holiday != null)
					{
						rows.add(Json.row("Date", strDate, "Type", "H", "Reason", holiday.get("Reason")));
					}
					else if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
					{
						rows.add(Json.row("Date", strDate, "Type", "H", "Reason", "Sunday"));
					}
					else if (!date.after(today))
					{
						rows.add(absence != null ? Json.row("Date", strDate, "Type", "A", "Reason", "Absent")
								: Json.row("Date", strDate, "Type", "P", "Reason", ""));
					}
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return Json.tables("Table", rows);
		});

		// The periods of a class and section on a date (dd/MM/yy), by its week day; none on a
		// holiday or a Sunday.
		server.on("LoadTimeTable", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Date date = parse("d/M/yy", r.get("date"));
			if (date == null || holidays.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acdemicId"),
					"Date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date)) != null)
			{
				return Json.tables("Table", rows);
			}
			String strDay = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
			List<Map<String, String>> periods = timetable.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acdemicId"),
					"ClassId", r.get("ClassId"), "SectionId", r.get("SectionId"), "Day", strDay);
			periods.sort((a, b) -> Integer.compare(Integer.parseInt(a.get("PeriodID")), Integer.parseInt(b.get("PeriodID"))));
			for (Map<String, String> period : periods)
			{
				rows.add(Json.row("PeriodID", period.get("PeriodID"), "FromTime", period.get("FromTime"), "ToTime", period.get("ToTime"),
						"FacultyInfo", period.get("FacultyInfo")));
			}
			return Json.tables("Table", rows);
		});

		// The school's events of the year, one row a photo.
		server.on("LoadEvents", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> event : events.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acyrid")))
			{
				for (Map<String, String> photo : photos.where("EventId", event.get("EventId")))
				{
					rows.add(Json.row("EventId", event.get("EventId"), "Eventdesc", event.get("Eventdesc"), "PhotoPath", photo.get("PhotoPath"),
							"EventTitle", event.get("EventTitle"), "EventManagerName", event.get("EventManagerName"),
							"EventManagerNumber", event.get("EventManagerNumber")));
				}
			}
			return Json.tables("Table1", rows);
		});

		// The user's messages, oldest first.
		server.on("LoadMsgs", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> message : messages.where("PartnerID", r.get("PartnerID"), "UserID", r.get("UserId")))
			{
				rows.add(Json.row("FromId", message.get("FromId"), "Status", message.get("Status"), "Body", message.get("Body"),
						"Subject", message.get("Subject"), "MsgDate", message.get("MsgDate")));
			}
			return Json.tables("Table", rows);
		});

		// The user's notifications and those for every user of the school (empty UserID).
		server.on("LoadAllNotifications", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> notification : notifications.where("PartnerID", r.get("PartnerID")))
			{
				if (notification.get("UserID").isEmpty() || notification.get("UserID").equalsIgnoreCase(r.get("UserId")))
				{
					rows.add(Json.row("Action", notification.get("Action"), "NotificationText", notification.get("NotificationText"),
							"Date", notification.get("Date")));
				}
			}
			return Json.tables("Table1", rows);
		});

		// The user's requests of the year.
		server.on("LoadFeedBacks", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> feedback : feedbacks.where("UserID", r.get("userid"), "PartnerID", r.get("partnerid"), "AcademicYearID", r.get("acyrid")))
			{
				rows.add(Json.row("Id", feedback.get("Id"), "ComplaintDescription", feedback.get("ComplaintDescription"),
						"CreatedDate", feedback.get("CreatedDate"), "Status", feedback.get("Status"), "Remarks", feedback.get("Remarks")));
			}
			return Json.tables("Table", rows);
		});

		// A new request: kept as Pending with today's date, then listed by LoadFeedBacks.
		server.on("AddAppFeedBacks", r -> {
			String strStatus;
			if (users.first("UserID", r.get("userid"), "PartnerID", r.get("partnerid")) == null)
			{
				strStatus = "Invalid User.";
			}
			else if (r.get("Description").trim().isEmpty() || r.get("subject").trim().isEmpty())
			{
				strStatus = "Please enter the request type and description.";
			}
			else
			{
				feedbacks.insert("Id", "" + feedbacks.nextId("Id"), "PartnerID", r.get("partnerid"), "AcademicYearID", r.get("acyrid"),
						"UserID", r.get("userid"), "Subject", r.get("subject"), "ComplaintDescription", r.get("Description").trim(),
						"CreatedDate", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()), "Status", "Pending", "Remarks", "");
				strStatus = "Feed Back Added Successfully.";
			}
			return Json.tables("Table", List.of(Json.row("Status", strStatus)));
		});
	}

	/** A "dd MMM yyyy" date; an unreadable one sorts first. */
	static Date date(String strDate)
	{
		Date date = parse("dd MMM yyyy", strDate);
		return date == null ? new Date(0) : date;
	}

	/** The text in the pattern (English month names), or null. */
	static Date parse(String strPattern, String strText)
	{
		SimpleDateFormat format = new SimpleDateFormat(strPattern, Locale.ENGLISH);
		format.setLenient(false);
		try
		{
			return format.parse(strText.trim());
		}
		catch (ParseException | NullPointerException e)
		{
			return null;
		}
	}
}
