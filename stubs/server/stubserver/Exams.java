package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints for exams: the exams of a class (exams) in CCE terms (exam_terms), their
 * papers per section with date, time and maximum marks (exam_schedules, subjects in
 * exam_subjects), who teaches which subject (exam_teachers), the marks entered (exam_marks), the
 * student reports built from them, and co-scholastic fields, descriptors and marks
 * (exam_cosch_fields, exam_cosch_descriptors, exam_cosch_marks). Marks entry keeps what is sent.
 */
class Exams
{
	static void register(StubServer server)
	{
		Table exams = server.table("exams");
		Table terms = server.table("exam_terms");
		Table subjects = server.table("exam_subjects");
		Table schedules = server.table("exam_schedules");
		Table teachers = server.table("exam_teachers");
		Table marks = server.table("exam_marks");
		Table students = server.table("students");
		Table fields = server.table("exam_cosch_fields");
		Table descriptors = server.table("exam_cosch_descriptors");
		Table coMarks = server.table("exam_cosch_marks");

		// The exams of a class in a year.
		server.on("LoadScheduleExams", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> exam : exams.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("acdemicId"), "ClassId", r.get("ClassId")))
			{
				rows.add(Json.row("Examination", exam.get("Examination"), "ExaminationID", exam.get("ExaminationID"), "CCETermID", exam.get("CCETermID")));
			}
			return Json.tables("Table", rows);
		});

		// The papers of an exam (picked by name) for a section, by date; rows under "".
		server.on("ViewCCEExamSchedule", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> exam : exams.where("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"),
					"ClassId", r.get("ClassId"), "Examination", r.get("SelectedExam")))
			{
				for (Map<String, String> paper : papers(schedules, exam.get("ExaminationID"), r.get("Section")))
				{
					rows.add(Json.row("SubjectName", subjectName(subjects, paper), "ExamDate", paper.get("ExamDate"), "FromTime", paper.get("FromTime"),
							"ToTime", paper.get("ToTime"), "Marks", paper.get("MaxMarks")));
				}
			}
			return Json.tables("", rows);
		});

		server.on("CCETerms", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> term : terms.where("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicyearid")))
			{
				rows.add(Json.row("TermName", term.get("TermName"), "TermMasterId", term.get("TermMasterId")));
			}
			return Json.tables("Table", rows);
		});

		// One student's marks in one exam: "obtained/maximum" and the CCE grade per subject.
		server.on("BasicProgressReportData", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> exam = exams.first("ExaminationID", r.get("examslist"), "PartnerID", r.get("partnerId"),
					"AcademicYearID", r.get("academicyearid"), "ClassId", r.get("classId"));
			if (exam != null)
			{
				for (Map<String, String> paper : papers(schedules, exam.get("ExaminationID"), r.get("sectionId")))
				{
					Map<String, String> mark = marks.first("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicyearid"),
							"ExaminationID", exam.get("ExaminationID"), "SubjectID", paper.get("SubjectID"), "UserID", r.get("userID"));
					boolean bMarked = mark != null && !mark.get("SecuredMarks").isEmpty();
					rows.add(Json.row("Subject", subjectName(subjects, paper),
							"Total", (bMarked ? mark.get("SecuredMarks") : "--") + "/" + paper.get("MaxMarks"),
							"Grade", bMarked ? grade(Double.parseDouble(mark.get("SecuredMarks")), Double.parseDouble(paper.get("MaxMarks"))) : "--"));
				}
			}
			return Json.tables("Table1", rows);
		});

		// One student's marks in the exams of a term, a column per exam and their total.
		server.on("CCETermReport", r -> {
			List<Map<String, String>> termExams = exams.where("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicyearid"),
					"ClassId", r.get("classId"), "CCETermID", r.get("termId"));
			termExams.sort(Comparator.comparingInt(exam -> Integer.parseInt(exam.get("ExaminationID"))));
			List<String> names = new ArrayList<String>();
			Map<String, Map<String, String>> bySubject = new LinkedHashMap<String, Map<String, String>>();
			for (Map<String, String> exam : termExams)
			{
				names.add(exam.get("Examination"));
				for (Map<String, String> paper : papers(schedules, exam.get("ExaminationID"), r.get("sectionId")))
				{
					bySubject.putIfAbsent(paper.get("SubjectID"), Json.row("SUBJECT", subjectName(subjects, paper)));
				}
			}
			String strTotalKey = "Total (" + String.join("+", names) + ")";
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map.Entry<String, Map<String, String>> subject : bySubject.entrySet())
			{
				Map<String, String> row = subject.getValue();
				double dTotal = 0;
				boolean bAny = false;
				for (Map<String, String> exam : termExams)
				{
					Map<String, String> mark = marks.first("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicyearid"),
							"ExaminationID", exam.get("ExaminationID"), "SubjectID", subject.getKey(), "UserID", r.get("userID"));
					if (mark != null && !mark.get("SecuredMarks").isEmpty())
					{
						row.put(exam.get("Examination"), mark.get("SecuredMarks"));
						dTotal += Double.parseDouble(mark.get("SecuredMarks"));
						bAny = true;
					}
					else
					{
						row.put(exam.get("Examination"), "--");
					}
				}
				row.put(strTotalKey, bAny ? number(dTotal) : "--");
				rows.add(row);
			}
			return Json.tables("Table1", rows);
		});

		// The subjects of an exam's papers in a section that the faculty member teaches.
		server.on("examWiseSubjects", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> exam = exams.first("ExaminationID", r.get("examinationId"), "PartnerID", r.get("PartnerID"),
					"AcademicYearID", r.get("AcademicYearID"), "ClassId", r.get("classId"));
			if (exam != null)
			{
				for (Map<String, String> paper : papers(schedules, exam.get("ExaminationID"), r.get("sectionId")))
				{
					if (teachers.first("PartnerID", r.get("PartnerID"), "ClassId", r.get("classId"), "SectionId", r.get("sectionId"),
							"SubjectID", paper.get("SubjectID"), "FacultyUserID", r.get("facultyUserId")) != null)
					{
						rows.add(Json.row("SubjectName", subjectName(subjects, paper), "SubjectID", paper.get("SubjectID")));
					}
				}
			}
			return Json.tables("Table", rows);
		});

		// The section's students with their marks in one paper; the marks column is named
		// "<SubjectID>_Max Marks (<maximum, 2 decimals>)". Rows under "".
		server.on("getStudentMarksSubjectWise", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> exam = exams.first("ExaminationID", r.get("examinationId"), "PartnerID", r.get("PartnerID"),
					"AcademicYearID", r.get("AcademicYearID"), "ClassId", r.get("classId"));
			Map<String, String> paper = exam == null ? null
					: schedules.first("ExaminationID", exam.get("ExaminationID"), "SectionId", r.get("sectionId"), "SubjectID", r.get("subjectId"));
			if (paper != null)
			{
				String strColumn = paper.get("SubjectID") + "_Max Marks (" + String.format(Locale.ROOT, "%.2f", Double.parseDouble(paper.get("MaxMarks"))) + ")";
				for (Map<String, String> student : sectionStudents(students, r.get("PartnerID"), r.get("classId"), r.get("sectionId")))
				{
					Map<String, String> mark = marks.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"),
							"ExaminationID", exam.get("ExaminationID"), "SubjectID", paper.get("SubjectID"), "UserID", student.get("UserID"));
					rows.add(Json.row("UserId", student.get("UserID"), "Roll No", student.get("RollNo"), "Admission No", student.get("AdmissionNo"),
							"Student Name", student.get("StudentName"), strColumn, mark == null ? "" : mark.get("SecuredMarks")));
				}
			}
			return Json.tables("", rows);
		});

		// Keeps one student's marks in a paper; the reply is plain text.
		server.on("updateExamMarks", r -> {
			Map<String, String> exam = exams.first("ExaminationID", r.get("examinationId"), "PartnerID", r.get("PartnerID"),
					"AcademicYearID", r.get("AcademicYearID"), "ClassId", r.get("classId"));
			Map<String, String> paper = exam == null ? null
					: schedules.first("ExaminationID", exam.get("ExaminationID"), "SectionId", r.get("sectionId"), "SubjectID", r.get("subjectId"));
			if (paper == null)
			{
				return "Marks not updated: the subject has no paper in this examination for the section";
			}
			if (students.first("UserID", r.get("studentUserId"), "PartnerID", r.get("PartnerID"), "ClassId", r.get("classId"), "SectionId", r.get("sectionId")) == null)
			{
				return "Marks not updated: no such student in the section";
			}
			if (teachers.first("PartnerID", r.get("PartnerID"), "ClassId", r.get("classId"), "SectionId", r.get("sectionId"),
					"SubjectID", r.get("subjectId"), "FacultyUserID", r.get("facultyUserId")) == null)
			{
				return "Marks not updated: " + r.get("facultyUserId") + " does not teach this subject in the section";
			}
			String strMarks = inRange(r.get("secMarks"), paper.get("MaxMarks"));
			if (strMarks == null)
			{
				return "Marks not updated: marks must be between 0 and " + paper.get("MaxMarks");
			}
			Map<String, String> mark = marks.first("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"),
					"ExaminationID", exam.get("ExaminationID"), "SubjectID", paper.get("SubjectID"), "UserID", r.get("studentUserId"));
			if (mark == null)
			{
				marks.insert("PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearID"), "ExaminationID", exam.get("ExaminationID"),
						"SubjectID", paper.get("SubjectID"), "UserID", r.get("studentUserId"), "SecuredMarks", strMarks, "FacultyUserID", r.get("facultyUserId"));
			}
			else
			{
				mark.put("SecuredMarks", strMarks);
				mark.put("FacultyUserID", r.get("facultyUserId"));
			}
			return "Marks Updated Successfully";
		});

		server.on("fields", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> field : fields.where("PartnerID", r.get("partnerId")))
			{
				rows.add(Json.row("FieldName", field.get("FieldName"), "FieldId", field.get("FieldId")));
			}
			return Json.tables("Table", rows);
		});

		server.on("getDescriptors", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> descriptor : descriptors.where("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicYearId"),
					"FieldId", r.get("fieldId")))
			{
				rows.add(Json.row("DescriptorName", descriptor.get("DescriptorName"), "PartnerDescriptorId", descriptor.get("PartnerDescriptorId"),
						"MaximumMarks", descriptor.get("MaximumMarks")));
			}
			return Json.tables("Table", rows);
		});

		// The section's students with their marks in one descriptor, in a column named after it.
		// Rows under "".
		server.on("getCoShalsticMarks", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> descriptor = descriptors.first("PartnerDescriptorId", r.get("descriptorid"), "PartnerID", r.get("partnerId"),
					"AcademicYearID", r.get("academicYearId"), "FieldId", r.get("fieldId"));
			if (descriptor != null)
			{
				for (Map<String, String> student : sectionStudents(students, r.get("partnerId"), r.get("classId"), r.get("sectionId")))
				{
					Map<String, String> mark = coMarks.first("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicYearId"),
							"ClassId", r.get("classId"), "SectionId", r.get("sectionId"), "PartnerDescriptorId", descriptor.get("PartnerDescriptorId"),
							"UserID", student.get("UserID"));
					rows.add(Json.row("User Name", student.get("UserID"), "Admission No", student.get("AdmissionNo"), "Student Name", student.get("StudentName"),
							descriptor.get("DescriptorName"), mark == null ? "" : mark.get("SecuredMarks")));
				}
			}
			return Json.tables("", rows);
		});

		// Keeps one student's marks in a descriptor; the reply is plain text.
		server.on("updateCoscholasticMarks", r -> {
			Map<String, String> descriptor = descriptors.first("PartnerDescriptorId", r.get("descriptorid"), "PartnerID", r.get("partnerId"),
					"AcademicYearID", r.get("academicYearId"), "FieldId", r.get("fieldId"));
			if (descriptor == null)
			{
				return "Co-Scholastic Marks not updated: no such descriptor";
			}
			if (students.first("UserID", r.get("userId"), "PartnerID", r.get("partnerId"), "ClassId", r.get("classId"), "SectionId", r.get("sectionId")) == null)
			{
				return "Co-Scholastic Marks not updated: no such student in the section";
			}
			String strMarks = inRange(r.get("secMarks"), descriptor.get("MaximumMarks"));
			if (strMarks == null)
			{
				return "Co-Scholastic Marks not updated: marks must be between 0 and " + descriptor.get("MaximumMarks");
			}
			Map<String, String> mark = coMarks.first("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicYearId"),
					"ClassId", r.get("classId"), "SectionId", r.get("sectionId"), "PartnerDescriptorId", descriptor.get("PartnerDescriptorId"),
					"UserID", r.get("userId"));
			if (mark == null)
			{
				coMarks.insert("PartnerID", r.get("partnerId"), "AcademicYearID", r.get("academicYearId"), "ClassId", r.get("classId"),
						"SectionId", r.get("sectionId"), "FieldId", descriptor.get("FieldId"), "PartnerDescriptorId", descriptor.get("PartnerDescriptorId"),
						"UserID", r.get("userId"), "SecuredMarks", strMarks);
			}
			else
			{
				mark.put("SecuredMarks", strMarks);
			}
			return "Co-Scholastic Marks updated successfully";
		});
	}

	/** The papers of an exam for a section, by date. */
	static List<Map<String, String>> papers(Table schedules, String strExamId, String strSectionId)
	{
		List<Map<String, String>> papers = schedules.where("ExaminationID", strExamId, "SectionId", strSectionId);
		papers.sort(Comparator.comparing(paper -> {
			String[] date = paper.get("ExamDate").split("/");
			return date.length == 3 ? date[2] + date[1] + date[0] : paper.get("ExamDate");
		}));
		return papers;
	}

	static String subjectName(Table subjects, Map<String, String> paper)
	{
		Map<String, String> subject = subjects.first("SubjectID", paper.get("SubjectID"));
		return subject == null ? "" : subject.get("SubjectName");
	}

	/** The students of a section by roll number. */
	static List<Map<String, String>> sectionStudents(Table students, String strPartnerId, String strClassId, String strSectionId)
	{
		List<Map<String, String>> found = students.where("PartnerID", strPartnerId, "ClassId", strClassId, "SectionId", strSectionId);
		found.sort(Comparator.comparingInt(student -> {
			try
			{
				return Integer.parseInt(student.get("RollNo").trim());
			}
			catch (NumberFormatException e)
			{
				return Integer.MAX_VALUE;
			}
		}));
		return found;
	}

	/** The marks as kept ("45.0" becomes "45"), or null when they are not a number from 0 to the maximum. */
	static String inRange(String strMarks, String strMax)
	{
		try
		{
			double dMarks = Double.parseDouble(strMarks.trim());
			return dMarks >= 0 && dMarks <= Double.parseDouble(strMax.trim()) ? number(dMarks) : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	static String number(double dValue)
	{
		return dValue == Math.rint(dValue) ? String.valueOf((long) dValue) : String.valueOf(dValue);
	}

	/** The CBSE CCE nine-point grade of marks out of a maximum. */
	static String grade(double dMarks, double dMax)
	{
		double dPercent = dMax > 0 ? dMarks * 100 / dMax : 0;
		String[] grades = { "A1", "A2", "B1", "B2", "C1", "C2", "D", "E1" };
		double[] from = { 91, 81, 71, 61, 51, 41, 33, 21 };
		for (int i = 0; i < from.length; i++)
		{
			if (dPercent >= from[i])
			{
				return grades[i];
			}
		}
		return "E2";
	}
}
