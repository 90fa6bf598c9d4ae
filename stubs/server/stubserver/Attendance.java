package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints for: Teacher attendance, school and college.
 *
 * School (class, section, date): absentees are kept in att_absentees by partner, year, date
 * (d/M/yyyy in requests, kept as yyyy-MM-dd), class, section and student; bookmarks in
 * att_bookmarks. MarkAllAbsentAttendance with a class and section sets that section's absentees
 * of the date to the ids sent (the screen sends the ones already absent with the new ones); with
 * no ids it marks the whole section absent; without a class and section it adds the ids, each in
 * its own section.
 *
 * College (partner 102): departments, semesters, the classes of a department (their names in
 * classes.tsv), years (sections), subjects, periods and batches in the clg_* tables, the students
 * in students.tsv (SectionId = year). Dates come as M/d/yyyy. A save adds the picked students to
 * the period's absentees (none picked: all of them) and records the period as taken
 * (clg_attendance); a reset removes both.
 */
class Attendance
{
	static final DateTimeFormatter s_iso = DateTimeFormatter.ISO_LOCAL_DATE;

	static void register(StubServer server)
	{
		registerSchool(server);
		registerCollege(server);
	}

	static void registerSchool(StubServer server)
	{
		Table classes = server.table("classes");
		Table sections = server.table("sections");
		Table students = server.table("students");
		Table absentees = server.table("att_absentees");
		Table bookmarks = server.table("att_bookmarks");

		// The sections of a class (the screen keeps those the teacher teaches).
		server.on("GetSectionsbyAcademicYear", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> section : sections.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassId")))
			{
				rows.add(Json.row("SectionName", section.get("SectionName"), "SectionId", section.get("SectionId"), "ClassId", section.get("ClassId")));
			}
			return Json.tables("Table1", rows);
		});

