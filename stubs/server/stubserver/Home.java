package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in endpoints for: Dashboard: device id, profile, business rules, and the screens the drawer opens.
 * Profiles are put together from the core tables (users, students, classes, sections, partners,
 * academic_years), the route of a student from transport_students (Transport's table), and this
 * area's: home_profiles (UserID, PartnerID, AccessModules: the modules a user sees), home_teaching
 * (a teacher's classes and sections), home_schools (address and the app version a school
 * announces), home_business_rules, home_devices (push ids) and home_leaves (applied leave); the
 * photo comes from student_photos when an upload put one there.
 */
class Home
{
	static void register(StubServer server)
	{
		Table users = server.table("users");
		Table students = server.table("students");
		Table devices = server.table("home_devices");
		Table rules = server.table("home_business_rules");
		Table leaves = server.table("home_leaves");

		// Keeps the push id of a user's device; a device already known is not added again.
		server.on("AddAppDeviceId", r -> {
			if (person(server, r.get("UserId"), r.get("PartnerID")) == null)
			{
				return Json.status("Invalid User");
			}
			if (r.get("DeviceId").isEmpty())
			{
				return Json.status("Invalid Device");
			}
			if (devices.first("UserID", r.get("UserId"), "PartnerID", r.get("PartnerID"), "DeviceId", r.get("DeviceId")) == null)
			{
				devices.insert("UserID", r.get("UserId"), "PartnerID", r.get("PartnerID"), "AcademicYearID", r.get("AcademicYearId"),
						"DeviceId", r.get("DeviceId"));
			}
			return Json.status("success");
		});

		server.on("GetUserProfile", r -> profile(server, r.get("UserId"), r.get("partnerId"), r.get("acdemicId")));

		server.on("GetBusinessRules", r -> Json.tables("", businessRules(rules, r.get("PartnerID"), "General")));

		server.on("GetIECONBusinessRules", r -> Json.tables("", businessRules(rules, r.get("PartnerID"), "IECON")));

		// A teacher's leave from FromDate to ToDate (dd/MM/yyyy) with a reason; kept as Pending.
		server.on("ApplyLeave", r -> {
			if (users.first("UserID", r.get("UserId"), "PartnerID", r.get("PartnerID")) == null)
			{
				return Json.status("Invalid User");
			}
			Date from = date(r.get("FromDate"));
			Date to = date(r.get("ToDate"));
			if (from == null || to == null || to.before(from))
			{
				return Json.status("Invalid dates");
			}
			if (r.get("Reason").trim().isEmpty())
			{
				return Json.status("Reason is required");
			}
			leaves.insert("LeaveId", "" + leaves.nextId("LeaveId"), "UserID", r.get("UserId"), "PartnerID", r.get("PartnerID"),
					"AcademicYearID", r.get("AcademicYearID"), "FromDate", r.get("FromDate"), "ToDate", r.get("ToDate"),
					"Reason", r.get("Reason").trim(), "Status", "Pending");
			return Json.status("Leave applied successfully");
		});
	}

	/**
	 * Table1[0] with what Dashboard, My Account and StudentPhotoUploading read; Table2 the
	 * student's brothers and sisters (same father), Table3 the students who share the user's
	 * mobile number (a parent's children) when there is any other than the user.
	 */
	static Object profile(StubServer server, String strUserId, String strPartnerId, String strAcademicYearId)
	{
		Map<String, String> person = person(server, strUserId, strPartnerId);
		if (person == null)
		{
			return "Oops! No data found!";
		}
		String strPartner = person.get("PartnerID");
		Map<String, String> student = server.table("students").first("UserID", strUserId, "PartnerID", strPartner);
		Map<String, String> user = server.table("users").first("UserID", strUserId, "PartnerID", strPartner);
		Map<String, String> settings = server.table("home_profiles").first("UserID", strUserId, "PartnerID", strPartner);
		Map<String, String> route = server.table("transport_students").first("UserID", strUserId, "PartnerID", strPartner);
		Map<String, String> school = server.table("home_schools").first("PartnerID", strPartner);
		Map<String, String> partner = server.table("partners").first("PartnerID", strPartner);
		Map<String, String> year = server.table("academic_years").first("PartnerID", strPartner, "AcademicYearID", strAcademicYearId);
		Map<String, String> photo = server.table("student_photos").first("UserID", strUserId);

		String strClassId = "", strSectionId = "", strClassName = "", strSectionName = "", strBoard = "", strAdmissionNo = "";
		if (student != null)
		{
			strClassId = student.get("ClassId");
			strSectionId = student.get("SectionId");
			strAdmissionNo = student.get("AdmissionNo");
			Map<String, String> cls = server.table("classes").first("PartnerID", strPartner, "ClassId", strClassId);
			Map<String, String> section = server.table("sections").first("PartnerID", strPartner, "ClassId", strClassId, "SectionId", strSectionId);
			strClassName = cls == null ? "" : cls.get("ClassName");
			strSectionName = section == null ? "" : section.get("SectionName");
			// Classes under the CCE scheme follow the CBSE board's exams.
			strBoard = cls != null && "True".equalsIgnoreCase(cls.get("IsCCE")) ? "CBSE" : "STATE";
		}

		Set<String> classIds = new LinkedHashSet<String>();
		Set<String> classNames = new LinkedHashSet<String>();
		Set<String> sectionIds = new LinkedHashSet<String>();
		for (Map<String, String> teaching : server.table("home_teaching").where("UserID", strUserId, "PartnerID", strPartner))
		{
			classIds.add(teaching.get("ClassId"));
			sectionIds.add(teaching.get("SectionId"));
			Map<String, String> cls = server.table("classes").first("PartnerID", strPartner, "ClassId", teaching.get("ClassId"));
			classNames.add(cls == null ? teaching.get("ClassId") : cls.get("ClassName"));
		}

		Map<String, String> row = Json.row("Name", person.get("Name"), "EnrollNo", strAdmissionNo, "AdmissionNo", strAdmissionNo,
				"ClassId", strClassId, "SectionId", strSectionId, "ClassName", strClassName, "SectionName", strSectionName,
				"RouteID", route == null ? "" : route.get("RouteId"), "AccessModules", settings == null ? "" : settings.get("AccessModules"),
				"boardtype", strBoard, "TeachingClassNames", String.join(",", classNames), "TeachingClassIds", String.join(",", classIds),
				"teachingsections", String.join(",", sectionIds), "SchoolName", partner == null ? "" : partner.get("PartnerName"),
				"SchoolAdress", school == null ? "" : school.get("SchoolAdress"), "AcademicYear", academicYear(year),
				"VersionNo", school == null ? "1.0" : school.get("VersionNo"), "IsForceUpdate", school == null ? "no" : school.get("IsForceUpdate"));
		if (photo != null && !photo.get("PhotoUrl").isEmpty())
		{
			row.put("PhotoPath", photo.get("PhotoUrl"));
		}

		List<Map<String, String>> siblings = new ArrayList<Map<String, String>>();
		if (student != null && !student.get("FatherName").isEmpty())
		{
			for (Map<String, String> other : server.table("students").where("PartnerID", strPartner, "FatherName", student.get("FatherName")))
			{
				if (!other.get("UserID").equalsIgnoreCase(strUserId))
				{
					siblings.add(Json.row("Fname", other.get("StudentName"), "userid", other.get("UserID")));
				}
			}
		}

		List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		boolean bOther = false;
		if (user != null && !user.get("Mobile").isEmpty())
		{
			for (Map<String, String> other : server.table("users").where("PartnerID", strPartner, "Mobile", user.get("Mobile"), "Module", "0"))
			{
				children.add(Json.row("Fname", other.get("Name"), "userid", other.get("UserID")));
				bOther |= !other.get("UserID").equalsIgnoreCase(strUserId);
			}
		}
		if (!bOther)
		{
			children.clear();
		}
		return Json.tables("Table1", List.of(row), "Table2", siblings, "Table3", children);
	}

	/** The user, or a student of the partner who has no sign-in of their own: their Name and PartnerID. */
	static Map<String, String> person(StubServer server, String strUserId, String strPartnerId)
	{
		for (Map<String, String> user : server.table("users").where("UserID", strUserId))
		{
			if (strPartnerId.isEmpty() || user.get("PartnerID").equals(strPartnerId))
			{
				return Json.row("Name", user.get("Name"), "PartnerID", user.get("PartnerID"));
			}
		}
		for (Map<String, String> student : server.table("students").where("UserID", strUserId))
		{
			if (strPartnerId.isEmpty() || student.get("PartnerID").equals(strPartnerId))
			{
				return Json.row("Name", student.get("StudentName"), "PartnerID", student.get("PartnerID"));
			}
		}
		return null;
	}

	static List<Map<String, String>> businessRules(Table rules, String strPartnerId, String strService)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> rule : rules.where("PartnerID", strPartnerId, "Service", strService))
		{
			rows.add(Json.row("BusinessRulename", rule.get("BusinessRulename"), "ValueFrom", rule.get("ValueFrom")));
		}
		return rows;
	}

	/** "2026-2027" from the year's dd/MM/yyyy bounds. */
	static String academicYear(Map<String, String> year)
	{
		if (year == null)
		{
			return "";
		}
		String strFrom = year.get("FromDate"), strTo = year.get("ToDate");
		return strFrom.substring(strFrom.length() - 4) + "-" + strTo.substring(strTo.length() - 4);
	}

	static Date date(String strDate)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setLenient(false);
		try
		{
			return format.parse(strDate.trim());
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
