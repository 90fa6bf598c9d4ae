package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints over the school's core tables that many screens share: classes, sections,
 * the students of a section, and the app's action log.
 */
class School
{
	static void register(StubServer server)
	{
		Table classes = server.table("classes");
		Table sections = server.table("sections");
		Table students = server.table("students");

		server.on("LoadClasses", r -> Json.tables("Table1", classes.where("PartnerID", r.get("PartnerID"))));

		server.on("LoadSections", r -> Json.tables("Table1", sections.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassId"))));

		server.on("GetStudentByClass", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> student : students.where("PartnerID", r.get("PartnerID"), "ClassId", r.get("ClassId"), "SectionId", r.get("SectionId")))
			{
				rows.add(Json.row("UserID", student.get("UserID"), "StudentName", student.get("StudentName"), "RollNo", student.get("RollNo"),
						"StudentType", student.get("StudentType"), "AdmissionNo", student.get("AdmissionNo")));
			}
			return Json.tables("Table1", rows);
		});

		// The app reports what a user did; the stand-in keeps it in app_log.
		server.on("RecordLogByApp", r -> {
			server.table("app_log").insert("PartnerID", r.get("partnerID"), "AcademicYearID", r.get("academicYearID"),
					"ActionBy", r.get("actionby"), "Action", r.get("action"), "Remarks", r.get("remarks"));
			return Json.status("success");
		});
	}
}