		// The students of a section already absent on a date.
		server.on("GetMarkAbsentStudents", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> absent : absentees.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"),
					"AttDate", date(r.get("Date"), false), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId")))
			{
				rows.add(Json.row("UserID", absent.get("UserID")));
			}
			return Json.tables("Table", rows);
		});

		// Both screens call it by a fixed URL (two hosts); the last path segment routes it here.
		server.on("MarkAllAbsentAttendance", r -> {
			String strPartnerID = r.get("PartnerID");
			String strYearID = r.get("AcademicYearID");
			String strDate = date(r.get("Date"), false);
			String strClassId = r.get("ClassId");
			String strSectionId = r.get("SectionId");
			boolean bSection = !strClassId.isEmpty() && !strSectionId.isEmpty();
			List<String> ids = ids(r.get("UserId"));
			if (strDate.isEmpty() || strPartnerID.isEmpty() || (ids.isEmpty() && !bSection))
			{
				return status("Please select students to mark absent");
			}
			List<Map<String, String>> marked = new ArrayList<Map<String, String>>();
			if (ids.isEmpty())
			{
				marked.addAll(students.where("PartnerID", strPartnerID, "ClassId", strClassId, "SectionId", strSectionId));
			}
			for (String strId : ids)
			{
				Map<String, String> student = students.first("UserID", strId, "PartnerID", strPartnerID);
				if (student == null || (bSection && !(student.get("ClassId").equals(strClassId) && student.get("SectionId").equals(strSectionId))))
				{
					return status("Invalid student " + strId);
				}
				marked.add(student);
			}
			if (bSection)
			{
				absentees.delete("PartnerID", strPartnerID, "AcademicYearID", strYearID, "AttDate", strDate, "ClassId", strClassId, "SectionId", strSectionId);
			}
			for (Map<String, String> student : marked)
			{
				absentees.delete("PartnerID", strPartnerID, "AcademicYearID", strYearID, "AttDate", strDate, "UserID", student.get("UserID"));
				absentees.insert("PartnerID", strPartnerID, "AcademicYearID", strYearID, "AttDate", strDate, "ClassId", student.get("ClassId"),
						"SectionId", student.get("SectionId"), "UserID", student.get("UserID"));
			}
			return status(ids.isEmpty() ? "Absent Attendance details Added Successfully." : "Absent details saved successfully.");
		});

		// One student is no longer absent on the date.
		server.on("RevertAttendance", r -> {
			int nRemoved = absentees.delete("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"), "AttDate",
					date(r.get("Date"), false), "UserID", r.get("UserId"));
			return status(nRemoved > 0 ? "Reverted successfully." : "No absent record found for this student");
		});

		// Every section's totals on a date.
		server.on("GetAllClassesAttendance", r -> {
			String strDate = date(r.get("Date"), false);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> cls : classes.where("PartnerID", r.get("PartnerID")))
			{
				for (Map<String, String> section : sections.where("PartnerID", r.get("PartnerID"), "ClassId", cls.get("ClassId")))
				{
					int nTotal = students.where("PartnerID", r.get("PartnerID"), "ClassId", cls.get("ClassId"), "SectionId", section.get("SectionId")).size();
					int nAbsent = absentees.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"), "AttDate", strDate,
							"ClassId", cls.get("ClassId"), "SectionId", section.get("SectionId")).size();
					String strPercentage = nTotal == 0 ? "0" : String.format(Locale.ROOT, "%.2f", (nTotal - nAbsent) * 100.0 / nTotal);
					rows.add(Json.row("ClassName", cls.get("ClassName"), "SectionName", section.get("SectionName"), "classid", cls.get("ClassId"),
							"SectionID", section.get("SectionId"), "Total", "" + nTotal, "Absent", "" + nAbsent, "Present", "" + (nTotal - nAbsent),
							"Percentage", strPercentage, "SelectedDate", r.get("Date")));
				}
			}
			return Json.tables("Table", rows);
		});

		// Bookmarked class sections of a teacher (type "a": attendance).
		server.on("GetBookMarks", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> mark : bookmarks.where("PartnerID", r.get("PartnerID"), "UserId", r.get("UserId"), "Type", r.get("type")))
			{
				Map<String, String> cls = classes.first("PartnerID", mark.get("PartnerID"), "ClassId", mark.get("ClassId"));
				Map<String, String> section = sections.first("PartnerID", mark.get("PartnerID"), "ClassId", mark.get("ClassId"), "SectionId", mark.get("SectionId"));
				if (cls != null && section != null)
				{
					rows.add(Json.row("ClassName", cls.get("ClassName"), "SectionName", section.get("SectionName"), "ClassId", mark.get("ClassId"),
							"SectionId", mark.get("SectionId")));
				}
			}
			return Json.tables("Table", rows);
		});

		server.on("AddBookMark", r -> {
			if (sections.first("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId")) == null)
			{
				return status("Invalid class or section");
			}
			if (bookmarks.first("PartnerID", r.get("PartnerID"), "UserId", r.get("UserId"), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId"),
					"Type", r.get("type")) != null)
			{
				return status("Book Mark already exists.");
			}
			bookmarks.insert("PartnerID", r.get("PartnerID"), "UserId", r.get("UserId"), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId"),
					"Type", r.get("type"));
			return status("Book Mark Added Successfully.");
		});

		server.on("DeleteBookMark", r -> {
			int nRemoved = bookmarks.delete("PartnerID", r.get("PartnerID"), "UserId", r.get("UserId"), "ClassId", r.get("ClassId"), "SectionId",
					r.get("SectionId"), "Type", r.get("type"));
			return status(nRemoved > 0 ? "Book Mark Deleted Successfully." : "Book Mark not found.");
		});
	}

	static void registerCollege(StubServer server)
	{
		Table students = server.table("students");
		Table classNames = server.table("classes");
		Table departments = server.table("clg_departments");
		Table semesters = server.table("clg_semesters");
		Table classes = server.table("clg_classes");
		Table years = server.table("clg_sections");
		Table subjects = server.table("clg_subjects");
		Table periods = server.table("clg_periods");
		Table batches = server.table("clg_batches");
		Table batchStudents = server.table("clg_batch_students");
		Table taken = server.table("clg_attendance");
		Table absentees = server.table("clg_absentees");

		server.on("GetDepartments", r -> Json.tables("Table", pick(departments.where("PartnerID", r.get("PartnerID")), "DeptID", "DeptName")));

		server.on("GetSemesters", r -> Json.tables("Table", pick(semesters.where("PartnerID", r.get("PartnerID")), "SemisterId", "SemisterName")));

		server.on("GetCollegeClasses", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> cls : classes.where("PartnerID", r.get("PartnerID"), "DeptID", r.get("DepartmentID")))
			{
				Map<String, String> named = classNames.first("PartnerID", cls.get("PartnerID"), "ClassId", cls.get("ClassID"));
				rows.add(Json.row("ClassID", cls.get("ClassID"), "ClassName", named == null ? "" : named.get("ClassName")));
			}
			return Json.tables("Table", rows);
		});

		// The years (sections) of a class in a semester.
		server.on("GetCollegeYears", r -> Json.tables("Table", pick(years.where("PartnerID", r.get("PartnerID"), "ClassID", r.get("ClassID"),
				"SemesterID", r.get("SemesterID")), "SectionID", "SectionName")));

		// The subjects of a year (sent as YearID).
		server.on("GetCollegeSubjects", r -> Json.tables("Table", pick(subjects.where("PartnerID", r.get("PartnerID"), "YearID", r.get("YearID")),
				"SubjectId", "SubjectName")));

		server.on("GetPeriods", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> period : periods.where("PartnerID", r.get("PartnerID")))
			{
				rows.add(Json.row("PeriodId", period.get("PeriodId"), "periodName", period.get("PeriodName")));
			}
			return Json.tables("Table", rows);
		});

		server.on("GetBatches", r -> Json.tables("Table", pick(batches.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"),
				"SemesterID", r.get("SemesterID")), "BatchId", "BatchName", "SubjectID")));

		server.on("GetPeriodsOfBatch", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (batches.first("PartnerID", r.get("PartnerID"), "BatchId", r.get("BatchId")) != null)
			{
				for (Map<String, String> period : periods.where("PartnerID", r.get("PartnerID")))
				{
					rows.add(Json.row("PeriodID", period.get("PeriodId"), "PeriodName", period.get("PeriodName")));
				}
			}
			return Json.tables("Table", rows);
		});

		// The students of a class year, sorted by the screen by admission number.
		server.on("GetClgStudentsData", r -> Json.tables("Table", pick(students.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassID"),
				"SectionId", r.get("YearID")), "UserID", "StudentName", "RollNo", "AdmissionNo")));

		server.on("GetBatchStudentsData", r -> Json.tables("Table", pick(batchStudents(students, batchStudents, r.get("PartnerID"), r.get("BatchID")),
				"UserID", "StudentName", "RollNo")));

		server.on("GetCollegeAbsentees", r -> Json.tables("Table", pick(absentees.where("Kind", "regular", "PartnerID", r.get("PartnerID"),
				"AttDate", date(r.get("AttDate"), true), "PeriodsID", r.get("PeriodsID"), "ClassID", r.get("ClassID"), "YearID", r.get("YearID")),
				"UserID")));

		server.on("GetBatchAbsentees", r -> Json.tables("Table", pick(absentees.where("Kind", "batch", "PartnerID", r.get("PartnerID"),
				"AttDate", date(r.get("AttDate"), true), "PeriodsID", r.get("PeriodsID"), "SemesterID", r.get("SemesterID")), "UserID")));

		server.on("MarkClgAttendance", r -> {
			List<Map<String, String>> members = students.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassID"), "SectionId", r.get("YearID"));
			return mark(taken, absentees, r, members, new String[] { "Kind", "regular", "PartnerID", r.get("PartnerID"), "AcademicYearID",
					r.get("AcademicYearId"), "SemesterID", r.get("SemesterID"), "AttDate", date(r.get("AttDate"), true), "PeriodsID", r.get("PeriodsID"),
					"ClassID", r.get("ClassID"), "YearID", r.get("YearID"), "SubjectID", r.get("SubjectID"), "BatchID", "" });
		});

		server.on("MarkBatchAttendance", r -> {
			Map<String, String> batch = batches.first("PartnerID", r.get("PartnerID"), "BatchId", r.get("BatchID"));
			List<Map<String, String>> members = batchStudents(students, batchStudents, r.get("PartnerID"), r.get("BatchID"));
			return mark(taken, absentees, r, members, new String[] { "Kind", "batch", "PartnerID", r.get("PartnerID"), "AcademicYearID",
					r.get("AcademicYearId"), "SemesterID", r.get("SemesterID"), "AttDate", date(r.get("AttDate"), true), "PeriodsID", r.get("PeriodsID"),
					"ClassID", "", "YearID", "", "SubjectID", batch == null ? "" : batch.get("SubjectID"), "BatchID", r.get("BatchID") });
		});

		server.on("ResetClgAttendance", r -> reset(taken, absentees, "Kind", "regular", "PartnerID", r.get("PartnerID"), "AttDate",
				date(r.get("AttDate"), true), "PeriodsID", r.get("PeriodsID"), "ClassID", r.get("ClassID"), "YearID", r.get("YearID")));

		server.on("ResetBatchAttendance", r -> reset(taken, absentees, "Kind", "batch", "PartnerID", r.get("PartnerID"), "AttDate",
				date(r.get("AttDate"), true), "PeriodsID", r.get("PeriodsID"), "BatchID", r.get("BatchID")));

		// Per subject of a class year: the periods taken between two dates (M/d/yyyy, both included).
		server.on("GetSubjectWiseAbsenteesforReport", r -> {
			String strStart = date(r.get("StartDt"), true);
			String strEnd = date(r.get("EndDt"), true);
			Map<String, String> cls = classNames.first("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassID"));
			Map<String, String> year = years.first("PartnerID", r.get("PartnerID"), "ClassID", r.get("ClassID"), "SectionID", r.get("SectionID"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (cls == null || year == null)
			{
				return Json.tables("Table", rows);
			}
			for (Map<String, String> subject : subjects.where("PartnerID", r.get("PartnerID"), "YearID", r.get("SectionID")))
			{
				int nPeriods = 0;
				for (Map<String, String> period : taken.where("Kind", "regular", "PartnerID", r.get("PartnerID"), "ClassID", r.get("ClassID"),
						"YearID", r.get("SectionID"), "SubjectID", subject.get("SubjectId")))
				{
					if (period.get("AttDate").compareTo(strStart) >= 0 && period.get("AttDate").compareTo(strEnd) <= 0)
					{
						nPeriods++;
					}
				}
				rows.add(Json.row("ClassName", cls.get("ClassName"), "SectionName", year.get("SectionName"), "ClassId", cls.get("ClassId"),
						"SubjectName", subject.get("SubjectName"), "TotalPeriods", "" + nPeriods, "SectionId", year.get("SectionID"),
						"subjectID", subject.get("SubjectId")));
			}
			return Json.tables("Table", rows);
		});

		// A subject's absentees of a class year between two dates (M/d/yyyy, both included).
		server.on("GetSubjectAbsentees", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> absent : absentees.where("Kind", "regular", "PartnerID", r.get("PartnerID"), "ClassID", r.get("ClassId"),
					"YearID", r.get("SectionId"), "SubjectID", r.get("SubjectID")))
			{
				if (absent.get("AttDate").compareTo(date(r.get("StartDt"), true)) >= 0 && absent.get("AttDate").compareTo(date(r.get("EndDt"), true)) <= 0)
				{
					rows.add(Json.row("UserID", absent.get("UserID")));
				}
			}
			return Json.tables("Table", rows);
		});
	}

	/**
	 * Saves a period: the picked students (selectedUserIDs) or, with none picked, all its students
	 * are added to its absentees, and the period is recorded as taken.
	 */
	static String mark(Table taken, Table absentees, Request r, List<Map<String, String>> members, String[] key)
	{
		if (r.get("PeriodsID").isEmpty() || r.get("AttDate").isEmpty() || members.isEmpty())
		{
			return status("No students for this period");
		}
		List<String> ids = ids(r.get("selectedUserIDs"));
		List<String> absent = new ArrayList<String>();
		for (Map<String, String> student : members)
		{
			if (ids.isEmpty() || ids.contains(student.get("UserID")))
			{
				absent.add(student.get("UserID"));
			}
		}
		if (absent.size() < ids.size())
		{
			return status("A picked student is not in this period");
		}
		if (taken.first(key) == null)
		{
			String[] row = Arrays.copyOf(key, key.length + 2);
			row[key.length] = "TakenBy";
			row[key.length + 1] = r.get("LoginUserId");
			taken.insert(row);
		}
		for (String strId : absent)
		{
			String[] row = Arrays.copyOf(key, key.length + 2);
			row[key.length] = "UserID";
			row[key.length + 1] = strId;
			absentees.delete(row);
			absentees.insert(row);
		}
		return status(ids.isEmpty() ? "Absent Attendance details Added Successfully." : "Absent details saved successfully.");
	}

	/** Clears a period: its absentees and its record as taken. */
	static String reset(Table taken, Table absentees, String... key)
	{
		int nRemoved = taken.delete(key) + absentees.delete(key);
		return status(nRemoved > 0 ? "Attendance is successfully reverted." : "No attendance found to revert");
	}

	static List<Map<String, String>> batchStudents(Table students, Table batchStudents, String strPartnerID, String strBatchId)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> member : batchStudents.where("PartnerID", strPartnerID, "BatchId", strBatchId))
		{
			Map<String, String> student = students.first("PartnerID", strPartnerID, "UserID", member.get("UserID"));
			if (student != null)
			{
				rows.add(student);
			}
		}
		return rows;
	}

	/** The given columns of each row, in that order. */
	static List<Map<String, String>> pick(List<Map<String, String>> source, String... columns)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : source)
		{
			Map<String, String> picked = Json.row();
			for (String strColumn : columns)
			{
				picked.put(strColumn, row.get(strColumn));
			}
			rows.add(picked);
		}
		return rows;
	}

	/** The ids the screens join with "~" (sent as "," by the app's request builder). */
	static List<String> ids(String strIds)
	{
		List<String> ids = new ArrayList<String>();
		for (String strId : strIds.split("[~,]"))
		{
			if (!strId.trim().isEmpty() && !ids.contains(strId.trim()))
			{
				ids.add(strId.trim());
			}
		}
		return ids;
	}

	/**
	 * A request date as yyyy-MM-dd: school screens send d/M/yyyy, college screens M/d/yyyy
	 * (unpadded). Text that is not such a date is kept as sent.
	 */
	static String date(String strDate, boolean bMonthFirst)
	{
		String[] parts = strDate.trim().split("/");
		try
		{
			if (parts.length == 3)
			{
				int nFirst = Integer.parseInt(parts[0].trim());
				int nSecond = Integer.parseInt(parts[1].trim());
				return LocalDate.of(Integer.parseInt(parts[2].trim()), bMonthFirst ? nFirst : nSecond, bMonthFirst ? nSecond : nFirst).format(s_iso);
			}
		}
		catch (RuntimeException e)
		{
			// Not a date: kept as sent.
		}
		return strDate.trim();
	}

	/** {"Table1":[{"Status": text}]}, the form these screens read. */
	static String status(String strStatus)
	{
		return Json.tables("Table1", List.of(Json.row("Status", strStatus)));
	}
}
