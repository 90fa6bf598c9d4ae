/*
 * Each handler that register installs reads and changes the StubServer's shared tables through
 * where, first, insert and delete, so sends, photos and class joins made in one request show up in
 * later answers. The count endpoints and QuickSendSms choose people with the same students and
 * staff filters, so a count shown before sending matches who is texted. Online-class events are
 * matched back to their weekly slot by event and runsOn.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints for: Admin and staff tools: SMS, student and staff records, photos, online classes.
 *
 * SMS: templates (sms_templates), credits (sms_credits), sends (sms_sends; each text goes through
 * the stand-in SMS gateway). Recipients are the partner's students (their parents' numbers in
 * student_contacts) and staff (staff_records, UserTypeId 1 admin, 6 teacher). Photos: UploadImage
 * keeps the file and a row in student_photos. Online classes: online_classes holds each class's
 * weekly slot; a day's occurrence of class N is the event "N-yyyyMMdd", and the students who
 * joined it are kept in online_class_attendance.
 */
class Admin
{
	static final DateTimeFormatter s_eventDay = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter s_appDate = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
	static final DateTimeFormatter s_appTime = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

	static void register(StubServer server)
	{
		Table templates = server.table("sms_templates");
		Table credits = server.table("sms_credits");
		Table students = server.table("students");
		Table classes = server.table("classes");
		Table sections = server.table("sections");
		Table staff = server.table("staff_records");
		Table photos = server.table("student_photos");
		Table onlineClasses = server.table("online_classes");
		Table joined = server.table("online_class_attendance");

		// ---- SMS communication ----

		server.on("GetSMSCount", r -> {
			Map<String, String> row = credits.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearId"));
			return Json.tables("Table1", List.of(Json.row("SMSCount", row == null ? "0" : row.get("SMSCount"))));
		});

		server.on("FillMessageTemplates", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> template : templates.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearId")))
			{
				rows.add(Json.row("SMS_Type_Title", template.get("SMS_Type_Title"), "SMS_Type_Description", template.get("SMS_Type_Description")));
			}
			return Json.tables("Table", rows);
		});

		// Saves the text under the title: a known title gets the new text, a new title is added.
		server.on("AddORUpdateSMSText", r -> {
			String strTitle = r.get("SmsTitle").trim();
			if (strTitle.isEmpty() || r.get("smstypedesc").trim().isEmpty())
			{
				return Json.status("Title and Description should not be Empty");
			}
			Map<String, String> template = templates.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acdemicId"),
					"SMS_Type_Title", strTitle);
			if (template != null)
			{
				template.put("SMS_Type_Description", r.get("smstypedesc"));
				return Json.status("Template updated successfully");
			}
			templates.insert("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acdemicId"), "SMS_Type_Title", strTitle,
					"SMS_Type_Description", r.get("smstypedesc"));
			return Json.status("Template saved successfully");
		});

		// The whole school: every student and staff member of the partner that has a number.
		server.on("GetEntireSchoolCount", r -> {
			int nStudents = students(server, r.get("PartnerID"), "0", "0", "0", "2").size();
			int nStaff = staff(server, r.get("PartnerID"), "2", "0").size();
			return Json.tables("Table1", List.of(Json.row("Usercount", "" + (nStudents + nStaff), "StudentCount", "" + nStudents,
					"StaffCount", "" + nStaff)));
		});

		server.on("GetStaffUsersList", r -> count(staff(server, r.get("PartnerID"), r.get("UserType"), r.get("selectedUsers"))));

		server.on("GetStaffUsersByUserType", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> person : staff(server, r.get("PartnerID"), r.get("UserType"), "0"))
			{
				rows.add(Json.row("Name", person.get("Name"), "UserID", person.get("UserID")));
			}
			return Json.tables("Table", rows);
		});

		server.on("GetSudentsCountByType", r -> count(students(server, r.get("PartnerID"), r.get("selectedClasses"), "0", "0", r.get("Stdtype"))));

		server.on("GetSudentsCountBySectionWise", r -> count(students(server, r.get("PartnerID"), r.get("selectedClass"), r.get("selectedSections"), "0",
				r.get("Stdtype"))));

		server.on("GetSudentslistByClassAndSection", r -> count(students(server, r.get("PartnerID"), r.get("selectedClassIds"),
				r.get("selectedSectionsIds"), r.get("selectedUserIds"), r.get("Stdtype"))));

		// Texts every recipient the choice names (as the counts above count them), if the credits
		// cover recipients x SMS parts; the credits go down and the send is recorded.
		server.on("QuickSendSms", r -> {
			List<Map<String, String>> recipients;
			switch (r.get("rdbSendTo"))
			{
				case "0":
					recipients = students(server, r.get("PartnerID"), "0", "0", "0", "2");
					recipients.addAll(staff(server, r.get("PartnerID"), "2", "0"));
					break;
				case "1":
					recipients = staff(server, r.get("PartnerID"), r.get("UserType"), r.get("selectedUsers"));
					break;
				case "2":
					recipients = students(server, r.get("PartnerID"), r.get("selectedClasses"), r.get("selectedSections"), r.get("selectedUsers"),
							r.get("Stdtype"));
					break;
				default:
					return Json.status("Please select Send To");
			}
			String strText = r.get("SMSText").trim();
			if (strText.isEmpty())
			{
				return Json.status("Message text is empty");
			}
			if (recipients.isEmpty())
			{
				return Json.status("No recipients found");
			}
			int nParts = (strText.length() - 1) / 160 + 1;
			int nNeeded = recipients.size() * nParts;
			Map<String, String> credit = credits.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"));
			int nCredits = credit == null ? 0 : Integer.parseInt(credit.get("SMSCount").trim());
			if (nNeeded > nCredits)
			{
				return Json.status("Insufficient SMS credits: " + nNeeded + " needed, " + nCredits + " left");
			}
			for (Map<String, String> recipient : recipients)
			{
				// No real text message leaves here. Accounts.sms only prints the text and keeps it
				// in sms_outbox, yet the credits below are still spent as for a real send.
				Accounts.sms(server, recipient.get("Mobile"), strText);
			}
			credit.put("SMSCount", "" + (nCredits - nNeeded));
			server.table("sms_sends").insert("SendId", "" + server.table("sms_sends").nextId("SendId"), "PartnerID", r.get("PartnerID"),
					"AcademicYearID", r.get("AcademicYearID"), "SendTo", r.get("rdbSendTo"), "UserType", r.get("UserType"),
					"Classes", r.get("selectedClasses"), "Sections", r.get("selectedSections"), "Stdtype", r.get("Stdtype"),
					"Users", r.get("selectedUsers"), "Recipients", "" + recipients.size(), "SMSParts", "" + nParts, "Text", strText);
			return Json.status("SMS sent successfully to " + recipients.size() + " recipients");
		});

		// ---- Student and staff records ----

		server.on("GetStudentsForMobileApp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> student : students.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId")))
			{
				Map<String, String> cls = classes.first("PartnerID", student.get("PartnerID"), "ClassId", student.get("ClassId"));
				Map<String, String> section = sections.first("PartnerID", student.get("PartnerID"), "SectionId", student.get("SectionId"));
				Map<String, String> contact = server.table("student_contacts").first("UserID", student.get("UserID"));
				Map<String, String> row = Json.row("NAME", student.get("StudentName"), "ClassName", cls == null ? "" : cls.get("ClassName"),
						"sectionName", section == null ? "" : section.get("SectionName"), "Contact No", contact == null ? "" : contact.get("Mobile"),
						"UserID", student.get("UserID"), "AdmissionNo", student.get("AdmissionNo"), "RollNo", student.get("RollNo"),
						"StudentType", student.get("StudentType"), "FatherName", student.get("FatherName"));
				Map<String, String> photo = photos.first("UserID", student.get("UserID"));
				if (photo != null)
				{
					row.put("Img", photo.get("PhotoUrl"));
				}
				rows.add(row);
			}
			return Json.tables("Table", rows);
		});

		server.on("GetStaffForMobileApp", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> person : staff.where("PartnerID", r.get("PartnerID")))
			{
				Map<String, String> row = Json.row("UserId", person.get("UserID"), "Name", person.get("Name"), "RoleDisplayName",
						person.get("RoleDisplayName"), "SchoolID", person.get("SchoolID"), "Mobile", person.get("Mobile"));
				if (!person.get("Img").isEmpty())
				{
					row.put("Img", person.get("Img"));
				}
				rows.add(row);
			}
			return Json.tables("Table", rows);
		});

		// A student's photo: the raw image body, for the student in the userid header.
		server.on("UploadImage", r -> {
			String strUserId = r.header("userid");
			if (students.first("UserID", strUserId, "PartnerID", r.header("partnerid")) == null)
			{
				return Json.status("Invalid student");
			}
			if (r.m_body == null || r.m_body.length == 0)
			{
				return Json.status("No image received");
			}
			server.db().putFile("images/photo_" + strUserId + ".jpg", r.m_body);
			photos.delete("UserID", strUserId);
			photos.insert("UserID", strUserId, "PhotoUrl", "https://school.example/images/photo_" + strUserId + ".jpg");
			return Json.status("Photo uploaded successfully");
		});

		// ---- Online classes ----

		// Today's online classes of a class and section (a student's own when none is given).
		server.on("GetOnlineClassesOfStudent", r -> {
			String strClassId = r.get("classID");
			String strSectionId = r.get("sectionID");
			Map<String, String> student = students.first("UserID", r.get("userID"), "PartnerID", r.get("partnerId"));
			if (strClassId.isEmpty() && student != null)
			{
				strClassId = student.get("ClassId");
				strSectionId = student.get("SectionId");
			}
			LocalDate today = LocalDate.now();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> online : onlineClasses.where("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicyearid"),
					"ClassID", strClassId, "SectionID", strSectionId))
			{
				if (!runsOn(online, today))
				{
					continue;
				}
				LocalTime start = LocalTime.parse(online.get("EventStartTime"), s_appTime);
				LocalTime end = LocalTime.parse(online.get("EventEndTime"), s_appTime);
				Map<String, String> cls = classes.first("PartnerID", online.get("PartnerID"), "ClassId", online.get("ClassID"));
				Map<String, String> section = sections.first("PartnerID", online.get("PartnerID"), "SectionId", online.get("SectionID"));
				rows.add(Json.row("Class", cls == null ? "" : cls.get("ClassName"), "ClassID", online.get("ClassID"), "DISPLAYJOINLINK", "1",
						"EventEndDate", LocalDateTime.of(today, end).format(s_appDate), "EventEndTime", online.get("EventEndTime"),
						"EventID", online.get("EventID") + "-" + today.format(s_eventDay),
						"EventStartDate", LocalDateTime.of(today, start).format(s_appDate), "EventStartTime", online.get("EventStartTime"),
						"EventTime", online.get("EventStartTime") + " - " + online.get("EventEndTime"), "Name", personName(server, online.get("UserId")),
						"Section", section == null ? "" : section.get("SectionName"), "SubjectID", online.get("SubjectID"),
						"SubjectName", online.get("SubjectName"), "UrlName", URLEncoder.encode(online.get("UrlName"), StandardCharsets.UTF_8),
						"UserId", online.get("UserId"), "MonitorStaffID", online.get("UserId")));
			}
			return Json.tables("Table", rows);
		});

		server.on("GetFacultySubjects", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> subject : server.table("faculty_subjects").where("UserID", r.get("UserId"), "PartnerID", r.get("PartnerId"),
					"AcademicYearID", r.get("AcademicYearId")))
			{
				rows.add(Json.row("SubjectName", subject.get("SubjectName"), "SubjectID", subject.get("SubjectID")));
			}
			return Json.tables("Table", rows);
		});

		// The sections of a class, sent under the table name "" as the online-class screen reads them.
		server.on("GetClassSections", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> section : sections.where("PartnerID", r.get("PartnerId"), "ClassId", r.get("classId")))
			{
				rows.add(Json.row("SectionName", section.get("SectionName"), "SectionId", section.get("SectionId"), "ClassId", section.get("ClassId")));
			}
			return Json.tables("", rows);
		});

		// A student joins a class: kept once per student and event.
		server.on("MarkOnlineClassPresentByStudent", r -> {
			Map<String, String> online = event(onlineClasses, r.get("eventID"), r.get("partnerId"));
			if (online == null)
			{
				return Json.status("Invalid class");
			}
			if (students.first("UserID", r.get("userID"), "PartnerID", r.get("partnerId"), "ClassId", online.get("ClassID"), "SectionId",
					online.get("SectionID")) == null)
			{
				return Json.status("Not a student of this class");
			}
			if (joined.first("EventID", r.get("eventID"), "UserID", r.get("userID")) == null)
			{
				joined.insert("EventID", r.get("eventID"), "PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicyearid"),
						"UserID", r.get("userID"), "EventDate", r.get("eventDate"), "EventStartTime", r.get("eventStartTime"),
						"EventEndTime", r.get("eventEndTime"), "MarkedAt", LocalDateTime.now().format(s_appDate));
			}
			return Json.status("success");
		});

		// Who attended an event: every student of its class and section, "1" for those who joined.
		server.on("GetOnlineClassAttendance", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> online = event(onlineClasses, r.get("eventID"), r.get("partnerId"));
			if (online != null)
			{
				for (Map<String, String> student : students.where("PartnerID", online.get("PartnerID"), "ClassId", online.get("ClassID"),
						"SectionId", online.get("SectionID")))
				{
					boolean bPresent = joined.first("EventID", r.get("eventID"), "UserID", student.get("UserID")) != null;
					rows.add(Json.row("UserID", student.get("UserID"), "Name", student.get("StudentName"), "RollNo", student.get("RollNo"),
							"UserPresentStatus", bPresent ? "1" : "0"));
				}
			}
			return Json.tables("Table", rows);
		});
	}

	static String count(List<Map<String, String>> people)
	{
		return Json.tables("Table1", List.of(Json.row("Usercount", "" + people.size())));
	}

	/** A list parameter: "0", "-1" or "" means no narrowing (null), else its comma-separated ids. */
	static List<String> ids(String strList)
	{
		String strTrimmed = strList.trim();
		if (strTrimmed.isEmpty() || strTrimmed.equals("0") || strTrimmed.equals("-1"))
		{
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (String strId : strTrimmed.split(","))
		{
			if (!strId.trim().isEmpty())
			{
				ids.add(strId.trim().toUpperCase());
			}
		}
		return ids;
	}

	static boolean in(List<String> ids, String strId)
	{
		return ids == null || ids.contains(strId.toUpperCase());
	}

	/**
	 * The partner's students with a contact number, narrowed by class, section and student ids,
	 * and by type: Stdtype 0 day scholars, 1 residential, anything else both. Rows carry Mobile.
	 */
	static List<Map<String, String>> students(StubServer server, String strPartnerId, String strClasses, String strSections, String strUsers,
			String strStdtype)
	{
		List<String> classIds = ids(strClasses), sectionIds = ids(strSections), userIds = ids(strUsers);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> student : server.table("students").where("PartnerID", strPartnerId))
		{
			String strType = student.get("StudentType");
			if (!in(classIds, student.get("ClassId")) || !in(sectionIds, student.get("SectionId")) || !in(userIds, student.get("UserID"))
					|| (strStdtype.equals("0") && !strType.equalsIgnoreCase("DAY SCHOLAR"))
					|| (strStdtype.equals("1") && !strType.equalsIgnoreCase("RESIDENTIAL")))
			{
				continue;
			}
			Map<String, String> contact = server.table("student_contacts").first("UserID", student.get("UserID"));
			if (contact != null && !contact.get("Mobile").isEmpty())
			{
				found.add(Json.row("UserID", student.get("UserID"), "Name", student.get("StudentName"), "Mobile", contact.get("Mobile")));
			}
		}
		return found;
	}

	/** The partner's staff with a number: UserType 1 admins, 6 teachers, anything else all; narrowed by ids. */
	static List<Map<String, String>> staff(StubServer server, String strPartnerId, String strUserType, String strUsers)
	{
		List<String> userIds = ids(strUsers);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> person : server.table("staff_records").where("PartnerID", strPartnerId))
		{
			boolean bType = !(strUserType.equals("1") || strUserType.equals("6")) || person.get("UserTypeId").equals(strUserType);
			if (bType && in(userIds, person.get("UserID")) && !person.get("Mobile").isEmpty())
			{
				found.add(Json.row("UserID", person.get("UserID"), "Name", person.get("Name"), "Mobile", person.get("Mobile")));
			}
		}
		return found;
	}

	static boolean runsOn(Map<String, String> online, LocalDate day)
	{
		return Arrays.asList(online.get("Days").toUpperCase().split(",")).contains(day.getDayOfWeek().name().substring(0, 3));
	}

	/** The online class of an event "N-yyyyMMdd", when class N runs on that day; else null. */
	static Map<String, String> event(Table onlineClasses, String strEventId, String strPartnerId)
	{
		int nDash = strEventId.lastIndexOf('-');
		if (nDash < 1)
		{
			return null;
		}
		Map<String, String> online = onlineClasses.first("EventID", strEventId.substring(0, nDash), "PartnerID", strPartnerId);
		try
		{
			return online != null && runsOn(online, LocalDate.parse(strEventId.substring(nDash + 1), s_eventDay)) ? online : null;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/** A teacher's name from the staff records, or from users. */
	static String personName(StubServer server, String strUserId)
	{
		Map<String, String> person = server.table("staff_records").first("UserID", strUserId);
		if (person == null)
		{
			person = server.table("users").first("UserID", strUserId);
		}
		return person == null ? strUserId : person.get("Name");
	}
}
